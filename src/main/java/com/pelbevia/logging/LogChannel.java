/*
 * Contract for a logging sink that checks and writes messages by numeric level, or by a name the
 * sink resolves to a level, optionally with a Throwable.
 */
package com.pelbevia.logging;

public interface LogChannel {

	boolean isEnabled(int level);

	boolean isEnabled(String name);

    int getLevel(String name);

    LogWriter getLogWriter(String name);

    LogWriter getLogWriter(int level);

    void write(int level, String message);

    void write(String name, String message);

    void write(int level, String line, Throwable t);

    void write(String name, String line, Throwable t);

}
