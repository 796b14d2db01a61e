package com.melnetix.teas.dbm;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.transaction.TransactionManager;

/**
 * Configuration contract for a datasource: connection properties, transaction manager, debug flag,
 * log writer and pool bounds. Only setProperties declares SQLException, for database-access
 * errors. The interface fixes no order in which these setters must be called.
 */
public interface CommonDataSource {

	/**
     * <P>Set the connection properties of the data source.
     *
     * @exception SQLException if a database-access error occurs.
     */
    public void setProperties(String filename ,
    							   String dataSource,
    							   String userName,
    							   String password) throws SQLException ;
    
    /**
     * <P>data source using 
     * transaction service :
     *  
     */
    public void setTransactionManager(TransactionManager tm);
    	
    /**
     * <P>debug for datasource 
     *  
     */
    public void setDebug(boolean dg);
        
    /**
     * <P>log writer for datasource
     *  
     */
    public void setLogWriter(PrintWriter pw);

    
    // ============================================================================
	//  ---------------------- MIN CONNECTION POOL SIZE -----------------------
	// ----------------------------------------------------------------------------
	public void setMinCon(int conn);
    
	// ============================================================================
	//  ---------------------- MAX CONNECTION POOL SIZE -----------------------
	// ----------------------------------------------------------------------------
	public void setMaxCon(int conn);
 
   
}
