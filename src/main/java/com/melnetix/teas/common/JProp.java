package com.melnetix.teas.common;

import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a name.properties file from the server's conf/ejb folder, the user's home or the working
 * folder, in that order.
 */
public class JProp {

    private String fileName;

    public JProp(String name) {
        fileName = name + ".properties";
    }

    /**
     * The first folder holding the file wins.
     */
    public Properties getFilesEnv() throws FileNotFoundException, IOException {
        String[] dirs = { MelneTixConfig.MELNETIX_ROOT + File.separator + "conf" + File.separator + "ejb",
                System.getProperty("user.home"), "." };
        for (int i = 0; i < dirs.length; i++) {
            File f = new File(dirs[i], fileName);
            if (f.isFile()) {
                Properties ps = new Properties();
                InputStream in = new FileInputStream(f);
                try {
                    ps.load(in);
                } finally {
                    in.close();
                }
                return ps;
            }
        }
        throw new FileNotFoundException(fileName);
    }
}
