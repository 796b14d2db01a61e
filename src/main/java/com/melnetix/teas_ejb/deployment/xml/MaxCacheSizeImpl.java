/*
 * Holds the max-cache-size text; text split across several parser callbacks is joined into one
 * value.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only max-cache-size element.
 */
public class MaxCacheSizeImpl extends TextElementImpl implements MaxCacheSize {

	public MaxCacheSizeImpl() {
		super("max-cache-size");
	}

	public static MaxCacheSizeImpl newInstance() {
		return new MaxCacheSizeImpl();
	}
}
