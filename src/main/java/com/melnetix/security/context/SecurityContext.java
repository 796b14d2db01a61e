package com.melnetix.security.context;

import com.melnetix.security.SimpleGroup;

import java.io.Serializable;
import java.security.Principal;
import com.melnetix.security.Group;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * SecurityContext class.
 */
public class SecurityContext implements Serializable {
    
    /**
     * The Subject.
     */
    private Subject subject;
    
    /**
     * The user Principal.
     */
    private Principal principal;
    
    /**
     * The role names.
     */
    private String[] roles;
    
    /**
     * The roleGroup Principals.
     */
    private Group roleGroup;
    
    /**
     * The run as stack.
     */
    private ArrayList runAsStack;
    
    /**
     * SecurityContext class constructor.
     */
    public SecurityContext(Subject subject) {
        this.subject = subject;
        Object[] list = subject.getPrincipals().toArray();
        for (int i = 0; i < list.length; i++) {
            Principal principal = (Principal) list[i];
            if (principal instanceof Group) {
                if (SimpleGroup.DEFAULT_ROLE_GROUP_NAME.equals(principal.getName())) {
                    this.roleGroup = (Group) principal;
                    Enumeration members = ((Group) principal).members();
                    ArrayList rolesList = new ArrayList();
                    while (members.hasMoreElements()) {
                        rolesList.add(members.nextElement());
                    }
                    roles = new String[rolesList.size()];
                    for (int j = 0; j < roles.length; j++) {
                        roles[j] = ((Principal) rolesList.get(j)).getName();
                    }
                }
            } else
                this.principal = principal;
        }
    }
    
    /**
     * Get the Subject.
     */
    public Subject getSubject() {
        return subject;
    }
    
    /**
     * Get the Caller Principal.
     *
     */
    public Principal getCallerPrincipal() {
        return principal;
    }
    
    /**
     * Get the Caller roles
     *
     */
    public String[] getCallerPrincipalRoles() {
        return roles;
    }
    
    /**
     * Get the Caller roleGroup
     *
     */
    public Group getRoleGroup() {
        return roleGroup;
    }
    
    /**
     * Get run as stack.
     */
    public ArrayList getRunAsStack() {
        if (runAsStack == null) {
            runAsStack = new ArrayList();
        }
        return runAsStack;
    }
    
    /**
     * Push the run as stack.
     *
     * @param element
     *            The new runas role.
     */
    public void pushRunAs(String element) {
        getRunAsStack().add(element);
    }
    
    /**
     * Pop the run as stack.
     */
    public void popRunAs() {
        if (!getRunAsStack().isEmpty()) {
            getRunAsStack().remove(getRunAsStack().size() - 1);
        }
    }
    
    /**
     * Peek the run as stack.
     *
     * @return The runas role at the current top of the stack, or null if the
     *         stack is empty.
     */
    public String peekRunAs() {
        if (getRunAsStack().isEmpty()) {
            return null;
        }
        return (String) getRunAsStack().get(getRunAsStack().size() - 1);
    }
    
    /**
     * Allow a convenient way to dump the security context.
     */
    public String toString() {
        String dump = new StringBuffer().append("principal : name = ").append(
                this.principal == null ? null : this.principal.getName()).append("\n").toString();
        if (roles != null) {
            for (int i = 0; i < roles.length; i++) {
                dump = new StringBuffer().append(dump).append("role[").append(i)
                        .append("] = ").append(roles[i]).append("\n").toString();
            }
        }
        if (runAsStack != null) {
            Iterator it = runAsStack.iterator();
            for (int currentIndex = 0; it.hasNext(); currentIndex++) {
                String runAsRole = (String) it.next();
                dump = new StringBuffer().append(dump).append("runas[").append(
                        currentIndex).append("] = ").append(runAsRole).append(
                        "\n").toString();
            }
        }
        return dump;
    }
}
