/*
 * PrintWriter over a ChannelWriter, so printed text reaches the channel at this writer's level
 * when flushed; println(String, Throwable) sends a message with a stack trace straight to the
 * channel.
 */
package com.pelbevia.logging;

import java.io.PrintWriter;

public class LogWriter extends PrintWriter {

    private LogChannel channel;
    private int level;
    private boolean enabled;

    protected LogWriter(LogChannel channel, String name) {
        this(channel, channel.getLevel(name));
    }

    protected LogWriter(LogChannel channel, int level) {
        // autoFlush true makes each println flush, so every println becomes one channel message.
        super(new ChannelWriter(channel, level), true);

        this.channel = channel;
        this.level = level;

        this.enabled = channel.isEnabled(this.level);
    }

    public LogChannel getChannel() {
        return channel;
    }

    public int getLevel() {
        return level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void println(String line, Throwable t) {
        if (enabled) {
        	// Flushing first sends any pending printed text before this message, keeping the two
        	// in order.
        	flush();
        	channel.write(level, line, t);
        }
    }

}
