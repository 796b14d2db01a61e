package com.melnetix.jms.deployment.jndi;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Static entry points for binding foreign JNDI objects locally and removing them. All of them use
 * the default InitialContext.
 */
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

    /**
     * Binds under the descriptor's local name, or under a generated name when it has none.
     */
    public static void bind(ForeignJNDIObject obj) throws NamingException {
        
		JMSEntityReference rro = new JMSEntityReference(obj) ;
		
        InitialContext ctx = null ;
        try{
			ctx = new InitialContext() ;
			ctx.bind(rro.getJndiName(),rro) ;
            
        }finally{
            if(ctx != null)
                ctx.close();
        }
    }
	
	public static void updateBinds() throws NamingException {
		
		JMSEntityReference.updateInstance() ;
	}

	public static void unbind(ForeignJNDIObject obj) throws NamingException {
			
        // Despite its name, this holds the local name. It falls back to the generated name found
        // by descriptor match, and throws if neither exists.
        String remoteJNDIName = obj.getLocalJNDIName() ;
        if(remoteJNDIName == null)
            remoteJNDIName = JMSEntityReference.getJndiNameForInnerInstance(obj) ;

        if(remoteJNDIName == null)
            throw new NamingException("Unbind Error:Cannot found such object[" + obj.toString() + 
            "] in JNDI.") ;

        JMSEntityReference.removeInstance(remoteJNDIName) ;
    }
}//JNDIObjectManager
