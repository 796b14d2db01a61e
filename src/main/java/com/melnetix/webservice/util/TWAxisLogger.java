/*
 * Adapts the commons-logging Log interface, which Axis logs through, onto the server's central
 * logger. Each level method maps to a fixed severity code and writes to the channel named
 * WebService. The channel is fetched lazily. While no central logger exists, calls go to a shared
 * channel that drops every message and reports every level as disabled.
 */
package com.melnetix.webservice.util;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.LogWriter;
import com.pelbevia.logging.Logger;

import org.apache.commons.logging.Log;

public class TWAxisLogger implements Log {
    protected LogChannel logChannel;
    protected String name;
    private static final NullLogChannel nullLogChannel = new NullLogChannel();

    public TWAxisLogger() {
        this("WebService");
    }

    /**
     * The argument is not stored: every instance uses the WebService channel.
     */
    public TWAxisLogger(String name) {
        this.logChannel = null;
        this.name = null;
        this.name = "WebService";
    }

    /**
     * The fallback is not cached, so a central logger that appears later is picked up on the next
     * call. Once a real channel is found, it is kept for the life of this logger.
     */
    private LogChannel getLogChannel() {
        if (this.logChannel == null) {
            Logger logger = Logger.getCentralLogger();
            if (logger == null) {
                return nullLogChannel;
            }

            this.logChannel = logger.getChannel(this.name);
        }

        return this.logChannel;
    }

    private void log(int severity, String msg, Throwable t) {
        this.getLogChannel().write(severity, msg, t);
    }

    private void log(int severity, String msg) {
        this.getLogChannel().write(severity, msg);
    }

    private boolean isEnabled(int severity) {
        return this.getLogChannel().isEnabled(severity);
    }

    /**
     * Each level's test and write use the same code: trace 17, debug 7, info 6, warn 4, error 3,
     * fatal 0.
     */
    public boolean isDebugEnabled() {
        return this.isEnabled(7);
    }

    public boolean isErrorEnabled() {
        return this.isEnabled(3);
    }

    public boolean isFatalEnabled() {
        return this.isEnabled(0);
    }

    public boolean isInfoEnabled() {
        return this.isEnabled(6);
    }

    public boolean isTraceEnabled() {
        return this.isEnabled(17);
    }

    public boolean isWarnEnabled() {
        return this.isEnabled(4);
    }

    /**
     * String.valueOf turns a null message into the text "null" instead of failing.
     */
    public void trace(Object message) {
        this.log(17, String.valueOf(message));
    }

    public void trace(Object message, Throwable t) {
        this.log(17, String.valueOf(message), t);
    }

    public void debug(Object message) {
        this.log(7, String.valueOf(message));
    }

    public void debug(Object message, Throwable t) {
        this.log(7, String.valueOf(message), t);
    }

    public void info(Object message) {
        this.log(6, String.valueOf(message));
    }

    public void info(Object message, Throwable t) {
        this.log(6, String.valueOf(message), t);
    }

    public void warn(Object message) {
        this.log(4, String.valueOf(message));
    }

    public void warn(Object message, Throwable t) {
        this.log(4, String.valueOf(message), t);
    }

    public void error(Object message) {
        this.log(3, String.valueOf(message));
    }

    public void error(Object message, Throwable t) {
        this.log(3, String.valueOf(message), t);
    }

    public void fatal(Object message) {
        this.log(0, String.valueOf(message));
    }

    public void fatal(Object message, Throwable t) {
        this.log(0, String.valueOf(message), t);
    }

    /**
     * Holds no state, so one shared instance serves every logger. Writes are discarded, and
     * queries return false, 0 or null.
     */
    static class NullLogChannel implements LogChannel {
        NullLogChannel() {
        }

        public boolean isEnabled(int severity) {
            return false;
        }

        public boolean isEnabled(String channelName) {
            return false;
        }

        public int getLevel(String channelName) {
            return 0;
        }

        public LogWriter getLogWriter(String channelName) {
            return null;
        }

        public LogWriter getLogWriter(int severity) {
            return null;
        }

        public void write(int severity, String msg) {
        }

        public void write(String channelName, String msg) {
        }

        public void write(int severity, String msg, Throwable t) {
        }

        public void write(String channelName, String msg, Throwable t) {
        }
    }
}
