/*
 * A public ManagerException that carries a message or a wrapped cause, unlike the package-private
 * load exceptions.
 */
package com.melnetix.tongServer.manager.loader;

import com.melnetix.tongServer.manager.ManagerException;

public class NoSuchServiceException 
   extends ManagerException{


   public NoSuchServiceException(String err){
      super(err);
   }
   
   public NoSuchServiceException(Throwable t){
      super(t);
   }

}
