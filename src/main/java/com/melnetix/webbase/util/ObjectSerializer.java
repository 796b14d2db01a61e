/*
 * Deep-copies an object by writing it to a byte array with Java serialization and reading it back.
 * The copy's classes are loaded through a class loader that the caller supplies, so it can be
 * bound to a different loader than the original.
 */
package com.melnetix.webbase.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public final class ObjectSerializer {

	public static final Object doSerialization(ClassLoader cl, Object value) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(value);
            o.flush();

            byte[] bytes = b.toByteArray();
            ByteArrayInputStream ib = new ByteArrayInputStream(bytes);

            // deserialize the copy, resolving classes through the given loader
            return new ACLObjectInputStream(cl, ib).readObject();
        } catch (Exception e) {
        	// On any failure, such as a value that cannot be serialized, the exception is printed
        	// and the original object is returned uncopied.
        	System.out.println(new StringBuffer().append("SessionSerializer: ").append(e).toString());
        	return value;
        } 
    }
    
    private final static class ACLObjectInputStream extends ObjectInputStream {
    	ClassLoader cl;
        ACLObjectInputStream(ClassLoader c, InputStream in) throws IOException  {
			super(in);
			this.cl = c;
		}
		protected Class resolveClass(ObjectStreamClass v) throws IOException, ClassNotFoundException {
			// Passing false loads the class without running its static initializers.
			return Class.forName(v.getName(), false, cl);
		}
    };
}
