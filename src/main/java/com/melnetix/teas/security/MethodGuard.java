package com.melnetix.teas.security;

import com.melnetix.security.context.SecurityContext;
import com.melnetix.security.context.SecurityCurrent;

import java.security.Guard;

/**
 * Guard of a bean method: the permission is the comma-separated list of the roles the
 * method-permission of the method allows; the caller must hold one of them.
 */
public class MethodGuard implements Guard {

	protected String securityDomain = null;

	public void setSecurityDomain(String domain) {
		this.securityDomain = domain;
	}

	public void checkGuard(Object permission) throws SecurityException {
		String[] allowed = permission.toString().split(",");
		for (int i = 0; i < allowed.length; i++) {
			if (hasRole(allowed[i].trim()))
				return;
		}
		throw new SecurityException("Caller not allowed: " + permission);
	}

	/** Whether the current caller, or the run-as role on top of its stack, has the role. */
	protected static boolean hasRole(String role) {
		SecurityContext ctx = SecurityCurrent.getSecurityContext();
		if (ctx == null)
			return false;
		if (role.equals(ctx.peekRunAs()))
			return true;
		String[] roles = ctx.getCallerPrincipalRoles();
		for (int i = 0; roles != null && i < roles.length; i++) {
			if (role.equals(roles[i]))
				return true;
		}
		return false;
	}
}
