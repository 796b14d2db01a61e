/*
 * Describes the editable properties of the HTTP connection method to bean tools. It loads and
 * caches that class on first use, then builds one descriptor per setting, each paired with a
 * display label.
 */
package com.melnetix.servlet.connectionMethods.http;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/*
* Bean info class describing the editable properties of the HTTP connection method.
*/

public class HttpConnectionMethodBeanInfo extends SimpleBeanInfo {
	/**
	 * Filled on the first call to getPropertyDescriptors and reused by later calls.
	 */
	static Class httpConnectionMethodClass;

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// The assignment inside the conditional both caches the loaded class and yields it.
			Class bc =
				(httpConnectionMethodClass == null)
					? (httpConnectionMethodClass =
						loadClass("com.melnetix.servlet.connectionMethods.http.HttpConnectionMethod"))
					: httpConnectionMethodClass;

			Vector v = new Vector();
			PropertyDescriptor p = null;

			// Port
			p = new PropertyDescriptor("Port", bc);
			p.setDisplayName("Port: ");
			v.addElement(p);

			// Maximum Number of Threads
			p = new PropertyDescriptor("MaxHandlers", bc);
			p.setDisplayName("Maximum Number of Threads: ");
			v.addElement(p);

			// Maximum Queue Size
			p = new PropertyDescriptor("MaxQueue", bc);
			p.setDisplayName("Maximum Queue Size: ");
			v.addElement(p);

      // Client Timeout
      p = new PropertyDescriptor("ClientTimeout", bc);
      p.setDisplayName("Client Timeout: ");
      v.addElement(p);

      // Thread Timeout
      p = new PropertyDescriptor("ThreadTimeout", bc);
      p.setDisplayName("Thread Timeout: ");
      v.addElement(p);

      // Compression
      p = new PropertyDescriptor("compress", bc);
      // The lowercase name still resolves to getCompress and setCompress, because bean
      // introspection capitalizes the first letter.
      p.setDisplayName("Compression: ");
      v.addElement(p);

			// Converts the Vector into a PropertyDescriptor array
			PropertyDescriptor retVal[] = new PropertyDescriptor[v.size()];
			// The array keeps the order in which descriptors were added.
			v.copyInto(retVal);
			return retVal;
		} catch (IntrospectionException ex) {
			// If any property lacks a matching accessor, no descriptors are returned.
			return null;
		}
	}
	
	static Class loadClass(String c) {
		try {
			return Class.forName(c);
		} catch (ClassNotFoundException ex) {
			// Turns the checked lookup failure into an Error so callers need no handler.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
