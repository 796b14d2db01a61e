/*
 * Attributes a datasource exposes over JMX: its name, driver, URL, credentials and descriptive
 * settings, its current count of open JDBC connections, and pool tuning values. The pool values
 * come in getter and setter pairs, so they can be both read and changed through the MBean server.
 */
package com.melnetix.teas.dbm;

/**
 * This class provides monitoring statistics for Data Sources.
 *
 */
public interface JmxDataSourceMBean {
    String getDSName();

    String getUrl();

    String getClassName();

    String getUserName();

    String getPassword();

    String getDataSourceFactory();

    String getDataSourceXADataName();

    String getDataSourceDescription();

    Integer getCurrentNumberOfJDBCConnectionOpen();

    /*The Pool*/
    Integer getJDBCConnCheckLevel();

    void setJDBCConnCheckLevel(Integer level);

    Integer getJDBCConnMaxAge();

    void setJDBCConnMaxAge(Integer timeout);

    String getJDBCTestStatement();

    void setJDBCTestStatement(String statement);

    /**
     * Pool size bounds, sleep, deadlock and loop-wait values all use Integer, so a client can pass
     * null.
     */
    Integer getJDBCMinConnPool();

    void setJDBCMinConnPool(Integer minPool);

    Integer getJDBCMaxConnPool();

    void setJDBCMaxConnPool(Integer maxPool);

    Integer getJDBCSleepTimeOut();

    void setJDBCSleepTimeOut(Integer sleep);

    Integer getJDBCDeadLockPool();

    void setJDBCDeadLockPool(Integer deadLock);

    Integer getJDBCLoopWaitPool();

    void setJDBCLoopWaitPool(Integer loopWait);

    String getDataSourceType();
}
