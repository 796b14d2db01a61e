/*
 * Runs a kernel with the servlet container in a child JVM, waits for its READY line carrying the
 * naming provider URL, then runs ServletContainerAdmin in further JVMs pointed at that URL. Those
 * commands add, start, route, stop and delete an app, and each must print nothing on success. The
 * test ends by stopping the server twice: first with conf/admin/cryp.dat overwritten, which must
 * fail, then with the file restored, after which the server must exit with 0. The static root and
 * url are shared by the helpers and must be set, in that order, before they are used.
 */
package com.melnetix.servlet.adm;

import static org.junit.Assert.*;

import com.melnetix.tongServer.bootstrap.KernelStart;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ServletContainerAdminTest {

    /** The server: a kernel with the servlet container, in its own JVM. */
    public static class Server {
        public static void main(String[] args) throws Exception {
            KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                    "com.melnetix.tongServer.service.logger.LoggerManager",
                    "com.melnetix.servlet.service.ServletServiceManager");
            // The parent reads the naming provider URL from this line; the sleep keeps main alive
            // for 40 s so the stop command can reach a running server.
            System.out.println("READY " + System.getProperty("java.naming.provider.url"));
            Thread.sleep(40000);
        }
    }

    private static File root;
    private static String url;

    /**
     * Builds a child JVM with this JVM's java binary and classpath and the temp root; the provider
     * URL is added only once known, so the server itself starts without it. stderr is merged into
     * stdout.
     */
    private static ProcessBuilder java(String... args) {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Dmelnetix.root=" + root));
        if (url != null)
            cmd.add("-Djava.naming.provider.url=" + url);
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true);
    }

    /**
     * Runs the admin main with args and returns all of its output; the output is read to its end
     * before waitFor so a full pipe cannot block the child.
     */
    private static String admin(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(ServletContainerAdmin.class.getName());
        cmd.addAll(Arrays.asList(args));
        Process p = java(cmd.toArray(new String[0])).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    @Test
    public void adminCommandsDriveARunningContainerAndStopIt() throws Exception {
        root = Files.createTempDirectory("root").toFile();
        new File(root, "conf").mkdirs();
        // Copied from a path relative to the working directory, so the test must run from the
        // project root.
        Files.copy(new File("server/conf/melnetix.xml").toPath(), new File(root, "conf/melnetix.xml").toPath());
        File app = new File(root, "app");
        new File(app, "WEB-INF").mkdirs();
        Files.write(new File(app, "WEB-INF/web.xml").toPath(), "<web-app/>".getBytes());
        Files.write(new File(app, "index.html").toPath(), "<p>admin</p>".getBytes());

        Process server = java(Server.class.getName()).start();
        BufferedReader serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Stops at the READY line; if the server exits first, url stays null and the assert below
        // fails.
        for (String line; url == null && (line = serverOut.readLine()) != null; )
            if (line.startsWith("READY "))
                url = line.substring(6);
        assertNotNull(url);

        String port = "" + KernelStart.freePort();
        // Empty output from an admin command is taken as success.
        assertEquals("", admin("-f", "addapp", "-a", "app1", "-r", app.getPath(), "-d", "admin app"));
        assertEquals("", admin("-f", "addcon", "-a", "app1", "-m", "m1", "-t", "http", "-p", port));
        assertEquals("", admin("-f", "addchnl", "-a", "app1", "-c", "c1", "-m", "m1", "-u", "/app1"));
        assertEquals("", admin("-f", "startapp", "-a", "app1"));
        assertEquals("", admin("-f", "enablechnl", "-c", "c1"));
        Socket s = new Socket("127.0.0.1", Integer.parseInt(port));
        // HTTP/1.0 with no Host header; the response is read until the server closes the socket.
        s.getOutputStream().write("GET /app1/index.html HTTP/1.0\r\n\r\n".getBytes());
        assertTrue(new String(s.getInputStream().readAllBytes()).endsWith("<p>admin</p>"));
        s.close();
        assertEquals("", admin("-f", "stopapp", "-a", "app1"));
        assertEquals("", admin("-f", "delchnl", "-c", "c1"));
        // Deleting c1 a second time must report a ServletException.
        assertTrue(admin("-f", "delchnl", "-c", "c1").contains("ServletException"));

        File secret = new File(root, "conf/admin/cryp.dat");
        byte[] right = Files.readAllBytes(secret.toPath());
        // The file is overwritten with three bytes so stop fails, and the original bytes are
        // written back before the second stop.
        Files.write(secret.toPath(), new byte[] { 1, 2, 3 });
        assertTrue(admin("-stop").contains("Failed to stop MelneTix Server."));
        Files.write(secret.toPath(), right);
        assertTrue(admin("-stop").contains("MelneTix Server stopped."));
        assertEquals(0, server.waitFor());
    }
}
