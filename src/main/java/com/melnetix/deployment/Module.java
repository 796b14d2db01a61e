/*
 * Holds one module's name, local URL list, web context and its web and EJB property groups,
 * serializable with the deployment. The add methods create the matching property object on first
 * use and overwrite its fields on later calls; getters return the live objects, or null for a
 * group never added.
 */
package com.melnetix.deployment;

import com.melnetix.webbase.modules.generators.CacheParameter;

import java.io.Serializable;
import java.util.Vector;

public class Module implements Serializable {

    protected String name;

    /**
     * Created empty by the constructor; getLocalUrls hands out this same Vector, so callers that
     * change it change the module.
     */
    protected Vector localUrls;

    protected String webContext;
    /**
     * Null until addWeb is first called.
     */
    protected WebProperty webProp = null;
    /**
     * Null until addTwweb is first called; LocalDirInstaller.warDep makes that call before using
     * getWebPropertyExtend.
     */
    protected WebPropertyExtend webPropExtend = null;
    protected EjbProperty ejbProp = null;
    protected EjbPropertyExtend ejbPropExtend = null;

    public WebProperty getWebProperty(){
        return webProp;
    }

    public WebPropertyExtend getWebPropertyExtend(){
        return webPropExtend;
    }

    public EjbProperty getEjbProperty(){
        return ejbProp;
    }

    public EjbPropertyExtend getEjbPropertyExtend(){
        return ejbPropExtend;
    }

    public void addTwweb(String description,String defaultSessionTimeOut,String isWorkDirPersistent,String isDefaultDirectoryDisplayed,String securityDomain,String vhost,String vhostaliases,String recordVisitLog, CacheParameter cacheParameter){
        // A second call reuses the existing object, so only these nine fields change and values
        // such as connection channels set through getWebPropertyExtend are kept.
        if(webPropExtend==null){
            webPropExtend = new WebPropertyExtend();
        }
        webPropExtend.setDescription(description);
        webPropExtend.setDefaultSessionTimeOut(defaultSessionTimeOut);
        webPropExtend.setIsWorkDirPersistent(isWorkDirPersistent);
        webPropExtend.setIsDefaultDirectoryDisplayed(isDefaultDirectoryDisplayed);
        webPropExtend.setSecurityDomain(securityDomain);
        webPropExtend.setVhost(vhost);
        webPropExtend.setVhostaliases(vhostaliases);
        webPropExtend.setRecordVisitLog(recordVisitLog);
        webPropExtend.setCacheParameter(cacheParameter);
    }



    public void addWeb(String description,String displayName){
        if(webProp==null){
            webProp = new WebProperty();
        }
        webProp.setDescription(description);
        webProp.setDisplayName(displayName);

    }

    public void addEjb(String description,String displayName){
        if(ejbProp==null){
            ejbProp = new EjbProperty();
        }
        ejbProp.setDescription(description);
        ejbProp.setDisplayName(displayName);

    }

	/* creates the module with an empty list of local urls
	 */
    protected Module() {
        localUrls = new Vector();
    }

    public Vector getLocalUrls() {
        return localUrls;
    }

    public String getName() {
        return name;
    }

    /*
    //get context the web module will be deployed*/
    public String getWebContext() {
        return webContext;
    }

    /*
     * set context the web module will be deployed*/
    public void setWebContext(String webContext) {
        // Overwrites the context without checks; warDep calls it with a non-empty url prefix from
        // teas-web.xml.
        this.webContext = webContext;
    }
}
