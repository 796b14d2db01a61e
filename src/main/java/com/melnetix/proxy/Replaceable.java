package com.melnetix.proxy;

/**
 * Marks the objects made by Proxy.newProxyInstance.
 */
public interface Replaceable
{
}
