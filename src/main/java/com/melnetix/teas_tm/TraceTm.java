package com.melnetix.teas_tm;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;

/**
 * Trace and error output of the transaction manager, on the "Tongserver" log channel.
 */
public class TraceTm {

    private static LogChannel logger = null;

    private static LogChannel channel() {
        if (logger == null) {
            logger = Logger.getCentralLogger().getChannel("Tongserver");
        }
        return logger;
    }

    public static boolean isDebugTm() {
        return channel().isEnabled(7);
    }

    public static void debugTm(String msg) {
        channel().write(7, msg);
    }

    public static void error(String msg) {
        channel().write(3, msg);
    }
}
