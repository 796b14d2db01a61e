/*
 * Supplies the caller principal from the current security context and returns null when no context
 * is set, so callers must handle a null principal.
 */
package com.melnetix.teas.container;

import com.melnetix.security.context.SecurityContext;
import com.melnetix.security.context.SecurityCurrent;
import com.melnetix.teas_ejb.container.PrincipalFactory;

import java.security.Principal;

public class PrincipalFactoryImpl implements PrincipalFactory {

    public Principal getCallerPrincipal() {
        SecurityContext context = SecurityCurrent.getSecurityContext();
        if (context == null)
            return (null);
        else
            return (context.getCallerPrincipal());
    }
    
}
