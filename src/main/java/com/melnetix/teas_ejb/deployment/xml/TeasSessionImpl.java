/*
 * Holds the contents of a teas-session XML element and converts it between objects and XML in both
 * directions. The static unmarshal overloads read XML: they build a SAX reader and register one
 * root instance as its content, lexical and error handler. For each recognised child element,
 * startElement creates a node object and makes it current, and later events are routed to it
 * through currentUNode until some node sets this one current again. The marshal overloads write
 * XML: they emit the XML declaration, the stored DOCTYPE and then the element tree through
 * writeXMLRepresentation. The prototype, entity resolver and error handler are static, so they are
 * shared by all instances and read again on each later parse.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extending DefaultHandler supplies no-op versions of the SAX callbacks not overridden here, such
 * as ignorableWhitespace and processingInstruction.
 */
public class TeasSessionImpl
   extends DefaultHandler
   implements Cloneable, Unmarshallable, LexicalHandler, TeasSession
{
   /**
    * Single-valued children. Each stays null until it is set or until its element is first seen
    * while parsing, and null ones are left out when marshalling.
    */
   private EjbName ejbName;
   private JndiName jndiName;
   private MinPoolSize minPoolSize;
   private MaxPoolSize maxPoolSize;
   /**
    * Repeatable children, created empty by the constructor. Marshalling casts each entry to the
    * matching Impl class, so an entry of any other type causes a ClassCastException.
    */
   private List teasResourceList;
   private List teasResourceEnvList;
   private List teasEjbRefList;
   private SessionTimeout sessionTimeout;
   private ClusterLB clusterLB;
   /**
    * Full DOCTYPE declaration written after the XML declaration. The empty string means only a
    * blank line is written.
    */
   private String docTypeString;
   /**
    * Null means UTF-8 is used both for the writer's charset and for the declared encoding.
    */
   private String outputEncoding;
   /**
    * Node that receives the forwarded SAX events. It equals this while the parser is at the
    * teas-session level.
    */
   private Unmarshallable currentUNode;
   /**
    * Null for a root built by unmarshal.
    */
   private Unmarshallable parentUNode;
   /**
    * Set once the opening teas-session tag has been consumed, so a second such tag at this level
    * is not treated as the root.
    */
   private boolean thisNodeHandled = false;
   /**
    * Set by startDTD. The error and fatalError methods read it together with validate.
    */
   private boolean hasDTD;
   private boolean validate;
   /**
    * Maps each prefix to its URI, written back as xmlns attributes on the root tag. The empty
    * prefix stands for the default namespace.
    */
   private Map namespaceMappings;
   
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
   
   public MinPoolSize getMinPoolSize()
   {
      return minPoolSize;
   }
   
   public void setMinPoolSize(MinPoolSize minPoolSize)
   {
      this.minPoolSize = minPoolSize;
   }
   
   public MaxPoolSize getMaxPoolSize()
   {
      return maxPoolSize;
   }
   
   public void setMaxPoolSize(MaxPoolSize maxPoolSize)
   {
      this.maxPoolSize = maxPoolSize;
   }
   
   /**
    * Returns the live list, so changes made through it show up in later marshal output.
    */
   public List getTeasResourceList()
   {
      return teasResourceList;
   }
   
   /**
    * Replaces the list itself. A null list makes the add and remove methods and marshalling throw
    * NullPointerException.
    */
   public void setTeasResourceList(List teasResourceList)
   {
      this.teasResourceList = teasResourceList;
   }
   
   /**
    * Entries must be TeasResourceImpl instances to be marshalled.
    */
   public void addTeasResource(TeasResource teasResource)
   {
      this.teasResourceList.add(teasResource);
   }
   
   public void removeTeasResource(TeasResource teasResource)
   {
      // List.remove drops only the first element equal to the argument.
      this.teasResourceList.remove(teasResource);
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
      // Same rules as the resource list: the list is live, and entries must be the Impl class to
      // be marshalled.
      this.teasResourceEnvList.add(teasResourceEnv);
   }
   
   public void removeTeasResourceEnv(TeasResourceEnv teasResourceEnv)
   {
      this.teasResourceEnvList.remove(teasResourceEnv);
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
      this.teasEjbRefList.add(teasEjbRef);
   }
   
   public void removeTeasEjbRef(TeasEjbRef teasEjbRef)
   {
      this.teasEjbRefList.remove(teasEjbRef);
   }
   
   public SessionTimeout getSessionTimeout()
   {
      return sessionTimeout;
   }
   
   public void setSessionTimeout(SessionTimeout sessionTimeout)
   {
      this.sessionTimeout = sessionTimeout;
   }
   
   public ClusterLB getClusterLB()
   {
      return clusterLB;
   }
   
   public void setClusterLB(ClusterLB clusterLB)
   {
      this.clusterLB = clusterLB;
   }
   
   /**
    * Reuses startDTD to build the stored declaration, so a non-empty name also sets hasDTD.
    */
   public void setDocType(String name,String publicId,String systemId)
   {
      try
      {
         startDTD(name,publicId,systemId);
      }
      catch (SAXException ex)
      {
      }
   }
   
   /**
    * Used both for the charset of the writer in marshal(OutputStream) and for the encoding named
    * in the XML declaration.
    */
   public void setOutputEncoding(String outputEncoding)
   {
      this.outputEncoding = outputEncoding;
   }
   
   public void marshal(File file)
      throws IOException
   {
      // The finally block closes the file even when writing fails part way.
      OutputStream os = new FileOutputStream(file);
      try
      {
         marshal(os);
      }
      finally
      {
         os.close();
      }
   }
   
   public void marshal(OutputStream os)
      throws IOException
   {
      // The writer's charset matches the encoding that marshal(Writer) names in the XML
      // declaration.
      marshal(new OutputStreamWriter(os,(this.outputEncoding != null) ? this.outputEncoding : "UTF-8"));
   }
   
   public void marshal(java.io.Writer w)
      throws IOException
   {
      // Writes the declaration, the DOCTYPE line and the element tree, then flushes and closes w.
      // Closing an OutputStreamWriter also closes the stream under it.
      w.write("<?xml version=\"1.0\" ");
      
      if (this.outputEncoding != null)
      {
         w.write("encoding=\"");
         w.write(this.outputEncoding);
         w.write("\"?>\n\n");
      }
      else
      {
         w.write("encoding=\"UTF-8\"?>\n\n");
      }
      
      // With no DOCTYPE this writes nothing, which leaves a blank line before the root tag.
      w.write(this.docTypeString);
      w.write("\n");
      writeXMLRepresentation(w,"");
      w.flush();
      w.close();
   }
   
   protected void writeXMLRepresentation(java.io.Writer w,String tab)
      throws IOException
   {
      // Each child is written with tab plus two spaces, so nesting depth sets its indent. The
      // closing tag reuses tab.
      w.write(tab);
      w.write("<teas-session");
      
      // Declarations follow HashMap iteration order, not document order. Each one is followed by a
      // newline and padding so that further ones line up under the first.
      Iterator mappingsIterator = namespaceMappings.keySet().iterator();
      while (mappingsIterator.hasNext())
      {
         String prefix = (String)mappingsIterator.next();
         String uri = (String)namespaceMappings.get(prefix);
         
         w.write(" xmlns");
         // An empty prefix gives a plain xmlns attribute: for example prefix "" with uri u gives
         // xmlns="u", while prefix p gives xmlns:p="u".
         if (prefix.trim().equals("") == false)
         {
            w.write(":");
            w.write(prefix);
         }
         w.write("=\"");
         w.write(uri);
         w.write("\"\n        ");
      }
      w.write(">");
      w.write("\n");
      // Children are written in a fixed order, whatever order they were parsed in: ejb-name,
      // jndi-name, the two pool sizes, the three lists, session-timeout, then cluster-lb.
      if (ejbName != null)
      {
         ((EjbNameImpl)ejbName).
            writeXMLRepresentation(w,new StringBuffer(tab).append("  ").toString());
      }
      if (jndiName != null)
      {
         ((JndiNameImpl)jndiName).
            writeXMLRepresentation(w,new StringBuffer(tab).append("  ").toString());
      }
      if (minPoolSize != null)
      {
         ((MinPoolSizeImpl)minPoolSize).
            writeXMLRepresentation(w,new StringBuffer(tab).append("  ").toString());
      }
      if (maxPoolSize != null)
      {
         ((MaxPoolSizeImpl)maxPoolSize).
            writeXMLRepresentation(w,new StringBuffer(tab).append("  ").toString());
      }
      // Empty lists write nothing.
      Iterator iterator;
      iterator = teasResourceList.iterator();
      while (iterator.hasNext() == true)
      {
         ((TeasResourceImpl)iterator.next()).
            writeXMLRepresentation(w,new StringBuffer(tab).append("  ").toString());
      }
      iterator = teasResourceEnvList.iterator();
      while (iterator.hasNext() == true)
      {
         ((TeasResourceEnvImpl)iterator.next()).
            writeXMLRepresentation(w,new StringBuffer(tab).append("  ").toString());
      }
      iterator = teasEjbRefList.iterator();
      while (iterator.hasNext() == true)
      {
         ((TeasEjbRefImpl)iterator.next()).
            writeXMLRepresentation(w,new StringBuffer(tab).append("  ").toString());
      }
      if (sessionTimeout != null)
      {
         ((SessionTimeoutImpl)sessionTimeout).
            writeXMLRepresentation(w,new StringBuffer(tab).append("  ").toString());
      }
      if (clusterLB != null)
      {
         ((ClusterLBImpl)clusterLB).
            writeXMLRepresentation(w,new StringBuffer(tab).append("  ").toString());
      }
      
      w.write(tab);
      w.write("</teas-session>\n");
   }
   
   /**
    * Replaces each '"', '&' and '<' with &quot;, &amp; and &lt;, for example a"b becomes
    * a&quot;b. The replacement has nothing to escape after its '&', so the scan can resume inside
    * it.
    */
   private String escapeAttributeValue(String value)
   {
      String escaped = value;
      // The bound is read again on each pass because escaped grows with every replacement.
      for (int i = 0;i < escaped.length();i ++)
      {
         if (escaped.charAt(i) == '"')
         {
            escaped = new StringBuffer(escaped.substring(0,i)).
               append("&quot;").
               append(escaped.substring(i + 1)).
               toString();
         }
         else if (escaped.charAt(i) == '&')
         {
            escaped = new StringBuffer(escaped.substring(0,i)).
               append("&amp;").
               append(escaped.substring(i + 1)).
               toString();
         }
         else if (escaped.charAt(i) == '<')
         {
            escaped = new StringBuffer(escaped.substring(0,i)).
               append("&lt;").
               append(escaped.substring(i + 1)).
               toString();
         }
      }
      return escaped;
   }
   
   
   /**
    * Replaces '&', '<' and '>' with entities, for example a<b becomes a&lt;b.
    */
   private String escapeTextValue(String value)
   {
      String escaped = value;
      char c;
      // After a replacement, i points at the inserted '&', and the rest of the entity holds no
      // character escaped here, so nothing is escaped twice. For example, a&b becomes a&amp;b in
      // one pass.
      for (int i = 0;i < escaped.length();i ++)
      {
         c = escaped.charAt(i);
         if (c == '&')
         {
            escaped = new StringBuffer(escaped.substring(0,i)).
               append("&amp;").
               append(escaped.substring(i + 1)).
               toString();
         }
         else if (c == '<')
         {
            escaped = new StringBuffer(escaped.substring(0,i)).
               append("&lt;").
               append(escaped.substring(i + 1)).
               toString();
         }
         else
         {
            if (c == '>')
            {
               escaped = new StringBuffer(escaped.substring(0,i)).
                  append("&gt;").
                  append(escaped.substring(i + 1)).
                  toString();
            }
         }
      }
      return escaped;
   }
   
   /**
    * Maps public IDs for doctypes
    */
   private static org.xml.sax.EntityResolver entityResolver;
   
   /**
    * Receives warnings, errors and fatal errors during parse
    */
   private static org.xml.sax.ErrorHandler errorHandler;
   
   /**
    * Prepared instance for cloning
    */
   private static TeasSessionImpl prototype = null;
   
   /**
    * newInstance clones this prototype. The class does not override clone; newInstance gives each
    * copy its own lists and namespace map.
    */
   public static void setPrototype(TeasSessionImpl p)
   {
      prototype = p;
   }
   
   /**
    * Returns a fresh empty instance until setPrototype has been called with a non-null value.
    */
   public static TeasSessionImpl newInstance()
   {
      try
      {
         if (prototype == null)
         {
            return new TeasSessionImpl();
         }
         // Object.clone copies fields shallowly, so single-valued children such as ejbName are the
         // same objects as in the prototype. The lists and the namespace map are copied below, so
         // adding to the copy leaves the prototype unchanged.
         TeasSessionImpl copy = (TeasSessionImpl)prototype.clone();
         copy.teasResourceList = new LinkedList(prototype.teasResourceList);
         copy.teasResourceEnvList = new LinkedList(prototype.teasResourceEnvList);
         copy.teasEjbRefList = new LinkedList(prototype.teasEjbRefList);
         copy.namespaceMappings = new HashMap(prototype.namespaceMappings);
         // Cleared so that the copy treats the next teas-session start tag as its own root.
         copy.thisNodeHandled = false;
         return copy;
      }
      catch (CloneNotSupportedException ex)
      {
         return null;
      }
   }
   
   /**
    * Starts with empty lists and map, no DOCTYPE and validation off. Single-valued children stay
    * null.
    */
   public TeasSessionImpl()
   {
      this.teasResourceList = new LinkedList();
      this.teasResourceEnvList = new LinkedList();
      this.teasEjbRefList = new LinkedList();
      this.docTypeString = "";
      this.hasDTD = false;
      this.validate = false;
      this.namespaceMappings = new HashMap();
   }
   
   public static void setEntityResolver(org.xml.sax.EntityResolver resolver)
   {
      entityResolver = resolver;
   }
   
   public static void setErrorHandler(org.xml.sax.ErrorHandler handler)
   {
      errorHandler = handler;
   }
   
   public static TeasSession unmarshal(File file)
      throws IOException
   {
      // The file stream is closed in finally whether or not parsing succeeds.
      InputStream is = new FileInputStream(file);
      try
      {
         return unmarshal(is);
      }
      finally
      {
         is.close();
      }
   }
   
   public static TeasSession unmarshal(File file,boolean validate)
      throws IOException
   {
      InputStream is = new FileInputStream(file);
      try
      {
         return unmarshal(is,validate);
      }
      finally
      {
         is.close();
      }
   }
   
   public static TeasSession unmarshal(InputStream is)
      throws IOException
   {
      // Overloads without a flag parse without validation.
      return unmarshal(new org.xml.sax.InputSource(is),false);
   }
   
   public static TeasSession unmarshal(InputStream is,boolean validate)
      throws IOException
   {
      return unmarshal(new org.xml.sax.InputSource(is),validate);
   }
   
   public static TeasSession unmarshal(Reader r)
      throws IOException
   {
      return unmarshal(r,false);
   }
   
   public static TeasSession unmarshal(java.io.Reader r,boolean validate)
      throws IOException
   {
      return unmarshal(new org.xml.sax.InputSource(r),validate);
   }
   
   private static TeasSession unmarshal(org.xml.sax.InputSource input,boolean validate)
      throws IOException
   {
      // The root starts as its own current node with no parent, so the first events are handled by
      // its own branches.
      TeasSessionImpl rootNode = TeasSessionImpl.newInstance();
      rootNode.setValidating(validate);
      rootNode.setCurrentUNode(rootNode);
      rootNode.setParentUNode(null);
      
      org.xml.sax.XMLReader xmlReader = null;

      /**
       * Get parser classname by requesting it from system properties.
       * Default to Apache Xerces SAXParser if property is not set
       */
      String parserClassName = System.getProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
      try
      {
         // If no parser can be created from this class name, the failure is reported as an
         // IOException carrying the SAX message.
         xmlReader = org.xml.sax.helpers.XMLReaderFactory.createXMLReader(parserClassName);
         if (entityResolver != null)
         {
            xmlReader.setEntityResolver(entityResolver);
         }
         // The root itself is registered, not the static errorHandler, so that its error and
         // fatalError methods can apply the DTD check before forwarding.
         xmlReader.setErrorHandler(rootNode);
         // Receiving lexical events lets startDTD capture the input's DOCTYPE, so marshalling the
         // result writes it again.
         xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler",rootNode);
         xmlReader.setContentHandler(rootNode);
      }
      catch (org.xml.sax.SAXException ex)
      {
         throw new IOException(new StringBuffer().append("Could not load XML parser: ").append(ex.getMessage()).toString());
      }
      
      try
      {
         xmlReader.setFeature("http://xml.org/sax/features/validation",new Boolean(validate));
         // Namespace processing makes the parser fill localName, which startElement matches on,
         // and report declarations through startPrefixMapping. With namespace-prefixes off, xmlns
         // attributes are left out of the attribute list.
         xmlReader.setFeature("http://xml.org/sax/features/namespaces",true);
         xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes",false);
         try
         {
            // If the parser lacks either feature, the parse goes ahead with the parser's own
            // defaults.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities",false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
         }
         catch (org.xml.sax.SAXException ex)
         {
            // parser does not support turning off external entities
         }
         // Without validation the external DTD is not needed, so loading it is switched off
         // wherever the parser knows this feature.
         if (!validate)
         {
            try
            {
               xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
            }
            catch (org.xml.sax.SAXException ignored)
            {
            }
         }
         // Any SAXException from the parse, including those thrown by error and fatalError below,
         // surfaces as an IOException carrying only the message.
         xmlReader.parse(input);
      }
      catch (org.xml.sax.SAXException ex)
      {
         throw new IOException(new StringBuffer().append("Error parsing XML document: ").append(ex.getMessage()).toString());
      }
      
      // Returned even if no teas-session element was found. Fields for elements never seen stay
      // null or empty.
      return rootNode;
   }
   
   
   public Unmarshallable getParentUNode()
   {
      return this.parentUNode;
   }
   
   public void setParentUNode(Unmarshallable parent)
   {
      this.parentUNode = parent;
   }
   
   public Unmarshallable getCurrentUNode()
   {
      return this.currentUNode;
   }
   
   public void setCurrentUNode(Unmarshallable current)
   {
      this.currentUNode = current;
   }
   
   /**
    * Read by error and fatalError. Unmarshal sets it before parsing starts.
    */
   public void setValidating(boolean validate)
   {
      this.validate = validate;
   }
   
   public void startDocument()
      throws org.xml.sax.SAXException
   {
   }
   
   public void setDocumentLocator(org.xml.sax.Locator locator)
   {
   }
   
   public void startPrefixMapping(String prefix,String uri)
      throws SAXException
   {
      // Every event reaches the root first, so this records declarations made on nested elements
      // as well. A prefix declared twice keeps the later URI.
      this.namespaceMappings.put(prefix,uri);
   }
   
   public void startElement(String uri,String localName,String qName,org.xml.sax.Attributes attrList)
      throws org.xml.sax.SAXException
   {
      // While a child is current, every start tag goes to it, including tags nested deeper inside
      // that child.
      Unmarshallable uNode = getCurrentUNode();
      if (uNode != this)
      {
         uNode.startElement(uri,localName,qName,attrList);
         return;
      }
      
      
      // Elements that match no branch fall through and are ignored, as is a repeat of a
      // single-valued element that is already set.
      if (localName.equals("teas-session") == true &&
         this.thisNodeHandled == false)
      {
         int attrCount = attrList.getLength();
         String attrName;
         String attrValue;
         for (int i = 0;i < attrCount;i ++)
         {
            attrName = attrList.getLocalName(i);
            attrValue = attrList.getValue(i);
         }
         
         this.thisNodeHandled = true;
         return;
      }
      else if (localName.equals("ejb-name") == true &&
         this.ejbName == null)
      {
         // Trace for <teas-session><ejb-name>A</ejb-name>: the first start tag sets
         // thisNodeHandled. The second creates this EjbNameImpl and makes it current, and the text
         // A then goes to that node.
         EjbNameImpl node = EjbNameImpl.newInstance();
         // getCurrentUNode() is this here, so the child records this node as its parent. The start
         // tag is then forwarded so that the child also sees its own opening element.
         node.setParentUNode(getCurrentUNode());
         node.setCurrentUNode(node);
         setCurrentUNode(node);
         node.startElement(uri,localName,qName,attrList);
         this.ejbName = node;
         return;
      }
      else if (localName.equals("jndi-name") == true &&
         this.jndiName == null)
      {
         JndiNameImpl node = JndiNameImpl.newInstance();
         node.setParentUNode(getCurrentUNode());
         node.setCurrentUNode(node);
         setCurrentUNode(node);
         node.startElement(uri,localName,qName,attrList);
         this.jndiName = node;
         return;
      }
      else if (localName.equals("min-pool-size") == true &&
         this.minPoolSize == null)
      {
         MinPoolSizeImpl node = MinPoolSizeImpl.newInstance();
         node.setParentUNode(getCurrentUNode());
         node.setCurrentUNode(node);
         setCurrentUNode(node);
         node.startElement(uri,localName,qName,attrList);
         this.minPoolSize = node;
         return;
      }
      else if (localName.equals("max-pool-size") == true &&
         this.maxPoolSize == null)
      {
         MaxPoolSizeImpl node = MaxPoolSizeImpl.newInstance();
         node.setParentUNode(getCurrentUNode());
         node.setCurrentUNode(node);
         setCurrentUNode(node);
         node.startElement(uri,localName,qName,attrList);
         this.maxPoolSize = node;
         return;
      }
      else if (localName.equals("teas-resource") == true)
      {
         // Unlike the single-valued branches there is no null check, so every teas-resource start
         // tag at this level appends a new entry, in document order.
         TeasResourceImpl node = TeasResourceImpl.newInstance();
         node.setParentUNode(getCurrentUNode());
         node.setCurrentUNode(node);
         setCurrentUNode(node);
         node.startElement(uri,localName,qName,attrList);
         this.teasResourceList.add(node);
         return;
      }
      else if (localName.equals("teas-resource-env") == true)
      {
         TeasResourceEnvImpl node = TeasResourceEnvImpl.newInstance();
         node.setParentUNode(getCurrentUNode());
         node.setCurrentUNode(node);
         setCurrentUNode(node);
         node.startElement(uri,localName,qName,attrList);
         this.teasResourceEnvList.add(node);
         return;
      }
      else if (localName.equals("teas-ejb-ref") == true)
      {
         TeasEjbRefImpl node = TeasEjbRefImpl.newInstance();
         node.setParentUNode(getCurrentUNode());
         node.setCurrentUNode(node);
         setCurrentUNode(node);
         node.startElement(uri,localName,qName,attrList);
         this.teasEjbRefList.add(node);
         return;
      }
      else if (localName.equals("session-timeout") == true &&
         this.sessionTimeout == null)
      {
         SessionTimeoutImpl node = SessionTimeoutImpl.newInstance();
         node.setParentUNode(getCurrentUNode());
         node.setCurrentUNode(node);
         setCurrentUNode(node);
         node.startElement(uri,localName,qName,attrList);
         this.sessionTimeout = node;
         return;
      }
      else if (localName.equals("cluster-lb") == true &&
         this.clusterLB == null)
      {
         ClusterLBImpl node = ClusterLBImpl.newInstance();
         node.setParentUNode(getCurrentUNode());
         node.setCurrentUNode(node);
         setCurrentUNode(node);
         node.startElement(uri,localName,qName,attrList);
         this.clusterLB = node;
         return;
      }
   }
   
   public void endElement(String uri,String localName,String qName)
      throws org.xml.sax.SAXException
   {
      // End tags inside a child are forwarded. Control returns here only after something sets this
      // node current again.
      Unmarshallable uNode = getCurrentUNode();
      if (uNode != this)
      {
         uNode.endElement(uri,localName,qName);
         return;
      }
      
      uNode = getCurrentUNode();
      // For a root built by unmarshal the parent is null, so the closing teas-session tag, or the
      // end of an ignored element, changes nothing.
      uNode = uNode.getParentUNode();
      if (uNode != null)
      {
         uNode.setCurrentUNode(uNode);
      }
   }
   
   public void characters(char[] ch,int start,int length)
      throws org.xml.sax.SAXException
   {
      // Text inside a child goes to that child. Text directly under teas-session, such as
      // whitespace between children, is not stored.
      Unmarshallable uNode = getCurrentUNode();
      if (uNode != this)
      {
         uNode.characters(ch,start,length);
         return;
      }
      
      String text = new String(ch,start,length);
   }
   
   /**
    * Comments in the input are dropped, so marshalling does not reproduce them.
    */
   public void comment(char[] ch,int start,int length)
      throws org.xml.sax.SAXException
   {
   }
   
   //
   // ErrorHandler methods
   //
   
   /** Warning. */
   public void warning(org.xml.sax.SAXParseException ex)
      throws org.xml.sax.SAXException
   {
      // Warnings are dropped when no static handler is set.
      if (errorHandler != null)
      {
         errorHandler.warning(ex);
      }
   }
   
   /** Error. */
   public void error(org.xml.sax.SAXParseException ex)
      throws org.xml.sax.SAXException
   {
      // With validation on and no DOCTYPE seen, every error is turned into a SAXException saying
      // that a DTD must be supplied.
      if (this.validate == true &&
         this.hasDTD == false)
      {
         throw new org.xml.sax.SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
      }
      // With no static handler, errors are rethrown only when validating. For example, with
      // validate false they are ignored and parsing continues.
      if (errorHandler != null)
      {
         errorHandler.error(ex);
      }
      else if (this.validate == true)
      {
         throw ex;
      }
   }
   
   /** Fatal error. */
   public void fatalError(org.xml.sax.SAXParseException ex)
      throws org.xml.sax.SAXException
   {
      if (this.validate == true &&
         this.hasDTD == false)
      {
         throw new org.xml.sax.SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
      }
      // Without a static handler, the fatal error is not rethrown here.
      if (errorHandler != null)
      {
         errorHandler.fatalError(ex);
      }
   }
   
   //
   // LexicalHandler methods
   //
   
   public void startDTD(String name,String publicId,String systemId)
      throws org.xml.sax.SAXException
   {
      // A null or empty name clears the stored declaration but leaves hasDTD as it was.
      if (name == null ||
         name.equals(""))
      {
         this.docTypeString = "";
         return;
      }
      this.hasDTD = true;
      
      StringBuffer buffer = new StringBuffer();
      boolean publicSet = false;
      
      // Example: name root, publicId p and systemId s give <!DOCTYPE root PUBLIC "p" "s">. With
      // only systemId s, the result is <!DOCTYPE root SYSTEM "s">.
      buffer.append("<!DOCTYPE ").append(name);
      if (publicId != null &&
         publicId.equals("") == false)
      {
         buffer.append(" PUBLIC \"").append(publicId).append("\"");
         publicSet = true;
      }
      // The SYSTEM keyword is written only when no public ID comes before the system ID.
      if (systemId != null &&
         systemId.equals("") == false)
      {
         if (publicSet == false)
         {
            buffer.append(" SYSTEM");
         }
         buffer.append(" \"").append(systemId).append("\"");
      }
      buffer.append(">");
      
      this.docTypeString = buffer.toString();
   }
   
   public void endDTD()
      throws org.xml.sax.SAXException
   {
   }
   
   public void startEntity(String name)
      throws org.xml.sax.SAXException
   {
   }
   
   public void endEntity(String name)
      throws org.xml.sax.SAXException
   {
   }
   
   /**
    * CDATA boundaries are not recorded. The text inside them still arrives through characters.
    */
   public void startCDATA()
      throws org.xml.sax.SAXException
   {
   }
   
   public void endCDATA()
      throws org.xml.sax.SAXException
   {
   }
   
}
