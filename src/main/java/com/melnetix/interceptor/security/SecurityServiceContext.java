/*
 * Carries a SecurityContext as a JServiceContext whose context id is always
 * ServerSecurityInterceptor.SEC_CTX_ID, as set by both constructors; getSecurityContext returns
 * the context passed at construction.
 */
package com.melnetix.interceptor.security;

import com.melnetix.security.context.SecurityContext;
import org.objectweb.carol.rmi.jrmp.interceptor.JServiceContext;

public class SecurityServiceContext implements JServiceContext {
    private int      context_id;
    public int getContextId() {
      return context_id;
    }
    
    /**
     * Stays null when the no-argument constructor is used, so getSecurityContext then returns
     * null.
     */
    SecurityContext sctx = null;

    public SecurityServiceContext(){
      context_id = ServerSecurityInterceptor.SEC_CTX_ID;
    }

    public SecurityServiceContext(int id, SecurityContext sctx){
      context_id = ServerSecurityInterceptor.SEC_CTX_ID; 
      this.sctx = sctx;
    }

    public SecurityContext getSecurityContext() {
      return sctx;
    }

}
