/*
 * Carries one service load through the loader manager's queue, possibly several times. On the
 * first pass a Loader is created and stored, so dependencies are resolved only once. Later passes
 * reuse it to recheck init. setClearToLoad ends the wait loop in loadService.
 */
package com.melnetix.tongServer.manager.loader;

import com.melnetix.tongServer.manager.WorkRequestBase;
import com.melnetix.tongServer.service.ServiceManager;

class WorkRequest 
   extends WorkRequestBase{


   private DependencyCheckList dependencyList = null;
   
   private ServiceManager serviceManager = null;



   private boolean serviceIsLoadable = false;
   
   private Loader loader = null;
   
   
   protected WorkRequest(Thread t, ServiceManager sm,DependencyCheckList dcl){
      super(t);
      serviceManager = sm;
      // A null list marks a top-level load, and Loader then starts a fresh chain.
      dependencyList = dcl;
   }

   protected void setClearToLoad(){
      serviceIsLoadable = true;
   }
   
   protected boolean isServiceLoadable(){
      return serviceIsLoadable;
   }
   
   protected ServiceManager getServiceManager(){
      return serviceManager;
   }
   
   protected DependencyCheckList getDependencyList(){
      return dependencyList;
   }
   
   protected Loader getLoader(){
      return loader;
   }

   protected void setLoader(Loader l){
      loader = l;
   }

}
