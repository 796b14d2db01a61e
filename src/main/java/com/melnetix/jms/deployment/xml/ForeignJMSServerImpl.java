/*
 * Converts between a ForeignJMSServer XML element and an object holding its five attributes and
 * its lists of connection-factory and destination children. unmarshal sets up a SAX parser and
 * registers the new instance as its content, lexical and error handler. Events go to whichever
 * node is current: this object reads its own attributes, creates each child, and makes that child
 * current, passing itself as the child's parent so control can come back. marshal writes an XML
 * declaration, the doctype captured by startDTD, the root tag with its namespaces and only the
 * attributes whose setters were called, then every child one level deeper. A static prototype,
 * when set, seeds every new instance, including those made by unmarshal.
 */
package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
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

public class ForeignJMSServerImpl 
    extends DefaultHandler
    implements Cloneable, Unmarshallable, LexicalHandler, ForeignJMSServer
{

    /**
     * Children are kept in the order added. writeXMLRepresentation casts each entry to the
     * matching Impl class, so entries added through the interface-typed methods must be those
     * classes for marshal to succeed.
     */
    private List ForeignJMSConnectionFactoryList;
    private List ForeignJMSDestinationList;
    private String name;
    /**
     * Each of these flags turns true when its setter is called, even with null, and stays true.
     * marshal writes an attribute only when its flag is true, so an attribute that was never set
     * is left out rather than written empty.
     */
    private boolean zeus_NameSet;
    private String jNDIProperties;
    private boolean zeus_JNDIPropertiesSet;
    private String connectionURL;
    private boolean zeus_ConnectionURLSet;
    private String initialContextFactory;
    private boolean zeus_InitialContextFactorySet;
    private String targets;
    private boolean zeus_TargetsSet;
    /**
     * Stays empty until startDTD gets a non-empty name; marshal writes it verbatim after the XML
     * declaration.
     */
    private String docTypeString;
    /**
     * When this is null, marshal uses UTF-8 both to encode the output and in the declaration.
     */
    private String outputEncoding;
    /**
     * The node that receives SAX events: this object at root level, or a child while inside that
     * child's element.
     */
    private Unmarshallable zeus_currentUNode;
    private Unmarshallable zeus_parentUNode;
    /**
     * Only the first ForeignJMSServer start tag seen at this level supplies attributes. A later
     * tag with the same name skips this branch and matches neither child name, so it is ignored.
     */
    private boolean zeus_thisNodeHandled;
    /**
     * Set only by startDTD. When validating, error and fatalError reject any document for which
     * this is still false.
     */
    private boolean hasDTD;
    private boolean validate;
    /**
     * Maps prefix to URI, filled by startPrefixMapping during parsing and written back as xmlns
     * attributes by marshal.
     */
    private Map namespaceMappings;
    /**
     * Static, so one resolver and one handler serve every unmarshal call on this class. They must
     * be set before unmarshal starts to take effect.
     */
    private static EntityResolver entityResolver;
    private static ErrorHandler errorHandler;

    /**
     * After this call, newInstance clones the given object. Its attribute values, set flags,
     * children and doctype therefore become the starting state of every later instance, including
     * parsed ones.
     */
    public static void setPrototype(ForeignJMSServerImpl impl)
    {
        s_prototype = impl;
    }

    public static ForeignJMSServerImpl newInstance()
    {
        // Object.clone is shallow, so an instance cloned from the prototype gets its own copies of
        // the lists and namespace map and a cleared handled flag. If cloning fails, null is returned.
        ForeignJMSServerImpl impl_xml;
        try
        {
            if(s_prototype != null)
            {
                // The shallow clone copies strings, flags, encoding and doctype as they are. The
                // next three lines replace only the shared collections.
                impl_xml = (ForeignJMSServerImpl)s_prototype.clone();
                impl_xml.ForeignJMSConnectionFactoryList = new LinkedList(impl_xml.ForeignJMSConnectionFactoryList);
                impl_xml.ForeignJMSDestinationList = new LinkedList(impl_xml.ForeignJMSDestinationList);
                impl_xml.namespaceMappings = new HashMap(impl_xml.namespaceMappings);
                impl_xml.zeus_thisNodeHandled = false;
            } else
                impl_xml = new ForeignJMSServerImpl();
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            impl_xml = null;
        }
        return impl_xml;
    }

    public ForeignJMSServerImpl()
    {
        zeus_thisNodeHandled = false;
        ForeignJMSConnectionFactoryList = new LinkedList();
        ForeignJMSDestinationList = new LinkedList();
        zeus_NameSet = false;
        zeus_JNDIPropertiesSet = false;
        zeus_ConnectionURLSet = false;
        zeus_InitialContextFactorySet = false;
        zeus_TargetsSet = false;
        docTypeString = "";
        hasDTD = false;
        validate = false;
        namespaceMappings = new HashMap();
    }

    public List getForeignJMSConnectionFactoryList()
    {
        return ForeignJMSConnectionFactoryList;
    }

    /**
     * Stores the caller's list itself, so later add and remove calls change that list and the
     * caller's changes show up in marshal.
     */
    public void setForeignJMSConnectionFactoryList(List tmpforeignjmsconnectionfactorylist)
    {
        ForeignJMSConnectionFactoryList = tmpforeignjmsconnectionfactorylist;
    }

    /**
     * Appends at the end. Adding the same object twice makes it appear, and be written, twice.
     */
    public void addForeignJMSConnectionFactory(ForeignJMSConnectionFactory tmpForeignJMSConnectionFactory)
    {
        ForeignJMSConnectionFactoryList.add(tmpForeignJMSConnectionFactory);
    }

    public void removeForeignJMSConnectionFactory(ForeignJMSConnectionFactory tmpForeignJMSConnectionFactory)
    {
        // Removes only the first entry equal to the argument. Nothing happens if there is none.
        ForeignJMSConnectionFactoryList.remove(tmpForeignJMSConnectionFactory);
    }

    public List getForeignJMSDestinationList()
    {
        return ForeignJMSDestinationList;
    }

    public void setForeignJMSDestinationList(List tmpforeignjmsdestinationlist)
    {
        ForeignJMSDestinationList = tmpforeignjmsdestinationlist;
    }

    public void addForeignJMSDestination(ForeignJMSDestination tmpForeignJMSDestination)
    {
        ForeignJMSDestinationList.add(tmpForeignJMSDestination);
    }

    public void removeForeignJMSDestination(ForeignJMSDestination tmpForeignJMSDestination)
    {
        ForeignJMSDestinationList.remove(tmpForeignJMSDestination);
    }

    public String getName()
    {
        return name;
    }

    /**
     * The flag is set even when tmpname is null, so the attribute is written on marshal.
     */
    public void setName(String tmpname)
    {
        name = tmpname;
        zeus_NameSet = true;
    }

    public String getJNDIProperties()
    {
        return jNDIProperties;
    }

    public void setJNDIProperties(String tmpjndiproperties)
    {
        jNDIProperties = tmpjndiproperties;
        zeus_JNDIPropertiesSet = true;
    }

    public String getConnectionURL()
    {
        return connectionURL;
    }

    public void setConnectionURL(String tmpconnectionurl)
    {
        connectionURL = tmpconnectionurl;
        zeus_ConnectionURLSet = true;
    }

    public String getInitialContextFactory()
    {
        return initialContextFactory;
    }

    public void setInitialContextFactory(String tmpinitialcontextfactory)
    {
        initialContextFactory = tmpinitialcontextfactory;
        zeus_InitialContextFactorySet = true;
    }

    public String getTargets()
    {
        return targets;
    }

    public void setTargets(String tmptargets)
    {
        targets = tmptargets;
        zeus_TargetsSet = true;
    }

    /**
     * Reuses startDTD to build docTypeString and set hasDTD. A null or empty name clears the
     * doctype.
     */
    public void setDocType(String tmpdoctypename, String tmppublicid, String tmpsystemid)
    {
        try
        {
            startDTD(tmpdoctypename, tmppublicid, tmpsystemid);
        }
        catch(SAXException saxexception) { }
    }

    public void setOutputEncoding(String tmpoutputencoding)
    {
        outputEncoding = tmpoutputencoding;
    }

    /**
     * The FileOutputStream opens before the encoding is checked, so an unknown encoding name
     * throws an IOException after the file has already been created or truncated. marshal(Writer)
     * closes the stream.
     */
    public void marshal(File file)
        throws IOException
    {
        OutputStreamWriter filewriter = new OutputStreamWriter(new FileOutputStream(file), outputEncoding != null ? outputEncoding : "UTF-8");
        marshal(((Writer) (filewriter)));
    }

    public void marshal(OutputStream outputstream)
        throws IOException
    {
        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(outputstream, outputEncoding != null ? outputEncoding : "UTF-8");
        marshal(((Writer) (outputstreamwriter)));
    }

    /**
     * The declaration always names outputEncoding or UTF-8, whatever charset the supplied writer
     * uses. The writer is flushed and closed at the end, so the caller cannot write to it
     * afterwards.
     */
    public void marshal(Writer writer)
        throws IOException
    {
        writer.write("<?xml version=\"1.0\" ");
        if(outputEncoding != null)
        {
            writer.write("encoding=\"");
            writer.write(outputEncoding);
            writer.write("\"?>\n\n");
        } else
        {
            writer.write("encoding=\"UTF-8\"?>\n\n");
        }
        // With no doctype, this writes an empty string followed by a blank line.
        writer.write(docTypeString);
        writer.write("\n");
        writeXMLRepresentation(writer, "");
        writer.flush();
        writer.close();
    }

    /**
     * Attributes come out in a fixed order (Name, JNDIProperties, ConnectionURL,
     * InitialContextFactory, Targets) whatever order they were parsed in. Children are indented
     * two spaces deeper: with indent "" they get "  ", and their own children get "    ".
     */
    protected void writeXMLRepresentation(Writer writer, String indent)
        throws IOException
    {
        writer.write(indent);
        writer.write("<ForeignJMSServer");
        for(Iterator iterator = namespaceMappings.keySet().iterator(); iterator.hasNext();)
        {
            String prefix = (String)iterator.next();
            String uri = (String)namespaceMappings.get(prefix);
            writer.write(" xmlns");
            // A blank prefix stands for the default namespace and gives xmlns="uri"; a prefix x
            // gives xmlns:x="uri".
            if(!prefix.trim().equals(""))
            {
                writer.write(":");
                writer.write(prefix);
            }
            writer.write("=\"");
            writer.write(uri);
            // The newline and spaces after each declaration put the next declaration or attribute
            // on its own line.
            writer.write("\"\n        ");
        }

        if(zeus_NameSet)
        {
            writer.write(" Name=\"");
            writer.write(escapeAttributeValue(name));
            writer.write("\"");
        }
        if(zeus_JNDIPropertiesSet)
        {
            writer.write(" JNDIProperties=\"");
            writer.write(escapeAttributeValue(jNDIProperties));
            writer.write("\"");
        }
        if(zeus_ConnectionURLSet)
        {
            writer.write(" ConnectionURL=\"");
            writer.write(escapeAttributeValue(connectionURL));
            writer.write("\"");
        }
        if(zeus_InitialContextFactorySet)
        {
            writer.write(" InitialContextFactory=\"");
            writer.write(escapeAttributeValue(initialContextFactory));
            writer.write("\"");
        }
        if(zeus_TargetsSet)
        {
            writer.write(" Targets=\"");
            writer.write(escapeAttributeValue(targets));
            writer.write("\"");
        }
        writer.write(">");
        writer.write("\n");
        ForeignJMSConnectionFactoryImpl foreignjmsconnectionfactoryimpl;
        // The loop body only casts the next element, and the update clause writes it, so each
        // child is written right after being fetched. All connection factories are written before
        // all destinations, even if they were interleaved in the parsed input.
        for(Iterator iterator1 = ForeignJMSConnectionFactoryList.iterator(); iterator1.hasNext(); foreignjmsconnectionfactoryimpl.writeXMLRepresentation(writer, (new StringBuffer(indent)).append("  ").toString()))
            foreignjmsconnectionfactoryimpl = (ForeignJMSConnectionFactoryImpl)iterator1.next();

        ForeignJMSDestinationImpl foreignjmsdestinationimpl;
        for(Iterator iterator2 = ForeignJMSDestinationList.iterator(); iterator2.hasNext(); foreignjmsdestinationimpl.writeXMLRepresentation(writer, (new StringBuffer(indent)).append("  ").toString()))
            foreignjmsdestinationimpl = (ForeignJMSDestinationImpl)iterator2.next();

        writer.write(indent);
        writer.write("</ForeignJMSServer>\n");
    }

    /**
     * Double quotes, ampersands and less-than signs are replaced; other characters are written
     * unchanged. For example a"b becomes a&quot;b. The scan simply moves past each replacement.
     */
    private String escapeAttributeValue(String value)
    {
        String escaped = value;
        for(int i = 0; i < escaped.length(); i++)
            if(escaped.charAt(i) == '"')
                escaped = (new StringBuffer()).append(escaped.substring(0, i)).append("&quot;").append(escaped.substring(i + 1)).toString();
            else if(escaped.charAt(i) == '&')
                escaped = (new StringBuffer()).append(escaped.substring(0, i)).append("&amp;").append(escaped.substring(i + 1)).toString();
            else if(escaped.charAt(i) == '<')
                escaped = (new StringBuffer()).append(escaped.substring(0, i)).append("&lt;").append(escaped.substring(i + 1)).toString();

        return escaped;
    }

    /**
     * For example a<b>c becomes a&lt;b&gt;c. Ampersands pass through unchanged.
     */
    private String escapeTextValue(String value)
    {
        String escaped = value;
        for(int i = 0; i < escaped.length(); i++)
            if(escaped.charAt(i) == '<')
                escaped = (new StringBuffer()).append(escaped.substring(0, i)).append("&lt;").append(escaped.substring(i + 1)).toString();
            else
            if(escaped.charAt(i) == '>')
                escaped = (new StringBuffer()).append(escaped.substring(0, i)).append("&gt;").append(escaped.substring(i + 1)).toString();

        return escaped;
    }

    /**
     * Static and shared by all instances and threads; it affects every later unmarshal call.
     */
    public static void setEntityResolver(EntityResolver entityresolver)
    {
        entityResolver = entityresolver;
    }

    /**
     * The parser's error handler is always the parsed instance itself, which passes warnings and
     * errors on to this handler.
     */
    public static void setErrorHandler(ErrorHandler errorhandler)
    {
        errorHandler = errorhandler;
    }

    /**
     * FileReader decodes with the platform default charset. Because the parser receives a Reader,
     * the document's own encoding declaration does not change how the bytes are read.
     */
    public static ForeignJMSServer unmarshal(File file)
        throws IOException
    {
        FileReader filereader = new FileReader(file);
        return unmarshal(((Reader) (filereader)));
    }

    public static ForeignJMSServer unmarshal(File file, boolean validating)
        throws IOException
    {
        FileReader filereader = new FileReader(file);
        return unmarshal(((Reader) (filereader)), validating);
    }

    /**
     * InputStreamReader also uses the platform default charset, not the encoding named in the XML
     * declaration.
     */
    public static ForeignJMSServer unmarshal(InputStream inputstream)
        throws IOException
    {
        InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
        return unmarshal(((Reader) (inputstreamreader)));
    }

    public static ForeignJMSServer unmarshal(InputStream inputstream, boolean validating)
        throws IOException
    {
        InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
        return unmarshal(((Reader) (inputstreamreader)), validating);
    }

    /**
     * Parses without DTD validation.
     */
    public static ForeignJMSServer unmarshal(Reader reader)
        throws IOException
    {
        return unmarshal(reader, false);
    }

    /**
     * The root instance comes from newInstance, so a prototype's values are the starting point. It
     * is its own current node and has no parent, so its closing tag changes nothing. The parser
     * class comes from the org.xml.sax.driver system property, falling back to the Xerces parser
     * name.
     */
    public static ForeignJMSServer unmarshal(Reader reader, boolean validating)
        throws IOException
    {
        ForeignJMSServerImpl foreignjmsserverimpl = newInstance();
        foreignjmsserverimpl.setValidating(validating);
        foreignjmsserverimpl.setCurrentUNode(foreignjmsserverimpl);
        foreignjmsserverimpl.setParentUNode(null);
        XMLReader xmlreader = null;
        String driverName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
        try
        {
            xmlreader = XMLReaderFactory.createXMLReader(driverName);
            if(entityResolver != null)
                xmlreader.setEntityResolver(entityResolver);
            xmlreader.setErrorHandler(foreignjmsserverimpl);
            // This property delivers startDTD, so the doctype is captured and hasDTD is set. A
            // parser that rejects the property makes unmarshal fail with the "Could not load XML
            // parser" IOException.
            xmlreader.setProperty("http://xml.org/sax/properties/lexical-handler", foreignjmsserverimpl);
            xmlreader.setContentHandler(foreignjmsserverimpl);
        }
        catch(SAXException saxexception)
        {
            throw new IOException((new StringBuffer("Could not load XML parser: ")).append(saxexception.getMessage()).toString());
        }
        // Keep external general and parameter entities out of the document, and the external DTD
        // unless validating; parsers without these features are left as they are
        try
        {
            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch(SAXException unsupportedFeature) { }
        if(!validating)
        {
            try
            {
                xmlreader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch(SAXException unsupportedFeature) { }
        }
        InputSource inputsource = new InputSource(reader);
        try
        {
            // With namespaces on, localName is filled in, so element and attribute matching
            // ignores prefixes. With namespace-prefixes off, xmlns attributes reach this class
            // through startPrefixMapping rather than as attributes.
            xmlreader.setFeature("http://xml.org/sax/features/validation", new Boolean(validating));
            xmlreader.setFeature("http://xml.org/sax/features/namespaces", true);
            xmlreader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            // Any SAXException, including those thrown from error or fatalError below, surfaces as
            // an IOException carrying only the message. The partly filled object is not returned.
            xmlreader.parse(inputsource);
        }
        catch(SAXException saxexception1)
        {
            throw new IOException((new StringBuffer("Error parsing XML document: ")).append(saxexception1.getMessage()).toString());
        }
        return foreignjmsserverimpl;
    }

    public Unmarshallable getParentUNode()
    {
        return zeus_parentUNode;
    }

    public void setParentUNode(Unmarshallable tmpparentunode)
    {
        zeus_parentUNode = tmpparentunode;
    }

    public Unmarshallable getCurrentUNode()
    {
        return zeus_currentUNode;
    }

    public void setCurrentUNode(Unmarshallable tmpcurrentunode)
    {
        zeus_currentUNode = tmpcurrentunode;
    }

    public void setValidating(boolean validating)
    {
        validate = validating;
    }

    public void startDocument()
        throws SAXException
    {
    }

    public void setDocumentLocator(Locator locator)
    {
    }

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
    {
        namespaceMappings.put(prefix, uri);
    }

    /**
     * While a child is current, every start tag goes to it, including tags nested inside the
     * child. Only when this node is current are its own attributes read and new children created.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        Unmarshallable unmarshallable = getCurrentUNode();
        if(unmarshallable != this)
        {
            unmarshallable.startElement(namespaceURI, localName, qName, attributes);
        } else
        {
            if(localName.equals("ForeignJMSServer") && !zeus_thisNodeHandled)
            {
                int attributeCount = attributes.getLength();
                for(int index = 0; index < attributeCount; index++)
                {
                    // Matching uses the local name, so a prefixed attribute such as x:Name also
                    // sets Name. Attributes with other names are ignored.
                    String attributeName = attributes.getLocalName(index);
                    String attributeValue = attributes.getValue(index);
                    if(attributeName.equals("Name"))
                        setName(attributeValue);
                    if(attributeName.equals("JNDIProperties"))
                        setJNDIProperties(attributeValue);
                    if(attributeName.equals("ConnectionURL"))
                        setConnectionURL(attributeValue);
                    if(attributeName.equals("InitialContextFactory"))
                        setInitialContextFactory(attributeValue);
                    if(attributeName.equals("Targets"))
                        setTargets(attributeValue);
                }

                zeus_thisNodeHandled = true;
                return;
            }
            if(localName.equals("ForeignJMSConnectionFactory"))
            {
                // The child's parent is this node, which is current here. The child is made
                // current and then given the same start event so it reads its own attributes. It
                // is appended to the list after that call.
                ForeignJMSConnectionFactoryImpl foreignjmsconnectionfactoryimpl_xml = com.melnetix.jms.deployment.xml.ForeignJMSConnectionFactoryImpl.newInstance();
                foreignjmsconnectionfactoryimpl_xml.setParentUNode(getCurrentUNode());
                foreignjmsconnectionfactoryimpl_xml.setCurrentUNode(foreignjmsconnectionfactoryimpl_xml);
                setCurrentUNode(foreignjmsconnectionfactoryimpl_xml);
                foreignjmsconnectionfactoryimpl_xml.startElement(namespaceURI, localName, qName, attributes);
                ForeignJMSConnectionFactoryList.add(foreignjmsconnectionfactoryimpl_xml);
                return;
            }
            if(localName.equals("ForeignJMSDestination"))
            {
                // Same steps as for a connection factory, but the new object goes to the
                // destination list.
                ForeignJMSDestinationImpl foreignjmsdestinationimpl_xml = com.melnetix.jms.deployment.xml.ForeignJMSDestinationImpl.newInstance();
                foreignjmsdestinationimpl_xml.setParentUNode(getCurrentUNode());
                foreignjmsdestinationimpl_xml.setCurrentUNode(foreignjmsdestinationimpl_xml);
                setCurrentUNode(foreignjmsdestinationimpl_xml);
                foreignjmsdestinationimpl_xml.startElement(namespaceURI, localName, qName, attributes);
                ForeignJMSDestinationList.add(foreignjmsdestinationimpl_xml);
                return;
            }
        }
    }

    /**
     * When this node is current, its parent, if any, is made current again. For a root created by
     * unmarshal the parent is null, so nothing changes.
     */
    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException
    {
        Unmarshallable unmarshallable = getCurrentUNode();
        if(unmarshallable != this)
        {
            unmarshallable.endElement(namespaceURI, localName, qName);
        } else
        {
            unmarshallable = getCurrentUNode().getParentUNode();
            if(unmarshallable != null)
                unmarshallable.setCurrentUNode(unmarshallable);
        }
    }

    /**
     * Text is passed on only while a child is current. Text directly inside this element is not
     * kept.
     */
    public void characters(char ch[], int start, int length)
        throws SAXException
    {
        Unmarshallable unmarshallable = getCurrentUNode();
        if(unmarshallable != this)
        {
            unmarshallable.characters(ch, start, length);
        } else
        {
            String text = new String(ch, start, length);
        }
    }

    public void comment(char ch[], int start, int length)
        throws SAXException
    {
    }

    /**
     * With no handler registered, warnings are ignored.
     */
    public void warning(SAXParseException saxparseexception)
        throws SAXException
    {
        if(errorHandler != null)
            errorHandler.warning(saxparseexception);
    }

    /**
     * startDTD runs before the root element is parsed, so when validating, the first reported
     * error in a document without a DOCTYPE aborts the parse with this message instead of the
     * parser's own.
     */
    public void error(SAXParseException saxparseexception)
        throws SAXException
    {
        if(validate && !hasDTD)
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        // With no handler registered, recoverable errors are dropped and parsing goes on unless
        // validating.
        if(errorHandler != null)
            errorHandler.error(saxparseexception);
        else if(validate)
            throw saxparseexception;
    }

    /**
     * With no handler registered and a DOCTYPE present, nothing is thrown here, so any stop in
     * parsing comes from the parser itself.
     */
    public void fatalError(SAXParseException saxparseexception)
        throws SAXException
    {
        if(validate && !hasDTD)
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        if(errorHandler != null)
            errorHandler.fatalError(saxparseexception);
    }

    /**
     * Builds the doctype text. For example, name R with only systemId s.dtd gives <!DOCTYPE R
     * SYSTEM "s.dtd">. Adding publicId p gives <!DOCTYPE R PUBLIC "p" "s.dtd">, and with neither
     * id it is <!DOCTYPE R>.
     */
    public void startDTD(String docTypeName, String publicId, String systemId)
        throws SAXException
    {
        // An empty name clears the text but leaves hasDTD as it was.
        if(docTypeName == null || docTypeName.equals(""))
        {
            docTypeString = "";
        } else
        {
            hasDTD = true;
            StringBuffer stringbuffer = new StringBuffer();
            boolean hasPublicId = false;
            stringbuffer.append("<!DOCTYPE ").append(docTypeName);
            if(publicId != null && !publicId.equals(""))
            {
                stringbuffer.append(" PUBLIC \"").append(publicId).append("\"");
                hasPublicId = true;
            }
            if(systemId != null && !systemId.equals(""))
            {
                if(!hasPublicId)
                    stringbuffer.append(" SYSTEM");
                stringbuffer.append(" \"").append(systemId).append("\"");
            }
            stringbuffer.append(">");
            docTypeString = stringbuffer.toString();
        }
    }

    public void endDTD()
        throws SAXException
    {
    }

    public void startEntity(String entityName)
        throws SAXException
    {
    }

    public void endEntity(String entityName)
        throws SAXException
    {
    }

    public void startCDATA()
        throws SAXException
    {
    }

    public void endCDATA()
        throws SAXException
    {
    }

    /**
     * While this stays null, newInstance uses the constructor, so fields start at their defaults.
     */
    private static ForeignJMSServerImpl s_prototype = null;

}
