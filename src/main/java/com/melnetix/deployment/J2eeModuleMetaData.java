/*
 * Parses one module element in its constructor, keeping its kind, its file name and, for a web
 * module, its context root.
 */
package com.melnetix.deployment;

import com.melnetix.metadata.MetaData;

import org.w3c.dom.Element;

/**
 * One &lt;module&gt; of application.xml: an EJB, web, connector or application client (java) module;
 * the last is not deployed.
 */
public class J2eeModuleMetaData extends MetaData {

    private String type;
    private String fileName;
    private String webContext;

    public J2eeModuleMetaData(Element module) throws DeploymentException {
        String[] types = {"ejb", "web", "connector", "java"};
        // Kinds are tried in the order ejb, web, connector, java, and the first one present wins;
        // e.g. a module holding both ejb and web counts as ejb.
        for (int i = 0; i < types.length && type == null; i++) {
            Element child = getOptionalChild(module, types[i]);
            if (child == null)
                continue;
            type = types[i];
            if (type.equals("web")) {
                // web-uri is read with getUniqueChild; context-root is optional and gives null
                // when absent.
                fileName = getElementContent(getUniqueChild(child, "web-uri")).trim();
                Element ctx = getOptionalChild(child, "context-root");
                webContext = ctx == null ? null : getElementContent(ctx).trim();
            } else {
                fileName = getElementContent(child).trim();
            }
        }
        // With no known child, type stays null and the module is refused.
        if (type == null)
            throw new DeploymentException("module without ejb, web, connector or java in application.xml");
    }

    public boolean isEjb() {
        return type.equals("ejb");
    }

    public boolean isWeb() {
        return type.equals("web");
    }

    public boolean isConnector() {
        return type.equals("connector");
    }

    public String getFileName() {
        return fileName;
    }

    public String getWebContext() {
        return webContext;
    }
}
