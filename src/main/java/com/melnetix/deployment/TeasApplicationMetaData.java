/*
 * Parses a teas-application descriptor in the constructor and keeps its optional security domain,
 * which stays null when no security-domain element is present.
 */
package com.melnetix.deployment;

import com.melnetix.metadata.MetaData;

import org.w3c.dom.Element;

public class TeasApplicationMetaData
        extends MetaData
{
    String securityDomain;

    //构造函数
    public TeasApplicationMetaData(Element root)
            throws DeploymentException
    {
        importXml(root);
    }

    public String getSecurityDomain()
    {
        return securityDomain;
    }

    //解析根元素为teas-application的部署描述符
    public void importXml(Element root)
            throws DeploymentException
    {
        // Tests the owning document's top element, not root itself, so any element taken from a
        // teas-application document passes.
        if(root.getOwnerDocument().getDocumentElement().getTagName().equals("teas-application"))
        {
            Element child = getOptionalChild(root, "security-domain");
            securityDomain = (child != null ? getElementContent(child) : null);
        } 
        else {
            throw new DeploymentException("Unrecognized root tag in EAR deployment descriptor: " + root);
        }
    }
}
