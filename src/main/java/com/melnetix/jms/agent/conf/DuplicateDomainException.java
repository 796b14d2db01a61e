/*
 * Checked exception with an optional message and no state of its own.
 */
package com.melnetix.jms.agent.conf;

public class DuplicateDomainException extends Exception {
   public DuplicateDomainException() {
   }

   public DuplicateDomainException(String msg) {
      super(msg);
   }
}
