package com.melnetix.earutil;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A URL class loader that takes more repositories after it is made.
 */
public class StandardClassLoader extends URLClassLoader {

    public StandardClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public void addRepository(String repository) {
        try {
            addURL(new URL(repository));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
