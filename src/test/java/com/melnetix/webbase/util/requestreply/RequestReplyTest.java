/*
 * Tests the replication request/reply layer inside one JVM. roundTrip dumps any Dumpable to bytes
 * with Dumpalizer and rebuilds it through ReplicationProtocolFactory, so each message crosses the
 * wire format in memory. The second test wires a RequestRegistry and a RequestServiceRegistry to
 * each other in both directions through roundTrip. A request is sent, dispatched to a service that
 * answers, and its reply is handed back to the registry. The test then swaps the registry's
 * request handler to drop, fail or cancel sends.
 */
package com.melnetix.webbase.util.requestreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melnetix.webbase.modules.replication.protocol.KeepAliveRequest;
import com.melnetix.webbase.modules.replication.protocol.ReplicateDataReply;
import com.melnetix.webbase.modules.replication.protocol.ReplicateDataRequest;
import com.melnetix.webbase.modules.replication.protocol.ReplicationProtocolFactory;
import com.melnetix.webbase.util.dump.Dumpable;
import com.melnetix.webbase.util.dump.Dumpalizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The replication wire: messages framed by dump id and read back, requests answered by the reply
 * with their id, and the ways a request ends without one (time-out, failed send, lost connection),
 * all as IOExceptions, the only exception their callers catch.
 */
public class RequestReplyTest {

    /** A request with a 1 s time-out. */
    static class Ping extends GenericRequest {
        /**
         * The first argument is the 1 s time-out the class comment names; the time-out check
         * relies on the wait lasting at least 1000 ms.
         */
        Ping() {
            super(1, true);
        }

        /**
         * 99 is the id the first request handler drops, so a Ping is never answered.
         */
        public int getDumpId() {
            return 99;
        }

        protected Reply createReplyInstance() {
            return new ReplicateDataReply();
        }
    }

    /**
     * Each check therefore sees a fresh object rebuilt from the dumped bytes, not the object it
     * passed in.
     */
    static Dumpable roundTrip(Dumpable d) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Dumpalizer.dump(new DataOutputStream(bos), d);
        return Dumpalizer.construct(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())),
                new ReplicationProtocolFactory());
    }

    @Test
    public void messagesAreFramedByDumpIdAndReadBack() throws Exception {
        Hashtable data = new Hashtable();
        data.put("k", "v");
        // Target, data table and flag must all survive the trip; the table is compared by equals.
        ReplicateDataRequest r = (ReplicateDataRequest) roundTrip(new ReplicateDataRequest("target", data, true));
        assertEquals("target", r.getTarget());
        assertEquals(data, r.getData());
        assertTrue(r.isReplyRequired());
        assertTrue(roundTrip(new KeepAliveRequest()) instanceof KeepAliveRequest);

        try {
            // Zero bytes must give an EOFException specifically, which callers read as a clean
            // close between whole messages.
            Dumpalizer.construct(new DataInputStream(new ByteArrayInputStream(new byte[0])), new ReplicationProtocolFactory());
            fail("read past the end");
        } catch (EOFException e) {
            // the peer closed between messages
        }
        try {
            // The four bytes 0, 0, 0, 42 must be read as dump id 42, which the factory does not
            // know, so construct must fail with an IOException naming that id.
            Dumpalizer.construct(new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 0, 0, 42 })),
                    new ReplicationProtocolFactory());
            fail("unknown id read");
        } catch (IOException e) {
            assertEquals("unknown dump id 42", e.getMessage());
        }
    }

    @Test
    public void requestGetsItsReplyOrEndsInAnIOException() throws Exception {
        final RequestRegistry registry = new RequestRegistry(1);
        final RequestServiceRegistry services = new RequestServiceRegistry();
        // the peer: answers each request over the "wire", replies go back to the registry
        services.setReplyHandler(new ReplyHandler() {
            public void performReply(Reply reply) {
                try {
                    registry.setReply((Reply) roundTrip(reply));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        services.addRequestService(new RequestService() {
            public void serviceRequest(Request request) {
                // Requests that need no reply get none, so a KeepAliveRequest must make request
                // return null.
                if (!request.isReplyRequired()) return;
                Reply reply = request.createReply();
                reply.setOk(true);
                reply.send();
            }
        });
        // The send is synchronous: the reply reaches setReply while request is still inside
        // performRequest. The registry must therefore accept a reply that arrives before it starts
        // to wait.
        registry.setRequestHandler(new RequestHandler() {
            public void performRequest(Request request) {
                if (request.getDumpId() == 99) return; // lost
                try {
                    services.dispatch((Request) roundTrip(request));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertTrue(registry.request(new ReplicateDataRequest("t", "x", false)).isOk());
        assertNull(registry.request(new KeepAliveRequest()));

        // No reply ever arrives, so request must block for the full 1 s time-out. It must then
        // throw a TimeoutException that is not a TransportException.
        long start = System.currentTimeMillis();
        try {
            registry.request(new Ping());
            fail("no reply, no time-out");
        } catch (TimeoutException e) {
            assertTrue(System.currentTimeMillis() - start >= 1000);
            assertTrue(!(e instanceof TransportException));
        }

        // A send that throws must surface as a TransportException whose message carries the
        // cause's text.
        registry.setRequestHandler(new RequestHandler() {
            public void performRequest(Request request) {
                throw new RuntimeException("broken pipe");
            }
        });
        try {
            registry.request(new KeepAliveRequest());
            fail("a failed send passed");
        } catch (TransportException e) {
            assertTrue(e.getMessage().contains("broken pipe"));
        }

        // the connection is lost while a request waits
        registry.setRequestHandler(new RequestHandler() {
            public void performRequest(Request request) {
                // The request is already registered when the handler runs. Cancelling must end it
                // with this exact exception instead of letting it wait out its time-out.
                registry.cancelAllRequests(new TransportException("Connection closed"));
            }
        });
        try {
            registry.request(new Ping());
            fail("a lost connection passed");
        } catch (TransportException e) {
            assertEquals("Connection closed", e.getMessage());
        }
    }
}
