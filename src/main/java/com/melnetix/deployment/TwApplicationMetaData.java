package com.melnetix.deployment;

import com.melnetix.metadata.MetaData;

import java.util.Iterator;

import org.w3c.dom.Element;

public class TwApplicationMetaData extends MetaData {

    /**
     * All settings stay raw strings; no value, such as the port, is parsed or range-checked here.
     */
    private String channelEnabled = null;

    private String connType = null;

    private String connPort = null;

    private String threadtimeout = null;

    private String clienttimeout = null;

    private String numthreads = null;

    private String queuesize = null;

    private String compress = null;

    public TwApplicationMetaData(Element element)
            throws DeploymentException {
        importXml(element);
    }

    public void importXml(Element root) throws DeploymentException {
        // The check uses the document root's tag, not the passed element's tag.
        if (root.getOwnerDocument().getDocumentElement().getTagName().equals("twapp")) {
            // Each channel element overwrites channelEnabled, so with several channels only the
            // last one counts.
            Iterator iter2 = getChildrenByTagName(root, "channel");
            while (iter2.hasNext()) {
                Element childs2 = (Element) iter2.next();
                Element enabled = getUniqueChild(childs2, "enabled");
                this.channelEnabled = getElementContent(enabled);

            }
            // Every connection element overwrites all connection fields, so the last connection
            // wins.
            Iterator iter3 = getChildrenByTagName(root, "connection");
            while (iter3.hasNext()) {
                Element childs3 = (Element) iter3.next();
                Element enabled = getUniqueChild(childs3, "type");
                connType = getElementContent(enabled);
                enabled = getUniqueChild(childs3, "port");
                connPort = getElementContent(enabled);
                enabled = getOptionalChild(childs3, "threadtimeout");
                // A missing optional element gives an empty string, but with no connection element
                // these fields stay null; callers must handle both.
                threadtimeout = enabled != null ? getElementContent(enabled) : "";
                enabled = getOptionalChild(childs3, "clienttimeout");
                clienttimeout = enabled != null ? getElementContent(enabled) : "";
                enabled = getOptionalChild(childs3, "numthreads");
                numthreads = enabled != null ? getElementContent(enabled) : "";
                enabled = getOptionalChild(childs3, "queuesize");
                queuesize = enabled != null ? getElementContent(enabled) : "";
                // The element is named compression but is returned by getCompress.
                enabled = getOptionalChild(childs3, "compression");
                compress = enabled != null ? getElementContent(enabled) : "";
            }
        } else {
            throw new DeploymentException("Unrecognized root tag in EAR deployment descriptor: " + root);
        }
    }

    public static void main(String[] args) {
    }

    public String getChannelEnabled() {
        return channelEnabled;
    }

    public String getClienttimeout() {
        return clienttimeout;
    }

    public String getConnPort() {
        return connPort;
    }

    public String getConnType() {
        return connType;
    }

    public String getNumthreads() {
        return numthreads;
    }

    public String getQueuesize() {
        return queuesize;
    }

    public String getThreadtimeout() {
        return threadtimeout;
    }

    public String getCompress() {
        return compress;
    }
}
