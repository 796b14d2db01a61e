/*
 * Checks licence handling in two ways. Bootstrap started in a child JVM on an empty root must stop
 * with exit code 1 and print the missing-licence message. LicenseDecoder must return -1 for a file
 * with the wrong content and for a missing file.
 */
package com.melnetix.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class LicenceCheckTest {

    @Test
    public void startWithoutLicenceEndsAtTheCheck() throws Exception {
        File root = Files.createTempDirectory("root").toFile();
        // The classpath is relative, so the test must run from the project folder after the build
        // has filled target/classes and target/lib.
        ProcessBuilder pb = new ProcessBuilder("java",
                "--add-exports", "java.base/sun.net.smtp=ALL-UNNAMED",
                "-Dmelnetix.root=" + root, "-cp", "target/classes" + File.pathSeparator + "target/lib/*",
                "com.melnetix.tongServer.bootstrap.Bootstrap");
        pb.redirectErrorStream(true);
        // The child reads no console input, so stdin comes from /dev/null.
        pb.redirectInput(new File("/dev/null"));
        Process p = pb.start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertTrue(out, out.contains("Lisence file not found!!!"));
    }

    @Test
    public void fileThatIsNotALicenceIsInvalid() throws Exception {
        File f = File.createTempFile("notalicence", ".txt");
        FileWriter w = new FileWriter(f);
        w.write("this is plainly not a licence\nusername->someone\n");
        w.close();
        assertEquals(-1, new LicenseDecoder(f.getPath()).licenseValidate());
        assertEquals(-1, new LicenseDecoder(f.getPath() + ".missing").licenseValidate());
    }
}
