/*
 * Binds a teas-message-driven-pool XML element to an object holding up to two child objects,
 * max-beans-in-free-pool and initial-beans-in-free-pool, and converts it in both directions. To
 * read, a static unmarshal creates a top-level instance and registers it with a SAX parser as
 * content, lexical and error handler. Each event is forwarded to whichever handler is currently
 * marked current, and a child handler becomes current when its element starts. To write, marshal
 * emits the XML declaration, the stored DOCTYPE text, then the root tag with its recorded
 * namespace declarations and each present child. The prototype, entity resolver and error handler
 * are static, so every instance shares them.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.FileOutputStream;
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
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One object serves as the bound data and as SAX content, lexical and error handler, so parse
 * state such as the current handler and DTD flag lives in fields beside the data.
 */
public class TeasMessageDrivenPoolImpl extends DefaultHandler
            implements Cloneable,
                Unmarshallable,
                org.xml.sax.ext.LexicalHandler,
                TeasMessageDrivenPool
{
    /**
     * Both children stay null until set or parsed, and a null child is simply left out when
     * marshalling.
     */
    private MaxBeansInFreePool maxBeansInFreePool;
    private InitialBeansInFreePool initialBeansInFreePool;
    
    /**
     * Holds a complete DOCTYPE declaration or the empty string, and marshal writes it verbatim
     * after the XML declaration. It is filled by startDTD, either during parsing or through
     * setDocType.
     */
    private java.lang.String docTypeString;
    /**
     * A null encoding means UTF-8, both for the stream writer and for the encoding named in the
     * XML declaration.
     */
    private java.lang.String outputEncoding;
    
    /**
     * Receives forwarded parse events and equals this whenever no child element is open.
     */
    private Unmarshallable zeus_currentUNode;
    private Unmarshallable zeus_parentUNode;
    /**
     * Ensures only the first teas-message-driven-pool start tag is taken as this node's root.
     */
    private boolean zeus_thisNodeHandled = false;
    
    /**
     * Set only when startDTD sees a non-empty root name, and read by error and fatalError.
     */
    private boolean hasDTD;
    private boolean validate;
    /**
     * Maps prefix to URI, where an empty prefix stands for the default namespace. It is filled by
     * startPrefixMapping and written back as xmlns attributes.
     */
    private Map namespaceMappings;
    
    private static EntityResolver entityResolver = null;
    private static ErrorHandler errorHandler = null;
    
    private static TeasMessageDrivenPoolImpl prototype = null;

    /**
     * Once a prototype is set, newInstance returns clones of it, and passing null restores plain
     * construction.
     */
    public static void setPrototype(TeasMessageDrivenPoolImpl newPrototype)
    {
        prototype = newPrototype;
    }

    public static TeasMessageDrivenPoolImpl newInstance()
    {
        TeasMessageDrivenPoolImpl instance = null;
        if (prototype != null)
        {
          try
            {
                // Object.clone copies fields shallowly, so each copy shares the prototype's
                // child objects; the namespace map is copied per instance.
                instance = (TeasMessageDrivenPoolImpl)prototype.clone();
                instance.namespaceMappings = new HashMap(prototype.namespaceMappings);
                // Resets the flag so the copy still accepts its root element even if the prototype
                // has already handled one.
                instance.zeus_thisNodeHandled = false;
            }
            catch (java.lang.CloneNotSupportedException e)
            {
                // This should never happen
            }
        }
        else
        {
            instance = new TeasMessageDrivenPoolImpl();        
        }
        return instance;
    }
    
    /**
     * An empty DOCTYPE makes marshal write just a blank line in its place.
     */
    public TeasMessageDrivenPoolImpl() 
    {
        this.docTypeString = "";
        this.hasDTD = false;
        this.validate = false;
        this.namespaceMappings = new HashMap();
    }
    
    public MaxBeansInFreePool getMaxBeansInFreePool()
    {
        return this.maxBeansInFreePool;
    }

    public void setMaxBeansInFreePool(MaxBeansInFreePool maxBeansInFreePool)
    {
        this.maxBeansInFreePool = maxBeansInFreePool;
    }
    public InitialBeansInFreePool getInitialBeansInFreePool()
    {
        return this.initialBeansInFreePool;
    }

    public void setInitialBeansInFreePool(InitialBeansInFreePool initialBeansInFreePool)
    {
        this.initialBeansInFreePool = initialBeansInFreePool;
    }

    /**
     * Reuses startDTD to build the declaration text and set hasDTD. For example,
     * ("teas-message-driven-pool", null, "x.dtd") yields <!DOCTYPE teas-message-driven-pool SYSTEM
     * "x.dtd">.
     */
    public void setDocType(String rootName, String publicId, String systemId) 
    {
        try
        {
            startDTD(rootName, publicId, systemId);
        }
        catch (SAXException e)
        {
            // This will never happen
        }
    }
    
    public void setOutputEncoding(String outputEncoding) 
    {
        this.outputEncoding = outputEncoding;
    }    
    
    public void marshal(File outputFile) throws IOException 
    {
        FileOutputStream fileOutput = new FileOutputStream(outputFile);
        try
        {
            // An encoding name the JVM does not know makes the OutputStreamWriter constructor
            // throw UnsupportedEncodingException, which is an IOException, before anything is
            // written.
            marshal(new OutputStreamWriter(fileOutput, this.outputEncoding != null ? this.outputEncoding : "UTF-8"));
        }
        finally
        {
            // marshal(Writer) already closes the writer and, with it, this stream. This close in
            // finally also covers the case where writing throws partway.
            fileOutput.close();
        }
    }
    
    /**
     * The caller's stream gets closed, because marshal(Writer) closes the writer that wraps it.
     */
    public void marshal(OutputStream output) throws IOException 
    {
        marshal(new OutputStreamWriter(output, this.outputEncoding != null ? this.outputEncoding : "UTF-8"));
    }
    
    /**
     * The encoding named in the declaration matches what the two stream overloads use, but a
     * caller-supplied Writer encodes with whatever charset it was built with.
     */
    public void marshal(Writer output) throws IOException 
    {
        output.write("<?xml version=\"1.0\" ");
        if (this.outputEncoding != null) 
        {
            output.write("encoding=\"");
            output.write(outputEncoding);
            output.write("\"?>\n\n");
        }
        else
        {
            output.write("encoding=\"UTF-8\"?>\n\n");
        }
        
        output.write(this.docTypeString);
        output.write("\n");
        writeXMLRepresentation(output, "");
        output.flush();
        // Closes the caller's writer, so nothing more can be appended to the same output
        // afterwards.
        output.close();
    }
    
    /**
     * Writes the root at the given indent and each child at that indent plus two spaces. The casts
     * require the children to be the Impl classes, otherwise a ClassCastException is thrown.
     */
    protected void writeXMLRepresentation(Writer out, String indent) throws IOException 
    {
        out.write(indent);
        out.write("<teas-message-driven-pool");

        Iterator prefixIterator = this.namespaceMappings.keySet().iterator();
        while (prefixIterator.hasNext())
        {
            String prefix = (String)prefixIterator.next();
            String uri = (String)namespaceMappings.get(prefix);

                        // Each mapping becomes xmlns or xmlns:prefix. For example, {"" -> "urn:a",
                        // "p" -> "urn:b"} gives xmlns="urn:a" and xmlns:p="urn:b", each followed
                        // by a newline and eight spaces, in HashMap iteration order, which is
                        // unspecified.
                        out.write(" xmlns");
            if (!prefix.trim().equals("")) 
            {
                out.write(":");
                out.write(prefix);
            }
            
            out.write("=\"");
            out.write(uri);
            out.write("\"\n        ");
        }

        // Namespace declarations are the only attributes the root tag ever gets.
        out.write(">");

        out.write("\n");
        {
            if (this.maxBeansInFreePool != null)
            {
                        ((MaxBeansInFreePoolImpl)this.maxBeansInFreePool).writeXMLRepresentation(out, new StringBuffer(indent).append("  ").toString());
            }
        }
        
        {
            if (this.initialBeansInFreePool != null)
            {
                        ((InitialBeansInFreePoolImpl)this.initialBeansInFreePool).writeXMLRepresentation(out, new StringBuffer(indent).append("  ").toString());
            }
        }
        
        out.write(indent);
        out.write("</teas-message-driven-pool>\n");
    }
    
    /**
     * Rebuilds the string on each replacement, and the loop index then steps through the inserted
     * entity, none of whose characters match a case, so nothing is escaped twice. Tracing x&"
     * gives x&amp;" at i=1, then i=2..5 pass over amp;, then at i=6 the quote gives x&amp;&quot;.
     */
    private String escapeAttributeValue(String value) 
    {
        String escaped = value;
        for (int i=0; i<escaped.length(); i++)
        {
            if (escaped.charAt(i) == '\"')
            {
                escaped = new StringBuffer().append(escaped.substring(0, i)).append("&quot;").append(escaped.substring(i+1)).toString();
            }
            else if (escaped.charAt(i) == '&')
            {
                escaped = new StringBuffer().append(escaped.substring(0, i)).append("&amp;").append(escaped.substring(i+1)).toString();
            }
            else if (escaped.charAt(i) == '<')
            {
                escaped = new StringBuffer().append(escaped.substring(0, i)).append("&lt;").append(escaped.substring(i+1)).toString();
            }
        }
        return escaped;
    }
    
    /**
     * Uses the same in-place scheme for &, < and >, and quotes pass through unchanged. For
     * example, a<b>&c becomes a&lt;b&gt;&amp;c.
     */
    private String escapeTextValue(String value) 
    {
        String escaped = value;
        for (int i=0; i<escaped.length(); i++)
        {
            if (escaped.charAt(i) == '&')
            {
                escaped = new StringBuffer().append(escaped.substring(0, i)).append("&amp;").append(escaped.substring(i+1)).toString();
            }
            else if (escaped.charAt(i) == '<')
            {
                escaped = new StringBuffer().append(escaped.substring(0, i)).append("&lt;").append(escaped.substring(i+1)).toString();
            }
            else if (escaped.charAt(i) == '>')
            {
                escaped = new StringBuffer().append(escaped.substring(0, i)).append("&gt;").append(escaped.substring(i+1)).toString();
            }
        }
        return escaped;
    }
    
    /**
     *  If the Unmarshaller used to parse the XML input file should
     *  make use of an EntityResolver, call this static method to
     *  register it. Once registered, all XML input files parsed 
     *  by the Unmarshaller will use the registered entityResolver.
     *
     *  @param er the entity resolver to use
     */
    public static void setEntityResolver(org.xml.sax.EntityResolver er) 
    {
        entityResolver = er;
    }
    
    /**
     *  If the Unmarshaller used to parse the XML input file should
     *  make use of an ErrorHandler, call this static method to
     *  register it. Once registered, all XML input files parsed 
     *  by the Unmarshaller will use the registered errorHandler.
     *
     *  @param eh the error handler to use
     */
    public static void setErrorHandler(org.xml.sax.ErrorHandler eh) 
    {
        errorHandler = eh;
    }
    
    /**
     * FileReader decodes with the platform default charset. Because the parser is then given
     * characters rather than bytes, the encoding named in the document's own declaration does not
     * affect decoding.
     */
    public static TeasMessageDrivenPool unmarshal(File inputFile) throws IOException 
    {
          return unmarshal(new FileReader(inputFile));
    }
    
    public static TeasMessageDrivenPool unmarshal(File inputFile, boolean validating) throws IOException 
    {
          return unmarshal(new FileReader(inputFile), validating);
    }
    
    /**
     * InputStreamReader likewise uses the platform default charset, not the encoding the document
     * declares.
     */
    public static TeasMessageDrivenPool unmarshal(InputStream input) throws IOException 
    {
          return unmarshal(new InputStreamReader(input));
    }
    
    public static TeasMessageDrivenPool unmarshal(InputStream input, boolean validating) throws IOException 
    {
          return unmarshal(new InputStreamReader(input), validating);
    }
    
    /**
     * Parses without DTD validation.
     */
    public static TeasMessageDrivenPool unmarshal(Reader reader) throws IOException 
    {
          return unmarshal(reader, false);
    }
    
    public static TeasMessageDrivenPool unmarshal(Reader reader, boolean validating) throws IOException 
    {
        // The top-level node is both the returned result and the handler that receives every parse
        // event.
        TeasMessageDrivenPoolImpl topLevelNode = newInstance();
        topLevelNode.setValidating(validating);
        
        // The top-level node serves as the entry-point for the 
        // entire XML load. No other node should ever have a 
        // null parent.
        topLevelNode.setCurrentUNode(topLevelNode);
        topLevelNode.setParentUNode(null);
        
        org.xml.sax.XMLReader parser = null;
        // The parser class name comes from the org.xml.sax.driver system property, falling back to
        // the Xerces class name. If that class cannot be loaded, createXMLReader throws a
        // SAXException, which becomes the IOException below.
        String parserName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
        try
        {
            parser = org.xml.sax.helpers.XMLReaderFactory.createXMLReader(parserName);

            if (entityResolver != null) 
            {
                parser.setEntityResolver(entityResolver);
            }
            
            // Registers this node rather than the static errorHandler directly, so the missing-DTD
            // check in error and fatalError runs before any delegation.
            parser.setErrorHandler(topLevelNode);
            // Without this property startDTD would never be called, so docTypeString and hasDTD
            // would stay unset after parsing. A parser that does not recognise the property throws
            // a SAXException here.
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", topLevelNode);

            // The parser notifies an unmarshaller about parsing events using a
            // callback interface. For top-level unmarshallers, the callback
            // interface is an instance of org.xml.sax.ContentHandler. 
            // Since TeasMessageDrivenPoolImpl itself serves as the top-level 
            // unmarshaller, it implements the ContentHandler interface, and
            // acts as its own callback handler.
            parser.setContentHandler(topLevelNode);
        }
        catch (org.xml.sax.SAXException e)
        {
            throw new IOException("Could not load XML parser: " + e.getMessage());
        }

        org.xml.sax.InputSource inputSource = new org.xml.sax.InputSource(reader);
        try
        {
            parser.setFeature("http://xml.org/sax/features/validation", new Boolean(validating));
            // Namespace processing fills in localName, which is what startElement matches on. With
            // namespace-prefixes off, xmlns attributes arrive through startPrefixMapping rather
            // than in the attribute list.
            parser.setFeature("http://xml.org/sax/features/namespaces", true);
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            try
            {
                // Keep external general entities out of the parsed document
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            }
            catch (org.xml.sax.SAXException ignored)
            {
                // Parser does not support this feature
            }
            try
            {
                // Keep external parameter entities out of the parsed document
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (org.xml.sax.SAXException ignored)
            {
                // Parser does not support this feature
            }
            // This feature is specific to Xerces, so other parsers may reject it, and that
            // rejection is deliberately swallowed.
            if (!validating)
            {
                try
                {
                    // The external DTD is only needed when validating
                    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                }
                catch (org.xml.sax.SAXException ignored)
                {
                    // Parser does not support this feature
                }
            }
            // Drives every handler callback synchronously. A SAXException thrown from a callback,
            // such as the missing-DTD message, surfaces as an IOException carrying only its
            // message.
            parser.parse(inputSource);
        }
        catch (org.xml.sax.SAXException e)
        {
            throw new IOException("Error parsing XML document: " + e.getMessage());
        }

        // A document with no matching elements still returns an instance, just with both children
        // null.
        return topLevelNode;
    }
    
    // Implements Unmarshallable. Unmarshallable is a custom interface
    // used during parsing, and should not be considered a part of the public interface
    // of this class.
    public Unmarshallable getParentUNode() { return zeus_parentUNode; }
    /**
     * Stays null for the top-level node, which is how endElement recognises that there is no
     * parent to return control to.
     */
    public void setParentUNode(Unmarshallable unmarshallable) { zeus_parentUNode = unmarshallable; }
    public Unmarshallable getCurrentUNode() { return zeus_currentUNode; }
    public void setCurrentUNode(Unmarshallable unmarshallable) { zeus_currentUNode = unmarshallable; }
    public void setValidating(boolean validating) { validate = validating; }
    
    // Implements org.xml.sax.ContentHandler.setDocumentLocator.
    public void setDocumentLocator(org.xml.sax.Locator locator) 
    {
    }

    // Implements org.xml.sax.ContentHandler.startDocument
    public void startDocument() throws org.xml.sax.SAXException
    {
    }

    // Implements org.xml.sax.ContentHandler.startPrefixMapping.
    public void startPrefixMapping(String prefix, String uri) throws org.xml.sax.SAXException 
    {
        // Records every mapping reported anywhere in the document, including those declared on
        // nested elements, so all of them reappear on the root when marshalled. A repeated prefix
        // keeps the URI it was last bound to.
        this.namespaceMappings.put(prefix, uri);
    }

    // Implements org.xml.sax.ContentHandler.startElement
    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) throws org.xml.sax.SAXException 
    {
        // Events go to the open child handler whenever one is current, and are handled here only
        // when this node is current.
        Unmarshallable currentUnmarshaller = getCurrentUNode();

        if (currentUnmarshaller != this) 
        {
            // This element is being handled by another Unmarshaller
            currentUnmarshaller.startElement(uri, localName, qName, attributes);
        } 
        else
        {
            // Only the first teas-message-driven-pool start tag counts. Unknown names, and a child
            // name whose field is already set, match no branch and are ignored.
            if (localName.equals("teas-message-driven-pool") && !zeus_thisNodeHandled) 
            {
                int count = attributes.getLength();
                for (int attLcv=0; attLcv<count; attLcv++) 
                {
                    String attrLocalName = attributes.getLocalName(attLcv);
                    String attrValue = attributes.getValue(attLcv);
        
                }
                zeus_thisNodeHandled = true;
            } 
            else         
            if (localName.equals("max-beans-in-free-pool") && this.maxBeansInFreePool == null)
            {
                // The child's parent is this node, since this node is current in this branch. The
                // child is made current so later events reach it, and it is handed the same start
                // event so it can process its own element.
                MaxBeansInFreePoolImpl handlerObject = MaxBeansInFreePoolImpl.newInstance();
                handlerObject.setParentUNode(getCurrentUNode());
                handlerObject.setCurrentUNode(handlerObject);
                setCurrentUNode(handlerObject);
                handlerObject.startElement(uri, localName, qName, attributes);
                this.maxBeansInFreePool = handlerObject;
            } 
            else         
            if (localName.equals("initial-beans-in-free-pool") && this.initialBeansInFreePool == null)
            {
                // Follows the same hand-off as the max-beans-in-free-pool branch above.
                InitialBeansInFreePoolImpl handlerObject = InitialBeansInFreePoolImpl.newInstance();
                handlerObject.setParentUNode(getCurrentUNode());
                handlerObject.setCurrentUNode(handlerObject);
                setCurrentUNode(handlerObject);
                handlerObject.startElement(uri, localName, qName, attributes);
                this.initialBeansInFreePool = handlerObject;
            } 
        }
    }

    // Implements org.xml.sax.ContentHandler.endElement
    public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException 
    {
        // When this node is current, the end tag belongs to its root or to an ignored element.
        Unmarshallable currentUnmarshaller = getCurrentUNode();

        if (currentUnmarshaller != this) 
        {
            currentUnmarshaller.endElement(uri, localName, qName);
        }
        else
        {
            Unmarshallable parentUnmarshaller = getCurrentUNode().getParentUNode();
            // The parent is null for the top-level node, so its own end tag changes nothing.
            if (parentUnmarshaller != null) 
            {
                parentUnmarshaller.setCurrentUNode(parentUnmarshaller);
            }
        }
    }

    // Implements org.xml.sax.ContentHandler.characters
    public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException 
    {
        // Text found directly inside the root, outside any child, is discarded.
        Unmarshallable currentUnmarshaller = getCurrentUNode();

        if (currentUnmarshaller != this) 
        {
            currentUnmarshaller.characters(ch, start, length);
        }
        else
        {
            String s = new String(ch, start, length);
        }
    }

    // Implements org.xml.sax.ContentHandler.skippedEntity.
    // This is not supported. We will use the default no-op implementation
    // provided in org.xml.sax.helpers.DefaultHandler.
    
    // Implements org.xml.sax.ContentHandler.endDocument.
    // We use the default no-op implementation in 
    // org.xml.sax.helpers.DefaultHandler.
    
    // Implements org.xml.sax.ext.LexicalHandler.comment
    public void comment(char[] ch, int start, int length) throws org.xml.sax.SAXException 
    {
      // do nothing
    }
    
    // Implements org.xml.sax.ErrorHandler.warning
    public void warning(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException 
    {
        // Warnings are dropped when no handler has been registered.
        if (errorHandler != null) 
        {
            errorHandler.warning(e);
        }
    }
    
    // Implements org.xml.sax.ErrorHandler.error
    public void error(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException 
    {
        // While validating, any error seen before a DOCTYPE has been reported is replaced by this
        // generic message.
        if (validate && !hasDTD)
        {
            throw new SAXException("Validation is turned on, but no DTD has "
                +"been specified in the input XML document. Please supply " 
                +"a DTD through a DOCTYPE reference.");
        }
        // With no handler registered, non-fatal errors end a validating parse and are ignored
        // otherwise.
        if (errorHandler != null) 
        {
            errorHandler.error(e);
        }
        else if (validate)
        {
            throw e;
        }
    }
    
    // Implements org.xml.sax.ErrorHandler.fatalError
    public void fatalError(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException  
    {
        // With no registered handler, nothing is thrown from here.
        if (validate && !hasDTD)
        {
            throw new SAXException("Validation is turned on, but no DTD has "
                +"been specified in the input XML document. Please supply " 
                +"a DTD through a DOCTYPE reference.");
        }
        if (errorHandler != null) 
        {
            errorHandler.fatalError(e);
        }
    }
    
    // Implements org.xml.sax.ext.LexicalHandler.startDTD
    public void startDTD(String rootName, String publicId, String systemId) throws SAXException
    {
        // Builds the declaration from its parts. For example, root r, public id -//A//B and system
        // id b.dtd give <!DOCTYPE r PUBLIC "-//A//B" "b.dtd">, a system id alone gives SYSTEM
        // "b.dtd", and a public id alone gives only PUBLIC. A null or empty root clears the text
        // but leaves hasDTD as it was.
        if (rootName != null && !rootName.equals(""))
        {
            this.hasDTD = true;
            StringBuffer dtdBuffer = new StringBuffer();
            boolean hasPublicId = false;

            dtdBuffer.append("<!DOCTYPE ").append(rootName);

            if (publicId != null && !publicId.equals(""))
            {
                dtdBuffer.append(" PUBLIC \"").append(publicId).append("\"");
                hasPublicId = true;
            }
            
            if (systemId != null && !systemId.equals(""))
            {
                // After PUBLIC, the system literal follows without a keyword, so SYSTEM is written
                // only when there is no public id.
                if (!hasPublicId)
                {
                    dtdBuffer.append(" SYSTEM");
                } 
                dtdBuffer.append(" \"").append(systemId).append("\"");
            }

            dtdBuffer.append(">");
            
            this.docTypeString = dtdBuffer.toString();
        }
        else
        {
            this.docTypeString = "";
        }
    }

    // Implements org.xml.sax.ext.LexicalHandler.endDTD
    public void endDTD() throws SAXException
    {
    }
    
    // Implements org.xml.sax.ext.LexicalHandler.startEntity
    public void startEntity(String name) throws SAXException
    {
    }
    
    // Implements org.xml.sax.ext.LexicalHandler.endEntity
    public void endEntity(String name) throws SAXException
    {
    }
    
    // Implements org.xml.sax.ext.LexicalHandler.startCDATA
    public void startCDATA() throws SAXException
    {
    }
    
    // Implements org.xml.sax.ext.LexicalHandler.endCDATA
    public void endCDATA() throws SAXException
    {
    }
    
}
