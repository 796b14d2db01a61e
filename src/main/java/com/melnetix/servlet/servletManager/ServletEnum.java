/*
 * Walks a servlet array front to back as an Enumeration, giving one element per nextElement call.
 */
package com.melnetix.servlet.servletManager;

import java.util.Enumeration;

import javax.servlet.Servlet;

class ServletEnum implements Enumeration
{
    private Servlet servlets[];
    private int current;
    private int size;

    ServletEnum(Servlet servlets[])
    {
        this.servlets = servlets;
        current = 0;
        // The length is read once here, so a null array throws NullPointerException at
        // construction.
        size = servlets.length;
    }

    public boolean hasMoreElements()
    {
        return current < size;
    }

    public Object nextElement()
    {
        // Past the end this returns null rather than throwing NoSuchElementException.
        if(current >= size)
        {
            return null;
        } else
        {
            return servlets[current++];
        }
    }
}
