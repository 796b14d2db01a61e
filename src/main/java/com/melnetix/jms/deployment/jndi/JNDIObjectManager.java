/*
 * Static entry points over the default InitialContext. bind wraps a descriptor in a
 * JMSEntityReference and binds it under its local or generated name, and lookup resolves a local
 * name. updateBinds refreshes cached remote objects for descriptors marked for update, and unbind
 * resolves the name and removes both the binding and the table entry. Each method opens and closes
 * its own context.
 */
package com.melnetix.jms.deployment.jndi;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JNDIObjectManager{
	
	
	public static Object lookup(String localJNDIName) throws NamingException {
        
        InitialContext ctx = null ;

        try{
            ctx = new InitialContext() ;
            return ctx.lookup(localJNDIName) ;
		}finally{
            if(ctx != null)
                ctx.close();
        }
    }

    public static void bind(ForeignJNDIObject obj) throws NamingException {
        
		JMSEntityReference entityRef = new JMSEntityReference(obj) ;
		
        InitialContext ctx = null ;
        try{
			ctx = new InitialContext() ;
			// getJndiName gives the generated name when the descriptor has no local name, which
			// unbind later recovers by descriptor match.
			ctx.bind(entityRef.getJndiName(),entityRef) ;
            
        }finally{
            if(ctx != null)
                ctx.close();
        }
    }
	
	public static void updateBinds() throws NamingException {
		
		JMSEntityReference.updateInstance() ;
	}

	public static void unbind(ForeignJNDIObject obj) throws NamingException {
			
        // The local name falls back to the generated name found by descriptor match, and this
        // throws if neither exists.
        String localJNDIName = obj.getLocalJNDIName() ;
        if(localJNDIName == null)
            localJNDIName = JMSEntityReference.getJndiNameForInnerInstance(obj) ;

        if(localJNDIName == null)
            throw new NamingException("Unbind Error:Cannot found such object[" + obj.toString() + 
            "] in JNDI.") ;

        JMSEntityReference.removeInstance(localJNDIName) ;
    }
}//JNDIObjectManager
