package com.melnetix.servlet.servletManager;

import java.util.Enumeration;

import javax.servlet.Servlet;

class ServletEnum implements Enumeration
{
    private Servlet myList[];
    private int current;
    private int size;

    ServletEnum(Servlet myList[])
    {
        this.myList = myList;
        current = 0;
        // The length is fixed here and the array is not copied, so element changes show through.
        size = myList.length;
    }

    public boolean hasMoreElements()
    {
        return current < size;
    }

    public Object nextElement()
    {
        // Past the end this returns null instead of throwing.
        if(current >= size)
        {
            return null;
        } else
        {
            return myList[current++];
        }
    }
}
