/*
 * Exercises MelneTixDirectorProtocol directly through a Recorder subclass that logs its
 * CGI-header, HTTP-header, cookie and internal-header callbacks, in order, into a string. serve
 * runs a Recorder on a background thread for one accepted connection from a loopback ServerSocket:
 * authenticate, then activate, then the given answer, closing the connection in every case. The
 * tests talk to it with DirectorPlugin or with hand-written bytes, then compare what the server
 * saw with what the client got.
 */
package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

import webserverplugin.DirectorPlugin;

/**
 * The Director wire format between the plug-in stand-in and the protocol: record dispatch, body
 * chunks both ways, the affinity token, the shared-key challenge and a request cut short.
 */
public class MelneTixDirectorProtocolTest {

    /** A protocol end that records the callbacks of one request. */
    static class Recorder extends MelneTixDirectorProtocol {
        /**
         * Callback log in arrival order; the tests compare it as a whole string.
         */
        final StringBuilder seen = new StringBuilder();
        final byte[] key;

        /**
         * No socket yet; serve supplies one with setSocket. A null key means no authentication is
         * required.
         */
        Recorder(String key) throws IOException {
            super(null);
            this.key = key == null ? null : key.getBytes();
        }

        /**
         * Answers only ":aff:", with "token", which the plug-in then reports as its route.
         */
        public String getHeader(String name) {
            return ":aff:".equals(name) ? "token" : null;
        }

        /**
         * No functions are registered, so every id gives null.
         */
        protected MelneTixDirectorFunction getFunction(int id) {
            return null;
        }

        protected boolean authRequired() {
            return key != null;
        }

        protected byte[] getAuthData() {
            return key;
        }

        protected void processCgiHeader(byte[] n, byte[] v) {
            seen.append("cgi ").append(new String(n)).append('=').append(new String(v)).append(';');
        }

        protected void processHttpHeader(byte[] n, byte[] v) {
            seen.append("hdr ").append(new String(n)).append('=').append(new String(v)).append(';');
        }

        protected void processCookie(byte[] n, byte[] v) {
            seen.append("cookie ").append(new String(n)).append('=').append(new String(v)).append(';');
        }

        protected void stuffInternalHeader(String n, String v) {
            seen.append("internal ").append(n).append('=').append(v).append(';');
        }
    }

    private final ServerSocket ss = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());

    public MelneTixDirectorProtocolTest() throws IOException {
    }

    @After
    public void close() throws IOException {
        ss.close();
    }

    /** Serves one connection with p: challenge, request records, then the given answer. */
    private Future<String> serve(final Recorder p, final Callable<String> answer) {
        // The Future yields the answer's result, or its exception wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(new Callable<String>() {
            public String call() throws Exception {
                p.setSocket(ss.accept());
                try {
                    // Authentication comes first; if it throws, activate and the answer are
                    // skipped.
                    p.authenticate();
                    p.activate();
                    return answer.call();
                } finally {
                    // Closes in every case, so the client sees the connection end even after a
                    // failure.
                    p.closeConnection();
                }
            }
        });
    }

    @Test
    public void requestAndAnswerRoundTrip() throws Exception {
        final Recorder p = new Recorder("k");
        final byte[] big = new byte[70000];
        Arrays.fill(big, (byte) 'b');
        Future<String> server = serve(p, new Callable<String>() {
            public String call() throws Exception {
                byte[] buf = new byte[100];
                // For body "abcdefgh": read() gives 'a', read(buf,0,3) takes "bcd" and returns 3,
                // skip(100) skips the last 4 and returns 4, then read() gives -1 at the end, so
                // the trace is "abcd4-1".
                String body = (char) p.read() + new String(buf, 0, p.read(buf, 0, 3)) + p.skip(100) + p.read();
                p.sendHeader("Status", "201 Created");
                p.sendCookie("c", "v; Path=/");
                p.finishHeaders();
                // An empty write, then 70000 bytes, then one byte: the client must get exactly
                // 70001 bytes, and the second closeOutput must not throw.
                p.write(big, 0, 0);
                p.write(big, 0, big.length);
                p.write('!');
                p.closeOutput();
                p.closeOutput();
                return p.seen + body;
            }
        });
        DirectorPlugin plugin = new DirectorPlugin("k", "127.0.0.1:" + ss.getLocalPort());
        // The ":ctx" name goes to stuffInternalHeader rather than processHttpHeader, as the
        // expected log shows.
        DirectorPlugin.Reply r = plugin.send("POST", "/u", null, new String[] { "Host", "h", ":ctx", "/c" },
                new String[] { "a", "1" }, "abcdefgh".getBytes());
        // The four CGI values come first, then the HTTP header, the internal header and the
        // cookie, followed by the body trace.
        assertEquals("cgi REQUEST_METHOD=POST;cgi REQUEST_URI=/u;cgi SERVER_PROTOCOL=HTTP/1.1;"
                + "cgi REMOTE_ADDR=127.0.0.1;hdr Host=h;internal :ctx=/c;cookie a=1;abcd4-1", server.get());
        assertEquals("201 Created", r.status);
        assertEquals("c=v; Path=/", r.header("Set-Cookie"));
        assertEquals("token", plugin.getRoute());
        byte[] expected = Arrays.copyOf(big, big.length + 1);
        expected[big.length] = '!';
        assertArrayEquals(expected, r.body);
    }

    @Test
    public void wrongKeyIsRefused() throws Exception {
        // The answer is null because a wrong key never gets past authenticate.
        Future<String> server = serve(new Recorder("k"), null);
        try {
            new DirectorPlugin("other", "127.0.0.1:" + ss.getLocalPort()).send("GET", "/", null, new String[0],
                    new String[0], null);
            fail("refused plug-in got an answer");
        } catch (IOException e) {
            assertEquals("Authentication failed", e.getMessage());
        }
        try {
            server.get();
            fail("refused plug-in was served");
        } catch (ExecutionException e) {
            // The server side fails with the same "Authentication failed" message as the plug-in.
            assertEquals("Authentication failed", e.getCause().getMessage());
        }
    }

    @Test
    public void requestCutShortClosesTheAnswer() throws Exception {
        final Recorder p = new Recorder(null);
        Future<String> server = serve(p, null);
        Socket s = new Socket("127.0.0.1", ss.getLocalPort());
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        // Reads one byte and then a block whose length comes as an unsigned 2-byte prefix, and
        // discards both.
        in.read();
        in.readFully(new byte[in.readUnsignedShort()]);
        // Without a key on the server any answer is let in; the request then stops mid-headers.
        out.write(new byte[] { 'A', 0, 1, 9, 'V', 0, 1, 'X', 0, 1, 'y', 'H', 0 });
        // Ending the output mid-record gives the server an EOFException.
        s.shutdownOutput();
        try {
            server.get();
            fail("a cut request was served");
        } catch (ExecutionException e) {
            assertEquals(EOFException.class, e.getCause().getClass());
        }
        assertEquals("cgi X=y;", p.seen.toString());
        try {
            // After a broken request the output is closed, so any answer fails with "Output
            // closed".
            p.sendHeader("Status", "200 OK");
            fail("answer sent after a broken request");
        } catch (IOException e) {
            assertEquals("Output closed", e.getMessage());
        }
        s.close();
    }
}
