/*
 * Generates Axis deployment descriptors for a stateless session bean found in an EJB jar. run
 * reads META-INF/ejb-jar.xml to choose the bean, and takes its JNDI name from
 * META-INF/teas-ejb-jar.xml when that entry exists. It reads provider settings from a
 * jndi.properties on the class path, then writes deploy.wsdd and undeploy.wsdd into the inherited
 * output directory. The setters must be called before run, which overwrites ejbName and, when it
 * is unset, serviceName.
 */
package com.melnetix.webservice.gen;

import org.apache.axis.utils.XMLUtils;
import org.apache.axis.wsdl.toJava.Emitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a stateless session bean from an EJB jar and writes the deploy.wsdd and undeploy.wsdd that
 * expose it through the java:EJB provider.
 */
public class EJBParser extends Emitter {
    /**
     * Optional; when null, no namespace element is written.
     */
    private String namespace;
    private String ejbName;
    private String serviceName;
    /**
     * Becomes the allowedMethods parameter; null is written as "*".
     */
    private String methods;

    public EJBParser() {
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setEJBName(String ejbName) {
        this.ejbName = ejbName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setMethods(String methods) {
        this.methods = methods;
    }

    /**
     * The service name given, or after run the bean's JNDI name.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Picks the stateless session bean named by setEJBName, or the only one in the jar, and writes
     * the two descriptors to the output directory.
     */
    public void run(String jarPath) throws Exception {
        ZipFile jar = new ZipFile(jarPath);
        Element session = null;
        String jndiName = null;
        try {
            // Only stateless beans count, and without an ejbName every one of them matches, so a
            // found count above one means the choice is ambiguous. Example: two stateless beans
            // and no ejbName give found 2 and the exception.
            NodeList sessions = read(jar, "META-INF/ejb-jar.xml").getElementsByTagName("session");
            int found = 0;
            for (int i = 0; i < sessions.getLength(); i++) {
                Element s = (Element)sessions.item(i);
                if (!"Stateless".equals(text(s, "session-type"))) {
                    continue;
                }
                if (ejbName == null || ejbName.equals(text(s, "ejb-name"))) {
                    session = s;
                    found++;
                }
            }
            if (session == null || found > 1) {
                throw new IllegalArgumentException(ejbName == null
                        ? "There must be exactly one stateless session bean in " + jarPath + ", or use -b."
                        : "No stateless session bean " + ejbName + " in " + jarPath);
            }
            // Takes the name from the chosen bean itself, so a run without setEJBName can still
            // match its teas-session entry.
            ejbName = text(session, "ejb-name");
            if (jar.getEntry("META-INF/teas-ejb-jar.xml") != null) {
                NodeList teas = read(jar, "META-INF/teas-ejb-jar.xml").getElementsByTagName("teas-session");
                // If several teas-session entries name the bean, the last one's jndi-name wins.
                for (int i = 0; i < teas.getLength(); i++) {
                    if (ejbName.equals(text((Element)teas.item(i), "ejb-name"))) {
                        jndiName = text((Element)teas.item(i), "jndi-name");
                    }
                }
            }
        } finally {
            // The jar is closed before any output is written, also when the bean lookup throws.
            jar.close();
        }
        // Fallback chain: the JNDI name defaults to the ejb-name, and the service name defaults to
        // the JNDI name.
        if (jndiName == null) {
            jndiName = ejbName;
        }
        if (serviceName == null) {
            serviceName = jndiName;
        }
        Properties jndi = new Properties();
        // A missing jndi.properties is allowed; the two jndi parameters are then left out, because
        // parameter skips null values.
        InputStream in = EJBParser.class.getResourceAsStream("/jndi.properties");
        if (in != null) {
            jndi.load(in);
            in.close();
        }

        // With no output directory set, the files go to the current directory.
        File dir = new File(getOutputDir() == null ? "." : getOutputDir());
        dir.mkdirs();
        PrintWriter out = writer(new File(dir, "deploy.wsdd"));
        out.println("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\"");
        out.println("            xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">");
        out.println("  <service name=\"" + enc(serviceName) + "\" provider=\"java:EJB\">");
        if (namespace != null) {
            out.println("    <namespace>" + enc(namespace) + "</namespace>");
        }
        parameter(out, "beanJndiName", jndiName);
        // home and remote are read from the chosen bean; a bean lacking either gets no line for
        // that parameter.
        parameter(out, "homeInterfaceName", text(session, "home"));
        parameter(out, "className", text(session, "remote"));
        parameter(out, "allowedMethods", methods == null ? "*" : methods);
        // The scope defaults to Request when the inherited emitter has none.
        parameter(out, "scope", getScope() == null ? "Request" : getScope().getName());
        parameter(out, "jndiURL", jndi.getProperty("java.naming.provider.url"));
        parameter(out, "jndiContextClass", jndi.getProperty("java.naming.factory.initial"));
        out.println("  </service>");
        out.println("</deployment>");
        out.close();

        out = writer(new File(dir, "undeploy.wsdd"));
        out.println("<undeployment xmlns=\"http://xml.apache.org/axis/wsdd/\">");
        out.println("  <service name=\"" + enc(serviceName) + "\"/>");
        out.println("</undeployment>");
        out.close();
    }

    /**
     * Throws IllegalArgumentException naming the entry when the jar lacks it; the entry stream is
     * closed once it is parsed.
     */
    private static Document read(ZipFile jar, String name) throws Exception {
        ZipEntry entry = jar.getEntry(name);
        if (entry == null) {
            throw new IllegalArgumentException(name + " not found in " + jar.getName());
        }
        InputStream in = jar.getInputStream(entry);
        try {
            return XMLUtils.newDocument(in);
        } finally {
            in.close();
        }
    }

    /**
     * Returns the trimmed text of the first element with this tag anywhere below parent, or null
     * when there is none; nested matches count too.
     */
    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    private static PrintWriter writer(File file) throws IOException {
        // Writes UTF-8 whatever the platform default encoding is.
        return new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
    }

    private static void parameter(PrintWriter out, String name, String value) {
        if (value != null) {
            out.println("    <parameter name=\"" + name + "\" value=\"" + enc(value) + "\"/>");
        }
    }

    /**
     * Escapes XML special characters, so names and values stay valid inside attribute quotes and
     * element text.
     */
    private static String enc(String value) {
        return XMLUtils.xmlEncodeString(value);
    }
}
