/*
 * Starts a kernel with naming, logger and servlet services once for the class, deploys a temporary
 * web app holding one servlet and one static page, and drives it over raw sockets. The static
 * fields pub and docBase are set up by startContainer and shared by both tests, and each test adds
 * its own connections and channels to app1 before starting it. send writes a raw request, reads
 * the response head byte by byte, then reads the body by Content-Length or to end of stream, and
 * gunzips it when the head says gzip. The HTTPS test makes a PKCS12 keystore with keytool and
 * connects with and without a client certificate.
 */
package com.melnetix.servlet;

import static org.junit.Assert.*;

import com.melnetix.tongServer.bootstrap.KernelStart;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpFrontEndTest {

    /**
     * GET sets cookie visit=yes and writes the greeting init parameter, the who parameter and pad
     * copies of " padding"; POST echoes the request body after "got ".
     */
    public static class HelloServlet extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
            Cookie c = new Cookie("visit", "yes");
            res.addCookie(c);
            res.setContentType("text/html");
            // With greeting "there" and who=you the text is "hello there you", 15 chars; each pad
            // step adds 8, so pad=3000 gives 15 + 3000 * 8 = 24015 chars, the length the tests
            // check. A missing who prints "null".
            StringBuffer b = new StringBuffer("hello " + getInitParameter("greeting") + " " + req.getParameter("who"));
            // A missing pad counts as 0; the bound is parsed again on every pass of the loop.
            for (int i = 0; i < Integer.parseInt(req.getParameter("pad") == null ? "0" : req.getParameter("pad")); i++)
                b.append(" padding");
            res.getWriter().print(b);
        }

        protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
            // readAllBytes reads the request body to its end, so the whole posted body is echoed.
            res.getWriter().print("got " + new String(req.getInputStream().readAllBytes()));
        }
    }

    private static ServletPub pub;
    private static File docBase;

    @BeforeClass
    public static void startContainer() throws Exception {
        // Service managers are started by class name before the ServletPub below is made, once for
        // all tests in the class.
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                "com.melnetix.tongServer.service.logger.LoggerManager",
                "com.melnetix.servlet.service.ServletServiceManager");
        docBase = Files.createTempDirectory("app").toFile();
        new File(docBase, "WEB-INF").mkdirs();
        // web.xml maps HelloServlet to /hello and gives it the init parameter greeting=there.
        Files.write(new File(docBase, "WEB-INF/web.xml").toPath(), ("<web-app><servlet><servlet-name>hello</servlet-name>"
                + "<servlet-class>" + HelloServlet.class.getName() + "</servlet-class>"
                + "<init-param><param-name>greeting</param-name><param-value>there</param-value></init-param></servlet>"
                + "<servlet-mapping><servlet-name>hello</servlet-name><url-pattern>/hello</url-pattern></servlet-mapping>"
                + "</web-app>").getBytes());
        // Served as /app1/index.html once a channel maps /app1 to this app.
        Files.write(new File(docBase, "index.html").toPath(), "<p>static</p>".getBytes());
        pub = new ServletPub();
        pub.addApp("app1", docBase.getPath(), "test app", null, null, null, null, null, null);
    }

    /**
     * Sends one request and returns the head, with line ends reduced to "\n", followed by the
     * body. The 10 s timeout turns a stalled server into a failed read instead of a hung test.
     */
    private static String send(Socket s, String request) throws IOException {
        s.setSoTimeout(10000);
        s.getOutputStream().write(request.getBytes());
        s.getOutputStream().flush();
        InputStream in = s.getInputStream();
        StringBuffer head = new StringBuffer();
        // Reads one byte at a time so nothing past the blank line is taken from the stream; CRs
        // are dropped so the head ends in "\n\n".
        for (int c; !head.toString().endsWith("\n\n") && (c = in.read()) >= 0; )
            if (c != '\r')
                head.append((char) c);
        String h = head.toString();
        // Searched in lower case so any header case matches; 15 is the length of
        // "content-length:".
        int len = h.toLowerCase().indexOf("content-length:");
        // Without Content-Length the body runs to end of stream, which fits HTTP/1.0 replies; on a
        // kept-alive connection the length is needed, or the read waits for the timeout.
        byte[] body = len < 0 ? in.readAllBytes()
                : new byte[Integer.parseInt(h.substring(len + 15, h.indexOf("\n", len)).trim())];
        // A single read may return fewer bytes than asked, so it loops until the body array is
        // full.
        for (int n = 0; len >= 0 && n < body.length; )
            n += in.read(body, n, body.length - n);
        // Decompressed here so every assertion can compare the plain text.
        if (h.toLowerCase().contains("content-encoding: gzip"))
            body = new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
        return h + new String(body);
    }

    /**
     * One HTTP/1.0 request on a fresh socket, which is closed whether or not the read succeeds.
     */
    private static String get(int port, String path) throws IOException {
        Socket s = new Socket("127.0.0.1", port);
        try {
            return send(s, "GET " + path + " HTTP/1.0\r\nHost: localhost\r\n\r\n");
        } finally {
            s.close();
        }
    }

    @Test
    public void appServletAnswersOverHttpAndChannelsRouteRequests() throws Exception {
        int port = KernelStart.freePort();
        pub.addConnection("app1", "m1", "http", "" + port, null, null, null, null, null, null, null, null, "on");
        // Channel c1 maps /app1 on connection m1 to app1; it is enabled before startApp.
        pub.addChannel("app1", "c1", "m1", "/app1");
        pub.enableChannel("c1");
        pub.startApp("app1");
        try {
            // Channel ids are unique, so adding c1 again must throw ServletException.
            pub.addChannel("app1", "c1", "m1", "/again");
            fail("a second channel with the same id was taken");
        } catch (javax.servlet.ServletException expected) {
        }
        // undeploying the only app of a connection method removes the method
        int port2 = KernelStart.freePort();
        // app2 shares app1's docBase and gets its own port, connection m2 and channel c4.
        pub.addApp("app2", docBase.getPath(), "second app", null, null, null, null, null, null);
        pub.addConnection("app2", "m2", "http", "" + port2, null, null, null, null, null, null, null, null, "on");
        pub.addChannel("app2", "c4", "m2", "/app2");
        pub.startApp("app2");
        // After undeploying app2 with its channel, looking up the http method on port2 gives null.
        pub.undeployApp(new String[] { "app2" }, new String[] { "c4" });
        assertNull(pub.getConnnectionMethod("http", "" + port2));

        Socket s = new Socket("127.0.0.1", port);
        // Keep-alive request: the second send reuses this socket, which works only if this reply
        // carries Content-Length.
        String first = send(s, "GET /app1/hello?who=you HTTP/1.1\r\nHost: localhost\r\nConnection: keep-alive\r\n\r\n");
        assertTrue(first, first.startsWith("HTTP/1.1 200"));
        assertTrue(first, first.endsWith("hello there you"));
        assertTrue(first, first.contains("visit=yes"));
        // Gzip is asked for here; send gunzips it if the reply is compressed, so the check sees
        // plain text.
        String second = send(s, "GET /app1/index.html HTTP/1.1\r\nHost: localhost\r\nAccept-Encoding: gzip\r\n\r\n");
        assertTrue(second, second.endsWith("<p>static</p>"));
        s.close();
        s = new Socket("127.0.0.1", port);
        // Content-Length 5 matches the five body bytes "abcde".
        String posted = send(s, "POST /app1/hello HTTP/1.1\r\nHost: localhost\r\nContent-Type: text/plain\r\nContent-Length: 5\r\n\r\nabcde");
        assertTrue(posted, posted.endsWith("got abcde"));
        s.close();
        // get sends no Accept-Encoding, yet the test expects gzip for this large body, while the
        // short first reply (checked below) must not be gzipped.
        String big = get(port, "/app1/hello?who=you&pad=500");
        assertTrue(big, big.contains("hello there you padding"));
        assertTrue(big.toLowerCase().contains("content-encoding: gzip"));
        String bigger = get(port, "/app1/hello?who=you&pad=3000");
        assertTrue(bigger.toLowerCase().contains("content-encoding: gzip"));
        assertTrue(bigger.endsWith("padding padding"));
        // From "hello there" to the end: 15 + 3000 * 8 = 24015 chars, so no padding was lost in
        // compression.
        assertEquals(15 + 3000 * 8, bigger.substring(bigger.indexOf("hello there")).length());
        assertFalse(first.toLowerCase().contains("content-encoding: gzip"));

        // A path under no channel gets 404; a disabled channel gets 503, and c1 is enabled again
        // so it stays routable.
        assertTrue(get(port, "/elsewhere").startsWith("HTTP/1.1 404"));
        pub.disableChannel("c1");
        assertTrue(get(port, "/app1/hello").startsWith("HTTP/1.1 503"));
        pub.enableChannel("c1");
    }

    @Test
    public void httpsWithClientAuthenticationOffAndOn() throws Exception {
        // keytool must be on the PATH; the one self-signed CN=localhost key serves as server key,
        // client key and client trust, all under password changeit.
        File ks = new File(Files.createTempDirectory("ks").toFile(), "ks.p12");
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-storetype", "PKCS12", "-storepass", "changeit", "-keystore", ks.getPath(), "-alias", "server")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        int open = KernelStart.freePort(), strict = KernelStart.freePort();
        // open is given "false" and strict "true"; strict is the port that must refuse a client
        // without a certificate below.
        pub.addHttpsConnection("app1", "s1", "https", "" + open, null, null, null, null, "changeit", ks.getPath(), "false", "on");
        pub.addChannel("app1", "c2", "s1", "/app1");
        pub.enableChannel("c2");
        pub.addHttpsConnection("app1", "s2", "https", "" + strict, null, null, null, null, "changeit", ks.getPath(), "true", null);
        pub.addChannel("app1", "c3", "s2", "/app1");
        pub.enableChannel("c3");
        pub.startApp("app1");

        // The open port answers a client that sends no certificate.
        assertTrue(https(ks, open, false, "").endsWith("hello there tls"));
        String bigger = https(ks, open, false, "&pad=3000");
        assertTrue(bigger.toLowerCase().contains("content-encoding: gzip"));
        assertEquals(15 + 3000 * 8, bigger.substring(bigger.indexOf("hello there")).length());
        assertTrue(https(ks, strict, true, "").endsWith("hello there tls"));
        // On the strict port a client with no key managers fails with an IOException during the
        // handshake or read.
        try {
            https(ks, strict, false, "");
            fail("a client without a certificate is refused");
        } catch (IOException expected) {
        }
    }

    /**
     * Trusts the same keystore the server uses; a null key manager array means the client offers
     * no certificate.
     */
    private static String https(File ks, int port, boolean withCertificate, String query) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(ks);
        store.load(in, "changeit".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(withCertificate ? kmf.getKeyManagers() : null, tmf.getTrustManagers(), null);
        Socket s = ssl.getSocketFactory().createSocket("127.0.0.1", port);
        try {
            // who=tls makes the body end "hello there tls"; query is appended, such as
            // "&pad=3000".
            return send(s, "GET /app1/hello?who=tls" + query + " HTTP/1.0\r\nHost: localhost\r\n\r\n");
        } finally {
            s.close();
        }
    }
}
