/*
 * Base class that gives commands a shared Log from Log.getLog() and log methods that pass message,
 * throwable and level straight to it; logLevel starts at 3, and sm is left unset.
 */
package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.util.Log;
import com.melnetix.teas_ejb.util.StringManager;

public class BaseCommand {

    protected Log log = Log.getLog();

    protected int logLevel = 3;
    protected StringManager sm;


    public void log(String msg) {
        log.log(msg);
    }

    public void log(String msg, Throwable t) {
        log.log(msg, t);
    }

    public void log(String msg, int level) {
        log.log(msg, level);
    }

    public void log(String msg, Throwable t, int level) {
        log.log(msg, t, level);
    }
    
}
