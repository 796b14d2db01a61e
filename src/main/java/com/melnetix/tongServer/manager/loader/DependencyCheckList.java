package com.melnetix.tongServer.manager.loader;

import com.melnetix.tongServer.service.ServiceHandle;

/**
 * Chain of the service handles along a dependency path,
 * used to detect dependency loops.
 */

class DependencyCheckList{



   private ServiceHandle serviceName = null;
   
   private DependencyCheckList previousDependencies = null;
   
      
   //constructor used to start the list
   protected DependencyCheckList(ServiceHandle s){
      serviceName = s;
   }
   
   /**
    * Each node points back to its caller's node, so sibling branches share ancestors but never see
    * each other's entries.
    */
   protected DependencyCheckList(ServiceHandle s,
                                 DependencyCheckList previous){
      serviceName = s;
      previousDependencies = previous;
   }
   

   
   
   /**
    * Walks from this node back to the root, comparing with ServiceHandle.equals.
    */
   protected boolean isAlreadyListed(ServiceHandle s){
      if(s.equals(serviceName)){
         return true;
      }else if(previousDependencies == null){
         return false;
      }else{
         return previousDependencies.isAlreadyListed(s);
      }
   }




}
