/*
 * Runs the main methods of two command-line tools and checks what they print or write. Encryption
 * prints the input, its encrypted form and the decrypted result. ConfigSys expands a ".in"
 * template under dist into a file outside dist, replacing @-tokens with the given options.
 */
package com.melnetix.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandLineToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptionPrintsTextEncryptedAndRoundTrip() {
        // System.out is swapped for a buffer and put back in finally, so a failing main cannot
        // leave later tests printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Encryption.main(new String[] { "secret123" });
        } finally {
            System.setOut(out);
        }
        // a random number goes into the encrypted text, so it differs from run to run
        String[] lines = buf.toString().split("\\R");
        assertEquals(3, lines.length);
        assertEquals("secret123", lines[0]);
        assertNotEquals("secret123", lines[1]);
        assertEquals("secret123", lines[2]);
        // A ciphertext fixed in the test must still decrypt to the same text.
        assertEquals("secret123", new Decryption().decryptStr("0ZXRlR96eoT7IY7n40"));
    }

    @Test
    public void configSysExpandsInFilesOutOfDist() throws Exception {
        // Canonical form, so the root path written into the output matches the one built for the
        // expected text.
        File root = tmp.getRoot().getCanonicalFile();
        File in = new File(root, "dist/bin/run.sh.in");
        in.getParentFile().mkdirs();
        Files.writeString(in.toPath(), "JAVA=@JAVA@\nCP=@CLASSPATH@\nLIB=@MELNETIX_DIR@/lib/a.jar\n");
        ConfigSys.main(new String[] { "-twd", root.getPath(), "-jd", "/opt/jdk",
                "-cp", "/x/a.jar:/x/b.jar", "-filter", ".sh" });
        // From the options, @JAVA@ becomes the -jd folder plus /bin/java, @CLASSPATH@ the -cp
        // value and @MELNETIX_DIR@ the -twd root; dist/bin/run.sh.in ends up as bin/run.sh.
        assertEquals("JAVA=/opt/jdk/bin/java\nCP=/x/a.jar:/x/b.jar\nLIB=" + root + "/lib/a.jar\n",
                Files.readString(new File(root, "bin/run.sh").toPath()));
    }
}
