/*
 * Enforces web.xml security constraints on each request, with HTTP BASIC logins. engineInit
 * reserves a container note id, contextInit gathers the context's constraint containers into a
 * SecurityConstraints object stored under that note, and contextShutdown drops it. requestMap
 * reads the note for every request. A request that matches no role-bearing constraint and sends no
 * Authorization header passes untouched. Credentials that are sent are checked even on unprotected
 * paths, so a valid login still sets the remote user and roles there.
 */
package com.melnetix.webbase.modules.aaa;

import com.melnetix.security.SimplePrincipal;
import com.melnetix.security.context.SecurityCurrent;
import com.melnetix.webbase.core.BaseInterceptor;
import com.melnetix.webbase.core.Container;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.Request;
import com.melnetix.webbase.core.WebbaseException;

import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletResponse;
import com.melnetix.webbase.util.log.Log;

/**
 * Lets a request to a URL (and HTTP method, where the constraint lists methods) under a web.xml
 * security constraint in only for a user of the
 * application's security domain (JNDI "jaas:&lt;domain&gt;") who has one of the constraint's
 * roles; the login is HTTP BASIC.
 */
public class AccessInterceptor extends BaseInterceptor {
    public static final String SECURITY_DOMAIN_JNDI_PREFIX = "jaas:";
    /**
     * Note slot for the per-context SecurityConstraints; valid only after engineInit has run.
     */
    private int constraintsNote;

    public void engineInit(ContextManager cm) throws WebbaseException {
        constraintsNote = cm.getNoteId(ContextManager.CONTAINER_NOTE, "security.constraints");
    }

    public void contextInit(Context ctx) throws WebbaseException {
        // Contexts without constraints get no note, which requestMap treats as nothing protected.
        if (ctx.getSecurityConstraints().isEmpty()) return;
        SecurityConstraints sc = new SecurityConstraints();
        for (Iterator it = ctx.getSecurityConstraints().iterator(); it.hasNext();) sc.addContainer((Container) it.next());
        ctx.getContainer().setNote(constraintsNote, sc);
    }

    public void contextShutdown(Context ctx) throws WebbaseException {
        ctx.getContainer().setNote(constraintsNote, null);
    }

    public int requestMap(Request req) {
        SecurityCurrent.clear();
        Context ctx = req.getContext();
        if (ctx == null) return 0;
        String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
        Vector roles = null;
        SecurityConstraints sc = (SecurityConstraints) ctx.getContainer().getNote(constraintsNote);
        for (int i = 0; sc != null && i < sc.patterns; i++) {
            Container c = sc.securityPatterns[i];
            if (matches(c.getPath(), path) && !c.getRoles().isEmpty() && (c.getMethods().isEmpty() || c.getMethods().contains(req.getMethod()))) {
                if (roles == null) roles = new Vector();
                roles.addAll(c.getRoles());
            }
        }
        String auth = req.getHeader("Authorization");
        // Allowed when the path is neither protected nor accompanied by credentials.
        if (roles == null && auth == null) return 0;
        // Only the "Basic " scheme, in any letter case, is tried; other schemes fall through as if
        // no credentials were sent.
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6) && authenticate(req, ctx, auth.substring(6).trim())) {
            // Unprotected paths and the "*" role need only a successful login; otherwise one
            // shared role is enough, and having none gives 403.
            if (roles == null || roles.contains("*")) return 0;
            for (Iterator it = roles.iterator(); it.hasNext();) {
                if (req.getUserRoles().contains(it.next())) return 0;
            }
            return HttpServletResponse.SC_FORBIDDEN;
        }
        // Bad or missing credentials are ignored on unprotected paths. On protected ones a 401
        // asks for a BASIC login, naming the realm from login-config or, lacking that, the context
        // path.
        if (roles == null) return 0;
        String realm = ctx.getRealmName() == null ? ctx.getPath() : ctx.getRealmName();
        req.getResponse().setHeader("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
        return HttpServletResponse.SC_UNAUTHORIZED;
    }

    /** Checks the user and password with the security domain and keeps the user's roles. */
    private boolean authenticate(Request req, Context ctx, String basic) {
        String userPass;
        try {
            // The credential is Base64 of "user:password", read as ISO-8859-1; undecodable Base64
            // simply fails the login.
            userPass = new String(Base64.getDecoder().decode(basic), "ISO-8859-1");
        } catch (Exception e) {
            return false;
        }
        // Splits at the first colon, so the password may contain colons but the user name cannot;
        // a credential with no colon fails.
        int colon = userPass.indexOf(':');
        if (colon < 0) return false;
        String user = userPass.substring(0, colon);
        // An application with no configured security domain uses the domain named "other".
        String domainName = ctx.getAppInfo().getSecurityDomain() == null ? "other" : ctx.getAppInfo().getSecurityDomain();
        try {
            // The domain is found in JNDI and called by reflection: first isValid(Principal,
            // Object, Subject) with a null subject, then getUserRoles(), whose Principals are
            // reduced to their names.
            Object domain = new InitialContext().lookup(SECURITY_DOMAIN_JNDI_PREFIX + domainName);
            Method isValid = domain.getClass().getMethod("isValid", new Class[] { Principal.class, Object.class, Subject.class });
            Boolean ok = (Boolean) isValid.invoke(domain, new Object[] { new SimplePrincipal(user), userPass.substring(colon + 1), null });
            if (!ok.booleanValue()) return false;
            Set roles = (Set) domain.getClass().getMethod("getUserRoles", new Class[0]).invoke(domain, new Object[0]);
            Set names = new HashSet();
            for (Iterator it = roles.iterator(); it.hasNext();) names.add(((Principal) it.next()).getName());
            // User, auth type and role names are stored on the request only after a successful
            // check.
            req.setRemoteUser(user);
            req.setAuthType("BASIC");
            req.setUserRoles(names);
            return true;
        } catch (Exception e) {
            // Any lookup, reflection or cast failure counts as a failed login and is logged as a
            // warning.
            log("Login of " + user + " through security domain " + domainName + " failed: " + e, Log.WARNING);
            return false;
        }
    }

    /** The servlet mapping rules for a url-pattern: exact, path prefix "/x/*", extension "*.x", "/". */
    static boolean matches(String pattern, String path) {
        if (pattern.equals(path) || pattern.equals("/") || pattern.equals("/*")) return true;
        if (pattern.endsWith("/*")) {
            String prefix = pattern.substring(0, pattern.length() - 2);
            return path.equals(prefix) || path.startsWith(prefix + "/");
        }
        return pattern.startsWith("*.") && path.endsWith(pattern.substring(1));
    }
}
