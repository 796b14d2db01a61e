package com.melnetix.teas.security;

import java.security.Guard;

/**
 * Guard of isCallerInRole: the caller must hold the role given as the object.
 */
public class RoleGuard implements Guard {

	protected String securityDomain = null;

	public void setSecurityDomain(String domain) {
		this.securityDomain = domain;
	}

	public void checkGuard(Object role) throws SecurityException {
		if (!MethodGuard.hasRole(role.toString()))
			throw new SecurityException("Caller not in role " + role);
	}
}
