package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * <p> "security-domain" element declaration. The element carries text content only and has no attributes or child
 * elements.
 * </p>
 */
public interface SecurityDomain extends Serializable {
    String ZEUS_XML_NAME = "security-domain";

    /**
     * Both lists are empty because the element holds only text content, with no attributes and no
     * child elements.
     */
    static final String[] ZEUS_ATTRIBUTES = {};

    static final String[] ZEUS_ELEMENTS = {};

    /**
     * <p> Text content of the element.
     */
    String getValue();

    void setValue(String value);

    void marshal(File file) throws IOException;

    void marshal(OutputStream out) throws IOException;

    void marshal(Writer out) throws IOException;

    void setDocType(String rootName, String publicId, String systemId);

    void setOutputEncoding(String encoding);
}
