package com.melnetix.security;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

public class SimpleGroup 
  extends SimplePrincipal 
  implements Group
{
   /**
    * Name given to groups built with the no-argument constructor.
    */
   public static String DEFAULT_ROLE_GROUP_NAME = "MelneTix Roles";
   
   /**
    * Each principal is both key and value. Lookups use the principals' equals and hashCode, which
    * for SimplePrincipal means by name.
    */
   private HashMap members = new HashMap(3);
   
   public 
   SimpleGroup()
   {
      this(SimpleGroup.DEFAULT_ROLE_GROUP_NAME);
   }
   
   public 
   SimpleGroup(String name)
   {
      super(name);
   }
   
  /**
    Adds the specified member to the group.
    
    @param p the principal to add to this group.
  **/
  public
  boolean
  addMember(Principal p)
  {
    // If an equal principal is already a member, this returns false and keeps the stored instance.
    boolean alreadyMember = members.containsKey(p);
    if (alreadyMember == false) {
      members.put(p,p);
    }
    return alreadyMember == false;
  }


   /**
     Returns true if the passed principal is a member of the group.
     This method does a recursive search, so if a principal belongs
     to a group which is a member of this group, true is returned.
    
     @param p the principal whose membership is to be checked.
  
     @return true if the principal is a member of this group,
              false otherwise.
   **/
   public 
   boolean 
   isMember(Principal p)
   {
      boolean isMember = members.containsKey(p);
      if( isMember == false )
      {
         // Recurse and check the group members
         for(Iterator m = members.values().iterator(); isMember == false && m.hasNext();)
         {
            Object member = m.next();
            if( member instanceof Group )
            {
               Group group = (Group) member;
               isMember = group.isMember(p);
            }
         }
      }
      
      return isMember;
   }
   
   
   /**
     Returns an enumeration of the members in the group.
    
     @return an enumeration of the group members.
     @see #addMember
     @see #isMember
   **/
   public 
   Enumeration 
   members()
   {
      return Collections.enumeration(members.values());
   }

   /**
     Removes the specified member from the group.
    
     @param   p   the principal to remove from this group.  
     @return  true if the member was removed, or 
              false if the given principal was not a member.
     @see #addMember
     @see #isMember
   **/
   public 
   boolean
   removeMember(Principal p)
   {
     return members.remove(p) != null;
   }

   /**
     Return a string representation of this object which includes
     the Group name and member names.
   **/
  public
  String
  toString()
  {
    StringBuffer sb = new StringBuffer(getName());
    sb.append("(members:");
    for (Iterator m = members.keySet().iterator(); m.hasNext();) {
      sb.append(m.next()).append(',');
    }
    // Replaces the trailing comma with ')', for example "Admins(members:alice,bob)". An empty
    // group has its ':' replaced instead, giving "Admins(members)".
    sb.setCharAt(sb.length()-1, ')');
    return sb.toString();
  }
}
