package com.melnetix.webpipe.core;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Static helpers for request parameters.
 */
public class RequestUtil {

    private RequestUtil() {
    }

    /**
     * Joins two tables of String[] parameter values; for a name in both, the query values come
     * first.
     */
    public static Hashtable mergeParameters(Hashtable query, Hashtable post) {
	Hashtable merged = new Hashtable(post);
	for (Enumeration e = query.keys(); e.hasMoreElements();) {
	    Object name = e.nextElement();
	    String[] q = (String[])query.get(name);
	    String[] p = (String[])post.get(name);
	    if (p == null) {
		merged.put(name, q);
	    } else {
		String[] both = new String[q.length + p.length];
		System.arraycopy(q, 0, both, 0, q.length);
		System.arraycopy(p, 0, both, q.length, p.length);
		merged.put(name, both);
	    }
	}
	return merged;
    }
}
