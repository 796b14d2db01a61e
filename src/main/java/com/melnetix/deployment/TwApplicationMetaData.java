/*
 * Parses a twapp descriptor in the constructor into channel and connection settings, kept as raw
 * strings and read back through the getters. Each channel and connection element found under root
 * overwrites the same fields, so only the last one counts. Getters return null for a section that
 * never appeared, and an empty string for an optional connection setting that was left out.
 */
package com.melnetix.deployment;

import com.melnetix.metadata.MetaData;

import java.util.Iterator;

import org.w3c.dom.Element;

public class TwApplicationMetaData extends MetaData {

    /**
     * Stays null unless root holds at least one channel element.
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
        // The tag test uses the owning document's top element, so root itself may be any element
        // of a twapp document.
        if (root.getOwnerDocument().getDocumentElement().getTagName().equals("twapp")) {
            Iterator channels = getChildrenByTagName(root, "channel");
            while (channels.hasNext()) {
                Element channel = (Element) channels.next();
                Element enabled = getUniqueChild(channel, "enabled");
                // With two channel elements this is assigned twice and the second value is kept.
                this.channelEnabled = getElementContent(enabled);

            }
            Iterator connections = getChildrenByTagName(root, "connection");
            while (connections.hasNext()) {
                Element connection = (Element) connections.next();
                Element child = getUniqueChild(connection, "type");
                connType = getElementContent(child);
                child = getUniqueChild(connection, "port");
                connPort = getElementContent(child);
                child = getOptionalChild(connection, "threadtimeout");
                // An absent optional element yields an empty string, so callers can tell an
                // omitted setting from a file with no connection element, where these fields stay
                // null.
                threadtimeout = child != null ? getElementContent(child) : "";
                child = getOptionalChild(connection, "clienttimeout");
                clienttimeout = child != null ? getElementContent(child) : "";
                child = getOptionalChild(connection, "numthreads");
                numthreads = child != null ? getElementContent(child) : "";
                child = getOptionalChild(connection, "queuesize");
                queuesize = child != null ? getElementContent(child) : "";
                child = getOptionalChild(connection, "compression");
                compress = child != null ? getElementContent(child) : "";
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
