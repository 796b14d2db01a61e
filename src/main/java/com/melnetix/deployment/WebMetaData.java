/*
 * Reads display-name and description from a web-app deployment descriptor through MetaData's
 * getOptionalChild and getElementContent. A missing element becomes an empty string. Any other
 * root tag throws DeploymentException.
 */
package com.melnetix.deployment;

import com.melnetix.metadata.MetaData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebMetaData extends MetaData
{
  // display-name
  private String displayName;
  
  // description
  private String description;
  
  public WebMetaData(Element root) throws DeploymentException
  {
    importXml(root);
  }
  
  public void importXml(Element root) throws DeploymentException
  {
    // 取出Root Tag进行判断
    Document doc = root.getOwnerDocument();
    Element domElement = doc.getDocumentElement();
    // The tag checked is the owning document's root element, while the children are looked up
    // under the given element. An element nested inside a web-app document therefore passes the
    // check.
    if (domElement.getTagName().equals("web-app"))
    {
      // 读取内容
      Element display_name = getOptionalChild(root, "display-name");
      displayName = (display_name != null) ? getElementContent(display_name)
          : "";
      Element xdescription = getOptionalChild(root, "description");
      description = (xdescription != null) ? getElementContent(xdescription)
          : "";
    }
    else
    {
      throw new DeploymentException(
          "Unrecognized root tag in twweb deployment descriptor: "
              + root);
    }
  }
  
  /**
   * @return Returns the displayName.
   */
  public String getDisplayName()
  {
    return displayName;
  }
  
  /**
   * @return Returns the description.
   */
  public String getDescription()
  {
    return description;
  }
  
}
