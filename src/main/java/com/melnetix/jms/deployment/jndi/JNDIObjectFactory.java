/*
 * Naming object factory named in JMSEntityReference's Reference, turning a stored reference back
 * into the remote object. It reads the key from the reference address, and if a JMSEntityReference
 * is registered under that key it returns the cached remote object, looking it up first when none
 * is cached. With no registered instance, it parses the key into an environment and looks up the
 * remote name directly.
 */
package com.melnetix.jms.deployment.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class JNDIObjectFactory implements ObjectFactory {
    
    public JNDIObjectFactory(){}
    
    public Object getObjectInstance(Object obj,Name name,Context ctx,java.util.Hashtable env) throws Exception{
        
		String key = null ;
		
		Reference reference = (Reference)obj ;
        
        Object instance = null ;
        
        try{
			key = (String)reference.get(JMSEntityReference.IDENTIFY_NAME).getContent() ;
            instance = JMSEntityReference.getInstance(key) ;
        }catch(Exception ex){ }
            
        
        if(instance == null){
            
            Hashtable remoteEnv = JMSEntityReference.parseContent(key) ;
            String remoteJNDIName = (String) remoteEnv.remove("remoteJNDIName");
			
			if(remoteJNDIName == null)
				return null ;
            
            // The local name is removed so that only environment entries reach the remote
            // InitialContext.
            String localJNDIName = (String) remoteEnv.remove("localJNDIName");
            InitialContext remoteCtx = new InitialContext(remoteEnv);
            try{
                return remoteCtx.lookup(remoteJNDIName);
            }finally{
                remoteCtx.close();
            }
        }
            
        
        // A registered entry that is not a JMSEntityReference is returned as it is.
        if(instance instanceof JMSEntityReference){
            
            JMSEntityReference entityRef = (JMSEntityReference)instance ;
            
            Object remoteObject = entityRef.getObject() ;
			if(remoteObject == null){
				remoteObject = entityRef.lookup() ;
				entityRef.setObject(remoteObject) ;
			}
			
            return remoteObject ;

        }else{
            return instance ;
        }

    }

}
