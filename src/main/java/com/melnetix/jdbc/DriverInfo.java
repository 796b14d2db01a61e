package com.melnetix.jdbc;

/**
 * URL prefixes and driver class names of the databases the driver wrappers stand in front of.
 */
public class DriverInfo {

    public static final String DB2_URL = "jdbc:db2:";

    public static final String DB2_DRIVER = "COM.ibm.db2.jdbc.app.DB2Driver";

    public static final String ORACLE_URL = "jdbc:oracle:";

    public static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
}
