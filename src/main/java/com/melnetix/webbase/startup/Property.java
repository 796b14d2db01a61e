/*
 * Accepts a name and a value through setters that discard both.
 */
package com.melnetix.webbase.startup;

public class Property
{
    public void setName (String name) {};

    public void setValue (String value) {};
}
