package com.melnetix.teas_ejb.deployment.xml;

/**
 * The teas-security element of a deployment descriptor.
 */
public interface TeasSecurity extends java.io.Serializable 
{	
	/**
     * XML tag name of this element.
     */
     public final static String ZEUS_XML_NAME = "teas-security";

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
    	"security-domain",
    };

   /**
    * 获取 security-domain 属性
    */
   SecurityDomain getSecurityDomain();
    
   /**
    * 设置 security-domain 属性
    */
   void setSecurityDomain(SecurityDomain value);

   /**
    * Saves the current XML representation of this node to the supplied file.
    */
   void marshal(java.io.File file) throws java.io.IOException;

   /**
    * Saves the current XML representation of this node to the supplied stream.
    */
   void marshal(java.io.OutputStream out) throws java.io.IOException;

   /**
    * Saves the current XML representation of this node to the supplied writer.
    */
   void marshal(java.io.Writer out) throws java.io.IOException;

   /**
    * Specifies the document type for the XML representation of this node.
    */
   void setDocType(String name, String publicId, String systemId);

   /**
    * Specifies the encoding for the XML representation of this node (the
    * default is UTF-8).
    */
   void setOutputEncoding(String encoding);

}
