/*
 * Reads the display name and description from an ejb-jar deployment descriptor element and sets
 * each to the empty string when it is absent. The constructor runs the same import, so
 * constructing from a document that is not an ejb-jar throws DeploymentException.
 */
package com.melnetix.deployment;

import com.melnetix.metadata.MetaData;

import org.w3c.dom.Element;

public class EjbMetaData extends MetaData {
    private String displayName;

    private String description;

    public EjbMetaData(Element ejbJarMd)
            throws DeploymentException
    {
        importXml(ejbJarMd);
    }

    public void importXml(Element ejbJarMd)
            throws DeploymentException
    {
        // The check looks at the root of the element's owning document, not at ejbJarMd itself, so
        // any element inside an ejb-jar document passes.
        if (ejbJarMd.getOwnerDocument().getDocumentElement().getTagName()
                                    .equals("ejb-jar"))
        {
            Element element = getOptionalChild(ejbJarMd, "display-name");
            displayName =
                    (element != null) ? getElementContent(element) : "";

            element = getOptionalChild(ejbJarMd, "description");
            description =
                    (element != null) ? getElementContent(element) : "";
        } else {
            throw new DeploymentException("Unrecognized root tag in " +
                                          " deployment descriptor: " + ejbJarMd);
        }
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getDescription()
    {
        return description;
    }
}
