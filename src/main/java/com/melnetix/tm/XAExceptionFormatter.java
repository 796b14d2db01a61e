package com.melnetix.tm;

import com.pelbevia.logging.LogChannel;

import javax.transaction.xa.XAException;

/**
  * The interface which translates an XAException into an
  * error message.
  *
 */
public interface XAExceptionFormatter {


    /**
     * Translate an XAException into a message.
     *
     * @param e    The exception to translate.
     * @param log  The transaction service log to write to.
     */
    public void formatXAException(XAException e, LogChannel log);

}
