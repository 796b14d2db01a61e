/*
 * Management operations for the database service, as implemented by DataBaseServiceImpl: it
 * reports datasource and open-connection counts, loads, reloads or unloads datasources from
 * properties, starts and stops the embedded HSQLDB, and lists datasource property-file candidates
 * and JDBC driver descriptions.
 */
package com.melnetix.teas.dbm;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class provides monitoring statistics for the database manager
 * and JDBC connection manager needs.
 *
 */
public interface DataBaseServiceImplMBean {
    Integer getCurrentNumberOfDataSource();

    Integer getTotalCurrentNumberOfJDBCConnectionOpen();

    Properties getDataSourcePropertiesFile(String dsName) throws Exception;

    void loadDataSource(java.util.Properties ps) throws RemoteException;

    void unloadDataSource(String dsName);

    void startHsqlDB() throws IOException;

    void stopHsqlDB() throws Exception;

    java.util.ArrayList getDataSourceCandidates() throws Exception;

    ArrayList getJdbcDrivers() throws Exception;
}
