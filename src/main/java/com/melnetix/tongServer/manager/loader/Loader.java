package com.melnetix.tongServer.manager.loader;

import com.melnetix.tongServer.manager.ManagerException;
import com.melnetix.tongServer.service.ServiceHandle;
import com.melnetix.tongServer.service.ServiceManager;

/**
 * This is a one-time use object for resolving dependancies before
 * loading a user's implementation of ServiceManager.
 */


class Loader{



   private ServiceManager serviceManager = null;


   private DependencyCheckList dependencyCheckList = null;
   private ServiceHandle[] dependencies = null;


   /**
    * Extends the caller's dependency path with this service's handle. Dependencies are read once,
    * here.
    */
   protected Loader(ServiceManager sm,DependencyCheckList dcl){
      serviceManager = sm;
      if(dcl == null){
         dependencyCheckList = new DependencyCheckList(serviceManager.getHandle());
      }else{
         dependencyCheckList = new DependencyCheckList(serviceManager.getHandle(),dcl);
      }
      dependencies = serviceManager.getDependencies();
   }



   /**
    * Loads each dependency that is not yet loaded, blocking per dependency. A duplicate entry is
    * skipped once the first copy is loaded.
    */
   protected void resolveDependancies()
	   throws DependencyCheckListException,ManagerException{
      if( dependencies != null && dependencies.length != 0 ){
         for(int i=0; i< dependencies.length; i++){
            ServiceHandle handle = dependencies[i];
            // A dependency equal to this service or to any service on the path to it is a loop.
            if(dependencyCheckList.isAlreadyListed(handle)){
               throw new DependencyCheckListException(handle);
            }else{
               LoadStatus ls = KernelLoaderManager.getServiceLoadStatus(handle);
               if(!ls.isLoaded()){
                  KernelLoaderManager.loadService(handle,dependencyCheckList);
               }
            }
         }
      }
   }



   /**
    * if we return true, do the stuff in here again; throws if a dependency shut down before
    * finishing init()
    */
   protected boolean isWaitingOnDependancies()
	   throws LoadException{
      if( ( dependencies == null) ||
          ( dependencies.length == 0 ) ){
         return false;
      }
      for(int i=0; i< dependencies.length; i++){
         ServiceHandle handle = dependencies[i];
         LoadStatus ls = KernelLoaderManager.getServiceLoadStatus(handle);
         if(!ls.isPostInit()){
            // a dependency that shut down before finishing init() never will
            if(ls.isShutdown()){
               throw new LoadException(ls.toString());
            }
            return true;
         }
      }
      return false;
   }

}
