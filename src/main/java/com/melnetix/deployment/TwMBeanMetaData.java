/*
 * Parses a deployer descriptor into a list of MBeantw entries, one per mbean element in document
 * order. Each entry holds the element's code and name attributes and its attribute children as
 * name/value pairs.
 */
package com.melnetix.deployment;

import com.melnetix.metadata.MetaData;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

public class TwMBeanMetaData
        extends MetaData
{
    //解析得到的MBean定义列表
    private Vector mbeans = new Vector();

    public TwMBeanMetaData(Element root)
            throws DeploymentException
    {
        importXml(root);
    }

    public void importXml(Element root)
            throws DeploymentException
    {
        if(root.getOwnerDocument().getDocumentElement().getTagName().equals("deployer"))
        {
            for(Iterator mbeanElements = getChildrenByTagName(root, "mbean"); mbeanElements.hasNext();)
            {
                MBeantw mbeantw = new MBeantw();
                Element mbeanElement = (Element)mbeanElements.next();
                // DOM getAttribute returns an empty string, not null, when the attribute is
                // missing.
                mbeantw.code = mbeanElement.getAttribute("code");
                mbeantw.name = mbeanElement.getAttribute("name");
                for(Iterator attributes = getChildrenByTagName(mbeanElement, "attribute"); attributes.hasNext();)
                {
                    MBeantwAttr mbeantwAttr = new MBeantwAttr();
                    Element attributeElement = (Element)attributes.next();
                    mbeantwAttr.attrName = attributeElement.getAttribute("name");
                    // Trimmed so that whitespace around an attribute element's text is dropped.
                    mbeantwAttr.attrValue = getElementContent(attributeElement).trim();
                    mbeantw.attr.add(mbeantwAttr);
                }

                mbeans.add(mbeantw);
            }

        } else
        {
            throw new DeploymentException("Unrecognized root tag in twweb deployment descriptor: " + root);
        }
    }

    public Vector getMbeans()
    {
        // The live list is returned, so changes made by callers show up in later calls.
        return mbeans;
    }
}
