/*
 * Wraps a handler of this package's own InvocationHandler type in a
 * java.lang.reflect.InvocationHandler, so that a JDK dynamic proxy passes each call on to it.
 */
package com.melnetix.proxy;

import java.lang.reflect.Method;

/**
 * Builds the proxy objects behind Proxy.newProxyInstance on java.lang.reflect.Proxy.
 */
public class Proxies
{
   /**
    * h is final so that the anonymous class can capture it.
    */
   public static Object newTarget(ClassLoader loader, final InvocationHandler h, Class[] interfaces)
   {
       return java.lang.reflect.Proxy.newProxyInstance(loader, interfaces,
           new java.lang.reflect.InvocationHandler() {
               // The proxy, method and arguments go through unchanged, and whatever h returns or
               // throws reaches the proxy's caller.
               public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                   return h.invoke(proxy, method, args);
               }
           });
   }
}
