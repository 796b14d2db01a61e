/*
 * Thrown by Loader when a dependency's handle already appears earlier in the current dependency
 * chain.
 */
package com.melnetix.tongServer.manager.loader;

import com.melnetix.tongServer.manager.ManagerException;
import com.melnetix.tongServer.service.ServiceHandle;

class DependencyCheckListException 
   extends ManagerException{


   protected DependencyCheckListException(ServiceHandle handle){
      super("Recursive dependence loop with service "+handle.getName());
   }
}
