package com.melnetix.security.util;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import org.apache.commons.configuration.HierarchicalXMLConfiguration;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Set;

/**
 * <p>This is a simple mechanism for storing user name, passwords and roles to
 * an XML file.</p>
 *
 */
public class XMLUsersRolesConfig {

    /** the location of the users xml configuration files */
    private final static String USERS_XML_DIR = "/conf/security/users";

    /** this maps user names to passwords */
    private Hashtable users;

    /** this maps user names to their roles */
    private Hashtable roles;

    /** algorithm */
    private String algorithm = null;

    /**
     * get a list of user names
     */
    public Set getUsers() {
        return users.keySet();
    }

    /**
     * get the user names that have roles
     */
    public Set getRoles() {
        return roles.keySet();
    }

    /** our message channel */
    protected LogChannel channel = Logger.getCentralLogger().getChannel("LoginConfig");

    /**
     * set the algorithm
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * get the algorithm
     */
    public String getAlgorithm() { return algorithm; }

    /**
     * add this user/role
     */
    public void addUserRole(String userName, String password, String[] roles) {
        if (users != null && this.roles != null)
            if (!users.containsKey(userName)) {
                users.put(userName, password);
                this.roles.put(userName, roles);
            }
    }

    /**
     * remove this user
     */
    public void removeUserRole(String userName) {
        if (users != null && roles != null)
            if (users.containsKey(userName) && roles.containsKey(userName)) {
                users.remove(userName);
                roles.remove(userName);
            }
    }

    /**
     * get a list of users
     */
    public String[] getUserNames() {
        String[] usernames = null;
        if (users != null){
            usernames = new String[users.keySet().size()];
            users.keySet().toArray(usernames);
        }
        return usernames;
    }

    /**
     * get a list of roles for this user
     */
    public String[] getUserRoles(String userName) {
        String userRoles[] = null;
        if (users != null && roles.containsKey(userName))
            userRoles = (String[])roles.get(userName);
        return userRoles;
    }

    /*
     * get the set of user names
     */
    public Set getUserName() {
        return users.keySet();
    }

    /*
     * retrieve the password for that user
     */
    public String getUserPassword(String userName) {
        String password = null;
        if (users != null && users.containsKey(userName))
            password = (String)users.get(userName);
        return password;
    }

    /** save this users and roles to an XML file */
    public void save(String fullFileName) throws IOException {
        File file = new File(MelneTixConfig.MELNETIX_ROOT + USERS_XML_DIR, fullFileName);
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "GBK"));
        writer.print(configToXMLString());
        writer.close();
    }

    /** load XML file into our construct */
    public void loadXMLConfig(String fullFileName) throws Exception {

        HierarchicalXMLConfiguration config = new HierarchicalXMLConfiguration();
        config.setBasePath(MelneTixConfig.MELNETIX_ROOT + USERS_XML_DIR);
        config.setFileName(fullFileName);
        config.load();

        // get the algorithm
        algorithm = config.getString("algorithm", "");

        // get the users and roles
        users = new Hashtable();
        roles = new Hashtable();
        for (int i = 0; i <= config.getMaxIndex("user"); i++) {

            String userName = config.getString("user(" + i + ").name");
            String userPassword = config.getString("user(" + i + ").password", "");
            String[] authRoles = config.getStringArray("user(" + i + ").role");

            users.put(userName, userPassword);
            roles.put(userName, authRoles);
        }
    }

    /** build the File for the given name in the users directory */
    public File createFile(String fullFileName) throws Exception {

        char delimiter = '/';
        if (MelneTixConfig.MELNETIX_ROOT.indexOf('/') < 0) {
            delimiter = '\\';
        }
        String filename = MelneTixConfig.MELNETIX_ROOT + USERS_XML_DIR + delimiter + fullFileName;
        return new File(filename);
    }

    public boolean isFileExist(String fullFileName) throws Exception {
        boolean isXmlFileExist = false;
        File file = createFile(fullFileName);
        if (file.exists())
            isXmlFileExist = true;

        return isXmlFileExist;
    }

    /*
     * Create the file if it does not exist, and create the users and roles
     * tables if they are not set yet.
     */
    public void initialConfig(String fullFileName) throws Exception {

        // check on the file's existence
        File file = createFile(fullFileName);

        if (!file.exists()) {
            file.createNewFile();
        }

        // initialize these if needed
        if (users == null)
            users = new Hashtable();
        if (roles == null)
            roles = new Hashtable();
    }

    /** set it up for flushing out to XML */
    private String configToXMLString() {

        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?>\n");

        // starting tag
        sb.append("<security-users>\n");

        // output out the algorithm
        if (algorithm != null && !algorithm.equals(""))
            sb.append("\t<algorithm>").append(escapeXml(algorithm)).append("</algorithm>\n");

        // output out each user
        String userNames[] = new String[users.size()];
        users.keySet().toArray(userNames);
        for (int i = 0; i < userNames.length; i++) {

            String userName = userNames[i];
            String userPassword = (String)users.get(userNames[i]);
            String[] authRoles = (String[])roles.get(userNames[i]);

            // output out the begin
            sb.append("\t<user>\n");
            // output out the username
            sb.append("\t\t<name>").append(escapeXml(userName)).append("</name>\n");
            // output out the password
            sb.append("\t\t<password>").append(escapeXml(userPassword)).append("</password>\n");
            // output out the roles
            for (int j = 0; j < authRoles.length; j++)
                sb.append("\t\t<role>").append(escapeXml(authRoles[j])).append("</role>\n");
            // output out the end
            sb.append("\t</user>\n");
        }

        // stop out the tags
        sb.append("</security-users>\n");

        return sb.toString();
    }

    /** escape XML special characters in element text or attribute values; null stays null */
    public static String escapeXml(String text) {
        if (text == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
