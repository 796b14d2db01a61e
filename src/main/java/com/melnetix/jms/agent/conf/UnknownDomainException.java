/*
 * Checked exception that only carries an optional message, adding nothing else.
 */
package com.melnetix.jms.agent.conf;

public class UnknownDomainException extends Exception {
   public UnknownDomainException() {
   }

   public UnknownDomainException(String msg) {
      super(msg);
   }
}
