/*
 * Checked exception with an optional message; it holds no state beyond Exception.
 */
package com.melnetix.jms.agent.conf;

public class UnknownServerException extends Exception {
   public UnknownServerException() {
   }

   public UnknownServerException(String msg) {
      super(msg);
   }
}
