package com.melnetix.security;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A principal that stands for a set of principals, such as the roles of a user.
 */
public interface Group extends Principal {

    public boolean addMember(Principal user);

    public boolean removeMember(Principal user);

    public boolean isMember(Principal member);

    public Enumeration<? extends Principal> members();
}
