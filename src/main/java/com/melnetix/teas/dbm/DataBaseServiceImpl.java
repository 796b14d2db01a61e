package com.melnetix.teas.dbm;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.teas.common.JProp;
import com.melnetix.teas.jmx.JmxService;
import com.melnetix.teas.jmx.TeasObjectName;
import com.melnetix.teas.jtm.TransactionService;
import com.melnetix.teas.service.AbsServiceImpl;
import com.melnetix.teas.service.ServiceException;
import com.melnetix.teas.service.ServiceManager;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.util.Decryption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.hsqldb.Server;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The database service is a JMX service. The service reads the list of
 * datasource names from its context. Then the service
 * will instantiate and bind a new connection manager instance
 * for each datasource to JNDI naming service.
 *
 */
public class DataBaseServiceImpl extends AbsServiceImpl implements DataBaseService, DataBaseServiceImplMBean {
    /** hsqldb startup params */
    static Server embeddedDBServer;
    static String name = "default";
    static boolean silent = true;
    static boolean trace = false;
    static boolean no_system_exit = true;

    /**
     * Read once when the class loads; when false, startHsqlDB starts no server and stopHsqlDB
     * takes the in-process branch.
     */
    static boolean persist = MelneTixConfig.isDemoDBRunning();
    static String port = MelneTixConfig.getDemoDBPort();

    /**
     * Cache for getJdbcDrivers; it stays null after a failed parse, so the next call tries again.
     */
    static ArrayList jdbcDrivers = null;

    private static LogChannel logger = null;
    /**
     * Connection managers made by createDataSource; the lookup, count and unload methods all
     * search this list by name.
     */
    private Vector cmList = new Vector();
    private Vector ldsList = new Vector();

    // connection manager pool
    private static Hashtable poolList = new Hashtable();

    private Vector dataSourceNames = new Vector();
    private TransactionService transactionService = null;

    /**
     * Created in doInit and used for every bind, rebind and unbind, so those methods assume doInit
     * has run.
     */
    private Context ictx = null;

    /**
     * Init the database service. Reads the datasource names, starts the embedded
     * hsqldb and gets the transaction service.
     *
     * @param context JNDI contexts goes with each service.
     */
    public void doInit(Context context) throws ServiceException {
        logger = Logger.getCentralLogger().getChannel("Tongserver");

        try {
            ictx = new javax.naming.InitialContext();
        } catch (NamingException ne) {
            logger.write(3, "Cannot create initial context when DataBase service initializing");
            throw new ServiceException("Cannot create initial context when DataBase service initializing", ne);
        }

        String dsns = null;
        try {
            // A missing entry leaves dsns null, and the service then starts with no datasources.
            dsns = (String) context.lookup("datasources");
        } catch (NamingException ne) {//do nothing
        }
        /** start hsqldb */
        try {
            // Failures here are swallowed so that a missing or broken embedded database never
            // stops the service from initialising.
            startHsqlDB();
        } catch (Exception ne) {//do nothing
        }

        if (dsns != null) {
            // The tokenizer skips empty fields between adjacent commas and each name is trimmed:
            // "a, b,,c" gives a, b and c.
            StringTokenizer st = new StringTokenizer(dsns, ",");
            while (st.hasMoreTokens()) {
                dataSourceNames.add(st.nextToken().trim());
            }
        }

        try {
            //get the transaction service
            ServiceManager sm = ServiceManager.getInstance();
            transactionService = (TransactionService) sm.getTransactionService();
        } catch (ServiceException se) {
            logger.write(3, "Cannot get the Transaction service: " + se);
            // Unlike the steps above, a missing transaction service aborts initialisation.
            throw se;
        }

        logger.write(7, "DataBaseService initialized");
    }

    /**
     * Start the database service. Create a datasource for each configured name and register the service MBean.
     */
    public void doStart() throws ServiceException {
        String dataSourceName;
        for (int i = 0; i < this.dataSourceNames.size(); i++) {
            dataSourceName = (String) this.dataSourceNames.elementAt(i);
            try {
                logger.write(7, "Creating Datasource " +
                             dataSourceName);
                // A failure on one datasource is logged and the loop goes on with the next name.
                createDataSource(this.getDataSourcePropertiesFile(dataSourceName));
            } catch (Exception ine) {
                logger.write(3,
                             "MelneTix: Cannot create datasource: " +
                             dataSourceName + " " + ine);
                logger.write(3, "Please check if " +
                             dataSourceName +
                             ".properties is available");
            }
        }

        try {
            JmxService js = (JmxService) ServiceManager.getJmxService();
            MBeanServer mbs = js.getJmxServer();
            // A ServiceException means there is no JMX service and is ignored; any other failure
            // aborts start.
            mbs.registerMBean(this, TeasObjectName.databaseService());
        } catch (ServiceException se) {
            // no JMX service available, ignored
        } catch (Exception e) {
            logger.write(3,
                         "DataBaseService: Cannot start the DataBase service:\n" +
                         e);
            throw new ServiceException(
                "DataBaseService: Cannot start the DataBase service", e);
        }

    }

    /**
     * Stop the database service. Unbind all the connection manager from JNDI naming service and unregister
     * JMX MBeans.
     */
    public void doStop() throws ServiceException {
        try {
            // Connections are closed and names unbound before MBeans are removed; a naming failure
            // stops here and leaves the MBeans registered.
            unbindDataSources();
        } catch (NamingException dse) {
            logger.write(3, "Cannot unbind datasources " + dse);
            throw new ServiceException("Cannot unbind datasources ", dse);
        }

        try {
            JmxService js = (JmxService) ServiceManager.getJmxService();
            MBeanServer mbs = js.getJmxServer();
            ObjectName oName = TeasObjectName.
                databaseService();
            mbs.unregisterMBean(oName);
            // Removes any datasource MBeans still registered after unbindDataSources.
            Iterator beans = mbs.queryNames(TeasObjectName.
                allDatasources(),
                null).iterator();
            while (beans.hasNext()) {
                mbs.unregisterMBean((ObjectName) beans.next());
            }
        } catch (ServiceException se) {
            // no JMX service available, ignored
        } catch (Exception e) {
            logger.write(3,
                         "EJBService: Cannot stop the DataBase service:\n" + e);
            throw new ServiceException("DataBaseService: Cannot stop the DataBase service", e);
        }
        logger.write(7, "DataBaseService stopped");
    }

    /**
     * Create datasource and bind it to JNDI.
     * @param ps the datasource properties
     */
    public void createDataSource(Properties ps) throws Exception {
        String dsName = ps.getProperty("datasource.name");
        String dsClassName = ps.getProperty("datasource.classname",
                                            "no class name");
        String dsUrl = ps.getProperty("datasource.url", "no url");
        String dsDesc = ps.getProperty("datasource.description",
                                       "no desc");
        String dsUserName = ps.getProperty("datasource.username", "");
        String dsUserPassword = ps.getProperty("datasource.password", "");
        String dsFactory = ps.getProperty("datasource.factory", "none");
        String dsXADataName = ps.getProperty("datasource.xadataname", "none");
        // Defaults when a key is absent: check level 1, max age 30, in-use timeout 60,
        // get-connection timeout 30, pool size 5.
        String connCheckLevel = ps.getProperty("jdbc.connchecklevel", "1");
        String connMaxAge = ps.getProperty("jdbc.connmaxage", "30");
        String inUseConnTimeout = ps.getProperty("jdbc.inuseconntimeout", "60");
        String getConnectionTimeout = ps.getProperty(
            "jdbc.getconnectiontimeout", "30");
        String connTestStmt = ps.getProperty("jdbc.connteststmt", "");
        String dsPoolSize = ps.getProperty("datasource.poolsize", "5");
        // Only an absent or "none" factory creates anything; any other value returns without
        // binding a datasource.
        if (dsFactory.equals("none")) {
            logger.write(7, "create MelneTix ConnectionManager");

            ConnectionManager cm = new ConnectionManager();
            cm.setDataSourceName(dsName);
            cm.setUrl(dsUrl);
            cm.setClassName(dsClassName);
            cm.setUserName(dsUserName);
            cm.setPassword(dsUserPassword);
            cm.setTransactionIsolation(ps.getProperty(
                "datasource.isolationlevel", ""));
            cm.setDataSourceXADataName(dsXADataName);
            cm.setDataSourceDescription(dsDesc);
            // A non-numeric pool size or timeout throws NumberFormatException, which reaches the
            // caller.
            cm.setPoolSize(new Integer(dsPoolSize));
            cm.poolConfigure(connCheckLevel, connMaxAge, connTestStmt);
            cm.setForgottenExistTime(new Integer(inUseConnTimeout));
            cm.setGetConnectionTimeOut(new Integer(getConnectionTimeout));

            cmList.addElement(cm);

            // bind the connection manager to JNDI
            ictx.rebind(dsName, cm);

            logger.write(6,
                         "Mapping ConnectionManager " + dsUrl + " on " +
                         dsName);

            try {
                JmxService js = (JmxService) ServiceManager.getJmxService();
                MBeanServer mbs = js.getJmxServer();
                mbs.registerMBean(cm, TeasObjectName.datasource(cm.getDSName()));
            } catch (ServiceException se) {
                // no JMX service available, ignored
            }
        }
    }


    /**
     * Placeholder for the jdbc trace feature; does nothing.
     *
     */
    public void traceJdbc() {
        if (ldsList.size() > 0) {

        }
        return;
    }

    /**
     * Unbind all connection managers from JNDI and unregister the datasource MBeans.
     */
    public void unbindDataSources() throws NamingException {
        logger.write(7, "entering");
        String dsName = null;
        //unbind connection managers
        try {
            if (cmList.size() > 0) {
                ConnectionManager cm = null;
                Enumeration ls = cmList.elements();
                while (ls.hasMoreElements()) {
                    cm = (ConnectionManager) ls.nextElement();
                    // Connections are closed before each unbind; the first NamingException ends
                    // the loop and is rethrown, leaving later managers bound.
                    cm.closeAllConnection();
                    dsName = cm.getDataSourceName();
                    ictx.unbind(dsName);
                }
                cmList.removeAllElements();
            }
            if (ldsList.size() > 0) {
            }
        } catch (NamingException ne) {
            logger.write(3, "cannot unbind DataSources : " + ne);
            throw ne;
        }
        //Unregister the mbeans
        try {
            JmxService js = (JmxService) ServiceManager.getJmxService();
            MBeanServer mbs = js.getJmxServer();
            //unregister mbeans
            Iterator beans = mbs.queryNames(TeasObjectName.allDatasources(),
                                            null).iterator();
            while (beans.hasNext()) {
                mbs.unregisterMBean((ObjectName) beans.next());
            }
        } catch (ServiceException se) {
            //do nothing
        } catch (Exception e) {
            logger.write(3,
                         "DataBase Service : Cannot unbind the DataSource:\n" +
                         e);
        }
    }

    /**
     * Find out the connection manager instance based on the name of the datasource.
     *
     * @param dsName the datasource name
     * @return the matching connection manager, or null if none
     */
    public ConnectionManager getConnectionManager(String dsName) {
        if (cmList.size() > 0) {
            ConnectionManager cm = null;
            Enumeration ls = cmList.elements();
            while (ls.hasMoreElements()) {
                cm = (ConnectionManager) ls.nextElement();
                // Matches on getDSName and returns the first hit; an unknown name yields null.
                if (cm.getDSName().equals(dsName)) {
                    return cm;
                }
            }
        }
        return null;
    }

    /**
     * Takes every Datasource configuration file (including both those
     * used by currently loaded datasources and those not loaded)
     * and returns them in a collection of String objects representing
     * the datasource names. No distinction is made between used and unused
     * datasources. This is just a list of all data sources (provided)
     * in a particular directory.
     *
     * @return  a collection of String objects that are names of datasources
     * @see  getDataSourcePropertiesFile
     *
     */
    public ArrayList getDataSourceCandidates() {
        ArrayList dataSourceCandidates = new ArrayList();

        File dir = new File(MelneTixConfig.MELNETIX_ROOT +
                            "/conf/ejb/");

        String[] files = dir.list();

        for (int i = 0; i < files.length; i++) {
            if (files[i].endsWith(".properties")) {
                // Names starting with trace. or teas., in any letter case, are skipped.
                if (!files[i].toLowerCase().startsWith("trace.") &&
                    !files[i].toLowerCase().startsWith("teas.")) {
                    // lastIndexOf strips only the final extension: "my.db.properties" gives
                    // "my.db".
                    int k = files[i].lastIndexOf(".");

                    dataSourceCandidates.add(files[i].substring(0, k));
                }
            }
        }
        return dataSourceCandidates;
    }

    public ArrayList getJdbcDrivers() throws Exception {
        // if already in memory return them
        if (jdbcDrivers != null) {
            return jdbcDrivers;
        }

        try {
            // This sets the SAX driver for the whole JVM, so later XMLReaderFactory calls anywhere
            // also get this parser.
            System.setProperty("org.xml.sax.driver",
                               "org.apache.xerces.parsers.SAXParser");
            XMLReader xr = XMLReaderFactory.createXMLReader();
            // External entities are turned off, so the parser does not fetch files or URLs named
            // inside jdbcdrivers.xml.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            JdbcDriverHandler handler = new JdbcDriverHandler();
            xr.setContentHandler(handler);
            File f = new File(MelneTixConfig.MELNETIX_ROOT +
                              "/conf/ejb/jdbcdrivers.xml");
            FileReader fr = new FileReader(f);
            try {
                xr.parse(new InputSource(fr));
            } finally {
                fr.close();
            }
            jdbcDrivers = handler.getDriverDescs();
            return jdbcDrivers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the number of loaded datasources.
     *
     * @return the datasource count
     */
    public Integer getCurrentNumberOfDataSource() {
        return new Integer(cmList.size() + ldsList.size());
    }

    /**
     * Returns the number of open JDBC connections over all connection managers.
     *
     * @return the open connection count
     */
    public Integer getTotalCurrentNumberOfJDBCConnectionOpen() {
        int total = 0;
        if (cmList.size() > 0) {
            Enumeration ls = cmList.elements();
            while (ls.hasMoreElements()) {
                // Sums each manager's own count; with no managers the result is 0.
                total = total +
                    ((ConnectionManager) ls.nextElement()).getCurrentNumberOfJDBCConnectionOpen().intValue();
            }
        }
        if (ldsList.size() > 0) {
        }

        return new Integer(total);
    }

    /**
     * Find out whether the data source with specified name is loaded or not.
     *
     * @param dsName the datasource name
     * @return true if a connection manager with that name is loaded
     */
    public boolean isLoadedDataSource(String dsName) {
        logger.write(7, "entering");
        boolean loaded = false;
        if (cmList.size() > 0) {
            Enumeration ls = cmList.elements();
            while (ls.hasMoreElements()) {
                if (((ConnectionManager) ls.nextElement()).getDSName().equals(
                    dsName)) {
                    // Returns on the first name match; otherwise loaded stays false.
                    return true;
                }
            }
        }
        if (ldsList.size() > 0) {
        }

        return (loaded);
    }

    /**
     * Unload a data source with specified name.
     *
     * @param dsName the datasource name
     */
    public void unloadDataSource(String dsName) {
        try {
            if (cmList.size() > 0) {
                Enumeration ls = cmList.elements();
                while (ls.hasMoreElements()) {
                    ConnectionManager cm = (ConnectionManager) ls.nextElement();
                    // If the current cm handles our dsName
                    if (cm.getDSName().equals(dsName)) {
                        //Shutdown all connections
                        cm.closeAllConnection();
                        String dataSourceName = cm.getDataSourceName();
                        //Remove the cm from the list
                        cmList.remove(cm);
                        //Unbind cm from JNDI
                        ictx.unbind(dataSourceName);
                        //Unregister the mbean
                        try {
                            JmxService js = (JmxService) ServiceManager.
                                getJmxService();
                            MBeanServer mbs = js.getJmxServer();
                            mbs.unregisterMBean(TeasObjectName.datasource(
                                cm.getDSName()));
                        } catch (ServiceException e) {
                        }
                        // The loop must stop here: the enumeration runs over cmList, and removing
                        // an element shifts the rest, so going on could skip or misread entries.
                        break;
                    }
                }
            }
            if (ldsList.size() > 0) {
            }

        } catch (Exception ne) {
            // All failures, naming included, are only logged, so loadDataSource goes on to create
            // the new datasource even when this unload fails.
            logger.write(3,
                         "cannot unload DataSources : " + ne);
        }

    }

    /**
     * Load the Properties file for the requested data source.
     * @param dsName the datasource name
     *
     */
    public Properties getDataSourcePropertiesFile(String dsName)
        throws Exception {
        try {
            Properties ps = new JProp(dsName).getFilesEnv();
            //decyption for password
            for (Enumeration e = ps.keys(); e.hasMoreElements(); ) {
                Object key = e.nextElement();
                if (((String) key).equals("datasource.password")) {
                    //decrypt the password
                    String encyPwd = (String) ps.get(key);
                    // Surrounding spaces are removed before decryption, and the decrypted value
                    // replaces the stored one, so callers get the plain form.
                    encyPwd = encyPwd.trim();
                    Decryption decry = new Decryption();
                    String truePwd = decry.decryptStr(encyPwd);
                    //Replace it in the properties
                    ps.remove(key);
                    ps.put(key, truePwd);
                    // Property keys are unique, so the search can end at the first match.
                    break;
                }
            }
            return ps;
        } catch (Exception e) {
            if (e instanceof FileNotFoundException) {
                logger.write(3, "Please check if " + dsName +
                             ".properties is available in <MelneTix>/conf/ejb, HOME, or .");
            } else {
                logger.write(3,
                             "Error occured when reading file " + dsName);
            }
            // The cause is logged, then the same exception is rethrown unchanged.
            throw e;
        }
    }

    /**
     * Loading the datasource with specified properties.
     * @param ps the datasource properties
     *
     * @exception RemoteException
     */
    public void loadDataSource(Properties ps) throws RemoteException {
        String dsName = ps.getProperty("datasource.name");
        logger.write(7,
                     "Teas: Load data source corresponding to dsName " +
                     dsName);

        try {
            // reload if already loaded
            if (isLoadedDataSource(dsName)) {
                unloadDataSource(dsName);
            }
            logger.write(7,
                         "Teas: Call method to create a data source.");
            createDataSource(ps);
            logger.write(7, "Teas: New data source created.");
        } catch (Exception ine) {
            logger.write(3,
                         "MelneTix: Cannot create datasource: " + dsName);
            // Every failure, a bad property value included, becomes a RemoteException carrying the
            // original message.
            throw new RemoteException(
                "MelneTix: Cannot create datasource: " + dsName + ",\n" + ine);
        }
    }

    /**
     * Startup the embedded hsqldb server.
     * @throws IOException if the database directory cannot be created
     */
    public void startHsqlDB() throws IOException {
        // The path is relative to the process working directory, so the database files end up
        // under ./hypersonic.
        final File dir = new File(".");

        File hypersonicDir = new File(dir, "hypersonic");
        if (!hypersonicDir.exists()) {
            hypersonicDir.mkdirs();
        }

        // Covers both a failed mkdirs and an existing plain file named hypersonic.
        if (!hypersonicDir.isDirectory()) {
            throw new IOException("Failed to create directory: " +
                                  hypersonicDir);
        }

        // construct the filename for the hypersonic database (it creates multiple files with this prefix)
        final File hypersonicDatabase = new File(hypersonicDir, name);

        if (persist) {
            // The server runs on its own thread so startup does not block; any exception inside it
            // is swallowed and never reaches the caller.
            new Thread("hypersonic-" + name) {
                public void run() {
                    try {
                        // Oracle syntax, which the web engine's session table DDL needs.
                        final String args[] = {
                            "-database", hypersonicDatabase.toString() + ";sql.syntax_ora=true",
                            "-port", port,
                            "-silent", String.valueOf(silent),
                            "-trace", String.valueOf(trace),
                            "-no_system_exit", String.valueOf(no_system_exit)
                        };
                        // main is static, so it is called through the class even while
                        // embeddedDBServer is null.
                        embeddedDBServer.main(args);
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    /**
     * Shutdown the hsqldb server.
     * @throws Exception
     */
    public void stopHsqlDB() throws Exception {
        String url = null;
        String driverName = "org.hsqldb.jdbcDriver";
        String serverUrl = "jdbc:hsqldb:hsql://localhost:" + port;
        String inProcessUrl = "jdbc:hsqldb:hsql:.";
        String userName = "sa";
        String password = "";// no password
        if (!persist) {
            Connection con = null;
            url = inProcessUrl;
            con = DriverManager.getConnection(url, userName, password);
            con.createStatement().executeQuery("SHUTDOWN IMMEDIATELY");
        } else {
            try {
                Class.forName(driverName).newInstance();
                Connection con = null;
                url = serverUrl;
                con = DriverManager.getConnection(url, userName, password);
                // SHUTDOWN COMPACT goes to the networked server on the configured port.
                con.createStatement().executeQuery("SHUTDOWN COMPACT");
            } catch (Exception e) {
                // Only the message of the cause is kept; the original exception is not chained.
                throw new SQLException(
                    "Stop Hypersonic ocurring exception " + e.getMessage());
            } finally {
                // The field is cleared whether or not the shutdown statement succeeded.
                embeddedDBServer = null;
            }
        }
    }

}
