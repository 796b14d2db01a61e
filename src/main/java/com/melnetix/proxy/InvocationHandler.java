/*
 * Handler contract taking the proxy, the called method and its arguments.
 */
package com.melnetix.proxy;

import java.lang.reflect.Method;

public interface InvocationHandler
{
    Object invoke(Object proxy, Method method, Object[] args)
	throws Throwable;

}
