/*
 * Builds a map from URI prefixes to the server names that serve them, by asking a cluster director
 * for its status text. The constructor reads cluster.conf through ClusterConf. parse then runs
 * only if clustering is on: it fetches the text from the first director that answers, checks that
 * three section headers are present, and fills serverNodes and applications by string searching.
 * getClusterApps joins those two tables and is meaningful only after parse has returned true.
 * Repeated parse calls add to and overwrite the same tables.
 */
package com.melnetix.webbase.util.marshal;

import com.melnetix.webbase.util.log.Log;
import com.pelbevia.logging.StandardLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConfFile {
    private boolean debug = true;
    private String address = "";
    /**
     * Holds the raw director text from the latest attempt; it is null when no director answered.
     */
    private String conf = null;
    private static final String Prefix = "status";
    private static final String APPLICATION_SERVERS = "Application Servers:";
    private static final String APPLICATIONS = "Applications:";
    private static final String STATUS = "Status Prefixes:";
    private static final String SERVER_SLOT = "Server slot";
    private static final String APPLICATION_SLOT = "Application slot";
    /**
     * Maps slot number strings to server names.
     */
    private Hashtable serverNodes = new Hashtable();
    /**
     * Maps each URI prefix to a Vector of slot number strings.
     */
    private Hashtable applications = new Hashtable();
    private ClusterConf clusterConf;
    private Log logger;

    /**
     * Holds the result of ClusterConf.readConf; main reads it to choose the exit status.
     */
    private boolean confRead;

    /**
     * If cluster.conf cannot be read, clustering stays off; main then exits with status 1.
     */
    public ConfFile() {
        // The log is looked up under the same category as ClusterConf's own, so both write to that
        // channel.
        logger = Log.getLog("Cluster", "ClusterConf");
        clusterConf = new ClusterConf();
        confRead = clusterConf.readConf();
        // On failure clusterConf keeps its defaults (flag false, no directors), so parse later
        // returns false.
        if (!confRead) {
            logger.log("Cluster error:server cannot add to cluster!");
            return;
        }
        clusterConf.showConfig();
    }

    /**
     * Returns false when clustering is off, no director answered, or the reply lacks the section
     * headers. The tables are filled only on the way to true.
     */
    public boolean parse() {
        int i = 0;
        if (!clusterConf.isAddToCluster()) {
            return false;
        }
        // At most two rounds, each trying every director in order. valid is false whenever conf is
        // null, so a second round happens only if the first got no answer.
        do {
            conf = readConf();
            i++;
            logger.log(
                    (new StringBuffer()).append("Try to read conf ").append(i).append(" times.").toString());
            logger.log(
                    (new StringBuffer()).append("Conf is :").append(conf).toString(), Log.DEBUG);
        } while (conf == null && !valid() && i < 2);
        if (conf == null) {
            return false;
        }
        // A reply that arrived but lacks the headers is not retried.
        if (!valid()) {
            logger.log("Director cannot process request or director has no cluster information.", Log.ERROR);
            return false;
        }
        setClusterNodes();
        setApplications();
        showServerNodes();
        showApplications();
        return true;
    }


    /**
     * Only constructs, which reads and shows cluster.conf; the director is never contacted. Exits
     * with status 1 if the file cannot be read.
     */
    public static void main(String args[]) throws java.io.IOException {
        // a central logger that prints every level, the configuration's DEBUG lines too, on stderr
        new StandardLogger(true).configure(new java.io.File[0], new String[0],
                new String[] { "ERROR", "WARNING", "INFO", "DEBUG" }, 0);
        ConfFile conf_file = new ConfFile();
        // the log writes on its own daemon thread: give it time to print before the JVM ends
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        // confRead is false only when cluster.conf could not be opened or read; a file with
        // clustering off still lets the program end normally.
        if (!conf_file.confRead)
            System.exit(1);
    }

    /**
     * Each header must occur after position 0, so a reply starting with "Application Servers:" is
     * rejected. Their order is not checked here, although the setters rely on the order servers,
     * applications, status.
     */
    private boolean valid() {
        if (conf == null) {
            return false;
        } else {
            int serversAt = conf.indexOf("Application Servers:");
            int appsAt = conf.indexOf("Applications:");
            int statusAt = conf.indexOf("Status Prefixes:");
            return serversAt > 0 && appsAt > 0 && statusAt > 0;
        }
    }

    private String readConf() {
        Vector directorAddress = clusterConf.getDirectorAddress();
        int len = directorAddress.size();
        if (len == 0) {
            logger.log("No director adress configured!!", Log.ERROR);
            return null;
        }
        for (int i = 0; i < len; i++) {
            // address keeps the director tried last, which is the one that answered when text is
            // returned.
            address = (String) directorAddress.elementAt(i);
            logger.log(
                    (new StringBuffer()).append("Begin to read cluster information from director:").append(address).append(".").toString());
            try {
                // The trimmed director entry becomes the host part of an http URL whose path is
                // the "status" prefix.
                String url = (new StringBuffer()).append("http://").append(address.trim()).append("/").append(Prefix).toString();
                StringBuffer sb = new StringBuffer();
                InputStream is = (new URL(url)).openStream();
                try {
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(is));
                // Each line is rejoined with "\n" whatever terminator the server sent, and the
                // parsers below cut values at "\n".
                for (String aline = bufReader.readLine(); aline != null; aline = bufReader.readLine()) {
                    sb.append(aline);
                    sb.append("\n");
                }

                bufReader.close();
                } finally {
                    is.close();
                }
                logger.log(
                        (new StringBuffer()).append("The information from director is:\n").append(sb.toString()).toString(), Log.DEBUG);
                return sb.toString();
            } catch (Exception e) {
                logger.log(
                        (new StringBuffer()).append("Director on the server:").append(address).append(" not running!").toString(), Log.WARNING);
            }
        }

        return null;
    }

    /**
     * Expects the servers section to hold entries such as "Server slot #1:" followed by a line
     * "Name = hostA". For that entry it stores "1" -> "hostA": the slot is the text after "#" up
     * to the colon, and the name is the text after the next "=" up to the line end.
     */
    private void setClusterNodes() {
        int con_start = conf.indexOf("Application Servers:");
        int con_end = conf.indexOf("Applications:");
        int app_head_len = "Application Servers:".length();
        String nodes = conf.substring(con_start + app_head_len, con_end);
        do {
            int ss_start = nodes.indexOf("Server slot");
            // The first colon in the remaining text ends the slot label, so no colon may appear
            // before the slot heading.
            int ss_end = nodes.indexOf(":");
            String slot = nodes.substring(ss_start, ss_end);
            int num = slot.indexOf("#");
            slot = slot.substring(num + 1).trim();
            nodes = nodes.substring(ss_end + 1);
            String name = nodes.substring(nodes.indexOf("=") + 1);
            String server = name.substring(0, name.indexOf("\n")).trim();
            serverNodes.put(slot, server);
            // Skips whatever is left of the current entry up to the next heading; the loop ends
            // when no heading remains.
            if (nodes.indexOf("Server slot") != -1)
                nodes = nodes.substring(nodes.indexOf("Server slot"));
        } while (nodes.indexOf("Server slot") != -1);
    }

    /**
     * Each block between "Application slot" headings must hold a "URI Prefix = ..." line and an
     * "App Servers = ..." line. For example, "URI Prefix = /app" with "App Servers = 1, 2" stores
     * "/app" -> ["1", "2"].
     */
    private void setApplications() {
        int app_start = conf.indexOf("Applications:");
        int status_start = conf.indexOf("Status Prefixes:");
        int apps_head_len = "Applications:".length();
        String nodes = conf.substring(app_start + apps_head_len, status_start);
        do {
            int ss_start = nodes.indexOf("Application slot");
            nodes = nodes.substring(ss_start + "Application slot".length());
            int ss_end = nodes.indexOf("Application slot");
            String appnodes = "";
            if (ss_end < 0) {
                appnodes = nodes;
                nodes = "";
            } else {
                appnodes = nodes.substring(0, ss_end);
                nodes = nodes.substring(ss_end);
            }
            String uriPart = appnodes.substring(appnodes.indexOf("URI Prefix"));
            String uri = uriPart.substring(uriPart.indexOf("=") + 1, uriPart.indexOf("\n")).trim();
            String serversPart = appnodes.substring(appnodes.indexOf("App Servers"));
            String nodeNum = serversPart.substring(serversPart.indexOf("=") + 1, serversPart.indexOf("\n")).trim();
            Vector serversNum = new Vector();
            StringTokenizer st = new StringTokenizer(nodeNum, ",");
            String token;
            // Each comma-separated token is trimmed before being added; an empty value gives an
            // empty Vector.
            for (; st.hasMoreTokens(); serversNum.addElement(token.trim()))
                token = st.nextToken();

            // A URI listed twice keeps only its last slot list.
            applications.put(uri, serversNum);
        } while (nodes.indexOf("Application slot") != -1);
    }

    private Hashtable getClusterNodes() {
        return serverNodes;
    }

    private Hashtable getApplications() {
        return applications;
    }

    /**
     * Builds a fresh table on each call. Example: "/app" with slots 1 and 2 and serverNodes
     * {1=hostA, 2=hostB} maps "/app" to [hostA, hostB]. A slot with no server entry adds null to
     * the list.
     */
    public Hashtable getClusterApps() {
        Hashtable apps = getApplications();
        Hashtable clusternodes = getClusterNodes();
        Hashtable result = new Hashtable();
        for (Enumeration uris = apps.keys(); uris.hasMoreElements(); ) {
            String uri = (String) uris.nextElement();
            Vector serverSlots = (Vector) apps.get(uri);
            Vector addresses = new Vector();
            int size = serverSlots.size();
            for (int i = 0; i < size; i++)
                addresses.addElement((String) clusternodes.get((String) serverSlots.elementAt(i)));

            result.put(uri, addresses);
        }

        return result;
    }

    public void showServerNodes() {
        logger.log(
                (new StringBuffer()).append("serverNodes:").append(serverNodes).toString(), Log.DEBUG);
    }

    public void showApplications() {
        logger.log(
                (new StringBuffer()).append("applications=").append(applications).toString(), Log.DEBUG);
    }
}
