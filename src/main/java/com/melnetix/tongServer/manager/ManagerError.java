package com.melnetix.tongServer.manager;

import com.pelbevia.util.ChainedError;

/**
 * ManagerError is thrown when an error has caused a problem
 * that should result in the manager terminating.
 */

public class ManagerError
   extends ChainedError{


   /**
    * Unchecked, since it is thrown without a throws clause.
    */
   public ManagerError(String desc){
      super(desc);
   }

   public ManagerError(Throwable wrapped){
      super(wrapped);
   }
   
   public ManagerError(String desc,Throwable t){
      super(desc,t);
   }
}
