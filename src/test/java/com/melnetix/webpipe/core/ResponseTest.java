/*
 * Drives Response against Recorder, an adapter that logs every call it receives as one string. The
 * tests check that status, headers and body reach the adapter in order. Nothing may reach it until
 * the buffer overflows, the stream is flushed or finish is called. The last test checks
 * RequestUtil.mergeParameters, which joins query and POST parameters.
 */
package com.melnetix.webpipe.core;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;

import javax.servlet.ServletOutputStream;

import org.junit.Test;

import com.melnetix.webpipe.util.MimeHeaders;

public class ResponseTest {

    /** Records what a front end receives, in order. */
    static class Recorder implements ResponseAdapter {
        /**
         * Each adapter call appends one entry ending in "|", so each expected string spells out
         * the call order.
         */
        StringBuilder log = new StringBuilder();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        public void setStatus(int status, String message) { log.append("status " + status + " " + message + "|"); }
        public void addHeader(String name, String value) { log.append(name + ": " + value + "|"); }
        public void addMimeHeaders(MimeHeaders h) {
            for (int i = 0; i < h.size(); i++) addHeader(h.getField(i).getName(), h.getField(i).getValue());
        }
        public void endHeaders() { log.append("end|"); }
        public void endResponse() { log.append("done|"); }
        public ServletOutputStream getServletOutputStream() { return null; }
        /**
         * Logs the length of each call, so the tests can see how the body was split into writes.
         */
        public void doWrite(byte[] b, int off, int len) { log.append("write " + len + "|"); body.write(b, off, len); }
        public void recycle() { }
    }

    private static Response response(Recorder r) {
        Response resp = new Response();
        resp.setResponseAdapter(r);
        return resp;
    }

    @Test
    public void statusAndHeadersReachTheAdapterBeforeTheBody() throws Exception {
        Recorder r = new Recorder();
        Response resp = response(r);
        resp.setStatus(404);
        resp.getMimeHeaders().addHeader("Content-Type", "text/html");
        resp.getMimeHeaders().addHeader("Set-Cookie", "a=1");
        resp.getOutputStream().print("abc");
        // Three buffered bytes must not reach the adapter yet. finish then sends the status with
        // its reason phrase, both headers in the order they were added, the end of the headers and
        // one 3-byte write; endResponse adds "done".
        assertEquals("", r.log.toString());
        resp.finish();
        resp.endResponse();
        assertEquals("status 404 Not Found|Content-Type: text/html|Set-Cookie: a=1|end|write 3|done|", r.log.toString());
    }

    @Test
    public void anEmptyBodyStillSendsTheHeadersAndHttp09OmitsThem() throws Exception {
        Recorder r = new Recorder();
        response(r).finish();
        // A response finished with nothing written still sends the default 200 status and the end
        // of the headers, but no write.
        assertEquals("status 200 OK|end|", r.log.toString());

        Recorder r09 = new Recorder();
        Response resp = response(r09);
        // With headers omitted, only the body reaches the adapter: no status and no end of
        // headers.
        resp.setOmitHeaders(true);
        resp.getOutputStream().write('x');
        resp.finish();
        assertEquals("write 1|", r09.log.toString());
    }

    @Test
    public void aBodyLargerThanTheBufferKeepsItsOrder() throws Exception {
        Recorder r = new Recorder();
        Response resp = response(r);
        // 100 bytes more than the buffer holds. The expected log shows "a" flushed as its own
        // write before the large array, which goes out in one write. Then "c" is sent by flush and
        // "d" by finish, each as a 1-byte write.
        byte[] big = new byte[Response.BUFFER_SIZE + 100];
        Arrays.fill(big, (byte) 'b');
        ServletOutputStream out = resp.getOutputStream();
        out.write('a');
        out.write(big, 0, big.length);
        out.write('c');
        out.flush();
        out.write('d');
        resp.finish();
        assertEquals("status 200 OK|end|write 1|write " + big.length + "|write 1|write 1|", r.log.toString());
        assertEquals("a" + new String(big) + "cd", r.body.toString());
    }

    @Test
    public void queryValuesComeBeforePostValues() {
        Hashtable query = new Hashtable();
        query.put("a", new String[] { "q1" });
        query.put("b", new String[] { "q2" });
        Hashtable post = new Hashtable();
        post.put("a", new String[] { "p1", "p2" });
        post.put("c", new String[] { "p3" });
        // a has values in both tables and becomes q1, p1, p2, with query values first. b exists
        // only in the query and c only in the POST table, and each keeps its own values.
        Hashtable m = RequestUtil.mergeParameters(query, post);
        assertArrayEquals(new String[] { "q1", "p1", "p2" }, (String[]) m.get("a"));
        assertArrayEquals(new String[] { "q2" }, (String[]) m.get("b"));
        assertArrayEquals(new String[] { "p3" }, (String[]) m.get("c"));
    }
}
