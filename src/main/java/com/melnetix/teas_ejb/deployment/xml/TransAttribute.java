package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Text-only trans-attribute element with an optional id attribute. ZEUS_ELEMENTS is empty because
 * it has no child elements.
 */
public interface TransAttribute extends Serializable
{
   /** Name of element
    */
   public static final String ZEUS_XML_NAME = "trans-attribute";
   
   /** Defined attributes.
    */
   public static final String[] ZEUS_ATTRIBUTES = 
   {
      "id",
   };
   
   /** Defined elements.
    */
   public static final String[] ZEUS_ELEMENTS = 
   {  
   };
   
   /** Returns the <code>value</code> of this <code>trans-attribute</code>
    */
   String getValue();
   
   /** Sets the <code>value</code> of this <code>trans-attribute</code>
    */
   void setValue(String value);
   
   /**
    * Value of the id attribute, listed in ZEUS_ATTRIBUTES.
    */
   String getId();
   
   void setId(String id);
   
   void marshal(File file)
      throws IOException;
   
   void marshal(OutputStream os)
      throws IOException;
   
   void marshal(java.io.Writer w)
      throws IOException;
   
   /** Sets the <code>DOCTYPE</code> of the XML file in which this node
    * was specified.
    */
   void setDocType(String name,String publicId,String systemId);
   
   /**  Sets the encoding property in the <code>&lt;?xml encoding="xxx"?&gt;</code>
    * processing instruction of marshalled documents.
    */
   void setOutputEncoding(String encoding);
}
