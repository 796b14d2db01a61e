/*
 * Formats log messages with a timestamp, facility name and level name, and queues them for one
 * background daemon thread that prints them to the log file or stderr writer chosen by the
 * logger's per-level flags. All channels share one static BoundedFIFO and one Dispatcher: writers
 * hold the FIFO's monitor while enqueueing, and the Dispatcher waits on it when empty, so writes
 * return without doing the I/O themselves. The first channel constructed starts the Dispatcher.
 */
package com.pelbevia.logging;

import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the {@link LogChannel} interface.  This is the internal class
 * that implements logging to files and the console.
 *
 */

public class StandardLogChannel
    implements LogChannel
{

	public static final int DEFAULT_BUFFER_SIZE = 128;
	
	/**
	 * Ring buffer of two-element entries: first is the oldest slot and next the slot for the next
	 * put, both wrapping to 0 at maxSize. The shown callers synchronize on the instance.
	 */
	static class BoundedFIFO {
		Object[][] buf;
		int numElements = 0;
		int first = 0;
		int next = 0;
		int maxSize;

		public BoundedFIFO(int maxSize) {
			if (maxSize < 1)
				throw new IllegalArgumentException("The maxSize argument (" + maxSize + ") is not a positive integer.");
			this.maxSize = maxSize;
			buf = new Object[maxSize][2];
		}

		public Object[] get() {
			if (numElements == 0)
				return null;
			Object[] o = buf[first];
			buf[first] = null;
			if (++first == maxSize)
				first = 0;
			numElements--;
			return o;
		}

		/**
		 * When full, the entry is dropped silently; doWrite grows the buffer first so its own puts
		 * are kept.
		 */
		public void put(Object[] o) {
			if (numElements != maxSize) {
				buf[next] = o;
				if (++next == maxSize)
					next = 0;
				numElements++;
			}
		}

		public int getMaxSize() {
			return maxSize;
		}

		public boolean isFull() {
			return numElements == maxSize;
		}

		public int length() {
			return numElements;
		}

		int min(int a, int b) {
			return (a < b) ? a : b;
		}

		/**
		 * Copies entries oldest first into a new array from index 0: the run from first to the
		 * end, then the wrapped part. With maxSize 4, first 2 and 3 entries, growing to 6 copies
		 * slots 2 and 3, then slot 0, leaving first 0 and next 3. When shrinking, the newest
		 * entries beyond max are lost.
		 */
		public synchronized void resize(int max) {
			if (max == maxSize)
				return;
			Object[][] n = new Object[max][2];
			int min1 = min(min(maxSize - first, max), numElements);
			System.arraycopy(buf, first, n, 0, min1);
			int min2 = 0;
			if (min1 < numElements && min1 < max) {
				min2 = min(numElements - min1, max - min1);
				System.arraycopy(buf, 0, n, min1, min2);
			}
			buf = n;
			maxSize = max;
			first = 0;
			numElements = min1 + min2;
			next = numElements;
			if (next == maxSize)
				next = 0;
		}

		/**
		 * True right after a put into an empty buffer, the only case where the Dispatcher may be
		 * waiting.
		 */
		public boolean wasEmpty() {
			return numElements == 1;
		}

		public boolean wasFull() {
			return numElements + 1 == maxSize;
		}

	}

	/**
	 * Daemon thread that takes entries from the shared FIFO and prints the StringBuffer in slot 0
	 * to the PrintWriter in slot 1.
	 */
	static class Dispatcher extends Thread {
		BoundedFIFO fifo;
		boolean interrupted = false;
		StandardLogChannel container;

		Dispatcher(BoundedFIFO fifo) {
			this.fifo = fifo;
			setDaemon(true);
			setPriority(Thread.MIN_PRIORITY);
			setName("Dispatcher-" + getName());
		}
		
		/**
		 * Notifies only when the queue is empty, since only then can run be waiting; otherwise run
		 * sees the flag after it drains the queue.
		 */
		void close() {
			synchronized (fifo) {
				interrupted = true;
				if (fifo.length() == 0) {
					fifo.notify();
				}
			}
		}

		public void run() {
			Object[] o;
			PrintWriter pw;
			while (true) {
				synchronized (fifo) {
					while (fifo.length() == 0) {
						if (interrupted)
							return;
						try {
							fifo.wait();
						}
						catch (InterruptedException ie) {
							return;
						}
					}
					o = fifo.get();
				}
				// The entry is removed under the lock but printed outside it, so enqueueing
				// threads aren't held up by slow output.
				pw = (PrintWriter) o[1];
				pw.print(o[0]);
				pw.flush();
				o[0] = null;
				o[1] = null;
			}
		}
	}

    static BoundedFIFO fifo = new BoundedFIFO(DEFAULT_BUFFER_SIZE);
    static Dispatcher dispatcher = new Dispatcher(fifo);
    static boolean started = false;
    /**
     * Once any channel sees console redirection enabled, this stays true and suppresses stderr
     * output for all channels.
     */
    static boolean consoleRedirect = false;
    
    private String facility;
    /**
     * SimpleDateFormat isn't thread-safe, so doWrite formats under a lock on it.
     */
    private static final SimpleDateFormat 
    dateFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    private StandardLogger logger;
    
    protected StandardLogChannel(String name, StandardLogger logger) {
        this.facility = name;
        this.logger = logger;
        if (MelneTixConfig.isRedirectConsole())
            consoleRedirect = true;
        if (!started) {
        	dispatcher.start();
        	started = true;
        }
    }

    public int getLevel(String facility) {
        return logger.getLevel(facility);
    }

    public LogWriter getLogWriter(String facility) {
        return new LogWriter(this, facility);
    }

    public LogWriter getLogWriter(int level) {
        return new LogWriter(this, level);
    }

    /**
     * Returns false when the flags are null or the level is out of range, so such a level is
     * simply not logged.
     */
    public boolean isEnabled(int level) {
        boolean[] enabledLevelFlags = logger.enabledLevelFlags;
        return enabledLevelFlags != null
            && 0 <= level && level < enabledLevelFlags.length
            && enabledLevelFlags[level];
    }

    public boolean isEnabled(String facility) {
        return isEnabled(logger.getLevel(facility));
    }

    /**
     * Builds the timestamp, ": ", facility, ",", level name, then each line of s, the first after
     * ": " and the rest after "+ ", each ending in the line separator; for s "a\nb" that gives
     * "...: a" then "+ b". An empty s adds no line and no separator.
     */
    private void doWrite(PrintWriter w, Date d, int level, String s) {
        try {
		    StringBuffer b = new StringBuffer();
		    synchronized (dateFormatter) {
		        dateFormatter.format(d, b, new FieldPosition(DateFormat.YEAR_FIELD));
		    }
		    b.append(": ");
		    b.append(facility);
		    b.append(",");
		    b.append(logger.levelNames[level]);
		    int p = 0;
		    synchronized (fifo) {
		        // Growing by 64 before adding keeps put from dropping this entry.
		        if (fifo.isFull())
		        	fifo.resize(fifo.getMaxSize() + 64);
			    while (p < s.length()) {
			    	if (p == 0)
			    		b.append(": ");
			    	else
			    		b.append("+ ");
			    	int i = s.indexOf((int)'\n', p);
			    	if (i < 0)
			    		i = s.length();
			    	b.append(s.substring(p, i));
		            b.append(System.getProperty("line.separator"));
		            p = i + 1;
			    }
		        Object[] o = new Object[2];
			    o[0] = b;
			    o[1] = w;
		    	fifo.put(o);
		    	// Wakes the Dispatcher only on the empty-to-one transition.
		    	if (fifo.wasEmpty())
		    		fifo.notify();
		    }
        }
        catch (Throwable t) {
            System.err.println("StandardLogChannel.doWrite ignored exception:");
            t.printStackTrace();
        }
    }

    public void write(int level, String line) {
        if (isEnabled(level)) {
            Date d = new Date();

            if (logger.logFileLevelFlags[level])
                doWrite(logger.logFileStream, d, level, line);

            if (logger.stderrLevelFlags[level] && !consoleRedirect)
                doWrite(logger.stderrStream, d, level, line);

        }
    }

    public void write(String facility, String line) {
        write(getLevel(facility), line);
    }

    public void write(int level, String line, Throwable t) {
        if (isEnabled(level)) {
            Date d = new Date();
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            sw.flush();
            // The message becomes line, ": ", the throwable's message, a line separator and the
            // full stack trace, which doWrite then splits into "+ " continuation lines.
            line = new StringBuffer()
            	.append(line)
            	.append(":")
            	.append(" ")
            	.append(t.getMessage())
            	.append(System.getProperty("line.separator"))
            	.append(sw).toString();

            if (logger.logFileLevelFlags[level])
                doWrite(logger.logFileStream, d, level, line);

            if (logger.stderrLevelFlags[level] && !consoleRedirect)
                doWrite(logger.stderrStream, d, level, line);

        }
    }

    public void write(String facility, String line, Throwable t) {
        write(getLevel(facility), line, t);
    }

}
