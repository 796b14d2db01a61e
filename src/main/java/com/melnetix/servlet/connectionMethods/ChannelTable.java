package com.melnetix.servlet.connectionMethods;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The channels of one connection method, looked up by id or by the URL prefix a request URI
 * falls under.
 */
public class ChannelTable {

	private Vector channels = new Vector();

	public synchronized void add(Channel ch) {
		channels.addElement(ch);
	}

	public synchronized void remove(Channel ch) {
		channels.removeElement(ch);
	}

	/**
	 * The channel with this id, or null.
	 */
	public synchronized Channel findID(String id) {
		for (Enumeration e = channels.elements(); e.hasMoreElements();) {
			Channel ch = (Channel)e.nextElement();
			if (ch.getID().equals(id)) {
				return ch;
			}
		}
		return null;
	}

	public synchronized String[] getIDs() {
		String[] ids = new String[channels.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Channel)channels.elementAt(i)).getID();
		}
		return ids;
	}

	/**
	 * The channels whose prefix the URI falls under, longest prefix first. A prefix matches when
	 * the URI equals it, or starts with it followed by '/', or the prefix itself ends in '/'
	 * (as "/" does); "/app" matches "/app" and "/app/x" but not "/apple".
	 */
	public synchronized Vector findURLPrefixs(String uri) {
		Vector found = new Vector();
		for (Enumeration e = channels.elements(); e.hasMoreElements();) {
			Channel ch = (Channel)e.nextElement();
			String prefix = ch.getURLPrefix();
			if (uri.startsWith(prefix)
					&& (uri.length() == prefix.length() || prefix.endsWith("/") || uri.charAt(prefix.length()) == '/')) {
				int i = 0;
				while (i < found.size() && ((Channel)found.elementAt(i)).getURLPrefix().length() >= prefix.length()) {
					i++;
				}
				found.insertElementAt(ch, i);
			}
		}
		return found;
	}

	/**
	 * The channel with the longest prefix the URI falls under, or null.
	 */
	public Channel getChannelByURLPrefix(String uri) {
		Vector found = findURLPrefixs(uri);
		return found.isEmpty() ? null : (Channel)found.elementAt(0);
	}
}
