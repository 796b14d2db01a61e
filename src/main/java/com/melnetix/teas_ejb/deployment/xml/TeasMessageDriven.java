/*
 * Declares the contract for a teas-message-driven deployment element. It has accessors for its
 * single ejb-name and descriptor children and list access for its repeatable resource,
 * resource-env and ejb-ref children. It also has methods to write it out as XML with a chosen
 * DOCTYPE and encoding name.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

/**
 * Implementations are Serializable through this interface.
 */
public abstract interface TeasMessageDriven
  extends Serializable
{
  public static final String ZEUS_XML_NAME = "teas-message-driven";
  public static final String[] ZEUS_ATTRIBUTES = new String[0];
  /**
   * Lists the child element names in the order they are given. ZEUS_ATTRIBUTES is empty, so no
   * attributes are declared for the element.
   */
  public static final String[] ZEUS_ELEMENTS = { "ejb-name", "teas-message-driven-descriptor", "teas-resource", "teas-resource-env", "teas-ejb-ref" };

  public abstract EjbName getEjbName();

  public abstract void setEjbName(EjbName ejbName);

  public abstract TeasMessageDrivenDescriptor getTeasMessageDrivenDescriptor();

  public abstract void setTeasMessageDrivenDescriptor(TeasMessageDrivenDescriptor teasMessageDrivenDescriptor);

  public abstract List getTeasResourceList();

  public abstract void setTeasResourceList(List list);

  public abstract void addTeasResource(TeasResource teasResource);

  public abstract void removeTeasResource(TeasResource teasResource);

  public abstract List getTeasResourceEnvList();

  public abstract void setTeasResourceEnvList(List list);

  public abstract void addTeasResourceEnv(TeasResourceEnv teasResourceEnv);

  public abstract void removeTeasResourceEnv(TeasResourceEnv teasResourceEnv);

  public abstract List getTeasEjbRefList();

  public abstract void setTeasEjbRefList(List list);

  public abstract void addTeasEjbRef(TeasEjbRef teasEjbRef);

  public abstract void removeTeasEjbRef(TeasEjbRef teasEjbRef);

  public abstract void marshal(File file)
    throws IOException;

  public abstract void marshal(OutputStream outputStream)
    throws IOException;

  public abstract void marshal(Writer writer)
    throws IOException;

  public abstract void setDocType(String name, String publicId, String systemId);

  public abstract void setOutputEncoding(String encoding);
}
