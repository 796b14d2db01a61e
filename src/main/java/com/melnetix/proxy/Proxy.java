/*
 * Builds a proxy through Proxies.newTarget with the caller's interfaces plus Serializable and
 * Replaceable appended, looking those two classes up by name once and caching them.
 */
package com.melnetix.proxy;

public class Proxy
{
   // Creates a proxy for the given interfaces plus Serializable and Replaceable.
   public static Object newProxyInstance(ClassLoader loader, Class[] interfaces, InvocationHandler h)
   {
       // Two extra slots at the end, so two given interfaces yield four.
       Class[] new_interfaces = new Class[interfaces.length + 2];
       new_interfaces [new_interfaces.length - 2] = (serializableClass != null ? serializableClass : (serializableClass  = classForName("java.io.Serializable")));
       new_interfaces [new_interfaces.length - 1] = (replaceableClass != null ? replaceableClass : (replaceableClass  = classForName("com.melnetix.proxy.Replaceable")));
       for (int i = 0; i < interfaces.length; i++)
           new_interfaces [i] = interfaces [i];
       return Proxies.newTarget(loader, h, new_interfaces);
   }
   

   static Class serializableClass, replaceableClass;

   static Class classForName(String name)
   {
	try
	{
	    return Class.forName(name);
	}
        catch (ClassNotFoundException e)
        {
	    // Turns the checked lookup failure into an unchecked error.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
