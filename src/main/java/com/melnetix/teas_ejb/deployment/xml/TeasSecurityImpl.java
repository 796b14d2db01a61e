package com.melnetix.teas_ejb.deployment.xml;

import org.xml.sax.SAXException;

/**
 * SAX based implementation of {@link TeasSecurity}.
 */
public class TeasSecurityImpl
extends org.xml.sax.helpers.DefaultHandler
implements
    Unmarshallable,
org.xml.sax.ext.LexicalHandler,
Cloneable,
TeasSecurity
{
    /**
     * Child element security-domain.
     */
     private SecurityDomain securityDomain;

    /**
     * DOCTYPE declaration written on marshalling.
     */
     private String docTypeString;

    /**
     * Encoding written in the XML declaration.
     */
     private String outputEncoding;

    /**
     * Node currently handling SAX events.
     */
     private Unmarshallable zeus_currentUNode;
	/**
	 * Parent node during unmarshalling.
	 */
     private Unmarshallable zeus_parentUNode;
	/**
	 * Whether the teas-security start tag has been handled.
	 */
     private boolean zeus_thisNodeHandled = false;
	/**
	 * Whether the parsed document declared a DTD.
	 */
     private boolean hasDTD;
	/**
	 * Whether the parser validates.
	 */
     private boolean validate;
	/**
	 * Namespace prefix to URI mappings.
	 */
     private java.util.Map namespaceMappings;

    /**
     * Prototype cloned by {@link #newInstance()}.
     */
     private static TeasSecurityImpl prototype = null;
	/**
	 * Entity resolver used by the parser.
	 */
     private static org.xml.sax.EntityResolver entityResolver;
	/**
	 * Error handler receiving parser errors.
	 */
     private static org.xml.sax.ErrorHandler errorHandler;

     /**
      * The prototype is static, so it applies to every later newInstance and unmarshal call.
      */
     public static void setPrototype(TeasSecurityImpl _prototype)
     {
        prototype = _prototype;
     }

    /**
     * Returns a clone of the prototype, or a new instance if none is set.
     */
     public static TeasSecurityImpl newInstance()
     {
        try
         {
            // A prototype set with setPrototype is cloned for every new instance, including the
            // root built by unmarshal. The clone gets its own namespace map, and its handled flag
            // and security domain are cleared so that the parsed document's own one is read.
            if (prototype != null)
             {
                TeasSecurityImpl copy = (TeasSecurityImpl) prototype.clone();
                copy.namespaceMappings = new java.util.HashMap(copy.namespaceMappings);
                copy.zeus_thisNodeHandled = false;
                copy.securityDomain = null;
                return copy;
            }
             else
             {
                return new TeasSecurityImpl();
            }
        }
         catch (CloneNotSupportedException e)
         {
            // Callers get null instead of an exception.
            return null;
        }
    }

     public TeasSecurityImpl()
     {
        super();
        // Empty rather than null, so marshal writes just a blank line when no DOCTYPE is set.
        docTypeString = "";
        hasDTD = false;
        validate = false;
        namespaceMappings = new java.util.HashMap();
    }

    public SecurityDomain getSecurityDomain()
    {
        return this.securityDomain;
    }

    public void setSecurityDomain(SecurityDomain secDomain)
    {
        this.securityDomain = secDomain;
    }

    public void setDocType(String name, String publicId, String systemId)
    {
        try
         {
            // This reuses startDTD, so a non-empty name also sets hasDTD. The startDTD shown never
            // throws.
            startDTD(name, publicId, systemId);
        }
         catch (SAXException e)
         {
        }
    }

    public void setOutputEncoding(String encoding)
    {
        this.outputEncoding = encoding;
    }

    public void marshal(java.io.File file) throws java.io.IOException
    {
        java.io.Writer writer = new java.io.FileWriter(file);
        try
         {
            marshal(writer);
        }
         finally
         {
            writer.close();
        }
    }

    public void marshal(java.io.OutputStream out) throws java.io.IOException
    {
        marshal(new java.io.OutputStreamWriter(out, (this.outputEncoding != null) ? this.outputEncoding : "UTF-8"));
    }

    /**
     * Writes the XML declaration, DOCTYPE and element tree, then closes the writer.
     */
    public void marshal(java.io.Writer out) throws java.io.IOException
    {
        out.write("<?xml version=\"1.0\" ");

        // Only the declared encoding is chosen here; the Writer decides how characters become
        // bytes.
        if (this.outputEncoding != null)
         {
            out.write("encoding=\"");
            out.write(this.outputEncoding);
            out.write("\"?>\n\n");
        }
         else
         {
            out.write("encoding=\"UTF-8\"?>\n\n");
        }

        out.write(this.docTypeString);
        out.write("\n");
        writeXMLRepresentation(out, "");

        out.flush();
        // The writer is closed here, including one passed in by the caller.
        out.close();
    }

    protected void writeXMLRepresentation(
        java.io.Writer out,
        String indentStr)
            throws java.io.IOException
    {
        out.write(indentStr);// Write the indent as needed.
        out.write("<teas-security");


        // Write all the namespaces that have been declared.
        for (java.util.Iterator i = namespaceMappings.keySet().iterator(); i.hasNext();)
         {
            // Iteration follows HashMap order, so the xmlns attributes need not keep document
            // order.
            String prefix = (String) i.next();
            String uri = (String) namespaceMappings.get(prefix);

            out.write(" xmlns");

            // A blank prefix is the default namespace. For example, prefix "" with URI "u" gives
            // xmlns="u", while prefix "t" gives xmlns:t="u".
            if (!prefix.trim().equals(""))
             {
                out.write(":");
                out.write(prefix);
            }

            out.write("=\"");
            out.write(uri);
            // Each declaration ends with a newline and eight spaces, so the next one and the
            // closing ">" start on an indented line.
            out.write("\"\n        ");
        }


        out.write(">");
        out.write("\n");

        // Without a security domain, only the open and close tags are written. The cast needs a
        // SecurityDomainImpl; any other SecurityDomain implementation throws ClassCastException.
        if (securityDomain != null)      {

            // Write the child element
            ((SecurityDomainImpl)securityDomain).writeXMLRepresentation(out, new StringBuffer(indentStr).append("  ").toString());
        }

        out.write(indentStr);// Write the indent as needed.
        out.write("</teas-security>\n");
    }
    
    /**
     * Double quotes, & and < are escaped, so a"b becomes a&quot;b. The inserted entity holds
     * nothing to escape after its &, so the scan never escapes it twice.
     */
    private String escapeAttributeValue(String attrStr)
    {
		String newStr = attrStr;
		for (int i = 0; i < newStr.length(); i++)
		{
			switch (newStr.charAt(i))
			{
				case '"' :
				{
					// If the current character is a double quote, then escape it.
					newStr = new StringBuffer().append(newStr.substring(0, i)).append("&quot;").append(newStr.substring(i +
								1)).toString();
					break;
				}
				case '&' :
				{
					// If the current character is an ampersand, then escape it.
					newStr = new StringBuffer().append(newStr.substring(0, i)).append("&amp;").append(newStr.substring(i +
								1)).toString();
					break;
				}
				case '<' :
				{
					// If the current character is a less-than, then escape it.
					newStr = new StringBuffer().append(newStr.substring(0, i)).append("&lt;").append(newStr.substring(i +
								1)).toString();
					break;
				}
			}
		}
		return newStr;
	}

	/**
	 * Only &, < and > are escaped, so a<b becomes a&lt;b. The inserted entities contain none of
	 * them after their &, so nothing is escaped twice.
	 */
	private String escapeTextValue(String textStr)
    {
		String newStr = textStr;
		for (int i = 0; i < newStr.length(); i++)
		{
			switch (newStr.charAt(i))
			{
				case '&' :
				{
					// If the current character is an ampersand, then escape it.
					newStr = new StringBuffer().append(newStr.substring(0, i)).append("&amp;").append(newStr.substring(i +
								1)).toString();
					break;
				}
				case '<' :
				{
					// If the current character is a less-than, then escape it.
					newStr = new StringBuffer().append(newStr.substring(0, i)).append("&lt;").append(newStr.substring(i +
								1)).toString();
					break;
				}
				case '>' :
				{
					// If the current character is a greater-than, then escape it.
					newStr = new StringBuffer().append(newStr.substring(0, i)).append("&gt;").append(newStr.substring(i +
								1)).toString();
					break;
				}
			}
		}
		return newStr;
	}

    public static void setEntityResolver(org.xml.sax.EntityResolver resolver)
    {
        entityResolver = resolver;
    }

    public static void setErrorHandler(org.xml.sax.ErrorHandler handler)
    {
        errorHandler = handler;
    }

    public static TeasSecurity unmarshal(java.io.File file)
            throws java.io.IOException
    {
        return unmarshal(new java.io.FileReader(file));
    }

    public static TeasSecurity unmarshal(java.io.File file, boolean validate)
            throws java.io.IOException
    {
        return unmarshal(new java.io.FileReader(file), validate);
    }

    public static TeasSecurity unmarshal(java.io.InputStream in)
            throws java.io.IOException
    {
        return unmarshal(new org.xml.sax.InputSource(in), false);
    }

    public static TeasSecurity unmarshal(
        java.io.InputStream in,
        boolean validate)
            throws java.io.IOException
    {
        return unmarshal(new org.xml.sax.InputSource(in), validate);
    }

    public static TeasSecurity unmarshal(java.io.Reader in)
            throws java.io.IOException
    {
        return unmarshal(in, false);
    }

    /**
     * Parses a teas-security document with the SAX driver named by the
     * org.xml.sax.driver system property (Xerces by default).
     */
    public static TeasSecurity unmarshal(java.io.Reader in, boolean validate)
            throws java.io.IOException
    {
        return unmarshal(new org.xml.sax.InputSource(in), validate);
    }

    private static TeasSecurity unmarshal(org.xml.sax.InputSource source, boolean validate)
            throws java.io.IOException
    {
        TeasSecurityImpl root = newInstance();

        root.setValidating(validate);
        // The root starts as its own current node with no parent.
        root.setCurrentUNode(root);
        root.setParentUNode(null);

        org.xml.sax.XMLReader reader = null;

        String parserName = System.getProperty(
            "org.xml.sax.driver",
            "org.apache.xerces.parsers.SAXParser");

        try
         {
            reader = org.xml.sax.helpers.XMLReaderFactory.createXMLReader(parserName);

            if (entityResolver != null)
             {
                reader.setEntityResolver(entityResolver);
            }

            // With no static errorHandler set, warnings, and recoverable errors when not
            // validating, are dropped.
            reader.setErrorHandler(root);
            // Registering as lexical handler makes the parser call startDTD for the document's
            // DOCTYPE. That sets hasDTD and keeps the declaration for marshal.
            reader.setProperty(
                "http://xml.org/sax/properties/lexical-handler",
                root);
            reader.setContentHandler(root);
        }
         catch (org.xml.sax.SAXException e)
         {
            throw new java.io.IOException(new StringBuffer().append("Could not load XML parser: ").append(e.getMessage()).toString());
        }

        // Do not resolve external entities; ignored if the parser lacks the features.
        try
         {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            if (!validate)
             {
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
        }
         catch (org.xml.sax.SAXException e)
         {
        }

        try
         {
            // A feature the parser does not support also ends up as the "Error parsing XML
            // document" IOException.
            reader.setFeature("http://xml.org/sax/features/validation", new Boolean(validate));
            reader.setFeature("http://xml.org/sax/features/namespaces", true);
            // With prefixes off, xmlns attributes are not passed in atts; they arrive through
            // startPrefixMapping instead.
            reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            reader.parse(source);
        }

         catch (org.xml.sax.SAXException e)
         {
            throw new java.io.IOException(new StringBuffer().append("Error parsing XML document: ").append(e.getMessage()).toString());
        }

        return root;
    }

    public Unmarshallable getParentUNode()
    {
        return zeus_parentUNode;
    }

    public void setParentUNode(Unmarshallable parent)
    {
        this.zeus_parentUNode = parent;
    }

    public Unmarshallable getCurrentUNode()
    {
        return zeus_currentUNode;
    }

    public void setCurrentUNode(Unmarshallable current)
    {
        this.zeus_currentUNode = current;
    }

    public void setValidating(boolean validate)
    {
        this.validate = validate;
    }

    public void startDocument() throws org.xml.sax.SAXException
    {
    }

    public void setDocumentLocator(org.xml.sax.Locator locator)
    {
    }

    public void startPrefixMapping(String prefix, String uri)
            throws org.xml.sax.SAXException
    {
        // Prefix mappings are never delegated, so declarations from any depth collect here. A
        // later mapping for the same prefix replaces the earlier one, and marshal writes them all
        // on teas-security.
        namespaceMappings.put(prefix, uri);
    }

    public void startElement(
        String namespaceURI,
        String localName,
        String qName,
        org.xml.sax.Attributes atts)
            throws org.xml.sax.SAXException
    {
        Unmarshallable current = getCurrentUNode();

        // Once a child is current, every SAX event goes to it. This lasts until the child's end
        // tag makes this node current again.
        if (current != this)
         {
            // Allow this node's descendants to handle this startElement call.
            current.startElement(namespaceURI, localName, qName, atts);
            return;
        }

        // Names are matched by local part, so any prefix on teas-security or security-domain is
        // accepted.
        if (localName.equals("teas-security"))
         {
            // Only handle this node once.
            if (zeus_thisNodeHandled)
             {
                return;
            }

            // This element has no attributes to keep; they are read and ignored.
            int len = atts.getLength();

            for (int i = 0; i < len; i++)
             {
                atts.getLocalName(i);
                atts.getValue(i);
            }

            zeus_thisNodeHandled = true;
            return;
        }

        if (localName.equals("security-domain"))
         {
            // Only handle this node once.
            if (securityDomain != null)
             {
                return;
            }

            // Create the unmarshaller for <b>securityDomain</b> and
            // hand the following events to it.
            SecurityDomainImpl child = SecurityDomainImpl.newInstance();
            // The child's parent must be set before it becomes current. Its endElement later hands
            // control back through getParentUNode, and at this point getCurrentUNode is still this
            // node.
            child.setParentUNode(getCurrentUNode());
            child.setCurrentUNode(child);
            setCurrentUNode(child);
            // The child receives its own start tag too, just as this node does for teas-security.
            child.startElement(namespaceURI, localName, qName, atts);

            securityDomain = child;
            return;
        }

    }

    public void endElement(String namespaceURI, String localName, String qName)
            throws org.xml.sax.SAXException
    {
        Unmarshallable current = getCurrentUNode();

        if (current != this)
         {
            // Allow this node's descendants to handle this endElement call.
            current.endElement(namespaceURI, localName, qName);
            return;
        }

        // Reset the current node to our parent.
        Unmarshallable parent = getCurrentUNode().getParentUNode();

        // Only the root has no parent. It stays current after its own end tag, so any events after
        // </teas-security> still arrive here.
        if (parent != null)
         {
            parent.setCurrentUNode(parent);
        }

    }

    public void characters(char[] ch, int start, int length)
            throws org.xml.sax.SAXException
    {
        Unmarshallable current = getCurrentUNode();

        if (current != this)
         {
            // Allow this node's descendants to handle this characters() call.
            current.characters(ch, start, length);
            return;
        }

        String sVal = new String(ch, start, length);
    }

    public void comment(char[] ch, int start, int length)
            throws org.xml.sax.SAXException
    {
    }

    public void warning(org.xml.sax.SAXParseException e)
            throws org.xml.sax.SAXException
    {
        if (errorHandler != null)
         {
            errorHandler.warning(e);
        }
    }

    public void error(org.xml.sax.SAXParseException e)
            throws org.xml.sax.SAXException
    {
        // With validation on and no DOCTYPE seen, any error ends the parse, and unmarshal reports
        // it as an IOException.
        if (validate && !hasDTD)
         {
            throw new org.xml.sax.SAXException(
                "Validation is turned on, but no DTD has" +
                    " been specified in the input XML document." +
                    " Please supply a DTD through a DOCTYPE reference.");
        }

        if (errorHandler != null)
         {
            errorHandler.error(e);
        }
         else if (validate)
         {
            throw e;
        }
    }

    public void fatalError(org.xml.sax.SAXParseException e)
            throws org.xml.sax.SAXException
    {
        if (validate && !hasDTD)
         {
            throw new org.xml.sax.SAXException(
                "Validation is turned on, but no DTD has" +
                    " been specified in the input XML document." +
                    " Please supply a DTD through a DOCTYPE reference.");
        }

        if (errorHandler != null)
         {
            errorHandler.fatalError(e);
        }
    }

    /**
     * Builds the DOCTYPE declaration; an empty name clears it.
     */
    public void startDTD(String name, String publicId, String systemId)
            throws org.xml.sax.SAXException
    {
        if ((name != null) && (!name.equals("")))
         {
            hasDTD = true;

            StringBuffer buffer = new StringBuffer();
            boolean publicIdExists = false;
            // Example: name "teas-security", publicId "P" and systemId "s.dtd" give <!DOCTYPE
            // teas-security PUBLIC "P" "s.dtd">. With systemId alone the result is <!DOCTYPE
            // teas-security SYSTEM "s.dtd">.
            buffer.append("<!DOCTYPE ").append(name);

            if ((publicId != null) && (!publicId.equals("")))
             {
                buffer.append(" PUBLIC \"").append(publicId).append("\"");
                publicIdExists = true;
            }

            if ((systemId != null) && (!systemId.equals("")))
             {
                if (!publicIdExists)
                 {
                    buffer.append(" SYSTEM");
                }

                buffer.append(" \"").append(systemId).append("\"");
            }

            buffer.append(">");

            docTypeString = buffer.toString();
        }
         else
         {
            docTypeString = "";
        }

    }

    public void endDTD() throws org.xml.sax.SAXException
    {
    }

    public void startEntity(String name) throws org.xml.sax.SAXException
    {
    }

    public void endEntity(String name) throws org.xml.sax.SAXException
    {
    }

    public void startCDATA() throws org.xml.sax.SAXException
    {
    }

    public void endCDATA() throws org.xml.sax.SAXException
    {
    }
}
