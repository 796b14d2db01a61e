/*
 * Parses a deployment descriptor with a non-validating, namespace-unaware DOM parser. Each
 * recognised top-level element is copied into the matching setter or table of the context, and
 * unknown elements are skipped. Parse failures become a WebbaseException naming the file. The
 * numeric fields are converted with Integer.parseInt after parsing, outside that handler. Security
 * constraints are expanded into one Container per url-pattern, the form AccessInterceptor reads.
 */
package com.melnetix.webbase.modules.config;

import com.melnetix.webbase.core.Container;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.Handler;
import com.melnetix.webbase.core.WebbaseException;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads WEB-INF/web.xml into a context: parameters, servlets and mappings, welcome files, session
 * timeout, MIME types, environment entries and references, security constraints and login.
 */
public class WebXmlReader {

    public static void read(Context ctx, File webXml) throws WebbaseException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setValidating(false);
            f.setNamespaceAware(false);
            DocumentBuilder b = f.newDocumentBuilder();
            // the DTD named in the DOCTYPE is never fetched
            b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            root = b.parse(webXml).getDocumentElement();
        } catch (Exception e) {
            throw new WebbaseException("Cannot read " + webXml + ": " + e, e);
        }
        // Only direct children of the root are examined, in document order, so repeated elements
        // are each applied and a later context-param overwrites an earlier one with the same name.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            String tag = e.getTagName();
            if (tag.equals("context-param")) {
                ctx.getInitParameters().put(text(e, "param-name"), text(e, "param-value"));
            } else if (tag.equals("servlet")) {
                // Each servlet becomes a Handler registered under its servlet-name. text()
                // searches all descendants, so each value is the first element of that name
                // anywhere inside the servlet element.
                Handler h = new Handler(ctx, text(e, "servlet-name"));
                h.setServletClassName(text(e, "servlet-class"));
                String los = text(e, "load-on-startup");
                // An empty load-on-startup means 0; an absent one leaves the handler's default
                // untouched.
                if (los != null) h.setLoadOnStartup(los.length() == 0 ? 0 : Integer.parseInt(los));
                NodeList params = e.getElementsByTagName("init-param");
                for (int i = 0; i < params.getLength(); i++) {
                    Element p = (Element) params.item(i);
                    h.addInitParam(text(p, "param-name"), text(p, "param-value"));
                }
                ctx.addServlet(h);
            } else if (tag.equals("servlet-mapping")) {
                // Registered as url-pattern to servlet name, the table SimpleMapper.map looks up.
                ctx.addServletMapping(text(e, "url-pattern"), text(e, "servlet-name"));
            } else if (tag.equals("session-config")) {
                String t = text(e, "session-timeout");
                // Set only when the element exists; the value is passed on as written.
                if (t != null) ctx.setSessionTimeOutFromWebXml(Integer.parseInt(t));
            } else if (tag.equals("mime-mapping")) {
                ctx.addMimeType(text(e, "extension"), text(e, "mime-type"));
            } else if (tag.equals("welcome-file-list")) {
                NodeList wf = e.getElementsByTagName("welcome-file");
                // Appended in document order, which is the order SimpleMapper tries them; several
                // lists accumulate.
                for (int i = 0; i < wf.getLength(); i++) ctx.getWelcomeFiles().addElement(wf.item(i).getTextContent().trim());
            } else if (tag.equals("env-entry")) {
                ctx.addEnvEntry(text(e, "env-entry-name"), text(e, "env-entry-type"), text(e, "env-entry-value"));
            } else if (tag.equals("resource-env-ref")) {
                ctx.getResourceEnvRefTypes().put(text(e, "resource-env-ref-name"), text(e, "resource-env-ref-type"));
            } else if (tag.equals("resource-ref")) {
                ctx.getResourceRefTypes().put(text(e, "res-ref-name"), text(e, "res-type"));
            } else if (tag.equals("ejb-ref")) {
                // A missing ejb-link is stored as an empty string, so the reference name still
                // gets an entry.
                ctx.getEjbRefLinks().put(text(e, "ejb-ref-name"), orEmpty(text(e, "ejb-link")));
            } else if (tag.equals("ejb-local-ref")) {
                ctx.getEjbLocalRefLinks().put(text(e, "ejb-ref-name"), orEmpty(text(e, "ejb-link")));
            } else if (tag.equals("security-constraint")) {
                // Every role-name of the constraint applies to each of its url-patterns, while
                // http-method elements come from the pattern's own parent element, so methods stay
                // per collection. Two collections of two patterns each under roles "a" and "b"
                // give four Containers, each holding both roles.
                NodeList roles = e.getElementsByTagName("role-name");
                // The transport guarantee, if any, is shared by all patterns of the constraint.
                String transport = text(e, "transport-guarantee");
                NodeList patterns = e.getElementsByTagName("url-pattern");
                for (int i = 0; i < patterns.getLength(); i++) {
                    Container c = new Container();
                    c.setContext(ctx);
                    c.setPath(patterns.item(i).getTextContent().trim());
                    c.setTransport(transport);
                    for (int j = 0; j < roles.getLength(); j++) c.getRoles().addElement(roles.item(j).getTextContent().trim());
                    NodeList methods = ((Element) patterns.item(i).getParentNode()).getElementsByTagName("http-method");
                    for (int j = 0; j < methods.getLength(); j++) c.getMethods().addElement(methods.item(j).getTextContent().trim());
                    ctx.getSecurityConstraints().addElement(c);
                }
            } else if (tag.equals("login-config")) {
                // Absent sub-elements set null; AccessInterceptor falls back to the context path
                // when the realm name is null.
                ctx.setAuthMethod(text(e, "auth-method"));
                ctx.setRealmName(text(e, "realm-name"));
                ctx.setFormLoginPage(text(e, "form-login-page"));
                ctx.setFormErrorPage(text(e, "form-error-page"));
            }
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The trimmed text of the first element of that name below e, or null. */
    private static String text(Element e, String name) {
        NodeList l = e.getElementsByTagName(name);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }
}
