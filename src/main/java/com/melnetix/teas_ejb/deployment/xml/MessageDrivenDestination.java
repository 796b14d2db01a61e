/*
 * Declares the contract for a message-driven-destination element: an id attribute and
 * destination-type and subscription-durability children, each with a typed getter and setter, plus
 * marshal overloads that write to a file, stream or writer.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

public interface MessageDrivenDestination extends Serializable
{
    public static final String ZEUS_XML_NAME = "message-driven-destination";

    public static final String ZEUS_ATTRIBUTES[] = {
        "id"
    };

    /**
     * Child element names, in the same order as the accessor pairs below.
     */
    public static final String ZEUS_ELEMENTS[] = {
        "destination-type", "subscription-durability"
    };

    public abstract DestinationType getDestinationType();

    public abstract void setDestinationType(DestinationType destinationtype);

    public abstract SubscriptionDurability getSubscriptionDurability();

    public abstract void setSubscriptionDurability(SubscriptionDurability subscriptiondurability);

    public abstract String getId();

    public abstract void setId(String id);

    public abstract void marshal(File file)
        throws IOException;

    public abstract void marshal(OutputStream outputstream)
        throws IOException;

    public abstract void marshal(Writer writer)
        throws IOException;

    public abstract void setDocType(String name, String publicId, String systemId);

    public abstract void setOutputEncoding(String encoding);
}
