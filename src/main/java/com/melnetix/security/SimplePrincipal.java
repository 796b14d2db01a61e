package com.melnetix.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * The simple implementation of the Principal interface is intended for
 * User/Role mapping attributes, not as a full credential interface.
 */
public 
class 
SimplePrincipal 
implements 
  Principal, 
  Serializable
{

  /** The name of the principal */
  private String name;

  public
  SimplePrincipal(String name)
  {
    this.name = name;
  }

  /**
   * Does this principal have the same name as ourselves?
   */
  public 
  boolean equals(Object another) 
  {
     // Equal to any Principal with the same name, including other implementations and
     // SimpleGroups. A null name matches only a null name.
     if( !(another instanceof Principal) ) {
       return false;
   }
     String anotherName = ((Principal)another).getName();
     return (name == null ? anotherName == null : name.equals(anotherName));
  }

  /**
   * Return a hash code for this object.
   */
  public int hashCode() 
  {
     // Depends only on name, to stay consistent with equals. A null name hashes to 0.
     return name == null ? 0 : name.hashCode();
  }

  /**
   * Returns a string representation of this object.
   */
  public String toString() 
  {
     return name;
  }
  /**
   * Return the name for this Principal.
   */
  public String getName() 
  {
     return name;
  }
}
