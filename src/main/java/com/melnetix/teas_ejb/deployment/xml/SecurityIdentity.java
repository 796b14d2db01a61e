package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * <p> "security-identity" element declaration. Child nodes: description, use-caller-identity, run-as. Attribute: id.
 * </p>
 */
public interface SecurityIdentity extends Serializable {
    String ZEUS_XML_NAME = "security-identity";

    /**
     * The "id" attribute is the only one this element declares.
     */
    static final String[] ZEUS_ATTRIBUTES = {"id"};

    /**
     * These are the child element names, in the order the interface declares their accessors.
     */
    static final String[] ZEUS_ELEMENTS = {"description", "use-caller-identity", "run-as"};

    /**
     * <p> Element accessor for "description"
     */
    Description getDescription();

    void setDescription(Description description);

    /**
     * <p> Element accessor for "use-caller-identity"
     */
    UseCallerIdentity getUseCallerIdentity();

    void setUseCallerIdentity(UseCallerIdentity useCallerIdentity);

    /**
     * <p> Element accessor for "run-as"
     */
    RunAs getRunAs();

    void setRunAs(RunAs runAs);

    /**
     * <p> Attribute accessor for "id".
     */
    String getId();

    void setId(String id);

    void marshal(File file) throws IOException;

    void marshal(OutputStream out) throws IOException;

    void marshal(Writer out) throws IOException;

    /**
     * This sets the DOCTYPE written when the element is marshalled as a document root.
     */
    void setDocType(String rootName, String publicId, String systemId);

    void setOutputEncoding(String encoding);
}
