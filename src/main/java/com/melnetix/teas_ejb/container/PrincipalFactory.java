package com.melnetix.teas_ejb.container;

import java.security.Principal;

/**
 * Gives the principal of the caller of a bean.
 */
public interface PrincipalFactory {
	public Principal getCallerPrincipal();
}
