package com.melnetix.teas.dbm;

/**
 * Management view that adds pool tuning on top of JmxDataSourceMBean. In ConnectionManager,
 * setPoolSize also rebuilds the permit semaphore with that many permits. Every Integer argument is
 * unboxed, so passing null throws NullPointerException.
 */
public interface ConnectionManagerMBean extends JmxDataSourceMBean {
	

	// ============================================================================
	//  ---------------------- JDBC TUNNING PARAMETER -----------------------
	// ----------------------------------------------------------------------------

		
	    /**
         * <b>getPoolSize</b> method return max number for connection
         *
         * @return java.lang.Integer - maxXAConCount
         */
     public Integer getPoolSize();
         
     /**
          * <b>setPoolSize</b> method is the interface to set poolsize
          *
          * @param poolSize - poolSize
          */
     public void setPoolSize(Integer poolSize);

		//--------------------------------------------
	    /**
         * <b>setForgottenExistTime</b> method set the Forgotten exist time for connection
         *
         * @param existTime - the Forgotten exist time
         */
	    public void setForgottenExistTime(Integer existTime);

		//--------------------------------------------
	    /**
         * <b>getForgottenExistTime</b> method get the Forgotten exist time for connection
         *
         * @return java.lang.Integer - the Forgotten exist time
         */
	    public Integer getForgottenExistTime();

		//--------------------------------------------
	    /**
         * <b>setGetConnectionTimeOut</b> method set the time out value of getting connection.
         *
         * @param timeout - the time out value
         */
	    public void setGetConnectionTimeOut(Integer timeout);

		//--------------------------------------------
	    /**
         * <b>getGetConnectionTimeOut</b> method get time out value of getting connection.
         *
         * @return java.lang.Integer - the time out value
         */
	    public Integer getGetConnectionTimeOut();



}
