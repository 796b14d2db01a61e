package com.melnetix.webbase.modules.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnetix.earutil.MelneTixAppInfo;
import com.melnetix.earutil.SessionParameter;
import com.melnetix.servlet.ServletPub;
import com.melnetix.tongServer.bootstrap.KernelStart;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.WebbaseException;
import com.melnetix.webbase.modules.replication.DefaultReplicationManager;
import com.melnetix.webbase.modules.server.HttpRequest;
import com.melnetix.webbase.modules.server.HttpResponse;
import com.melnetix.webbase.startup.EmbededWebbase;
import com.melnetix.webbase.util.InterceptorUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Assume;
import org.junit.Test;

import director.DirectorStatusServer;
import webserverplugin.DirectorPlugin;

/**
 * Two cluster nodes on one machine, each a JVM with its own loopback address (127.0.0.2, 127.0.0.3)
 * and server root, all inside a network namespace the test makes (unshare -n), so the heartbeat
 * multicast never leaves it: they see each other's heartbeats, a stopped node is marked failed and
 * comes back when it restarts, and a session made on one node through a director request is found
 * on the other, the backup named in its route, after the first stops.
 */
public class ClusterTest {
    static final String JAVA = System.getProperty("java.home") + "/bin/java";

    @Test
    public void twoNodesHeartbeatFailAndReplicateSessions() throws Exception {
        Process probe = new ProcessBuilder("unshare", "-n", "sh", "-c", "ip link set lo up && ip route add 224.0.0.0/4 dev lo")
                .redirectErrorStream(true).start();
        Assume.assumeTrue("unshare -n (as root) with ip is not usable here: the two-node cluster run is skipped",
                probe.waitFor(20, TimeUnit.SECONDS) && probe.exitValue() == 0);
        inNamespace(Driver.class);
        inNamespace(DirectorDriver.class);
    }

    /** Runs a driver in a network namespace of its own, with multicast routed to lo. */
    static void inNamespace(Class driver) throws Exception {
        Process p = new ProcessBuilder("unshare", "-n", "sh", "-c",
                "ip link set lo up && ip link set lo multicast on && ip route add 224.0.0.0/4 dev lo && exec \"$0\" -cp \"$1\" \"$2\"",
                JAVA, System.getProperty("java.class.path"), driver.getName()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(10, TimeUnit.SECONDS));
        assertEquals(out, 0, p.exitValue());
        assertTrue(out, out.contains("CLUSTER OK"));
    }

    /** A web application's servlet: stores a value in the session, or shows it. */
    public static class SessionServlet extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.setContentType("text/plain");
            if ("put".equals(req.getParameter("op"))) {
                req.getSession().setAttribute("v", req.getParameter("v"));
                resp.getWriter().print("stored");
            } else {
                HttpSession s = req.getSession(false);
                resp.getWriter().print(s == null ? "none" : s.getAttribute("v"));
            }
        }
    }

    /**
     * One node: the engine as EmbededWebbase sets it up (cluster.conf of its root says cluster =
     * true), an application at /app, and on port 9080 of its address a line protocol that hands
     * "op value [JSESSIONID]" to the engine as a director request, or lists the nodes it knows.
     */
    public static class Node {
        public static void main(String[] args) throws Exception {
            // a node the driver could not stop does not outlive the test
            new java.util.Timer(true).schedule(new java.util.TimerTask() {
                public void run() {
                    System.exit(0);
                }
            }, 120000);
            KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                    "com.melnetix.tongServer.service.logger.LoggerManager");
            EmbededWebbase web = new EmbededWebbase() {
                protected void addModules() throws WebbaseException {
                    super.addModules();
                    // a silent node fails after 2 s instead of 62 s
                    ((DefaultClusterManager) InterceptorUtils.getInterceptor(contextM, DefaultClusterManager.class))
                            .setClusterNodeTimeout(2);
                    // the nodes replicate on a port other than the default 8801
                    ((DefaultReplicationManager) InterceptorUtils.getInterceptor(contextM, DefaultReplicationManager.class))
                            .setPort(8802);
                }
            };
            web.execute();
            ContextManager cm = web.getContextManager();
            File docBase = webApp();
            Context ctx = cm.createContext();
            ctx.setServletID("capp");
            ctx.setPath("/app");
            ctx.setDocBase(docBase.getPath());
            MelneTixAppInfo info = new MelneTixAppInfo(null, "capp");
            info.setSessionParameter(new SessionParameter());
            ctx.setAppInfo(info);
            cm.addContext(ctx);
            ctx.init();
            ServerSocket ss = new ServerSocket(9080, 50, InetAddress.getLocalHost());
            while (true) {
                Socket s = ss.accept();
                try {
                    serve(cm, s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                s.close();
            }
        }

        /** The application's folder: the session servlet for every path. */
        static File webApp() throws IOException {
            File docBase = Files.createTempDirectory("capp").toFile();
            new File(docBase, "WEB-INF").mkdir();
            Files.write(new File(docBase, "WEB-INF/web.xml").toPath(), ("<?xml version=\"1.0\"?>\n<web-app><servlet>"
                    + "<servlet-name>s</servlet-name><servlet-class>" + SessionServlet.class.getName() + "</servlet-class>"
                    + "</servlet><servlet-mapping><servlet-name>s</servlet-name><url-pattern>/*</url-pattern>"
                    + "</servlet-mapping></web-app>\n").getBytes());
            return docBase;
        }

        static void serve(ContextManager cm, Socket s) throws Exception {
            String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
            if (line == null) return; // the driver's check that the node is up
            String[] w = line.split(" ");
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            if (w[0].equals("nodes")) {
                ClusterNode[] nodes = ((ClusterManager) InterceptorUtils.getInterceptor(cm, ClusterManager.class)).nodes();
                for (int i = 0; i < nodes.length; i++)
                    out.println(nodes[i].host() + " " + nodes[i].getStatus() + " " + (nodes[i].getLastAccessTime() > 0));
                return;
            }
            HttpRequest req = new HttpRequest();
            HttpResponse res = new HttpResponse();
            cm.initRequest(req, res);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            req.setSocketAndStreams(s, s.getInputStream(), body);
            res.setSocket(s);
            req.setUseDirector(true);
            req.setMethod("GET");
            req.setRequestURI("/app/s");
            req.query().setString("op=" + w[0] + "&v=" + w[1]);
            req.setServletID("capp");
            if (w.length > 2) req.getMimeHeaders().addValue("Cookie").setString("JSESSIONID=" + w[2]);
            cm.service(req, res);
            for (int i = 0; i < res.getMimeHeaders().size(); i++)
                if (res.getMimeHeaders().getName(i).equals("Set-Cookie")) out.println(res.getMimeHeaders().getValue(i));
            out.println(body.toString());
        }
    }

    /** Runs inside the namespace: the director's status page, the two nodes, and the checks. */
    public static class Driver {
        static File base;

        public static void main(String[] args) throws Exception {
            String host = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
            base = Files.createTempDirectory("cluster").toFile();
            DirectorStatusServer director = new DirectorStatusServer("127.0.0.1", 8899,
                    new String[] { "127.0.0.2", "127.0.0.3" }, new String[] { "/app" });
            Process a = null, b = null;
            try {
                a = start(2, host);
                b = start(3, host);
                await(2, "127.0.0.3 1 true");
                await(3, "127.0.0.2 1 true");
                // a packet that is no heartbeat: the listeners drop it and go on (B's return below)
                java.net.DatagramSocket ds = new java.net.DatagramSocket();
                ds.send(new java.net.DatagramPacket(new byte[] { 0, 0, 0, 9 }, 4, InetAddress.getByName("236.231.123.100"), 8801));
                ds.close();
                b.destroy();
                b.waitFor();
                await(2, "127.0.0.3 2");
                b = start(3, host);
                await(2, "127.0.0.3 1");

                String[] put = call(2, "put hello").split("\n");
                check("stored".equals(put[put.length - 1]), "put: " + Arrays.toString(put));
                String cookie = null;
                for (int i = 0; i < put.length; i++)
                    if (put[i].startsWith("JSESSIONID=") && put[i].contains("(")) cookie = put[i].substring(11, put[i].indexOf(';'));
                check(cookie != null, "no routed session cookie: " + Arrays.toString(put));
                a.destroy();
                a.waitFor();
                // the plug-in fails over to the backup address the route names
                byte[] route = Base64.getUrlDecoder().decode(cookie.substring(cookie.indexOf('(') + 1, cookie.length() - 1));
                String backup = InetAddress.getByAddress(Arrays.copyOfRange(route, 6, 10)).getHostAddress();
                check("127.0.0.3".equals(backup), "backup in the route: " + backup);
                String got = call(3, "get - " + cookie).trim();
                check(got.endsWith("hello"), "session on the backup: " + got);
                System.out.println("CLUSTER OK");
            } finally {
                if (a != null) a.destroy();
                if (b != null) b.destroy();
                director.stop();
            }
        }

        static void check(boolean ok, String msg) {
            if (!ok) throw new IllegalStateException("FAILED: " + msg);
        }

        /** Starts node 127.0.0.n with its own root (cluster on) and hosts file, once it answers. */
        static Process start(int n, String host) throws Exception {
            return start(n, host, Node.class, 9080);
        }

        static Process start(int n, String host, Class node, int port) throws Exception {
            File root = new File(base, "node" + n);
            new File(root, "conf/cluster").mkdirs();
            for (String f : new String[] { "melnetix.xml" })
                Files.copy(Paths.get("server/conf", f), new File(root, "conf/" + f).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            Files.write(new File(root, "conf/cluster/cluster.conf").toPath(),
                    "cluster = true\ndirector 127.0.0.1:8899\n".getBytes());
            Files.write(new File(root, "hosts").toPath(), ("127.0.0." + n + " " + host + "\n127.0.0.1 localhost\n").getBytes());
            File log = new File(base, "node" + n + ".log");
            Process p = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"),
                    "-Djdk.net.hosts.file=" + root + "/hosts", "-Dmelnetix.root=" + root, node.getName())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
            for (int i = 0; i < 300; i++) {
                try {
                    new Socket("127.0.0." + n, port).close();
                    return p;
                } catch (IOException e) {
                    Thread.sleep(100);
                }
            }
            p.destroy();
            check(false, "node " + n + " did not start: " + new String(Files.readAllBytes(log.toPath())));
            return p;
        }

        static String call(int n, String line) throws IOException {
            Socket s = new Socket("127.0.0." + n, 9080);
            s.setSoTimeout(20000);
            s.getOutputStream().write((line + "\n").getBytes());
            String r = new String(s.getInputStream().readAllBytes());
            s.close();
            return r;
        }

        /** Waits until node n lists a node as expected ("host status [heard]"). */
        static void await(int n, String expected) throws Exception {
            String r = "";
            for (int i = 0; i < 150 && !r.contains(expected); i++) {
                r = call(n, "nodes");
                Thread.sleep(200);
            }
            check(r.contains(expected), "node " + n + " lists " + r.replace('\n', ';') + ", not " + expected);
        }
    }

    /**
     * One node as the server runs it: the servlet container (its web engine joins the cluster, as
     * cluster.conf says) with the application at /app behind a Director connection on port 9081 of
     * the node's address.
     */
    public static class ContainerNode {
        public static void main(String[] args) throws Exception {
            new java.util.Timer(true).schedule(new java.util.TimerTask() {
                public void run() {
                    System.exit(0);
                }
            }, 50000);
            KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                    "com.melnetix.tongServer.service.logger.LoggerManager",
                    "com.melnetix.servlet.service.ServletServiceManager");
            ServletPub sp = new ServletPub();
            sp.addApp("capp", Node.webApp().getPath(), "d", "30", "false", "false", null, null, null);
            sp.addConnection("capp", "d1", "MelneTixDirector", "9081", null, null, null, null, null, "true", null,
                    InetAddress.getLocalHost().getHostAddress(), null);
            sp.addChannel("capp", "c1", "d1", "/app");
            sp.enableChannel("c1");
            sp.startApp("capp");
        }
    }

    /**
     * A session made on node A through the Director is copied to node B; after A stops, the
     * plug-in stand-in goes on to B and the session's value is there.
     */
    public static class DirectorDriver {
        public static void main(String[] args) throws Exception {
            String host = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
            Driver.base = Files.createTempDirectory("cluster").toFile();
            DirectorStatusServer director = new DirectorStatusServer("127.0.0.1", 8899,
                    new String[] { "127.0.0.2", "127.0.0.3" }, new String[] { "/app" });
            Process a = null, b = null;
            try {
                a = Driver.start(2, host, ContainerNode.class, 9081);
                b = Driver.start(3, host, ContainerNode.class, 9081);
                // a few heartbeats, so that each node knows the other
                Thread.sleep(4000);
                DirectorPlugin plugin = new DirectorPlugin(null, "127.0.0.2:9081", "127.0.0.3:9081");
                String[] headers = { "Host", "localhost" };
                DirectorPlugin.Reply put = plugin.send("GET", "/app/s", "op=put&v=hello", headers, new String[0], null);
                Driver.check("stored".equals(new String(put.body)), "put: " + new String(put.body));
                String cookie = put.header("Set-Cookie");
                Driver.check(cookie != null && cookie.startsWith("JSESSIONID="), "no session cookie: " + cookie);
                String id = cookie.substring(11, cookie.indexOf(';') < 0 ? cookie.length() : cookie.indexOf(';'));
                a.destroy();
                a.waitFor();
                DirectorPlugin.Reply got = plugin.send("GET", "/app/s", "op=get", headers, new String[] { "JSESSIONID", id },
                        null);
                Driver.check(got.server.getAddress().getHostAddress().equals("127.0.0.3"), "answered by " + got.server);
                Driver.check("hello".equals(new String(got.body)), "session on B: " + new String(got.body));
                System.out.println("CLUSTER OK");
            } finally {
                if (a != null) a.destroy();
                if (b != null) b.destroy();
                director.stop();
            }
        }
    }
}
