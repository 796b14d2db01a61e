/*
 * Reads an application.xml root element once, in the constructor, into its descriptive strings and
 * a list of J2eeModuleMetaData, one per module, in document order. A root not named application,
 * or a module of no known kind, throws DeploymentException.
 */
package com.melnetix.deployment;

import com.melnetix.metadata.MetaData;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * The descriptor of an EAR, META-INF/application.xml: names, icons and modules.
 */
public class J2eeApplicationMetaData extends MetaData {

    private String description;
    private String displayName;
    private String largeIcon;
    private String smallIcon;
    private ArrayList modules = new ArrayList();

    public J2eeApplicationMetaData(Element root) throws DeploymentException {
        if (!root.getTagName().equals("application"))
            throw new DeploymentException("Unrecognized root tag in EAR deployment descriptor: " + root);
        description = content(getOptionalChild(root, "description"));
        displayName = content(getOptionalChild(root, "display-name"));
        Element icon = getOptionalChild(root, "icon");
        // Icons are read from the icon element when present, otherwise straight under the root, so
        // both forms of the descriptor are accepted.
        largeIcon = content(icon != null ? getOptionalChild(icon, "large-icon") : getOptionalChild(root, "large-icon"));
        smallIcon = content(icon != null ? getOptionalChild(icon, "small-icon") : getOptionalChild(root, "small-icon"));
        for (Iterator it = getChildrenByTagName(root, "module"); it.hasNext();)
            modules.add(new J2eeModuleMetaData((Element) it.next()));
    }

    private static String content(Element e) {
        String s = getElementContent(e);
        // Trims the text; a null from getElementContent stays null.
        return s == null ? null : s.trim();
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public Iterator getModules() {
        return modules.iterator();
    }
}
