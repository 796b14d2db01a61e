/*
 * Loads cluster settings from a line-based text file under the server root. The constructor only
 * fixes the file path and creates empty lists; readConf must run before the getters return
 * anything. readConf reports a failure to open or read the file by logging at ERROR and returning
 * false. ConfFile then uses the flag and the director list, and showConfig prints both at DEBUG.
 */
package com.melnetix.webbase.util.marshal;

import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.webbase.util.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads MELNETIX_ROOT/conf/cluster/cluster.conf: '#' comments, a cluster flag, director addresses
 * and main or back ports.
 */
public class ClusterConf {
    private static final String CONFFILE = "conf/cluster/cluster.conf";
    private static final String CLUSTER_TAG = "cluster";
    private static final String DIRECTOR_TAG = "director";
    /**
     * This field is static, so each construction overwrites the same path for all instances.
     */
    private static String confFile = "";
    private boolean isCluster = false;
    private Vector directorAddress;
    private Vector ports;
    private Log logger;

    public ClusterConf() {
        logger = Log.getLog("Cluster", "ClusterConf");
        confFile = (new StringBuffer()).append(MelneTixConfig.MELNETIX_ROOT).append("/").append(CONFFILE).toString();
        directorAddress = new Vector();
        ports = new Vector();
    }

    private BufferedReader readFile(String configFile) throws Exception {
        return new BufferedReader(
                new InputStreamReader(
                        new BufferedInputStream(
                                new FileInputStream(configFile)
                        )
                )
        );
    }

    public boolean readConf() {
        String line = null;
        BufferedReader br = null;
        try {
            br = readFile(confFile);
        } catch (Exception e) {
            logger.log(new StringBuffer().append("Cannot read the conf file:").append(confFile).toString(), e);
            return false;
        }
        try {
            String trimmedLine;
            while ((line = br.readLine()) != null) {
                if (line == null) break;
                trimmedLine = line.trim();
                // Lines are matched by prefix after trimming, in this order, and a line matching
                // none, blank ones included, is ignored. The prefix test also accepts longer
                // words, so "clustered=true" counts as the cluster flag.
                if (trimmedLine.startsWith("#")) {
                    continue;
                } else if (trimmedLine.startsWith(CLUSTER_TAG)) {
                    // The value is whatever follows the first "=", so "cluster = TRUE" gives true.
                    // With no "=", indexOf returns -1, so the whole line (for example "cluster")
                    // is compared and gives false.
                    String clusterValue = trimmedLine.substring(trimmedLine.indexOf("=") + 1).trim();
                    if ("true".equalsIgnoreCase(clusterValue)) {
                        isCluster = true;
                    } else {
                        isCluster = false;
                    }
                    // A false flag stops reading at once and still returns true, so directors and
                    // ports listed after it stay unread.
                    if (!isCluster) {
                        br.close();
                        return true;
                    }
                } else if (trimmedLine.startsWith(DIRECTOR_TAG)) {
                    // Only the keyword is cut off: "director  dir1" stores "dir1", while
                    // "director=dir1" stores "=dir1". Entries keep file order, and ConfFile tries
                    // them in that order.
                    directorAddress.addElement(trimmedLine.substring(DIRECTOR_TAG.length()).trim());
                } else if (trimmedLine.startsWith("main")) {
                    mainPort = trimmedLine.substring("main".length()).trim();
                } else if (trimmedLine.startsWith("back")) {
                    backPort = trimmedLine.substring("back".length()).trim();
                }
            }
            br.close();
        } catch (Exception e) {
            // Close errors are swallowed so that the read error is the one logged.
            try {
                br.close();
            } catch (Exception e1) {
            }
            logger.log(new StringBuffer().append("Read the conf file:").append(confFile).append(" error!").toString(), e);
            return false;
        }
        // true means the file was read, not that clustering is on; isAddToCluster tells that.
        return true;
    }

    public boolean isAddToCluster() {
        return isCluster;
    }

    public Vector getDirectorAddress() {
        // The stored list itself is returned, so changes by callers affect it.
        return directorAddress;
    }

    /**
     * These are set only by readConf and stay null when the file has no main or back line.
     */
    String mainPort = null;
    String backPort = null;

    public String getMainPort() {
        return mainPort;
    }

    public String getBackPort() {
        return backPort;
    }

    public void showConfig() {
        logger.log("==========Cluster Information===========", Log.DEBUG);
        logger.log(new StringBuffer().append("isAddToCluster : ").append(isAddToCluster()).toString(), Log.DEBUG);
        int len = getDirectorAddress().size();
        for (int i = 0; i < len; i++) {
            logger.log(new StringBuffer().append("directorAdress#").append(i).
                    append(" : ").append(getDirectorAddress().elementAt(i)).toString(), Log.DEBUG);
        }
        logger.log("=========================================", Log.DEBUG);
    }
}
