package com.melnetix.mx.util;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Makes ObjectName constants; a malformed name is a programming error.
 */
public class ObjectNameFactory {

    public static ObjectName create(String name) {
        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            throw new Error("Invalid ObjectName: " + name + "; " + e);
        }
    }
}
