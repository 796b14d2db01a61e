/*
 * Defines the operations for an InternalJMSServer element: three child lists (connection
 * factories, queues, topics) with get, set, add and remove; the Name, Service and Targets
 * attributes; marshal to a file, stream or writer; and doctype and output-encoding settings. It
 * extends Serializable, and its constants give the element name, its attribute names and its child
 * element names.
 */
package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

public interface InternalJMSServer
    extends Serializable
{

    public abstract List getJMSConnectionFactoryList();

    public abstract void setJMSConnectionFactoryList(List list);

    public abstract void addJMSConnectionFactory(JMSConnectionFactory jmsconnectionfactory);

    public abstract void removeJMSConnectionFactory(JMSConnectionFactory jmsconnectionfactory);

    public abstract List getJMSQueueList();

    public abstract void setJMSQueueList(List list);

    public abstract void addJMSQueue(JMSQueue jmsqueue);

    public abstract void removeJMSQueue(JMSQueue jmsqueue);

    public abstract List getJMSTopicList();

    public abstract void setJMSTopicList(List list);

    public abstract void addJMSTopic(JMSTopic jmstopic);

    public abstract void removeJMSTopic(JMSTopic jmstopic);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getService();

    public abstract void setService(String service);

    public abstract String getTargets();

    public abstract void setTargets(String targets);

    public abstract void marshal(File file)
        throws IOException;

    public abstract void marshal(OutputStream outputstream)
        throws IOException;

    public abstract void marshal(Writer writer)
        throws IOException;

    public abstract void setDocType(String docTypeName, String publicId, String systemId);

    public abstract void setOutputEncoding(String outputEncoding);

    /**
     * The XML element name that implementations of this interface stand for.
     */
    public static final String ZEUS_XML_NAME = "InternalJMSServer";
    /**
     * Attribute names of the element, listed in the same order as their accessors.
     */
    public static final String ZEUS_ATTRIBUTES[] = {
        "Name", "Service", "Targets"
    };
    /**
     * Child element names, one for each list accessor group above.
     */
    public static final String ZEUS_ELEMENTS[] = {
        "JMSConnectionFactory", "JMSQueue", "JMSTopic"
    };

}
