package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

/**
 * Read and write contract for a teas-message-driven element and its child elements.
 */
public abstract interface TeasMessageDriven
  extends Serializable
{
  /**
   * Name of the XML element this type maps to.
   */
  public static final String ZEUS_XML_NAME = "teas-message-driven";
  /**
   * Empty: the element carries no attributes of its own.
   */
  public static final String[] ZEUS_ATTRIBUTES = new String[0];
  /**
   * Child element names of teas-message-driven. The last three may repeat and are exposed as
   * lists.
   */
  public static final String[] ZEUS_ELEMENTS = { "ejb-name", "teas-message-driven-descriptor", "teas-resource", "teas-resource-env", "teas-ejb-ref" };

  public abstract EjbName getEjbName();

  public abstract void setEjbName(EjbName paramEjbName);

  public abstract TeasMessageDrivenDescriptor getTeasMessageDrivenDescriptor();

  public abstract void setTeasMessageDrivenDescriptor(TeasMessageDrivenDescriptor paramTeasMessageDrivenDescriptor);

  public abstract List getTeasResourceList();

  public abstract void setTeasResourceList(List paramList);

  public abstract void addTeasResource(TeasResource paramTeasResource);

  public abstract void removeTeasResource(TeasResource paramTeasResource);

  public abstract List getTeasResourceEnvList();

  public abstract void setTeasResourceEnvList(List paramList);

  public abstract void addTeasResourceEnv(TeasResourceEnv paramTeasResourceEnv);

  public abstract void removeTeasResourceEnv(TeasResourceEnv paramTeasResourceEnv);

  public abstract List getTeasEjbRefList();

  public abstract void setTeasEjbRefList(List paramList);

  public abstract void addTeasEjbRef(TeasEjbRef paramTeasEjbRef);

  public abstract void removeTeasEjbRef(TeasEjbRef paramTeasEjbRef);

  public abstract void marshal(File paramFile)
    throws IOException;

  public abstract void marshal(OutputStream paramOutputStream)
    throws IOException;

  public abstract void marshal(Writer paramWriter)
    throws IOException;

  public abstract void setDocType(String paramString1, String paramString2, String paramString3);

  public abstract void setOutputEncoding(String paramString);
}
