/*
 * Checked exception with an optional message and no added fields or methods.
 */
package com.melnetix.jms.agent.conf;

public class UnknownServiceException extends Exception {
   public UnknownServiceException() {
   }

   public UnknownServiceException(String msg) {
      super(msg);
   }
}
