/*
 * Keeps one process-wide table of class loaders by name, reached through getInstance. ConstructUCL
 * registers its loader here, and EjbServiceManager looks up a jar's parent loader by absolute
 * path.
 */
package com.melnetix.earutil;

import java.util.Hashtable;

/**
 * The class loaders of the deployed applications, by name.
 */
public class EarLoaderCollector {

    private static EarLoaderCollector instance = new EarLoaderCollector();

    private Hashtable loaders = new Hashtable();

    public static EarLoaderCollector getInstance() {
        return instance;
    }

    public ClassLoader getEarLoader(String name) {
        return (ClassLoader) loaders.get(name);
    }

    public void addEarLoader(String name, ClassLoader loader) {
        loaders.put(name, loader);
    }

    public void removeEarLoader(String name) {
        loaders.remove(name);
    }
}
