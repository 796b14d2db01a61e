/*
 * Writes a conf/melnetix.xml holding only an empty log element under a temporary root, then checks
 * the defaults that MelneTixConfig gives for the missing keys: max log size 0, the three flags
 * false, encoding GBK.
 */
package com.melnetix.tongServer.bootstrap;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Its own JVM: the settings are read once, from the root set here. */
public class MelneTixConfigTest {

    @Test
    public void settingsWithoutTheLogAndDatabaseKeysLoadWithDefaults() throws Exception {
        File root = Files.createTempDirectory("melnetix").toFile();
        new File(root, "conf").mkdirs();
        Files.write(new File(root, "conf/melnetix.xml").toPath(), "<melnetix><log/></melnetix>".getBytes("UTF-8"));
        // Must be set before the first call to MelneTixConfig.
        System.setProperty("melnetix.root", root.getPath());
        assertEquals(0, MelneTixConfig.getMaxLogFileSize());
        assertFalse(MelneTixConfig.isRedirectConsole() || MelneTixConfig.isDemoDBRunning() || MelneTixConfig.isCleanConnection());
        assertEquals("GBK", MelneTixConfig.getDefaultEncoding());
    }
}
