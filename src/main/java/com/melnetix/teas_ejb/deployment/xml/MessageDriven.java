/*
 * Declares the contract for a message-driven element with an id attribute and sixteen child
 * elements. Single-valued children have a typed getter and setter, while the repeatable ones
 * (env-entry, ejb-ref, ejb-local-ref, resource-ref, resource-env-ref) have a raw List getter and
 * setter plus add and remove for a single item. Implementations also write themselves as XML
 * through the three marshal overloads, after an optional DOCTYPE and output encoding are set.
 * Because the interface extends Serializable, any state an implementation holds must itself be
 * serializable for Java serialization to succeed.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

public interface MessageDriven extends Serializable
{
    /**
     * Tag name of the element this type represents.
     */
    public static final String ZEUS_XML_NAME = "message-driven";

    /**
     * Names of the element's XML attributes; only id, matching getId and setId.
     */
    public static final String ZEUS_ATTRIBUTES[] = {
        "id"
    };

    /**
     * Child element names, listed in the same order as the accessors declared below.
     */
    public static final String ZEUS_ELEMENTS[] = {
        "description", "display-name", "small-icon", "large-icon", "ejb-name", "ejb-class", "transaction-type", "message-selector", "acknowledge-mode", "message-driven-destination",
        "env-entry", "ejb-ref", "ejb-local-ref", "security-identity", "resource-ref", "resource-env-ref"
    };

    public abstract Description getDescription();

    public abstract void setDescription(Description description);

    public abstract DisplayName getDisplayName();

    public abstract void setDisplayName(DisplayName displayname);

    public abstract SmallIcon getSmallIcon();

    public abstract void setSmallIcon(SmallIcon smallicon);

    public abstract LargeIcon getLargeIcon();

    public abstract void setLargeIcon(LargeIcon largeicon);

    public abstract EjbName getEjbName();

    public abstract void setEjbName(EjbName ejbname);

    public abstract EjbClass getEjbClass();

    public abstract void setEjbClass(EjbClass ejbclass);

    public abstract TransactionType getTransactionType();

    public abstract void setTransactionType(TransactionType transactiontype);

    public abstract MessageSelector getMessageSelector();

    public abstract void setMessageSelector(MessageSelector messageselector);

    public abstract AcknowledgeMode getAcknowledgeMode();

    public abstract void setAcknowledgeMode(AcknowledgeMode acknowledgemode);

    public abstract MessageDrivenDestination getMessageDrivenDestination();

    public abstract void setMessageDrivenDestination(MessageDrivenDestination messagedrivendestination);

    /**
     * Lists are raw, so the compiler does not check their element type; addEnvEntry and
     * removeEnvEntry each take a single EnvEntry.
     */
    public abstract List getEnvEntryList();

    public abstract void setEnvEntryList(List list);

    public abstract void addEnvEntry(EnvEntry enventry);

    public abstract void removeEnvEntry(EnvEntry enventry);

    public abstract List getEjbRefList();

    public abstract void setEjbRefList(List list);

    public abstract void addEjbRef(EjbRef ejbref);

    public abstract void removeEjbRef(EjbRef ejbref);

    public abstract List getEjbLocalRefList();

    public abstract void setEjbLocalRefList(List list);

    public abstract void addEjbLocalRef(EjbLocalRef ejblocalref);

    public abstract void removeEjbLocalRef(EjbLocalRef ejblocalref);

    public abstract SecurityIdentity getSecurityIdentity();

    public abstract void setSecurityIdentity(SecurityIdentity securityidentity);

    public abstract List getResourceRefList();

    public abstract void setResourceRefList(List list);

    public abstract void addResourceRef(ResourceRef resourceref);

    public abstract void removeResourceRef(ResourceRef resourceref);

    public abstract List getResourceEnvRefList();

    public abstract void setResourceEnvRefList(List list);

    public abstract void addResourceEnvRef(ResourceEnvRef resourceenvref);

    public abstract void removeResourceEnvRef(ResourceEnvRef resourceenvref);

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
