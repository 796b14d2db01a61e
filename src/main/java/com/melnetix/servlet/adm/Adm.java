/*
 * Creates a random 16-byte secret and writes it to conf/admin/cryp.dat under MELNETIX_ROOT. Only
 * after that does it bind itself in JNDI; the UnicastRemoteObject superclass has already exported
 * it over RMI. Each administration call is passed on to one ServletPub, which is built the first
 * time it is needed. stopServer ends the JVM only when it is given a byte array equal to that
 * secret.
 */
package com.melnetix.servlet.adm;

import com.melnetix.servlet.ServletPub;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;

/**
 * The servlet container's remote administration object: bound as "ServletContainerAdmin", it
 * passes each operation to ServletPub, and stops the server for the secret it writes to
 * conf/admin/cryp.dat at start-up.
 */
public class Adm extends UnicastRemoteObject implements AdmInterface {

    /**
     * A new value is made each time an Adm is constructed, and that value replaces the file's
     * contents. Only the current secret stops the server.
     */
    private byte[] secret;

    private ServletPub sp;

    /**
     * The secret is made and written before the object is bound. So a client that finds
     * "ServletContainerAdmin" can already read the matching file.
     */
    public Adm() throws RemoteException, NamingException, IOException {
        secret = new byte[16];
        new SecureRandom().nextBytes(secret);
        File admDir = new File(MelneTixConfig.MELNETIX_ROOT + File.separator + "conf" + File.separator + "admin");
        // The result of mkdirs is ignored. If the directory is missing, the FileOutputStream below
        // throws an IOException out of the constructor.
        admDir.mkdirs();
        // Opening the stream truncates any earlier cryp.dat.
        FileOutputStream out = new FileOutputStream(new File(admDir, "cryp.dat"));
        try {
            out.write(secret);
        } finally {
            out.close();
        }
        // rebind replaces any object already bound under this name, where bind would fail.
        new InitialContext().rebind("ServletContainerAdmin", this);
    }

    /**
     * The ServletPub, built on first use, once the container is up.
     */
    private synchronized ServletPub pub() {
        // The method is synchronized, so calls arriving together on RMI threads still share a
        // single ServletPub.
        if (sp == null) {
            sp = new ServletPub();
        }
        return sp;
    }

    public void addApp(String id, String docBase, String description, String sessionTimeout,
            String workDirPersistent, String dirListing) throws ServletException {
        // The three trailing nulls fill ServletPub parameters that this remote interface does not
        // accept.
        pub().addApp(id, docBase, description, sessionTimeout, workDirPersistent, dirListing, null, null, null);
    }

    public void addChannel(String servletId, String channelId, String methodId, String urlPrefix)
            throws ServletException {
        pub().addChannel(servletId, channelId, methodId, urlPrefix);
    }

    public void addConnection(String servletId, String methodId, String type, String port)
            throws ServletException {
        pub().addConnection(servletId, methodId, type, port);
    }

    public void deployApp(String id, String docBase, String description, String sessionTimeout,
            String workDirPersistent, String dirListing, String methodId, String type, String port,
            String channelId, String urlPrefix) throws ServletException {
        // The nulls in the seventh and eighth places fill ServletPub parameters that the remote
        // call does not carry.
        pub().deployApp(id, docBase, description, sessionTimeout, workDirPersistent, dirListing, null, null,
                methodId, type, port, channelId, urlPrefix);
    }

    public void delConnection(String methodId) throws ServletException {
        pub().delConnection(methodId);
    }

    public void deleteApp(String id) throws ServletException {
        pub().deleteApp(id);
    }

    public void deleteChannel(String channelId) throws ServletException {
        pub().deleteChannel(channelId);
    }

    public void disableChannel(String channelId) throws ServletException {
        pub().disableChannel(channelId);
    }

    public void enableChannel(String channelId) throws ServletException {
        pub().enableChannel(channelId);
    }

    public void startApp(String id) throws ServletException {
        pub().startApp(id);
    }

    public void stopApp(String id) throws ServletException {
        pub().stopApp(id);
    }

    /**
     * The result is always true. A client learns that the object is reachable because the call
     * returns instead of throwing a RemoteException.
     */
    public boolean ping() {
        return true;
    }

    /**
     * Exits the JVM when the secret matches; otherwise returns and the server keeps running.
     */
    public void stopServer(byte[] pw) {
        // Arrays.equals matches only an array with the same length and every byte equal.
        if (pw != null && Arrays.equals(pw, secret)) {
            System.exit(0);
        }
    }

    public void undeployApp(String[] servletIds, String[] channelIds) throws ServletException {
        pub().undeployApp(servletIds, channelIds);
    }
}
