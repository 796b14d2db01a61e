/*
 * Reports a failure to resolve or load a service; a wrapped throwable keeps only its text.
 */
package com.melnetix.tongServer.manager.loader;

import com.melnetix.tongServer.manager.ManagerException;

class LoadException
   extends ManagerException{


   protected LoadException(String s){
      super(s);
   }

   protected LoadException(Throwable t){
      super(t.toString());
   }
}
