/*
 * Hands out one shared instance that builds URLClassLoaders over the given URLs, with each loader
 * delegating to the given parent first.
 */
package com.melnetix.webbase.util.compat;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Creates class loaders for the engine.
 */
public class Jdk11Compat {
    private static final Jdk11Compat compat = new Jdk11Compat();

    public static Jdk11Compat getJdkCompat() {
        return compat;
    }

    public ClassLoader newClassLoaderInstance(URL[] urls, ClassLoader parent) {
        return new URLClassLoader(urls, parent);
    }
}
