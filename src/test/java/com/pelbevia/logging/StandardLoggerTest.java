/*
 * Drives the logger end to end: construct it, configure a file target with level lists for the
 * file and for stderr, write through a named channel, then poll the file. The polling means the
 * tests do not assume a line is on disk when write returns. The second test caps the file size and
 * calls the size check directly to force a rollover to a ".old" file.
 */
package com.pelbevia.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class StandardLoggerTest {

    /**
     * A missing file reads as empty, so polling can start before the logger has created the file.
     */
    private static String read(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    /**
     * Polls up to 50 times at 100 ms, about five seconds, and returns quietly on timeout; the
     * assertions that follow then report the failure.
     */
    private static void waitFor(File f, String text) throws Exception {
        for (int i = 0; i < 50 && !read(f).contains(text); i++)
            Thread.sleep(100);
    }

    @Test
    public void levelsGoToTheFileAndStderrAsConfigured() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        // Stderr is swapped only around the constructor, yet later assertions expect ERROR lines
        // in err. So the logger must keep the stream it finds at construction time.
        System.setErr(new PrintStream(err, true));
        StandardLogger logger;
        try {
            logger = new StandardLogger(false);
        } finally {
            System.setErr(oldErr);
        }
        // The nested "logs" directory does not exist in the fresh temp directory; the later reads
        // expect the logger to create it.
        File log = new File(Files.createTempDirectory("log").toFile(), "logs/server.log");
        // The file gets ERROR and INFO, while stderr gets only ERROR. DEBUG is in neither list,
        // which is why the debug line must appear nowhere.
        logger.configure(new File[] { log }, new String[] { "ERROR", "INFO" }, new String[] { "ERROR" }, 0);
        LogChannel channel = logger.getChannel("Test");
        assertSame(channel, logger.getChannel("Test"));
        channel.write(logger.getLevel("DEBUG"), "debug line");
        channel.write("INFO", "info line");
        // The level is passed as a number here; the file check below expects 3 to be written with
        // the ERROR tag.
        channel.write(3, "error line");
        waitFor(log, "error line");
        // The extra wait after the last line appears gives any earlier write time to land before
        // the negative checks run.
        Thread.sleep(200);
        String file = read(log);
        assertTrue(file.contains("Test,INFO: info line"));
        assertTrue(file.contains("Test,ERROR: error line"));
        assertFalse(file.contains("debug line"));
        assertTrue(err.toString().contains("error line"));
        assertFalse(err.toString().contains("info line"));
        // An unknown level name must yield a level that the channel reports as disabled.
        assertFalse(channel.isEnabled(logger.getLevel("NEWLEVEL")));
    }

    @Test
    public void fileRollsOverPastTheMaximumSize() throws Exception {
        StandardLogger logger = new StandardLogger(false);
        File log = new File(Files.createTempDirectory("log").toFile(), "server.log");
        // The size cap of 10 bytes means the first line alone exceeds it.
        logger.configure(new File[] { log }, new String[] { "INFO" }, new String[0], 10);
        logger.getChannel("Roll").write("INFO", "first line past ten bytes");
        waitFor(log, "first line");
        // Called directly rather than waited on; afterwards the old content is expected under the
        // same name with ".old" appended.
        logger.checkLogFile();
        assertTrue(read(new File(log.getPath() + ".old")).contains("first line"));
        logger.getChannel("Roll").write("INFO", "second");
        waitFor(log, "second");
        // The live file is expected to restart, so only the second line is in it.
        assertFalse(read(log).contains("first line"));
    }
}
