/*
 * Wraps a named channel of the central logger, translating this class's level constants into the
 * channel's numeric levels and appending exception traces to messages. Each log overload ends in
 * the three-argument log, which picks the mapped level and writes a single string. With a
 * throwable, throwableToString renders its stack trace plus a bounded chain of further causes
 * found by reflection. Instances come only from the getLog factories; flush and close do nothing.
 */
package com.melnetix.webbase.util.log;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

public class Log {
    /**
     * FATAL is Integer.MIN_VALUE, so it cannot clash with the small positive levels 1 to 4.
     */
    public static final int FATAL = 0x80000000;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFORMATION = 3;
    public static final int DEBUG = 4;
    private LogChannel channel;
    /**
     * Depth limit handed to printThrowable: with 3, at most four traces are printed (the throwable
     * and three causes). getLevel also returns it.
     */
    private static final int EXCEPTION_LEVEL = 3;

    private Log(String category) {
        channel = Logger.getCentralLogger().getChannel(category);
    }

    /**
     * channelGroup is ignored; the channel is looked up by category alone.
     */
    public static Log getLog(String channelGroup, String category) {
        return new Log(category);
    }

    /**
     * The category is the runtime class name from its last dot on, dot included: "a.b.Foo" gives
     * ".Foo". A class in the default package has no dot, so its whole name is used.
     */
    public static Log getLog(String channelGroup, Object owner) {
        String name = owner.getClass().getName();
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex < 0) dotIndex = 0;
        String category = name.substring(dotIndex);
        return new Log(category);
    }

    public void log(String message) {
        log(message, null, INFORMATION);
    }

    /**
     * A throwable given without a level is logged at ERROR.
     */
    public void log(String message, Throwable throwable) {
        log(message, throwable, ERROR);
    }

    public void log(String message, int logLevel) {
        log(message, null, logLevel);
    }

    public void log(String message, Throwable throwable, int logLevel) {
        // Map this class's levels onto the channel's numeric levels
        int mappedLevel;
        // Example: WARNING (2) is written at channel level 4. Any value not listed here, such as
        // 5, falls back to 6, the same as INFORMATION.
        switch (logLevel) {
            case ERROR:
                mappedLevel = 3;
                break;
            case WARNING:
                mappedLevel = 4;
                break;
            case INFORMATION:
                mappedLevel = 6;
                break;
            case DEBUG:
                mappedLevel = 7;
                break;
            case FATAL:
                mappedLevel = 2;
                break;
            default:
                mappedLevel = 6;
                break;
        }
        if (throwable == null) {
            channel.write(mappedLevel, message);
        } else {
            // The trace text carries its own line breaks; the added newline keeps the message on a
            // line of its own.
            String exceptionString = throwableToString(throwable, null);
            channel.write(mappedLevel, message + "\n" + exceptionString);
        }
    }

    public void log(String channelGroup, String category, Throwable throwable, int logLevel) {
        log(category, throwable, logLevel);
    }

    public void flush() {
    }

    public void close() {
    }

    public int getLevel() {
        return EXCEPTION_LEVEL;
    }

    /**
     * A null label means "Root Cause:" is printed before each extra cause found.
     */
    public static String throwableToString(Throwable throwable, String rootCauseLabel) {
        if (rootCauseLabel == null) {
            rootCauseLabel = "Root Cause:";
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printThrowable(printWriter, throwable, rootCauseLabel, EXCEPTION_LEVEL);
        printWriter.flush();
        return stringWriter.toString();
    }

    private static void printThrowable(PrintWriter printWriter, Throwable throwable, String rootCauseLabel, int maxExceptionLevel) {
        if (throwable == null) {
            return;
        }
        // printStackTrace already prints the standard getCause chain. The reflective lookup below
        // adds causes held under other accessor names.
        throwable.printStackTrace(printWriter);
        Method causeMethod = null;
        // getMethods lists public methods, inherited ones included, in no fixed order. If a class
        // has more than one of the three names, whichever comes first is used, and only a method
        // without parameters qualifies.
        Method[] methods = throwable.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if ("getRootCause".equals(methods[i].getName()) ||
                    "getNextException".equals(methods[i].getName()) ||
                    "getException".equals(methods[i].getName())) {
                Class<?>[] paramTypes = methods[i].getParameterTypes();
                if (paramTypes == null || paramTypes.length == 0) {
                    causeMethod = methods[i];
                    break;
                }
            }
        }
        if (causeMethod == null) {
            return;
        }
        try {
            // A result that is not a Throwable fails the cast; that failure and any invocation
            // error land in the catch, which ends the chain quietly.
            Throwable cause = (Throwable) causeMethod.invoke(throwable);
            if (cause == null) {
                return;
            }
            printWriter.println(rootCauseLabel);
            // Starting from 3, traces are printed at depths 3, 2, 1 and 0. At depth 0 the label
            // for a further cause is still printed, but its trace is not.
            if (maxExceptionLevel > 0) {
                printThrowable(printWriter, cause, rootCauseLabel, maxExceptionLevel - 1);
            }
        } catch (Exception e) {
            return;
        }
    }
}
