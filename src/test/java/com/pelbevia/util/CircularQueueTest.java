package com.pelbevia.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CircularQueueTest {

    /** The connection queue: full means the socket is refused; order holds across the wrap. */
    @Test
    public void fullQueueRefusesAndOrderHoldsAcrossTheWrap() {
        CircularQueue q = new CircularQueue(2);
        assertNull(q.get());
        assertTrue(q.put("a"));
        assertTrue(q.put("b"));
        assertFalse(q.put("c"));
        assertEquals(2, q.getCount());
        assertEquals("a", q.get());
        assertTrue(q.put("d"));
        assertEquals("b", q.get());
        assertEquals("d", q.get());
        assertTrue(q.isEmpty());
        assertNull(q.get());
    }
}
