/*
 * Holds one teas-entity deployment element as a tree of objects and converts it to and from XML.
 * Reading goes through the static unmarshal methods. They build a root instance, register it as
 * the SAX content, lexical and error handler, and parse. From there, startElement creates a child
 * object for each recognized element, makes it the current node and forwards later events to it
 * until control returns through the parent link. Writing goes through marshal, which emits the XML
 * declaration and any DOCTYPE captured by startDTD, then asks each child, in a fixed order, to
 * write itself. The static prototype, entity resolver and error handler are shared by all
 * instances of the class.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Serves both as the data object and as its own SAX handler. Cloneable lets newInstance copy a
 * configured prototype.
 */
public class TeasEntityImpl extends DefaultHandler
        implements Cloneable, Unmarshallable, LexicalHandler, TeasEntity
{
    private EjbName                            ejbName;
    private JndiName                           jndiName;
    private List                               teasResourceList;
    private List                               teasResourceEnvList;
    private List                               teasEjbRefList;
    private IsModifiedMethodName               isModifiedMethodName;
    private PassivationTimeout                 passivationTimeout;
    private Shared                             shared;
    private MinCacheSize                       minCacheSize;
    private MaxCacheSize                       maxCacheSize;
    private MinPoolSize                        minPoolSize;
    private MaxPoolSize                        maxPoolSize;
    private IsStrict                           isStrict;
    private JdbcMapping                        jdbcMapping;
    private String docTypeString;
    private String outputEncoding;
    /**
     * The node that receives SAX events. It is this instance until a child element starts;
     * endElement below returns control to the parent by making the parent current again.
     */
    private Unmarshallable zeus_currentUNode;
    private Unmarshallable zeus_parentUNode;
    /**
     * Set when the teas-entity start tag itself is seen, so a later teas-entity tag at this level
     * is not taken as the root tag again.
     */
    private boolean zeus_thisNodeHandled = false;
    /**
     * Set by startDTD when it gets a non-empty name. error and fatalError combine it with
     * validate.
     */
    private boolean hasDTD;
    private boolean validate;
    /**
     * Maps prefix to URI. startPrefixMapping fills it, and writeXMLRepresentation writes it back
     * as xmlns attributes on the start tag. An empty prefix is the default namespace.
     */
    private Map namespaceMappings;
    /**
     * Static, so setEntityResolver and setErrorHandler affect every later parse by any instance.
     */
    private        static EntityResolver entityResolver;
    private static ErrorHandler errorHandler;
    private        static TeasEntityImpl prototype = null;

    /**
     * Later newInstance calls, including the one inside unmarshal, copy this object. Passing null
     * returns to plain construction.
     */
    public static void setPrototype(TeasEntityImpl prototype)
    {
        TeasEntityImpl.prototype = prototype;
    }

    public static TeasEntityImpl newInstance()
    {
        try
        {
            // clone() is not overridden, so this is Object's shallow copy. The three lists and the
            // namespace map are then copied and the handled flag reset, so adding to one
            // instance's list leaves the prototype's alone. Returns null if cloning fails.
            if (prototype == null)
                return new TeasEntityImpl();
            TeasEntityImpl obj = (TeasEntityImpl)prototype.clone();
            obj.teasResourceList = new LinkedList(obj.teasResourceList);
            obj.teasResourceEnvList = new LinkedList(obj.teasResourceEnvList);
            obj.teasEjbRefList = new LinkedList(obj.teasEjbRefList);
            obj.namespaceMappings = new HashMap(obj.namespaceMappings);
            obj.zeus_thisNodeHandled = false;
            return obj;
        }
        catch (CloneNotSupportedException cnse)
        {
        }
        // Reached only when clone throws.
        return null;
    }

    /**
     * Starts with empty lists, an empty namespace map and an empty DOCTYPE string, so marshal
     * writes only a blank line in place of a DOCTYPE until setDocType or a parse supplies one.
     */
    public TeasEntityImpl()
    {
        teasResourceList = new LinkedList();
        teasResourceEnvList = new LinkedList();
        teasEjbRefList = new LinkedList();
        docTypeString = "";
        hasDTD = false;
        validate = false;
        namespaceMappings = new HashMap();
    }

    public EjbName getEjbName()
    {
        return ejbName;
    }

    public void setEjbName(EjbName ejbName)
    {
        this.ejbName = ejbName;
    }

    public JndiName getJndiName()
    {
        return jndiName;
    }

    public void setJndiName(JndiName jndiName)
    {
        this.jndiName = jndiName;
    }

    /**
     * Returns the live list, so changes made through it appear in marshal output.
     */
    public List getTeasResourceList()
    {
        return teasResourceList;
    }

    /**
     * Replaces the list that addTeasResource, removeTeasResource and marshal work on from then on.
     */
    public void setTeasResourceList(List teasResourceList)
    {
        this.teasResourceList = teasResourceList;
    }

    public void addTeasResource(TeasResource teasResource)
    {
        teasResourceList.add(teasResource);
    }

    public void removeTeasResource(TeasResource teasResource)
    {
        teasResourceList.remove(teasResource);
    }

    public List getTeasResourceEnvList()
    {
        return teasResourceEnvList;
    }

    public void setTeasResourceEnvList(List teasResourceEnvList)
    {
        this.teasResourceEnvList = teasResourceEnvList;
    }

    public void addTeasResourceEnv(TeasResourceEnv teasResourceEnv)
    {
        teasResourceEnvList.add(teasResourceEnv);
    }

    public void removeTeasResourceEnv(TeasResourceEnv teasResourceEnv)
    {
        teasResourceEnvList.remove(teasResourceEnv);
    }

    public List getTeasEjbRefList()
    {
        return teasEjbRefList;
    }

    public void setTeasEjbRefList(List teasEjbRefList)
    {
        this.teasEjbRefList = teasEjbRefList;
    }

    public void addTeasEjbRef(TeasEjbRef teasEjbRef)
    {
        teasEjbRefList.add(teasEjbRef);
    }

    public void removeTeasEjbRef(TeasEjbRef teasEjbRef)
    {
        teasEjbRefList.remove(teasEjbRef);
    }

    public IsModifiedMethodName getIsModifiedMethodName()
    {
        return isModifiedMethodName;
    }

    public void setIsModifiedMethodName(IsModifiedMethodName isModifiedMethodName)
    {
        this.isModifiedMethodName = isModifiedMethodName;
    }

    public PassivationTimeout getPassivationTimeout()
    {
        return passivationTimeout;
    }

    public void setPassivationTimeout(PassivationTimeout passivationTimeout)
    {
        this.passivationTimeout = passivationTimeout;
    }

    public Shared getShared()
    {
        return shared;
    }

    public void setShared(Shared shared)
    {
        this.shared = shared;
    }

    public MaxCacheSize getMaxCacheSize()
    {
        return maxCacheSize;
    }

    public void setMaxCacheSize(MaxCacheSize maxCacheSize)
    {
        this.maxCacheSize = maxCacheSize;
    }

    public MinPoolSize getMinPoolSize()
    {
        return minPoolSize;
    }

    public void setMinPoolSize(MinPoolSize minPoolSize)
    {
        this.minPoolSize = minPoolSize;
    }

    public JdbcMapping getJdbcMapping()
    {
        return jdbcMapping;
    }

    public void setJdbcMapping(JdbcMapping jdbcMapping)
    {
        this.jdbcMapping = jdbcMapping;
    }

    /**
     * Reuses the SAX startDTD callback to build the DOCTYPE text for marshal. A null or empty name
     * clears that text. The catch is needed only because startDTD declares SAXException; its body
     * throws none.
     */
    public void setDocType(String name, String publicId, String systemId)
    {
        try
        {
            startDTD(name, publicId, systemId);
        }
        catch (SAXException e)
        {
        }
    }

    /**
     * Only the name written into the XML declaration. The Writer passed to marshal decides how
     * characters become bytes.
     */
    public void setOutputEncoding(String outputEncoding)
    {
        this.outputEncoding = outputEncoding;
    }

    /**
     * FileWriter encodes with the platform default charset. marshal(Writer) closes it when done.
     */
    public void marshal(File file)
            throws IOException
    {
        marshal(new FileWriter(file));
    }

    public void marshal(OutputStream out)
            throws IOException
    {
        marshal(new OutputStreamWriter(out));
    }

    /**
     * Writes the declaration, naming UTF-8 when no output encoding was set, then the DOCTYPE
     * string and a newline, then the element tree at indent zero. The writer is flushed and closed
     * at the end, so one call uses it up, and a stream given to marshal(OutputStream) is closed as
     * well.
     */
    public void marshal(Writer out)
            throws IOException
    {
        out.write("<?xml version=\"1.0\" ");
        if (outputEncoding != null)
        {
            out.write("encoding=\"");
            out.write(outputEncoding);
            out.write("\"?>\n\n");
        }
        else
        {
            out.write("encoding=\"UTF-8\"?>\n\n");
        }
        out.write(docTypeString);
        out.write("\n");
        writeXMLRepresentation(out, "");
        out.flush();
        out.close();
    }

    /**
     * Writes the start tag, each present child indented two spaces deeper than prefix, then the
     * end tag at prefix. The child order is fixed: ejb-name, jndi-name, all resources, resource
     * envs and ejb refs, is-modified-method-name, passivation-timeout, shared, max-pool-size,
     * max-cache-size, min-cache-size, min-pool-size, is-strict, jdbc-mapping. Null single children
     * are skipped. Each cast requires the child to be the matching Impl class, or a
     * ClassCastException ends the write.
     */
    protected void writeXMLRepresentation(Writer out, String prefix)
            throws IOException
    {
        out.write(prefix);
        out.write("<teas-entity");
        String key;
        String value;
        for (Iterator namespaceIter = namespaceMappings.keySet().iterator(); namespaceIter.hasNext(); )
        {
            key = (String)namespaceIter.next();
            value = (String)namespaceMappings.get(key);
            out.write(" xmlns");
            // A blank key is the default namespace and is written as plain xmlns. For example,
            // prefix t with URI u gives xmlns:t="u".
            if (!key.trim().equals(""))
            {
                out.write(":");
                out.write(key);
            }
            out.write("=\"");
            out.write(value);
            // Each attribute ends with a newline and eight spaces, so the next attribute, or the
            // closing >, starts on its own indented line.
            out.write("\"\n        ");
        }
        out.write(">");
        out.write("\n");
        if (ejbName != null)
        {
            ((EjbNameImpl)ejbName).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString());
        }

        if (jndiName != null)
        {
            ((JndiNameImpl)jndiName).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString());
        }

        // These loops have empty bodies. The update step writes the element just taken from the
        // iterator, so list order is output order.
        for (Iterator iter = teasResourceList.iterator(); iter.hasNext(); ((TeasResourceImpl)iter.next()).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString())) ;
        for (Iterator iter = teasResourceEnvList.iterator(); iter.hasNext(); ((TeasResourceEnvImpl)iter.next()).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString())) ;
        for (Iterator iter = teasEjbRefList.iterator(); iter.hasNext(); ((TeasEjbRefImpl)iter.next()).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString())) ;
        if (isModifiedMethodName != null)
        {
            ((IsModifiedMethodNameImpl)isModifiedMethodName).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString());
        }

        if (passivationTimeout != null)
        {
            ((PassivationTimeoutImpl)passivationTimeout).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString());
        }

        if (shared != null)
        {
            ((SharedImpl)shared).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString());
        }

        if (maxPoolSize != null)
        {
            ((MaxPoolSizeImpl)maxPoolSize).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString());
        }

        if (maxCacheSize != null)
        {
            ((MaxCacheSizeImpl)maxCacheSize).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString());
        }

        if (minCacheSize != null)
        {
            ((MinCacheSizeImpl)minCacheSize).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString());
        }

        if (minPoolSize != null)
        {
            ((MinPoolSizeImpl)minPoolSize).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString());
        }

        if (isStrict != null)
        {
            ((IsStrictImpl)isStrict).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString());
        }

        if (jdbcMapping != null)
        {
            ((JdbcMappingImpl)jdbcMapping).writeXMLRepresentation(out, new StringBuffer(prefix).append("  ").toString());
        }

        out.write(prefix);
        out.write("</teas-entity>\n");
    }

    /**
     * Replaces each double quote, & and < with &quot;, &amp; and &lt;. Example: a"b becomes
     * a&quot;b. The index then walks through the inserted entity, which holds nothing to escape.
     */
    private String escapeAttributeValue(String value)
    {
        String returnValue = value;
        for (int i = 0; i < returnValue.length(); i++)
        {
            char c = returnValue.charAt(i);
            if (c == '"')
            {
                returnValue = new StringBuffer().append(returnValue.substring(0, i)).append("&quot;").append(returnValue.substring(i + 1)).toString();
            }
            else if (c == '&')
            {
                returnValue = new StringBuffer().append(returnValue.substring(0, i)).append("&amp;").append(returnValue.substring(i + 1)).toString();
            }
            else if (c == '<')
            {
                returnValue = new StringBuffer().append(returnValue.substring(0, i)).append("&lt;").append(returnValue.substring(i + 1)).toString();
            }
        }

        return returnValue;
    }

    /**
     * Replaces &, < and > with &amp;, &lt; and &gt;. Example: a<b becomes a&lt;b. No other
     * character is changed.
     */
    private String escapeTextValue(String value)
    {
        String returnValue = value;
        for (int i = 0; i < returnValue.length(); i++)
        {
            char c = returnValue.charAt(i);
            if (c == '&')
            {
                returnValue = new StringBuffer().append(returnValue.substring(0, i)).append("&amp;").append(returnValue.substring(i + 1)).toString();
                continue;
            }
            if (c == '<')
            {
                returnValue = new StringBuffer().append(returnValue.substring(0, i)).append("&lt;").append(returnValue.substring(i + 1)).toString();
                continue;
            }
            if (c != '>')
            {
                continue;
            }
            returnValue = new StringBuffer().append(returnValue.substring(0, i)).append("&gt;").append(returnValue.substring(i + 1)).toString();
        }

        return returnValue;
    }

    /**
     * Stored statically and applied to every later unmarshal call.
     */
    public static void setEntityResolver(EntityResolver er)
    {
        entityResolver = er;
    }

    /**
     * Stored statically and consulted by warning, error and fatalError of every instance.
     */
    public static void setErrorHandler(ErrorHandler eh)
    {
        errorHandler = eh;
    }

    /**
     * FileReader decodes with the platform default charset. The parser receives characters, so the
     * encoding named in the file's declaration does not change the decoding.
     */
    public static TeasEntity unmarshal(File file)
            throws IOException
    {
        return unmarshal(new FileReader(file));
    }

    public static TeasEntity unmarshal(File file, boolean validate)
            throws IOException
    {
        return unmarshal(new FileReader(file), validate);
    }

    public static TeasEntity unmarshal(InputStream in)
            throws IOException
    {
        return unmarshal(new InputStreamReader(in));
    }

    public static TeasEntity unmarshal(InputStream in, boolean validate)
            throws IOException
    {
        return unmarshal(new InputStreamReader(in), validate);
    }

    /**
     * Parses without validation.
     */
    public static TeasEntity unmarshal(Reader in)
            throws IOException
    {
        return unmarshal(in, false);
    }

    /**
     * Builds a root node and makes it its own current node with no parent, so events start at the
     * root. It then wires the root in as error, lexical and content handler and parses. The tree
     * is built in place inside root, which is returned once parse finishes. A SAXException from
     * setup or parsing is rethrown as IOException carrying only its message.
     */
    public static TeasEntity unmarshal(Reader in, boolean validate)
            throws IOException
    {
        TeasEntityImpl root = newInstance();

        root.setValidating(validate);

        root.setCurrentUNode(root);
        root.setParentUNode(null);

        String parserName = null;

        XMLReader xmlReader = null;

        // The org.xml.sax.driver system property picks the parser class, with Xerces as the
        // default. If that class cannot be loaded, setup fails with an IOException.
        parserName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
        try
        {
            xmlReader = XMLReaderFactory.createXMLReader(parserName);
            if (entityResolver != null)
            {
                xmlReader.setEntityResolver(entityResolver);
            }
            xmlReader.setErrorHandler(root);
            // Registering root as lexical handler is what delivers startDTD. A DOCTYPE in the
            // input therefore sets hasDTD and is kept for a later marshal.
            xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", root);
            xmlReader.setContentHandler(root);
        }
        catch (SAXException e)
        {
            throw new IOException(new StringBuffer().append("Could not load XML parser: ").append(e.getMessage()).toString());
        }

        InputSource inputSource = new InputSource(in);
        try
        {
            // Features are set after the handlers and before parse. Validation follows the
            // validate argument.
            xmlReader.setFeature("http://xml.org/sax/features/validation", new Boolean(validate));
            // Namespace processing gives startElement local names and triggers startPrefixMapping.
            // With namespace-prefixes off, xmlns declarations are not reported as attributes.
            xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
            xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            // Turning off external general and parameter entities is best effort. A parser that
            // rejects the feature keeps its own default.
            try
            {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException e)
            {
                // parser does not support this feature; keep its default
            }
            // Without validation, this Xerces feature stops the external DTD from being loaded. A
            // parser that rejects it just keeps its default.
            if (!validate)
            {
                try
                {
                    xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                }
                catch (SAXException ignored)
                {
                }
            }

            xmlReader.parse(inputSource);
        }
        catch (SAXException se)
        {
            throw new IOException(new StringBuffer().append("Error parsing XML document: ").append(se.getMessage()).toString());
        }
        return (TeasEntity)root;
    }

    public Unmarshallable getParentUNode()
    {
        return zeus_parentUNode;
    }

    public void setParentUNode(Unmarshallable parentUNode)
    {
        zeus_parentUNode = parentUNode;
    }

    public Unmarshallable getCurrentUNode()
    {
        return zeus_currentUNode;
    }

    public void setCurrentUNode(Unmarshallable currentUNode)
    {
        zeus_currentUNode = currentUNode;
    }

    public void setValidating(boolean validate)
    {
        this.validate = validate;
    }

    /**
     * Does nothing, because unmarshal prepares all state before calling parse.
     */
    public void startDocument()
            throws SAXException
    {
    }

    public void setDocumentLocator(Locator locator)
    {
    }

    /**
     * Records every prefix declared anywhere in the document, including inside child elements. A
     * repeated prefix keeps the last URI. All recorded prefixes end up on the root start tag when
     * marshalled.
     */
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException
    {
        namespaceMappings.put(prefix, uri);
    }

    /**
     * While a child is current, the event is passed down, so nested elements reach the node that
     * owns them. At the root, the first teas-entity tag only marks this node as handled. Any other
     * recognized name creates the matching child, links it here as parent, makes it current and
     * hands it this same start tag. Single-valued children are created only while their field is
     * null, so a second ejb-name creates nothing and its text is discarded. teas-resource,
     * teas-resource-env and teas-ejb-ref are appended in document order. Unrecognized names are
     * ignored.
     */
    public void startElement(String namespaceURI, String localName, String zeus_XMLQualifiedName, Attributes attributes)
            throws SAXException
    {
        Unmarshallable currentUNode = getCurrentUNode();

        if (currentUNode != this)
        {
            currentUNode.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);
            return;
        }
        if ((localName.equals("teas-entity")) && (!zeus_thisNodeHandled))
        {
            for (int i = 0; i < attributes.getLength(); i++)
            {
                localName = attributes.getLocalName(i);
                String attributeValue = attributes.getValue(i);

            }
            zeus_thisNodeHandled = true;
        }
        else
        {
            if ((localName.equals("ejb-name")) && (ejbName == null))
            {
                EjbNameImpl obj = EjbNameImpl.newInstance();
                // getCurrentUNode() is this here, because this branch runs only when this node is
                // current.
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                // setCurrentUNode comes before forwarding, so every later event for this element,
                // including its nested content, goes to the child.
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                ejbName = ((EjbName)obj);
            }
            else if ((localName.equals("jndi-name")) && (jndiName == null))
            {
                JndiNameImpl obj = JndiNameImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                jndiName = ((JndiName)obj);
            }
            else if (localName.equals("teas-resource"))
            {
                TeasResourceImpl obj = TeasResourceImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                teasResourceList.add(obj);
            }
            else if (localName.equals("teas-resource-env"))
            {
                TeasResourceEnvImpl obj = TeasResourceEnvImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                teasResourceEnvList.add(obj);
            }
            else if (localName.equals("teas-ejb-ref"))
            {
                TeasEjbRefImpl obj = TeasEjbRefImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                teasEjbRefList.add(obj);
            }
            else if ((localName.equals("is-modified-method-name")) && (isModifiedMethodName == null))
            {
                IsModifiedMethodNameImpl obj = IsModifiedMethodNameImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                isModifiedMethodName = ((IsModifiedMethodName)obj);
            }
            else if ((localName.equals("passivation-timeout")) && (passivationTimeout == null))
            {
                PassivationTimeoutImpl obj = PassivationTimeoutImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                passivationTimeout = ((PassivationTimeout)obj);
            }
            else if ((localName.equals("shared")) && (shared == null))
            {
                SharedImpl obj = SharedImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                shared = ((Shared)obj);
            }
            else if ((localName.equals("max-cache-size")) && (maxCacheSize == null))
            {
                MaxCacheSizeImpl obj = MaxCacheSizeImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                maxCacheSize = ((MaxCacheSize)obj);
            }
            else if ((localName.equals("min-cache-size")) && (minCacheSize == null))
            {
                MinCacheSizeImpl obj = MinCacheSizeImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                minCacheSize = ((MinCacheSize)obj);
            }
            else if ((localName.equals("is-strict")) && (isStrict == null))
            {
                IsStrictImpl obj = IsStrictImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                isStrict = ((IsStrict)obj);
            }
            else if ((localName.equals("max-pool-size")) && (maxPoolSize == null))
            {
                MaxPoolSizeImpl obj = MaxPoolSizeImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                maxPoolSize = ((MaxPoolSize)obj);
            }
            else if ((localName.equals("min-pool-size")) && (minPoolSize == null))
            {
                MinPoolSizeImpl obj = MinPoolSizeImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                minPoolSize = ((MinPoolSize)obj);
            }
            else if ((localName.equals("jdbc-mapping")) && (jdbcMapping == null))
            {
                JdbcMappingImpl obj = JdbcMappingImpl.newInstance();
                obj.setParentUNode(getCurrentUNode());
                obj.setCurrentUNode(obj);

                setCurrentUNode((Unmarshallable)obj);
                obj.startElement(namespaceURI, localName, zeus_XMLQualifiedName, attributes);

                jdbcMapping = ((JdbcMapping)obj);
            }
        }
    }

    /**
     * When a child is current, the end tag goes to it. Otherwise this is the node's own end tag,
     * and control moves back to the parent by making the parent current. For the root, the parent
     * is null and nothing changes.
     */
    public void endElement(String namespaceURI, String localName, String zeus_XMLQualifiedName)
            throws SAXException
    {
        Unmarshallable currentUNode = getCurrentUNode();

        if (currentUNode != this)
        {
            currentUNode.endElement(namespaceURI, localName, zeus_XMLQualifiedName);
            return;
        }
        Unmarshallable parentUNode = getCurrentUNode().getParentUNode();
        if (parentUNode != null)
        {
            parentUNode.setCurrentUNode(parentUNode);
        }
    }

    /**
     * Text goes to the current child. Text directly inside teas-entity is not kept.
     */
    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
        Unmarshallable currentUNode = getCurrentUNode();

        if (currentUNode != this)
        {
            currentUNode.characters(ch, start, length);
            return;
        }
        String charData = new String(ch, start, length);
    }

    /**
     * XML comments are dropped and do not reappear in marshal output.
     */
    public void comment(char[] ch, int start, int length)
            throws SAXException
    {
    }

    /**
     * Passed to the static handler if one is set, otherwise dropped.
     */
    public void warning(SAXParseException exception)
            throws SAXException
    {
        if (errorHandler != null)
        {
            errorHandler.warning(exception);
        }
    }

    /**
     * With validation on and no DOCTYPE seen, every recoverable error ends the parse with a
     * message asking for a DTD.
     */
    public void error(SAXParseException exception)
            throws SAXException
    {
        if ((validate) && (!hasDTD))
        {
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        }
        // With no static handler registered, recoverable errors end a validating parse and are
        // ignored otherwise.
        if (errorHandler != null)
        {
            errorHandler.error(exception);
        }
        else if (validate)
        {
            throw exception;
        }
    }

    /**
     * Applies the same DTD check as error, then informs the static handler if one is set.
     */
    public void fatalError(SAXParseException exception)
            throws SAXException
    {
        if ((validate) && (!hasDTD))
        {
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        }
        if (errorHandler != null)
        {
            errorHandler.fatalError(exception);
        }
    }

    /**
     * Builds the DOCTYPE that marshal writes. A public id gives PUBLIC, with the system id after
     * it if present; a system id alone gives SYSTEM. For example, name teas-entity, public id P
     * and system id S give <!DOCTYPE teas-entity PUBLIC "P" "S">. A null or empty name clears the
     * text and leaves hasDTD as it was.
     */
    public void startDTD(String name, String publicId, String systemId)
            throws SAXException
    {
        boolean hasPublicId = false;
        if ((name != null) && (!name.equals("")))
        {
            hasDTD = true;
            StringBuffer doctypeString = new StringBuffer();
            doctypeString.append("<!DOCTYPE ").append(name);
            if ((publicId != null) && (!publicId.equals("")))
            {
                hasPublicId = true;
                doctypeString.append(" PUBLIC \"").append(publicId).append("\"");
            }
            if ((systemId != null) && (!systemId.equals("")))
            {
                if (!hasPublicId)
                {
                    doctypeString.append(" SYSTEM");
                }
                doctypeString.append(" \"").append(systemId).append("\"");
            }
            doctypeString.append(">");
            docTypeString = doctypeString.toString();
        }
        else
        {
            docTypeString = "";
        }
    }

    /**
     * This and the following lexical callbacks do nothing. Entity and CDATA boundaries are not
     * kept, so CDATA text is later written like ordinary text.
     */
    public void endDTD()
            throws SAXException
    {
    }

    public void startEntity(String name)
            throws SAXException
    {
    }

    public void endEntity(String name)
            throws SAXException
    {
    }

    public void startCDATA()
            throws SAXException
    {
    }

    public void endCDATA()
            throws SAXException {
    }

    public MinCacheSize getMinCacheSize()
    {
        return this.minCacheSize;
    }

    public void setMinCacheSize(MinCacheSize minCacheSize)
    {
        this.minCacheSize = minCacheSize;
    }

    public MaxPoolSize getMaxPoolSize()
    {
        return this.maxPoolSize;
    }

    public void setMaxPoolSize(MaxPoolSize maxPoolSize)
    {
        this.maxPoolSize = maxPoolSize;
    }

    public IsStrict getIsStrict()
    {
        return this.isStrict;
    }

    public void setIsStrict(IsStrict isStrict)
    {
        this.isStrict = isStrict;
    }
}
