package com.melnetix.earutil;

import java.net.URL;

/**
 * Makes the class loader shared by the libraries that applications deploy.
 */
public class ConstructUCL {

    public static final String APPEXT_UCL = "#AppextUCL";

    public static StandardClassLoader createAppExtUCL() {
        StandardClassLoader loader = new StandardClassLoader(new URL[0],
                ClassLoader.getSystemClassLoader());
        EarLoaderCollector.getInstance().addEarLoader(APPEXT_UCL, loader);
        return loader;
    }
}
