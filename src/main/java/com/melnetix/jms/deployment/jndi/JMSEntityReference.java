/*
 * Stands for a remote JNDI object inside the local naming context. The object is bound locally as
 * a Referenceable. When its Reference is requested, it registers itself in a static table under a
 * string key built from the environment plus its local and remote names, and JNDIObjectFactory
 * later reads that key back. lookup() fetches the remote object through an InitialContext built
 * from the descriptor's environment, caches it, and rebinds this reference when the descriptor's
 * local name changes. The static table is shared by all instances and by updateInstance,
 * removeInstance and getJndiNameForInnerInstance. When no local name is given, a generated name
 * beginning with "_InnerObject_" is used.
 */
package com.melnetix.jms.deployment.jndi;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public class JMSEntityReference implements  Referenceable {
    
	private static final String INNER_INSTANCE_FIRST_NAME = "_InnerObject_" ;
	/**
	 * Shared by every instance. It maps the getContent string, or the local JNDI name after a
	 * rename or removal, to the JMSEntityReference.
	 */
	private static Hashtable instancesTable = new Hashtable() ;
    
	private  ForeignJNDIObject jndiObject ;
    private  Hashtable jndiEnvironment = null ;
	private String localJNDIName = null ;
    private String newLocalJNDIName = null ;


    
	private Object remoteObject = null ;
    
    /**
     * Address type under which getReference stores the table key and JNDIObjectFactory reads it
     * back.
     */
    public static String IDENTIFY_NAME = "RemoteJNDIOBject.id" ;
    
    public JMSEntityReference(){   }
    public JMSEntityReference(ForeignJNDIObject jndiObject){

        this.localJNDIName = jndiObject.getLocalJNDIName() ;
		this.jndiObject =  jndiObject;
        this.jndiEnvironment = jndiObject.getEnviroment() ;
        
        // With no local name, a generated name is used so the reference can still be bound and
        // later found by descriptor match.
        if(this.jndiObject.getLocalJNDIName() == null){
			this.remoteObject = null ;
			this.localJNDIName = fakeLocalJNDIName() ;
		}
    }
    
    public void setObject(Object remoteObject){
		this.remoteObject = remoteObject ;
	}
	
	public Object getObject(){
		return this.remoteObject ;
	}
    
    public javax.naming.Reference getReference() throws NamingException{
        
		Reference ref = null ;
        
        // A failed lookup is swallowed so a Reference is still produced. The remote object stays
        // null, and the factory retries the lookup on access.
        try{
			remoteObject = lookup() ;
        }catch(NamingException e){
			remoteObject = null ;
		}
		
		if(localJNDIName == null){
			localJNDIName = fakeLocalJNDIName() ;
		}
		
		ref = new Reference(this.getClass().getName(),"com.melnetix.jms.deployment.jndi.JNDIObjectFactory",null) ;
		
		// The key is Hashtable.toString of the environment plus the names, e.g.
		// {localJNDIName=jms/cf, remoteJNDIName=cf} with no environment, entries in hash order.
		// parseContent rebuilds a Hashtable from it.
		String id = getContent() ;
        ref.add(new StringRefAddr(IDENTIFY_NAME,id)) ;

        instancesTable.put(id,this) ;

        return ref ;
    }
    
    public static Object getInstance(String id){
		if(id == null)
			return null ;

        return instancesTable.get(id) ;
    }
    
    /**
     * Returns the descriptor's own local name if it has one. Otherwise it scans table keys that
     * contain a generated-name prefix and returns the name of the first entry whose descriptor
     * equals obj, or null when none matches.
     */
    public static String getJndiNameForInnerInstance(ForeignJNDIObject obj){
		
		String jndiName = null ;

		JMSEntityReference entityRef = null ;
		
		if(obj == null){
			return null ;
		}
		
		if(obj.getLocalJNDIName() != null){
			return obj.getLocalJNDIName() ;
		}
		
		Enumeration e = instancesTable.keys() ;
		
		while(e.hasMoreElements()){
			
			String key = (String)e.nextElement() ;
			if(key.indexOf("localJNDIName=" + INNER_INSTANCE_FIRST_NAME) >= 0){
				
				try{
					entityRef = (JMSEntityReference)instancesTable.get(key) ;
				}catch(Exception ex){
					entityRef = null ;
                }
                    
                
                if(entityRef == null){
					continue ;
				}

				if(entityRef.jndiObject.equals(obj)){
					jndiName = entityRef.getJndiName() ;
					break ;
				}
			}
		}
		
        return jndiName ;
	}
	
	
	/**
	 * The id is used both as the JNDI name to unbind and as the table key. The entry is removed
	 * and the context closed even when unbind throws, and the exception still propagates.
	 */
	public static void removeInstance(String id) throws NamingException{
		
        InitialContext ctx = new javax.naming.InitialContext() ;

        try{
            ctx.unbind(id) ;
        }finally{
            ctx.close();
            instancesTable.remove(id) ;
        }
    }
	
	/**
	 * For each registered reference whose descriptor asks for updates, this clears and refetches
	 * the remote object. Lookup failures are ignored, so the object stays null until the factory
	 * looks it up again.
	 */
	public static void updateInstance() throws NamingException{
		
		Enumeration e = instancesTable.keys() ;
		
		while(e.hasMoreElements()){
			String key = (String)e.nextElement() ;
            
            JMSEntityReference entityRef = null ;

            try{
                entityRef = (JMSEntityReference)instancesTable.get(key) ;
            }catch(Exception ex){
                entityRef = null ;
            }
                
			if(entityRef == null){
				continue ;
			}
			
			if(entityRef.jndiObject.isUpdate()){
				//re-lookup it but not close handle
				entityRef.setObject(null) ;
				try{
					entityRef.setObject(entityRef.lookup()) ;
				}catch(NamingException ex){ }
			}
		}
	}
	
	/**
	 * Looks up the remote object, rebinding this reference under the
	 * new local JNDI name first if the local name has changed.
	 */
 	public Object lookup() throws NamingException {
            
			// A changed environment discards the cached object so it is fetched again with the new
			// settings. A null environment returns null without any lookup.
			Hashtable jndiEnvironment = jndiObject.getEnviroment() ;
			if(jndiEnvironment == null){
				this.remoteObject = null ;
				this.jndiEnvironment = null ;
			    return null ;	
            }else{
				//check if change
				if(!jndiEnvironment.equals(this.jndiEnvironment)){
					this.remoteObject = null ;
					this.jndiEnvironment = jndiEnvironment ;
				}
			}
			
		
		String remoteJNDIName = jndiObject.getRemoteJNDIName() ;

		if(remoteJNDIName == null){
			this.remoteObject = null ;
			throw new javax.naming.NamingException("Error:Remote JNDI Name is null") ;
		}
		
		String localJNDIName = jndiObject.getLocalJNDIName() ;
		if(localJNDIName == null){
			this.remoteObject = null ;
			this.localJNDIName = null ;
            throw new javax.naming.NamingException("Error:Local JNDI Name is null!") ;
		}
		
		if(this.localJNDIName == null){
			this.localJNDIName = localJNDIName ;
		}
		
		// These two checks track a pending rename: a newer descriptor name replaces a pending one,
		// and a name that differs from the bound one starts a rename. E.g. bound as a with the
		// descriptor now saying b, newLocalJNDIName becomes b, then a is unbound and b is bound
		// below.
		if(this.newLocalJNDIName != null && (!this.newLocalJNDIName.equals(localJNDIName)) ){
			this.newLocalJNDIName = localJNDIName ;	
		}
		
		if(this.newLocalJNDIName == null && (!this.localJNDIName.equals(localJNDIName)) ){
			this.newLocalJNDIName = localJNDIName ;
		}
			
        
        InitialContext ctx = null ;
		
		if(this.newLocalJNDIName != null){
            
			this.remoteObject = null ;
            
            try{
                ctx = new javax.naming.InitialContext() ;
                
                // Unbind, table update and bind run in this order. A failure after the unbind
                // leaves the old name unbound and surfaces as a NamingException.
                ctx.unbind(this.localJNDIName) ;
				instancesTable.remove(this.localJNDIName) ;

				this.localJNDIName = newLocalJNDIName ;	
				instancesTable.put(newLocalJNDIName,this) ;
                
				this.localJNDIName = newLocalJNDIName ;
				this.newLocalJNDIName = null ;
				
				ctx.bind(this.localJNDIName,this) ;
                
            }catch(Exception e){
				throw new NamingException("Failed to rename local jndi" +
                    "[old local jndi name is:" + this.localJNDIName + 
                    ",new local jndi name is:" + this.newLocalJNDIName +"]" +e ) ;
            }finally{
                if( ctx != null)
                    try{ ctx.close() ; }catch(Exception e){}
            }
			    
		 }
		
		// With isUpdate set, every call does a fresh remote lookup even when an object is cached.
		if(remoteObject != null && jndiObject.isUpdate()){
			remoteObject = null ; 
		}
		
        if(remoteObject == null){
            
            ctx = null ;
            try{
                // The remote context is built from the descriptor environment and closed after the
                // lookup, while the returned object is kept.
                ctx = new javax.naming.InitialContext(this.jndiEnvironment) ;
                this.remoteObject = ctx.lookup(this.jndiObject.getRemoteJNDIName()) ;

            }catch(Exception e){
				this.remoteObject = null ;
				throw new NamingException("Failed to lookup remote object" +
                    "[remote jndi name is:" + jndiObject.getRemoteJNDIName() + "]" +
					this.jndiEnvironment +
                    e) ;
            }finally{
                if(ctx != null)
                    try{ctx.close();}catch(Exception ex){}
            }
        }
            
		if(remoteObject == null)
            throw new NamingException("Failed to lookup remote object" +
                "[remote jndi name is:" + jndiObject.getRemoteJNDIName() + "]" +
				this.jndiEnvironment) ;

 	    return remoteObject ;

 	}
	
	/**
	 * The prefix is what getJndiNameForInnerInstance searches for. The thread hash and millisecond
	 * time keep generated names apart across calls.
	 */
	private String fakeLocalJNDIName(){
		return INNER_INSTANCE_FIRST_NAME + 
			Thread.currentThread().hashCode() + "_" + 
			System.currentTimeMillis() ;
	}
	
	public String getJndiName(){
		return localJNDIName ;	
	}
	
	private String getContent(){
		
		Hashtable content ;
		
		// The environment is copied so adding the names does not change the snapshot held in
		// jndiEnvironment.
		if(jndiEnvironment != null)
			content = new Hashtable(jndiEnvironment) ; 
		else
			content = new Hashtable() ;
			
		content.put("localJNDIName",localJNDIName) ;
		
		String remoteJNDIName  = jndiObject.getRemoteJNDIName() ;
		
		if(remoteJNDIName != null){
			content.put("remoteJNDIName",remoteJNDIName) ;
		}
			
		return content.toString() ;
	}
	
	/**
	 * Inverse of getContent. It strips the outer braces and splits on ", " and then at the first
	 * '=', so a value may hold '='. For example, "{a=1, b=x?y=2}" gives a→1 and b→x?y=2. An entry
	 * without '=' throws StringIndexOutOfBoundsException.
	 */
	public static Hashtable parseContent(String content){
	
		Hashtable ht = new Hashtable() ;
		
		content = content.substring(1,content.length()-1) ;
			
		String[] tokens = content.split(", ") ;
			
		for(int i = 0 ; i < tokens.length ; i++){
			String token = tokens[i] ;
			if(token.length() == 0){
				continue ;
			}
			int eq = token.indexOf('=') ;
			
			String key = token.substring(0,eq).trim() ;
			String value = token.substring(eq+1).trim() ;
			
			ht.put(key,value) ;
		}
			
		return ht ;
	}
}//JMSEntityReference
