package com.melnetix.teas_ejb.deployment.xml;

/**
 * The teas-session element of a deployment descriptor.
 */
public interface TeasSession extends java.io.Serializable 
{
    /**
     * XML tag name of this element.
     */
    public final static String ZEUS_XML_NAME = "teas-session";

    /**
     * Attribute names of this element.
     */
    public final static String[] ZEUS_ATTRIBUTES =
    {
    };

    /**
     * Child element names of this element.
     */
    public final static String[] ZEUS_ELEMENTS =
    {
        "ejb-name",
        "jndi-name",
        "min-pool-size",
        "max-pool-size",
        "teas-resource",
        "teas-resource-env",
        "teas-ejb-ref",
        "session-timeout",
    };

   /**
     * Returns the value of field 'ejbName'.
     * 
     * @return the value of field 'EjbName'.
     */
    EjbName getEjbName();

    /**
     * Sets the value of field 'ejbName'.
     * 
     * @param ejbName the value of field 'ejbName'.
     */
    void setEjbName(EjbName ejbName);

    
	/**
     * Returns the value of field 'jndiName'.
     * 
     * @return the value of field 'JndiName'.
     */
    JndiName getJndiName();

    /**
     * Sets the value of field 'jndiName'.
     * 
     * @param jndiName the value of field 'jndiName'.
     */
    void setJndiName(JndiName jndiName);

    
    
    /**
     * Returns the value of field 'minPoolSize'.
     * 
     * @return the value of field 'MinPoolSize'.
     */
    MinPoolSize getMinPoolSize();

    /**
     * Sets the value of field 'minPoolSize'.
     * 
     * @param minPoolSize the value of field 'minPoolSize'.
     */
    void setMinPoolSize(MinPoolSize minPoolSize);

    
	/**
     * Returns the value of field 'maxPoolSize'.
     * 
     * @return the value of field 'MaxPoolSize'.
     */
    MaxPoolSize getMaxPoolSize();

    /**
     * Sets the value of field 'maxPoolSize'.
     * 
     * @param maxPoolSize the value of field 'maxPoolSize'.
     */
    void setMaxPoolSize(MaxPoolSize maxPoolSize);

    
	/**
     * Method getTeasResourceList.
     * 
     * @return an java.util.List
     */
	java.util.List getTeasResourceList();
	
	/**
     * Method addTeasResource.
     * 
     * @param vTeasResource the TeasResource to add
     */
	void addTeasResource(TeasResource vTeasResource);
	
    /**
     * Method removeTeasResource.
     * 
     * @param vTeasResource the TeasResource to remove
     */
    void removeTeasResource(TeasResource vTeasResource);
    
	/**
     * Method setTeasResourceList.
     * 
     * @param vTeasResourceList the new list
     */
	void setTeasResourceList(java.util.List vTeasResourceList);
	

	
    /**
     * Method getTeasResourceEnvList.
     * 
     * @return an java.util.List
     */
	java.util.List getTeasResourceEnvList();
	
	/**
     * Method addTeasResourceEnv.
     * 
     * @param vTeasResourceEnv the TeasResourceEnv to add
     */
	void addTeasResourceEnv(TeasResourceEnv vTeasResourceEnv);
	
    /**
     * Method removeTeasResourceEnv.
     * 
     * @param vTeasResourceEnv the TeasResourceEnv to remove
     */
    void removeTeasResourceEnv(TeasResourceEnv vTeasResourceEnv);
    
	/**
     * Method setTeasResourceEnvList.
     * 
     * @param vTeasResourceEnvList the new list
     */
	void setTeasResourceEnvList(java.util.List vTeasResourceEnvList);

	
    /**
     * Method getTeasEjbRefList.
     * 
     * @return an java.util.List
     */
	java.util.List getTeasEjbRefList();
	
	/**
     * Method addTeasEjbRef.
     * 
     * @param vTeasEjbRef the TeasEjbRef to add
     */
	void addTeasEjbRef(TeasEjbRef vTeasEjbRef);
	
    /**
     * Method removeTeasEjbRef.
     * 
     * @param vTeasEjbRef the TeasEjbRef to remove
     */
    void removeTeasEjbRef(TeasEjbRef vTeasEjbRef);
    
	/**
     * Method setTeasEjbRefList.
     * 
     * @param vTeasEjbRefList the new list
     */
	void setTeasEjbRefList(java.util.List vTeasEjbRefList);
	
    /**
     * Returns the value of field 'sessionTimeout'.
     * 
     * @return the value of field 'SessionTimeout'.
     */
    SessionTimeout getSessionTimeout();

    /**
     * Sets the value of field 'sessionTimeout'.
     * 
     * @param sessionTimeout the value of field 'sessionTimeout'.
     */
    void setSessionTimeout(SessionTimeout sessionTimeout);
    
    
    /**
     * Returns the ClusterLB value held for this session element. Unlike every other child accessor
     * in this interface, it has no matching entry in ZEUS_ELEMENTS. Code that walks that array to
     * find child element names will therefore never reach it. It is single valued, like ejb-name,
     * jndi-name and session-timeout, rather than kept in a list the way teas-resource,
     * teas-resource-env and teas-ejb-ref are.
     */
    ClusterLB getClusterLB();
    
    /**
     * Replaces the ClusterLB value as a whole. There is no list, add or remove form, so a session
     * holds at most one. Whether null is accepted, and whether the value appears in the XML
     * written by marshal, is left to the implementing class; this interface fixes neither. The
     * getter and setter pair carries no other contract here.
     */
    void setClusterLB(ClusterLB clusterLB);

    /**
     * Saves the current XML representation of this node to the supplied
     * file.
     */
    void marshal(java.io.File file) throws java.io.IOException;

    /**
     * Saves the current XML representation of this node to the supplied
     * stream.
     */
    void marshal(java.io.OutputStream out) throws java.io.IOException;

    /**
     * Saves the current XML representation of this node to the supplied
     * writer.
     */
    void marshal(java.io.Writer out) throws java.io.IOException;

    /**
     * Specifies the document type for the XML representation of this
     * node.
     */
    void setDocType(String name, String publicId, String systemId);

    /**
     * Specifies the encoding for the XML representation of this node
     * (the default is UTF-8).
     */
    void setOutputEncoding(String encoding);
}
