package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melnetix.servlet.ServletPub;
import com.melnetix.tongServer.bootstrap.KernelStart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import webserverplugin.DirectorPlugin;

/**
 * A request sent by the web-server plug-in stand-in over the Director protocol reaches the app's
 * servlet, and the answer comes back with headers, cookies and body; the auth key refuses a
 * plug-in without it.
 */
public class DirectorFrontEndTest {

    /** The app's servlet: echoes a header, a cookie, a parameter and the request body. */
    public static class EchoServlet extends HttpServlet {
        /**
         * Handles every method; it reads at most 64 body bytes in one read, and Math.max turns -1
         * on an empty body into 0. Each request must carry at least one cookie, since cookies[0]
         * is read.
         */
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            Cookie[] cookies = req.getCookies();
            InputStream in = req.getInputStream();
            byte[] body = new byte[64];
            int n = Math.max(0, in.read(body));
            resp.setContentType("text/plain");
            resp.setHeader("X-Echo", req.getHeader("X-In"));
            resp.addCookie(new Cookie("served", "yes"));
            // The 20000 trailing spaces make a large body; the assertion trims them off after
            // gunzipping.
            String s = req.getMethod() + " " + req.getParameter("q") + " " + cookies[0].getName() + "="
                    + cookies[0].getValue() + " " + new String(body, 0, n) + " ".repeat(20000);
            // The plain length is set here, yet the test expects the compressed reply to carry no
            // Content-Length.
            resp.setContentLength(s.length());
            resp.getWriter().print(s);
        }
    }

    @Test
    public void requestThroughDirectorReachesServlet() throws Exception {
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                "com.melnetix.tongServer.service.logger.LoggerManager",
                "com.melnetix.servlet.service.ServletServiceManager");
        File docBase = Files.createTempDirectory("dapp").toFile();
        new File(docBase, "WEB-INF").mkdir();
        FileWriter w = new FileWriter(new File(docBase, "WEB-INF/web.xml"));
        w.write("<?xml version=\"1.0\"?>\n<web-app><servlet><servlet-name>echo</servlet-name><servlet-class>"
                + EchoServlet.class.getName() + "</servlet-class></servlet><servlet-mapping><servlet-name>echo"
                + "</servlet-name><url-pattern>/*</url-pattern></servlet-mapping></web-app>\n");
        w.close();

        int port = KernelStart.freePort();
        int deadPort = KernelStart.freePort();
        ServletPub sp = new ServletPub();
        sp.addApp("dapp", docBase.getAbsolutePath(), "d", "30", "false", "false", null, null, null);
        // The key "secret" must match the one the plug-in is built with, or the request is
        // refused.
        sp.addConnection("dapp", "d1", "MelneTixDirector", "" + port, null, null, null, null, null, "true", "secret",
                "127.0.0.1", "on");
        sp.addChannel("dapp", "dc1", "d1", "/dapp");
        sp.enableChannel("dc1");
        sp.startApp("dapp");

        // The first address is down: the plug-in fails over to the second.
        DirectorPlugin plugin = new DirectorPlugin("secret", "127.0.0.1:" + deadPort, "127.0.0.1:" + port);
        String[] headers = { "Host", "localhost", "X-In", "hello", "Content-Type", "text/plain" };
        // Sends query q=1, header X-In=hello, cookie sid=abc and the body "the body".
        DirectorPlugin.Reply r = plugin.send("POST", "/dapp/echo", "q=1", headers, new String[] { "sid", "abc" },
                "the body".getBytes());
        assertEquals("200 OK", r.status);
        assertEquals("hello", r.header("X-Echo"));
        assertTrue(r.header("Set-Cookie"), r.header("Set-Cookie").startsWith("served=yes"));
        // compressed as one gzip stream, without the plain length
        assertEquals("gzip", r.header("Content-Encoding"));
        assertEquals(null, r.header("Content-Length"));
        // After gunzip and trim the servlet's text reads "POST 1 sid=abc the body".
        assertEquals("POST 1 sid=abc the body", new String(new GZIPInputStream(new ByteArrayInputStream(r.body)).readAllBytes(), "UTF-8").trim());
        // The answer came from the live port, so the dead first address was skipped.
        assertEquals(port, r.server.getPort());
        // The route is the bind address and the port of the server that answered.
        byte[] route = Base64.getUrlDecoder().decode(plugin.getRoute());
        assertEquals("127.0.0.1", InetAddress.getByAddress(Arrays.copyOf(route, 4)).getHostAddress());
        assertEquals(port, ((route[4] & 0xff) << 8) | (route[5] & 0xff));

        try {
            // A null key with no failover address: the server must refuse it.
            new DirectorPlugin(null, "127.0.0.1:" + port).send("GET", "/dapp/echo", null, headers, new String[0], null);
            fail("a plug-in without the key was let in");
        } catch (IOException e) {
            assertEquals("Authentication failed", e.getMessage());
        }
    }
}
