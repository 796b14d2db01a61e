package com.melnetix.tongServer.manager.loader;

import com.melnetix.tongServer.service.ServiceHandle;

/**
 * Chain of the service handles along a dependency path,
 * used to detect dependency loops.
 */

class DependencyCheckList{



   private ServiceHandle serviceHandle = null;
   
   private DependencyCheckList previousDependencies = null;
   
      
   //constructor used to start the list
   protected DependencyCheckList(ServiceHandle handle){
      serviceHandle = handle;
   }
   
   /**
    * Each node points back to its caller's node, so sibling branches share ancestors but never see
    * each other's entries.
    */
   protected DependencyCheckList(ServiceHandle handle,
                                 DependencyCheckList previous){
      serviceHandle = handle;
      previousDependencies = previous;
   }
   

   
   
   /**
    * Walks from this node back to the root, comparing with ServiceHandle.equals.
    */
   protected boolean isAlreadyListed(ServiceHandle handle){
      if(handle.equals(serviceHandle)){
         return true;
      }else if(previousDependencies == null){
         return false;
      }else{
         return previousDependencies.isAlreadyListed(handle);
      }
   }




}
