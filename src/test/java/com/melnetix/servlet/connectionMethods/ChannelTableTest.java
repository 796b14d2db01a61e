/*
 * Checks that ChannelTable matches a URI to channel prefixes only on '/' boundaries and ranks the
 * matches longest first.
 */
package com.melnetix.servlet.connectionMethods;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class ChannelTableTest {

    /**
     * Joins the prefixes of the channels in v with single spaces; an empty vector gives "".
     */
    private static String prefixes(Vector v) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.size(); i++) sb.append(((Channel) v.elementAt(i)).getURLPrefix()).append(' ');
        return sb.toString().trim();
    }

    /** The handlers take element 0: the longest prefix the URI falls under, on a '/' boundary. */
    @Test
    public void uriFallsUnderPrefixesLongestFirst() {
        ChannelTable t = new ChannelTable();
        t.add(new Channel("c1", "/app", "s1"));
        t.add(new Channel("c2", "/app/sub", "s2"));
        assertEquals("/app/sub /app", prefixes(t.findURLPrefixs("/app/sub/x")));
        assertEquals("/app", prefixes(t.findURLPrefixs("/app")));
        // "/apple" starts with "/app" but not at a '/' boundary, so nothing matches.
        assertEquals("", prefixes(t.findURLPrefixs("/apple")));
        assertNull(t.getChannelByURLPrefix("/other"));
        t.add(new Channel("c0", "/", "s0"));
        // The "/" prefix matches any URI, so it ranks last whenever a longer prefix matches too.
        assertEquals("/", prefixes(t.findURLPrefixs("/other")));
        assertEquals("/app/sub /app /", prefixes(t.findURLPrefixs("/app/sub")));
        // "/app/x" matches "/app" and "/"; the longer one wins, so the channel is c1.
        assertEquals("c1", t.getChannelByURLPrefix("/app/x").getID());
    }
}
