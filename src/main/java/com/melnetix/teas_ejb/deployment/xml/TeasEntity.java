/*
 * Declares the model of a teas-entity deployment element. Single-valued children have getter and
 * setter pairs. The repeatable teas-resource, teas-resource-env and teas-ejb-ref children are held
 * in lists with add and remove helpers. The interface also carries marshal, DOCTYPE and
 * output-encoding operations for writing the element as XML, and extending Serializable lets
 * implementations be serialized.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

public interface TeasEntity extends Serializable {

    /**
     * Tag name of the element.
     */
    public String ZEUS_XML_NAME = "teas-entity";

    /**
     * Empty, so the element carries no attributes.
     */
    public String ZEUS_ATTRIBUTES[] = new String[]{
    } ;

    /**
     * Child element names in declared order. teas-resource, teas-resource-env and teas-ejb-ref
     * have list accessors below; the rest hold single values.
     */
    public String ZEUS_ELEMENTS[] = new String[]{
            "ejb-name", "jndi-name", "teas-resource", "teas-resource-env", "teas-ejb-ref",
            "is-modified-method-name", "passivation-timeout", "shared", "max-pool-size", "min-pool-size", "is-strict",
            "max-cache-size", "min-cache-size", "jdbc-mapping"
    } ;

    public EjbName getEjbName();

    public void setEjbName(EjbName ejbName);

    public JndiName getJndiName();

    public void setJndiName(JndiName jndiName);

    /**
     * The raw List type gives no compile-time check on what setTeasResourceList stores, unlike the
     * typed add and remove methods.
     */
    public List getTeasResourceList();

    public void setTeasResourceList(List list);
    
    public void addTeasResource(TeasResource teasResource);

    public void removeTeasResource(TeasResource teasResource);

    public List getTeasResourceEnvList();

    public void setTeasResourceEnvList(List list);

    public void addTeasResourceEnv(TeasResourceEnv teasResourceEnv);

    public void removeTeasResourceEnv(TeasResourceEnv teasResourceEnv);

    public List getTeasEjbRefList();

    public void setTeasEjbRefList(List list);
    
    public void addTeasEjbRef(TeasEjbRef teasEjbRef);

    public void removeTeasEjbRef(TeasEjbRef teasEjbRef);

    public IsModifiedMethodName getIsModifiedMethodName();

    public void setIsModifiedMethodName(IsModifiedMethodName isModifiedMethodName);

    public PassivationTimeout getPassivationTimeout();

    public void setPassivationTimeout(PassivationTimeout passivationTimeout);

    public Shared getShared();

    public void setShared(Shared shared);

    public IsStrict getIsStrict();

    public void setIsStrict(IsStrict isStrict);

    public MaxCacheSize getMaxCacheSize();

    public void setMaxCacheSize(MaxCacheSize maxCacheSize);

    public MinCacheSize getMinCacheSize();

    public void setMinCacheSize(MinCacheSize minCacheSize);

    public MaxPoolSize getMaxPoolSize();

    public void setMaxPoolSize(MaxPoolSize maxPoolSize);

    public MinPoolSize getMinPoolSize();

    public void setMinPoolSize(MinPoolSize minPoolSize);

    public JdbcMapping getJdbcMapping();

    public void setJdbcMapping(JdbcMapping jdbcMapping);

    /**
     * Same signatures as the marshal methods of TeasEjbRefImpl.
     */
    public void marshal(File outputFile) throws IOException;

    public void marshal(OutputStream outputStream) throws IOException;

    public void marshal(Writer writer) throws IOException;

    public void setDocType(String rootName, String publicId, String systemId);

    public void setOutputEncoding(String outputEncoding);
    
}
