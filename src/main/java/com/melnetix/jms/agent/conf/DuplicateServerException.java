/*
 * Checked exception with an optional message and no extra fields or behaviour.
 */
package com.melnetix.jms.agent.conf;

public class DuplicateServerException extends Exception {
   public DuplicateServerException() {
   }

   public DuplicateServerException(String msg) {
      super(msg);
   }
}
