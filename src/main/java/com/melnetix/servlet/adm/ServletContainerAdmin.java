/*
 * Command-line tool that looks up the servlet container's admin object through JNDI, checks that
 * it answers ping, and then makes one remote admin call chosen by its options. checkAdm fills the
 * shared static fields admI and reachable; main and stopServer both call it first and stop early
 * when the server does not answer. A lone -stop argument takes the shutdown path, which sends a
 * password read from a local file. Any other argument list is parsed as option/value pairs, and
 * the -f value picks the remote method.
 */
package com.melnetix.servlet.adm;

import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.servlet.ServletException;

public class ServletContainerAdmin {

    /**
     * Filled by checkAdm and read afterwards by stopServer and main. It is only meaningful while
     * reachable is true.
     */
    static private AdmInterface admI = null;
    static private boolean reachable = false;

    /**
     * Any failure during the lookup or the ping leaves reachable false, and so does a ping that
     * returns false.
     */
    static private void checkAdm() {
        try {
            admI = (AdmInterface)(new InitialContext()).lookup("ServletContainerAdmin");
            reachable = admI.ping();
        } catch (Exception e) {
            reachable = false;
        }
    }

    static void usage() {
        System.out.println("usage : ServletContainerAdmin <options>");
        System.out.println("    -f [addapp|delapp|startapp|stopapp|addchnl|" +
                "delchnl|enablechnl|disablechnl|addcon|delcon]");
        System.out.println("    -a webapp name");
        System.out.println("    -r root (directory or .war) of webapp");
        System.out.println("    -d description for webapp");
        System.out.println("    -s session timeout (in minutes)");
        System.out.println("    -e always expand war file [true|false]");
        System.out.println("    -w keep work directory [true|false]");
        System.out.println("    -l list directory [true|false]");
        System.out.println("    -c channel name");
        System.out.println("    -m connection method name");
        System.out.println("    -t connection type [http|https|" +
                "MelneTixDirector]");
        System.out.println("    -u url prefix");
        System.out.println("    -p port");
        System.out.println("    -stop stop melnetix server");
        System.out.println();
        System.out.println("examples:");
        System.out.println("    -f addapp -a -r [-d] [-s] [-e] [-w] [-l]");
        System.out.println("    -f delapp -a");
        System.out.println("    -f startapp -a");
        System.out.println("    -f stopapp -a");
        System.out.println("    -f addchnl -a -c -m -u");
        System.out.println("    -f delchnl -c");
        System.out.println("    -f enablechnl -c");
        System.out.println("    -f disablechnl -c");
        System.out.println("    -f addcon -m -t -p");
        System.out.println("    -f delcon -m");
    }

    /**
     * Shutdown is judged by its side effect: a successful stop normally breaks the remote call, so
     * a follow-up ping decides what is reported.
     */
    public static void stopServer() {
        checkAdm();
        if (!reachable) {
            System.out.println("MelneTix Server is not running.");
            return;
        }
        String melnetixRoot = MelneTixConfig.MELNETIX_ROOT;
        String admDir = melnetixRoot + File.separator + "conf" +
                File.separator + "admin";

        String cryp_dat = admDir + File.separator + "cryp.dat";
        FileInputStream in = null;
        byte password[] = null;
        try {
            in = new FileInputStream(cryp_dat);
            // For a file stream, available() gives the bytes remaining, here the whole file size,
            // so the whole file becomes the password.
            password = new byte[in.available()];
            in.read(password);
            try { in.close(); } catch (IOException ioe) {}
        } catch (Exception e) {
            if (in != null) {
                try { in.close(); } catch (IOException ioe) {}
            }
            // If the file is missing or cannot be read, null is sent as the password instead of
            // giving up.
            password = null;
        }
        try {
            admI.stopServer(password);
        } catch (Exception e) {
            // the remote call breaks off when the server goes down
            try {
                // A ping that returns true means the server survived. A ping that returns false
                // prints nothing. A ping that throws is taken as proof that the server is gone.
                if (admI.ping()) {
                    System.out.println("Failed to stop MelneTix Server.");
                }
            } catch (Exception e2) {
                File secretFile = new File(cryp_dat);
                // The password file is deleted only after the stop is confirmed, so a failed stop
                // leaves it in place.
                if (secretFile.exists()) secretFile.delete();
                System.out.println("MelneTix Server stopped.");
            }
            return;
        }
        // A normal return from stopServer means the server kept answering, so it is reported as a
        // failure.
        System.out.println("Failed to stop MelneTix Server.");
    }

    /**
     * -stop is honoured only as the sole argument; anywhere else it is treated as an unknown
     * option and rejected.
     */
    public static void main(String args[]) throws Exception {
        if (args.length == 1 && args[0].equals("-stop")) {
            stopServer();
            return;
        }
        checkAdm();
        if (!reachable) {
            System.out.println("Can not connect to ServletContainerAdmin.");
            return;
        }
        String arg = null;
        String op = null;
        String appName = null;
        String root = null;
        String description = null;
        String sessionTimeout = null;
        String keepWork = null;
        String listDirectory = null;
        String channel = null;
        String method = null;
        String type = null;
        String urlPrefix = null;
        String port = null;
        for (int i = 0; i < args.length; i++) {
            arg = args[i];
            // Every option needs a value after it, and a last option with nothing after it exits
            // with status 2. For args -f delapp -a web1, i=0 reads op, i=2 reads appName, and the
            // loop ends at i=4.
            if (i + 1 >= args.length) {
                System.out.println("Bad option: " + arg);
                usage();
                System.exit(2);
            }
            if (arg.equals("-f")) {
                op = args[++i];
            } else if (arg.equals("-a")) {
                appName = args[++i];
            } else if (arg.equals("-r")) {
                root = args[++i];
            } else if (arg.equals("-d")) {
                description = args[++i];
            } else if (arg.equals("-s")) {
                sessionTimeout = args[++i];
            } else if (arg.equals("-w")) {
                keepWork = args[++i];
            } else if (arg.equals("-l")) {
                listDirectory = args[++i];
            } else if (arg.equals("-c")) {
                channel = args[++i];
            } else if (arg.equals("-m")) {
                method = args[++i];
            } else if (arg.equals("-t")) {
                type = args[++i];
            } else if (arg.equals("-u")) {
                urlPrefix = args[++i];
            } else if (arg.equals("-p")) {
                port = args[++i];
            } else {
                System.out.println("Bad option: " + arg);
                usage();
                System.exit(2);
            }
        }
        try {
            // Options the chosen operation does not use are ignored, and missing ones are passed
            // as null. With no -f, op is null and the call falls through to the Bad option branch,
            // printing "-f null".
            if ("addapp".equals(op)) {
                admI.addApp(appName, root, description, sessionTimeout,
                        keepWork, listDirectory);
            } else if ("delapp".equals(op)) {
                admI.deleteApp(appName);
            } else if ("startapp".equals(op)) {
                admI.startApp(appName);
            } else if ("stopapp".equals(op)) {
                admI.stopApp(appName);
            } else if ("addchnl".equals(op)) {
                admI.addChannel(appName, channel, method, urlPrefix);
            } else if ("delchnl".equals(op)) {
                admI.deleteChannel(channel);
            } else if ("enablechnl".equals(op)) {
                admI.enableChannel(channel);
            } else if ("disablechnl".equals(op)) {
                admI.disableChannel(channel);
            } else if ("addcon".equals(op)) {
                admI.addConnection(appName, method, type, port);
            } else if ("delcon".equals(op)) {
                admI.delConnection(method);
            } else {
                System.out.println("Bad option: -f " + op);
                usage();
                System.exit(2);
            }
        } catch (ServletException e) {
            System.out.println(e);
        } catch (RemoteException re) {
            System.out.println(re);
        }
    }
}
