/*
 * Runs ConfFile's main class in a child JVM that has the test class path and a chosen
 * melnetix.root, then checks the exit code and the combined output. The "server" root must print
 * the cluster configuration and exit 0. An empty temporary directory must exit 1 with a read
 * error.
 */
package com.melnetix.webbase.util.marshal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * java -Dmelnetix.root=R ...ConfFile prints R's cluster configuration, and exits 1 when the file is
 * missing.
 */
public class ConfFileTest {

    static Process run(String root) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Dmelnetix.root=" + root, ConfFile.class.getName())
                .redirectErrorStream(true).start();
        // Closes the child's stdin, so any read from it sees end of stream instead of blocking.
        p.getOutputStream().close();
        // Fails the test instead of hanging. Output is only read after exit, so a child that fills
        // its pipe would also end up here.
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        return p;
    }

    @Test
    public void printsTheClusterConfigurationOrExitsOneWithoutIt() throws Exception {
        Process p = run("server");
        String out = new String(p.getInputStream().readAllBytes());
        // The child's output is the assertion message, so a failure shows what the child printed.
        assertEquals(out, 0, p.exitValue());
        assertTrue(out, out.contains("isAddToCluster : false"));

        p = run(Files.createTempDirectory("noconf").toString());
        out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 1, p.exitValue());
        assertTrue(out, out.contains("Cannot read the conf file"));
    }
}
