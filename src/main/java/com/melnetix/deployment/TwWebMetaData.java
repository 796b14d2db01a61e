/*
 * Reads a twweb deployment descriptor element into a settings object that other code reads through
 * getters and can change through setters. The constructor runs importXml, which first checks the
 * document's root tag. It then fills the string fields, using a default where an optional child is
 * missing, and copies session-param pairs into a SessionParameter. It also keeps static file cache
 * values within bounds in a CacheParameter, builds one ConnChnl per connchnl element, and collects
 * three name-to-JNDI Hashtables. Getters return the held Vector, Hashtables and parameter objects
 * themselves, so changes made through them are seen here.
 */
package com.melnetix.deployment;

import com.melnetix.earutil.SessionParameter;
import com.melnetix.metadata.MetaData;
import com.melnetix.webbase.modules.generators.CacheParameter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This class represents the direct model of the
 * twweb element in the twweb deployment descriptor.
 **/
public class TwWebMetaData extends MetaData {
	
    private String description;

    /**
     * Holds the defaultSessionTimeOut text, but a SessionTimeout session-param read later in
     * importXml replaces it, so the param wins when both are given.
     */
    private String defaultSessionTimeOut; 				

    /**
     * Set to "true" when the element is absent, unlike most other string fields here, which fall
     * back to an empty string.
     */
    private String isWorkDirPersistent;   		
    private String isDefaultDirectoryDisplayed;   		

    private String urlPrefix;

    private String vhost;
    private String vhostaliases;	
    /**
     * Falls back to "none" when no visitLog child is present.
     */
    private String recordVisitLog;
    private String securityDomain;

    /**
     * Created once with the object. importXml writes cache values into whichever instance is held
     * at that moment, so an instance installed by setCacheParameter receives later imports.
     */
    private CacheParameter cacheParameter = new CacheParameter();
    /**
     * Same as the cache object: session-param values are written into whichever instance is held
     * when importXml runs.
     */
    private SessionParameter sessionParameter = new SessionParameter();	
    /**
     * Receives one ConnChnl per connchnl element on every importXml call and is never cleared
     * here, so a second import appends to the first.
     */
    private Vector connchnls = new Vector();

    /**
     * used to specify JNDI names for EJB local reference in servlet
     */
    private Hashtable ejbLocalRefJNDIs = new Hashtable();

    /**
     * used to specify JNDI names for Resource references for an environment
     * entry in servlet
     */
    private Hashtable resourceEnvRefJNDIs = new Hashtable();

    /**
     * used to specify JNDI names for external resources such as datasources etc
     */
    private Hashtable resourceRefJNDIs = new Hashtable();

    /** Constructs an TwWebMetaData */
    public TwWebMetaData(Element twweb)
	throws DeploymentException {
	// Parsing happens during construction, so a descriptor whose document root is not twweb makes
	// the constructor throw DeploymentException and no object is returned.
	importXml(twweb);
    }

    /**
     * Fills the fields from the twweb element. Calling it again resets the scalar fields, but
     * connchnl entries and JNDI mappings are added on top of what is already in connchnls and the
     * Hashtables.
     */
    public void importXml(Element twweb) throws DeploymentException {
		
	// Reused as a scratch holder across the session, cache and connchnl sections; its value
	// carries no meaning from one section to the next.
	Element elem = null;

	/*
	 * ------------------------------------------------------
	 * If the root tag is unrecognized, throw an exception. 
	 * ------------------------------------------------------
	 */
	String root = (twweb.getOwnerDocument()).getDocumentElement().getTagName ();
	// The check looks at the top element of the owning document, not at the tag of twweb itself,
	// so any element from a document rooted at twweb passes.
	if (!root.equals("twweb")) {
	    throw new DeploymentException ("Unrecognized root tag "+
					   "in twweb deployment descriptor: " +
					   twweb);
	}
		
		
	/*
	 * ---------------------
	 * description
	 * ---------------------
	 */	
	description = "";

	/*
	 * ------------------------------------------------------
	 * urlPrefix	(optional)
	 * ------------------------------------------------------	
	 */
	Element urlprefix = getOptionalChild(twweb, "urlPrefix");
	// Each optional scalar below follows the same pattern: the child's content when the child is
	// present, otherwise a fixed default.
	urlPrefix = (urlprefix!=null) ? getElementContent(urlprefix):"";
	/*
	 * ---------------------
	 * defaultSessionTimeOut  (optional)
	 * ---------------------
	 */
	Element dsessiontimeout = getOptionalChild(twweb, "defaultSessionTimeOut");
	defaultSessionTimeOut = (dsessiontimeout!=null) ? getElementContent(dsessiontimeout):"";

 /*
	* ---------------------
	* isWorkDirPersistent  (optional)
	* ---------------------
	*/
   Element isWorkDirPersistenttmp = getOptionalChild(twweb, "isWorkDirPersistent");
   isWorkDirPersistent = (isWorkDirPersistenttmp!=null) ? getElementContent(isWorkDirPersistenttmp):"true";

	/*
	 * ---------------------
	 * isDefaultDirectoryDisplayed  (optional)
	 * ---------------------
	 */
	Element dfdirdisplayed = getOptionalChild(twweb, "isDefaultDirectoryDisplayed");
	isDefaultDirectoryDisplayed = (dfdirdisplayed!=null) ? getElementContent(dfdirdisplayed):"";

	/*
	 * ---------------------
	 * security-domain  (optional)
	 * ---------------------
	 */
	Element secdomain = getOptionalChild(twweb, "security-domain");
	securityDomain = (secdomain!=null) ? getElementContent(secdomain):"";	

	/*
	 * ---------------------
	 * vhost		(optional)
	 * ---------------------
	 */
	Element vhostname = getOptionalChild(twweb, "vhost");
	this.vhost = (vhostname!=null) ? getElementContent(vhostname):"";
	if(this.vhost != null) {
	    vhostname = getOptionalChild(twweb, "vhostaliases");
	    this.vhostaliases = (vhostname!=null) ? getElementContent(vhostname):"";	
	}
	/*
	 * ---------------------
	 * visit log writing
	 * ---------------------
	 */
	vhostname = getOptionalChild(twweb, "visitLog");
	// The vhostname variable is reused here for the visitLog element; without that child the log
	// setting is "none".
	recordVisitLog = (vhostname!=null) ? getElementContent(vhostname):"none";	

	/*
	 * ---------------------
	 * session-descriptor  (optional)
	 * ---------------------
	 */			
	Iterator descriptors = getChildrenByTagName(getOptionalChild(twweb, "session-descriptor"),"session-param");
  
	// Each session-param is a param-name/param-value pair matched by exact, case-sensitive name
	// after trimming; names not listed below are read and then ignored.
	if(descriptors!=null){
	    while(descriptors.hasNext()) {
			elem = (Element)descriptors.next();
			Element sessionParamName = getUniqueChild(elem, "param-name");
            String paramName = getElementContent(sessionParamName);

		    Element sessionParamValue = getUniqueChild(elem, "param-value");
			String paramValue = getElementContent(sessionParamValue);
			
						
			// Trimming lets " CacheSize " still match. A null name is not trimmed and, once its
			// value passes the check below, matches none of the names.
			if(paramName!=null)
			    paramName=paramName.trim();

			// A param with no value is skipped, so none of its setters is called. The length test
			// is made on the trimmed value, so a value made only of whitespace is skipped as well.
			if(paramValue==null || paramValue.trim().length()<=0)
				continue;

			// Values reach the setters trimmed, so " 45 " is passed to parseInt as 45 and stored
			// as "45".
			paramValue=paramValue.trim();

			if(paramName!=null){
				if(paramName.equals("SessionStoreType")){
					sessionParameter.setSessionStoreType(paramValue);
					continue;
				}

				if(paramName.equals("CacheSize")){
					// The numeric params go through Integer.parseInt, so a value such as "ten"
					// throws NumberFormatException. It is not caught, so importXml ends there with
					// only the fields filled so far.
					sessionParameter.setCacheSize(Integer.parseInt(paramValue));
					continue;
				}
				
				if(paramName.equals("PersistentStorePool")){
					sessionParameter.setPersistentStorePool(paramValue);
					continue;
				}
				
				if(paramName.equals("PersistentStoreTable")){
					sessionParameter.setPersistentStoreTable(paramValue);
					continue;
				}

				if(paramName.equals("InvalidationCheckInterval")){
					sessionParameter.setInvalidationCheckInterval(Integer.parseInt(paramValue));
					continue;
				}				

				if(paramName.equals("AccessTimeUpdateInterval")){
					sessionParameter.setAccessTimeUpdateInterval(Integer.parseInt(paramValue));
					continue;
				}		

				// SessionTimeout also copies the trimmed text into defaultSessionTimeOut: with a
				// defaultSessionTimeOut of 30 and a SessionTimeout param of 45, the getter returns
				// "45". As the last branch, it needs no continue.
				if(paramName.equals("SessionTimeout")){
					sessionParameter.setSessionTimeout(Integer.parseInt(paramValue));
					this.defaultSessionTimeOut = paramValue;
				}
			}
			
	    }
	}
	
		
	/*
	 * ---------------------
	 * cache (optional)      
	 * ---------------------
	 */				
	Element xmlcache = getOptionalChild(twweb, "cache");

	// Only the static-file-cache child of cache is read; without either element the CacheParameter
	// keeps the values it already holds.
	if(xmlcache!=null) {
            /*
             * ---------------------
             * static-file-cache   (optional)
             * ---------------------
             */
            Element staticfileProps =
                getOptionalChild(xmlcache, "static-file-cache");
            if(staticfileProps!=null) {
                elem =
                    getOptionalChild(staticfileProps, "cache-size");
                if(elem!=null && getElementContent(elem)!=null) {
                    String cacheSize = getElementContent(elem);
                    try {
                        // A cache-size strictly above CacheParameter.minCacheSize is kept as its
                        // own text. Any other number, including one equal to the minimum, takes
                        // the minimum's text. Text that does not parse leaves maxCacheSize
                        // unchanged, since the catch is empty.
                        if(Long.parseLong(cacheSize) >
                           Long.parseLong(CacheParameter.minCacheSize)){
                            cacheParameter.maxCacheSize =
                                getElementContent(elem);
                        }
                        else
                            cacheParameter.maxCacheSize =
                                CacheParameter.minCacheSize;
                    }
                    catch(NumberFormatException e) {
                    }
                }
                elem =
                    getOptionalChild(staticfileProps, "time-to-live");
                if(elem!=null && getElementContent(elem)!=null) {
                    String timeToLive = getElementContent(elem);
                    try {
                        // Same rule for time-to-live against CacheParameter.minTimeToLive: a
                        // larger value is kept, a smaller or equal one is raised to the minimum,
                        // and text that does not parse changes nothing.
                        if(Long.parseLong(timeToLive) >
                           Long.parseLong(CacheParameter.minTimeToLive)){
                            cacheParameter.timeToLive =
                                getElementContent(elem);
                        }
                        else
                            cacheParameter.timeToLive =
                                CacheParameter.minTimeToLive;
                    }
                    catch(NumberFormatException e) {
                    }
                }
                // max-file-size must be read after cache-size, because it is bounded by the
                // maxCacheSize just set. With maxCacheSize "1000", a max-file-size of "400" is
                // kept, while "1500" or "1000" becomes "1000".
                elem =
                    getOptionalChild(staticfileProps, "max-file-size");
                if(elem!=null && getElementContent(elem)!=null) {
                    String maxFileSize = getElementContent(elem);
                    try {
                        if(Long.parseLong(maxFileSize) <
                           Long.parseLong(cacheParameter.maxCacheSize)){
                            cacheParameter.maxFileSize =
                                getElementContent(elem);
                        }
                        else
                            cacheParameter.maxFileSize =
                                cacheParameter.maxCacheSize;
                    }
                    catch(NumberFormatException e) {
                        // When either value fails to parse, including a maxCacheSize that is not
                        // numeric, the file limit falls back to maxCacheSize instead of keeping
                        // its old value, unlike the two checks above.
                        cacheParameter.maxFileSize =
                            cacheParameter.maxCacheSize;
                    }
                }
                else {
                    // A missing or empty max-file-size also takes maxCacheSize, so after this
                    // section maxFileSize never exceeds maxCacheSize when both are numeric.
                    cacheParameter.maxFileSize =
			cacheParameter.maxCacheSize;
                }
                elem =
		    getOptionalChild(staticfileProps, "cache-state");
                if(elem!=null && getElementContent(elem)!=null) {
                    // cache-state text is stored as given with no check, and left untouched when
                    // the element is absent.
                    cacheParameter.isCacheEnabled = getElementContent(elem);
                }
            }

	}		

    /*
     * ---------------------
     * connchnl list (optional)
     * ---------------------
     */
        Iterator connchnlElements = getChildrenByTagName(twweb, "connchnl");
        // Each connchnl element yields exactly one ConnChnl, added to connchnls in document order, even
        // when it has no channel or connection children.
        while(connchnlElements.hasNext()) {
            ConnChnl curr_connchnl = new ConnChnl();
            Element connchnlElement = (Element) connchnlElements.next(); // this for 'connchnl' tag
            Iterator children;
            String connType;
            children = getChildrenByTagName(connchnlElement, "channel");
            // With several channel children, each calls setChannelEnabled in turn, so the last
            // one's enabled value is passed last.
            while(children.hasNext()){
                curr_connchnl.setChannelEnabled(getElementContent(getUniqueChild((Element) children.next(), "enabled")));
            }
            children = getChildrenByTagName(connchnlElement, "connection");
            // All connection children write into the same ConnChnl in document order. Type and
            // port are read through getUniqueChild, while the tuning values below default to an
            // empty string when missing.
            while(children.hasNext()){
                Element connection=(Element)children.next();
                connType = getElementContent(getUniqueChild(connection, "type"));
                curr_connchnl.setConnType(connType);
                curr_connchnl.setConnPort(getElementContent(getUniqueChild(connection, "port")));
                elem=getOptionalChild(connection, "threadtimeout");
                curr_connchnl.setThreadtimeout((elem!=null) ? getElementContent(elem):"");
                elem=getOptionalChild(connection, "clienttimeout");
                curr_connchnl.setClienttimeout((elem!=null) ? getElementContent(elem):"");
                elem=getOptionalChild(connection, "numthreads");
                curr_connchnl.setNumthreads((elem!=null) ? getElementContent(elem):"");
                elem=getOptionalChild(connection, "queuesize");
                curr_connchnl.setQueuesize((elem!=null) ? getElementContent(elem):"");
                elem=getOptionalChild(connection, "compression");
                // Compression is "off" both when the element is absent and when its content is
                // null; otherwise the content is passed unchanged.
                if(elem==null)
                    curr_connchnl.setCompress("off");
								else if(getElementContent(elem)==null)
										curr_connchnl.setCompress("off");
                else 
                    curr_connchnl.setCompress(getElementContent(elem));

                // for melnetixDirector
                if(connType != null && connType.equals("MelneTixDirector")) {
                    // These four settings are set only for the exact, case-sensitive type
                    // MelneTixDirector, each with its own placeholder text when absent; other
                    // types leave them untouched.
                    elem=getOptionalChild(connection, "prefixHint");
                    curr_connchnl.setPrefixHint((elem!=null) ? getElementContent(elem):"(Not Configured)");
                    elem=getOptionalChild(connection, "sessionAffinity");
                    curr_connchnl.setSessionAffinity((elem!=null) ? getElementContent(elem):"true");
                    elem=getOptionalChild(connection, "bindAddress");
                    curr_connchnl.setBindAddress((elem!=null) ? getElementContent(elem):"(All Interfaces)");
                    elem=getOptionalChild(connection, "authKey");
                    curr_connchnl.setAuthKey((elem!=null) ? getElementContent(elem):"(Unauthenticated)");
                }
                
                // for ssl
                if(connType != null && connType.equals("https")) {
                    // These settings apply only to type "https": a missing clientAuthentication
                    // means "false" and a missing keyStoreLocation means ".".
                    elem=getOptionalChild(connection, "keyStorePassword");
                    curr_connchnl.setKeyStorePassword((elem!=null) ? getElementContent(elem):"");
                    elem=getOptionalChild(connection, "clientAuthentication");
                    curr_connchnl.setClientAuthentication((elem!=null) ? getElementContent(elem):"false");
                    elem=getOptionalChild(connection, "keyStoreLocation");
                    curr_connchnl.setKeyStoreLocation((elem!=null) ? getElementContent(elem):".");
                }//ssl end
            }
            // The entry is added only after all its children are read, so the Vector holds fully
            // set-up entries; the same Vector is handed out by getConnchnls.
            connchnls.add(curr_connchnl);
            
        }// while on <connchnl> ends
	
	// start of env entry
	Iterator resourceEnvRefElements=getChildrenByTagName(twweb, "resource-env-ref");
	while(resourceEnvRefElements.hasNext()){
	    Element resourceEnvRefNode = (Element) resourceEnvRefElements.next();
	    Element resourcenameNode = getOptionalChild(resourceEnvRefNode, "resource-env-ref-name");
	    Element jndiNameNode = getOptionalChild(resourceEnvRefNode, "jndi-name");
	    String resRefName = getElementContent(resourcenameNode);
	    String jndiName = getElementContent(jndiNameNode);
	    // A mapping is stored only when both names are non-null and non-empty. For a repeated
	    // resource-env-ref-name, Hashtable.put keeps the later jndi-name.
	    if ( ( resRefName != null ) && ( jndiName != null ) &&
		 ( resRefName.length() != 0 ) && ( jndiName.length() != 0 ) )
		resourceEnvRefJNDIs.put(resRefName, jndiName);
	}
	// end of env entry
	
	// start of resource ref
	Iterator resourceRefElements = getChildrenByTagName(twweb, "resource-ref");
	while(resourceRefElements.hasNext()){
	    Element resourceRefNode = (Element)resourceRefElements.next();
	    Element resourcenameNode = getOptionalChild(resourceRefNode, "res-ref-name");
	    Element jndiNameNode = getOptionalChild(resourceRefNode, "jndi-name");
	    
	    String resRefName = getElementContent(resourcenameNode);
	    String jndiName = getElementContent(jndiNameNode);
	    
	    // Same rule for resource-ref, keyed by res-ref-name.
	    if ( ( resRefName != null ) && ( jndiName != null ) &&
		 ( resRefName.length() != 0 ) && ( jndiName.length() != 0 ) )
		resourceRefJNDIs.put(resRefName, jndiName);
	}
	// end of resource ref
	
	// start of ejb local ref
	Iterator ejbLocalRefElements = getChildrenByTagName(twweb, "ejb-local-ref");
	while(ejbLocalRefElements.hasNext()){
	    Element ejbLocalNode = (Element)ejbLocalRefElements.next();
	    Element referencenameNode = getOptionalChild(ejbLocalNode, "ejb-ref-name");
	    Element jndiNameNode = getOptionalChild(ejbLocalNode, "jndi-name");
	    String refName = getElementContent(referencenameNode);
	    String jndiName = getElementContent(jndiNameNode);
	    // Same rule for ejb-local-ref, keyed by ejb-ref-name. The test also keeps null out of the
	    // Hashtable, which would throw on a null key or value.
	    if ( ( refName != null ) && ( jndiName != null ) &&
		 ( refName.length() != 0 ) && ( jndiName.length() != 0 ) ) {
		ejbLocalRefJNDIs.put(refName, jndiName);
	    }
	}
	// end of ejb local ref	
    }

    /**
     * Returns the defaultSessionTimeOut element's text, a SessionTimeout param's trimmed value, or
     * an empty string when neither was given, until a setter changes it.
     */
    public String getDefaultSessionTimeOut() {
	return defaultSessionTimeOut;
    }

    /**
     * Empty after importXml; only setDescription gives it other text.
     */
    public String getDescription() {
	return description;
    }

    public String getIsDefaultDirectoryDisplayed() {
	return isDefaultDirectoryDisplayed;
    }

    public String getIsWorkDirPersistent() {
	return isWorkDirPersistent;
    }

    public String getSecurityDomain() {
	return securityDomain;
    }

    public void setSecurityDomain(String securityDomain) {
	this.securityDomain = securityDomain;
    }

    public void setDefaultSessionTimeOut(String defaultSessionTimeOut) {
	this.defaultSessionTimeOut = defaultSessionTimeOut;
    }

    public void setDescription(String description) {
	this.description = description;
    }

    public void setIsDefaultDirectoryDisplayed(String isDefaultDirectoryDisplayed) {
	this.isDefaultDirectoryDisplayed = isDefaultDirectoryDisplayed;
    }

    public void setIsWorkDirPersistent(String isWorkDirPersistent) {
	this.isWorkDirPersistent = isWorkDirPersistent;
    }

    /**
     * Returns the held Vector itself, so adding to or removing from it changes this object's list.
     */
    public Vector getConnchnls() {
	return connchnls;
    }    	

    public String getUrlPrefix() {
	return urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
	this.urlPrefix = urlPrefix;
    }

    public String getVhost() {
	return vhost;
    }
    public String getVhostaliases() {
	return vhostaliases;
    }

    public void setVhost(String vhost) {
	this.vhost = vhost;
    }
    public void setVhostaliases(String vhostaliases) {
	this.vhostaliases = vhostaliases;
    }

    public String getRecordVisitLog(){
	return this.recordVisitLog;
    }

    public void setRecordVisitLog(String recordVisitLog){
	this.recordVisitLog = recordVisitLog;
    }

    /**
     * Returns the live instance that importXml writes into, not a snapshot.
     */
    public CacheParameter getCacheParameter() {
	return cacheParameter;
    }

    public SessionParameter getSessionParameter(){
	return sessionParameter;
    }

    public void setCacheParameter(CacheParameter cacheParameter) {
	this.cacheParameter = cacheParameter;
    }
	
    /**
     * The three JNDI getters return the held Hashtables, which grow on each importXml call and are
     * never cleared here.
     */
    public Hashtable getResourceEnvRefJNDIs() {
	return resourceEnvRefJNDIs;
    }
    public Hashtable getResourceRefJNDIs() {
	return resourceRefJNDIs;
    }
    public Hashtable getEjbLocalRefJNDIs() {
	return ejbLocalRefJNDIs;
    }
    
    /**
     * The new instance receives session-param values only on a later importXml call; values set on
     * the replaced instance are not carried over.
     */
    public void setSessionParameter(SessionParameter sessionParameter){
	this.sessionParameter = sessionParameter;
    }
}
