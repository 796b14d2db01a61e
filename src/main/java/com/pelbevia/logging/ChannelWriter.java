/*
 * Writer that collects written chars in a buffer and hands them to a LogChannel as one message per
 * flush, at the level fixed at construction.
 */
package com.pelbevia.logging;

import java.io.Writer;

class ChannelWriter
    extends Writer
{
    private StringBuffer buffer = new StringBuffer();
    private LogChannel channel;
    private int level;
    private boolean enabled;
    
    public ChannelWriter(LogChannel channel, int level) {
        this.channel = channel;
        this.level = level;

        // Enablement is read once here, so later level changes in the channel don't affect this
        // writer.
        enabled = channel.isEnabled(this.level);
    }

    public void write(char [] cbuf, int off, int len) {
    	buffer.append(cbuf, off, len);
    }

    public void flush() {
        if (enabled) {
            if (buffer.length() > 0) {
		        synchronized(lock) {
		        	channel.write(level, buffer.toString());
		        	buffer.setLength(0);
		        }
            }
        }
    }

    public void close() {
    }

}
