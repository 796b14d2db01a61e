package com.melnetix.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Formats a class's messages with MessageFormat, taking the pattern from the class's resource
 * bundle when it has one that holds the pattern as a key.
 */
public class ResManager {

	private ResourceBundle bundle;

	private ResManager( ResourceBundle bundle ) {
		this.bundle = bundle;
	}

	/**
	 * The manager of the bundle named after the class; without such a bundle the patterns are
	 * used as given.
	 */
	public static ResManager getResManager( Class cls ) {
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle(cls.getName());
		} catch (MissingResourceException e) {
		}
		return new ResManager(bundle);
	}

	/**
	 * Fills the {n} places of the (translated) pattern with the arguments.
	 */
	public String format( String pattern, Object... args ) {
		String translated = pattern;
		if (bundle != null) {
			try {
				translated = bundle.getString(pattern);
			} catch (MissingResourceException e) {
			}
		}
		return MessageFormat.format(translated, args);
	}
}
