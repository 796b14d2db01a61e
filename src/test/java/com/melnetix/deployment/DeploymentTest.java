/*
 * Integration tests that start one server kernel in a temporary root and deploy modules built on
 * disk. Deployment goes through the J2eeDeployer and JarDeployer MBeans, the installed folder the
 * auto-deployer watches, and the EarSupportAdmin interface from JNDI. Each result is checked over
 * HTTP against HelloServlet. The @BeforeClass setup copies server/conf, rewrites the EJB
 * container's properties and starts the naming, logger, EJB, servlet and EAR services, which all
 * tests then share. Helpers write descriptors and build wars, EJB jars and library jars. get and
 * waitFor read the servlet's answer, turning any failed or non-200 reply into "down". Ports come
 * from KernelStart.freePort so modules do not clash.
 */
package com.melnetix.deployment;

import static org.junit.Assert.*;

import com.melnetix.ear.adm.AdmInterface;
import com.melnetix.teas_ejb.container.beans.Beans;
import com.melnetix.tongServer.bootstrap.KernelStart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Applications deployed through the J2eeDeployer MBean, the auto-deployer and EarAdm, over the EJB
 * and servlet containers, in a server root of its own.
 */
public class DeploymentTest {

    /** The web module's servlet: "hello", the greeting of the EAR's EJB module, or the name of a class its loader finds. */
    public static class HelloServlet extends HttpServlet {
        /**
         * The checks run in order, so when both parameters are given, "who" overrides "load". Any
         * failure, such as a missing class or a failed lookup, is rethrown as a ServletException.
         */
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            String s = "hello";
            try {
                if (req.getParameter("load") != null)
                    s = Thread.currentThread().getContextClassLoader().loadClass(req.getParameter("load")).getName();
                if (req.getParameter("who") != null)
                    s = ((Beans.GreeterLocalHome) new InitialContext().lookup("GreeterHome_L")).create().greet(req.getParameter("who"));
            } catch (Exception e) {
                throw new ServletException(e);
            }
            res.getWriter().print(s);
        }
    }

    /**
     * Server root of the kernel; the configuration, the installed folder and lib/ext live under
     * it.
     */
    private static File root;
    /**
     * Scratch folder where the tests build their modules before deploying or copying them.
     */
    private static File apps;
    /**
     * The deployer services are reached through this platform MBean server by invoke and
     * getAttribute.
     */
    private static MBeanServer mbs = java.lang.management.ManagementFactory.getPlatformMBeanServer();

    @BeforeClass
    public static void start() throws Exception {
        // Fresh temporary directories make every run start with an empty installed folder and no
        // leftover modules.
        root = Files.createTempDirectory("melnetix").toFile();
        apps = Files.createTempDirectory("apps").toFile();
        // Copies each file of server/conf under root/conf with the same relative path. Files.copy
        // without options would fail on an existing target, which cannot happen in the new root.
        try (Stream<Path> s = Files.walk(new File("server/conf").toPath())) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                File to = new File(root, "conf/" + new File("server/conf").toPath().relativize(p));
                to.getParentFile().mkdirs();
                Files.copy(p, to.toPath());
            }
        }
        // Overwrites the copied properties, so the EJB container is given just the jtm and jmx
        // services.
        write(new File(root, "conf/ejb/teas.properties"), "teas.name=teas\nteas.services=jtm,jmx\n"
                + "teas.service.jtm.class=com.melnetix.teas.jtm.TransactionServiceImpl\n"
                + "teas.service.jmx.class=com.melnetix.teas.jmx.JmxServiceImpl\n");
        // Set before KernelStart.start, so the property is already in place while the services
        // start.
        System.setProperty("melnetix.root", root.getPath());
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                "com.melnetix.tongServer.service.logger.LoggerManager", "com.melnetix.ejb.service.EjbServiceManager",
                "com.melnetix.servlet.service.ServletServiceManager", "com.melnetix.deployment.service.EarServiceManager");
    }

    /**
     * Creates missing parent folders. Files.write then replaces any existing content, which the
     * ear test relies on when it rewrites application.xml.
     */
    private static void write(File f, String s) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes("UTF-8"));
    }

    /** An exploded web module answering on port under its prefix (or its directory name). */
    private static File war(File dir, int port, String prefix) throws IOException {
        // The servlet is mapped to /hi, so each module answers at its prefix followed by /hi.
        write(new File(dir, "WEB-INF/web.xml"), "<web-app><servlet><servlet-name>hello</servlet-name><servlet-class>"
                + HelloServlet.class.getName() + "</servlet-class></servlet><servlet-mapping><servlet-name>hello</servlet-name>"
                + "<url-pattern>/hi</url-pattern></servlet-mapping></web-app>");
        // Without a prefix, the tests reach the module by its folder name: hello.war answers at
        // /hello/hi, and the ear's web.war at its context root /shop.
        write(new File(dir, "WEB-INF/teas-web.xml"), "<twweb>" + (prefix == null ? "" : "<urlPrefix>" + prefix + "</urlPrefix>")
                + "<connchnl><channel><enabled>yes</enabled></channel><connection><type>http</type><port>" + port
                + "</port></connection></connchnl></twweb>");
        return dir;
    }

    private static File zip(File dir, File to) throws Exception {
        // Packs the exploded folder into the archive at to. The tests then deploy or copy that
        // archive.
        URLWizzard.downloadAndPack(dir.toURI().toURL(), to.toURI().toURL());
        return to;
    }

    /** A jar holding the empty class lib.name, which no other loader has. */
    private static File libJar(String name, File jar) throws Exception {
        // Each library gets its own source tree and output folder under apps, so the packed jar
        // holds just lib/<name>.class.
        File src = new File(apps, "src/" + name + "/lib/" + name + ".java");
        write(src, "package lib; public class " + name + " {}");
        // Exit status 0 means the compile succeeded; any other value fails the test here rather
        // than later.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", new File(apps, name).getPath(), src.getPath()));
        return zip(new File(apps, name), jar);
    }

    /** An EJB jar of the stateless Greeter of src/test/resources/ejbjar. */
    private static void ejbJar(File jar) throws Exception {
        // Compiles the bean sources against the test class path. The --add-exports option opens
        // java.rmi's sun.rmi.server package to them.
        Path src = new File("src/test/resources/ejbjar").toPath();
        File classes = new File(apps, "classes");
        List<String> args = new ArrayList<>(List.of("-d", classes.getPath(), "-cp", System.getProperty("java.class.path"),
                "--add-exports", "java.rmi/sun.rmi.server=ALL-UNNAMED"));
        try (Stream<Path> s = Files.walk(src)) {
            s.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        // Binary name of the nested Beans$Greeter. The suffixes build the other interfaces, for
        // example b + "LocalHome" gives Beans$GreeterLocalHome.
        String b = "com.melnetix.teas_ejb.container.beans.Beans$Greeter";
        write(new File(classes, "META-INF/ejb-jar.xml"), "<ejb-jar><enterprise-beans><session><ejb-name>Greeter</ejb-name>"
                + "<home>" + b + "Home</home><remote>" + b + "</remote><local-home>" + b + "LocalHome</local-home><local>" + b
                + "Local</local><ejb-class>com.melnetix.teas_ejb.container.beans.GreeterBean</ejb-class><session-type>Stateless"
                + "</session-type><transaction-type>Container</transaction-type><env-entry><env-entry-name>greeting</env-entry-name>"
                + "<env-entry-type>java.lang.String</env-entry-type><env-entry-value>Hello</env-entry-value></env-entry></session>"
                + "</enterprise-beans></ejb-jar>");
        // Binds the Greeter under the JNDI name GreeterHome.
        write(new File(classes, "META-INF/teas-ejb-jar.xml"), "<teas-ejb-jar><teas-session><ejb-name>Greeter</ejb-name>"
                + "<jndi-name>GreeterHome</jndi-name></teas-session></teas-ejb-jar>");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> s = Files.walk(classes.toPath())) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Entry names are made relative to classes and use '/', as zip entries require,
                // even where the platform separator is '\'.
                out.putNextEntry(new ZipEntry(classes.toPath().relativize(f).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(f));
            }
        }
    }

    /** The body of a 200 answer, else "down". */
    private static String get(int port, String path) {
        try {
            // The timeouts keep a closed port or a stalled module from hanging the test.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            // Only a 200 answer returns the body; every other code and every IOException becomes
            // "down".
            return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes()) : "down";
        } catch (IOException e) {
            return "down";
        }
    }

    private static String waitFor(String expected, int port, String path) throws InterruptedException {
        String s = null;
        // Up to 60 tries, 250 ms apart, about 15 seconds in all. The last answer is returned, so a
        // failing assertEquals shows what actually came back.
        for (int i = 0; i < 60 && !expected.equals(s = get(port, path)); i++)
            Thread.sleep(250);
        return s;
    }

    @Test
    public void warAndEarDeployedThroughJ2eeDeployer() throws Exception {
        ObjectName j2ee = new ObjectName("J2EE:service=J2eeDeployer");
        int warPort = KernelStart.freePort(), earPort = KernelStart.freePort();
        String warUrl = war(new File(apps, "hello.war"), warPort, null).toURI().toURL().toString();
        File ear = new File(apps, "shop.ear");
        war(new File(ear, "web.war"), earPort, null);
        ejbJar(new File(ear, "beans.jar"));
        libJar("Shop", new File(ear, "lib.jar"));
        // The context-root /shop sets the web module's path. The ejb and web modules are the ones
        // built above in the exploded ear.
        write(new File(ear, "META-INF/application.xml"), "<?xml version=\"1.0\"?>\n<!DOCTYPE application PUBLIC "
                + "\"-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN\" \"http://java.sun.com/dtd/application_1_3.dtd\">\n"
                + "<application><display-name>shop</display-name><module><java>client.jar</java></module><module><web><web-uri>web.war</web-uri>"
                + "<context-root>/shop</context-root></web></module><module><ejb>beans.jar</ejb></module></application>");
        String earUrl = ear.toURI().toURL().toString();
        String[] sig = {String.class.getName()};
        // ext.jar is deployed before the war, so the war's loader can later find lib.Ext.
        mbs.invoke(new ObjectName(":service=JarDeployer"), "deploy", new Object[] {libJar("Ext", new File(apps, "ext.jar")).toURI().toURL().toString()}, sig);
        mbs.invoke(j2ee, "deploy", new Object[] {warUrl}, sig);
        mbs.invoke(j2ee, "deploy", new Object[] {earUrl}, sig);
        assertEquals("hello", get(warPort, "/hello/hi"));
        assertEquals("lib.Ext", get(warPort, "/hello/hi?load=lib.Ext"));
        assertEquals("Hello Ann", get(earPort, "/shop/hi?who=Ann"));
        assertEquals("lib.Shop", get(earPort, "/shop/hi?load=lib.Shop"));
        AdmInterface adm = (AdmInterface) new InitialContext().lookup("EarSupportAdmin");
        // Rewrites application.xml from the deployment. The check below expects each web-uri to
        // end its own line.
        adm.writeAppXml(adm.getDeployment(earUrl));
        assertTrue(new String(Files.readAllBytes(new File(ear, "META-INF/application.xml").toPath())).contains("<web-uri>web.war</web-uri>\n"));
        // After undeploy, both ports must answer "down" and the local home must be unbound, which
        // the NamingException confirms.
        mbs.invoke(j2ee, "undeploy", new Object[] {warUrl}, sig);
        mbs.invoke(j2ee, "undeploy", new Object[] {earUrl}, sig);
        assertEquals("down", get(warPort, "/hello/hi"));
        assertEquals("down", get(earPort, "/shop/hi"));
        try {
            new InitialContext().lookup("GreeterHome_L");
            fail("the EJB module is still bound");
        } catch (NamingException expected) {
        }
    }

    @Test
    public void warCopiedIntoTheWatchedFolderIsDeployed() throws Exception {
        int port = KernelStart.freePort(), earPort = KernelStart.freePort();
        // The war gets the prefix /auto and is packed to a file, so it can be dropped into the
        // watched folder.
        File archive = zip(war(new File(apps, "auto"), port, "/auto"), new File(apps, "auto.war"));
        // A file the auto-deployer must not treat as a module. The check near the end expects no
        // copy of it in installed/temp.
        write(new File(root, "installed/.gitignore"), "*\n");
        Files.copy(archive.toPath(), new File(root, "installed/auto.war").toPath());
        assertEquals("hello", waitFor("hello", port, "/auto/hi"));
        war(new File(apps, "autoear/web.war"), earPort, "/ear");
        write(new File(apps, "autoear/META-INF/application.xml"), "<application><module><web><web-uri>web.war</web-uri></web></module></application>");
        // The space makes the file URL hold %20, which the deployment must handle both to deploy
        // and to undeploy.
        File ear = new File(root, "installed/auto shop.ear"); // its URL holds %20
        Files.copy(zip(new File(apps, "autoear"), new File(apps, "auto.ear")).toPath(), ear.toPath());
        assertEquals("hello", waitFor("hello", earPort, "/ear/hi"));
        // Removing the file from the watched folder is expected to undeploy the ear.
        ear.delete();
        assertEquals("down", waitFor("down", earPort, "/ear/hi"));
        // lib/ext is watched too. A jar added there must become visible to the already running
        // auto war.
        File spaced = new File(root, "lib/ext/spaced lib.jar"); // its URL holds %20
        spaced.getParentFile().mkdirs();
        Files.copy(libJar("Spaced", new File(apps, "spaced.jar")).toPath(), spaced.toPath());
        assertEquals("lib.Spaced", waitFor("lib.Spaced", port, "/auto/hi?load=lib.Spaced"));
        assertFalse(new File(root, "installed/temp/.gitignore").exists());
        // The watched list in conf/deployment must record the installed war's file URL.
        String watched = new String(Files.readAllBytes(new File(root, "conf/deployment/watched-url.xml").toPath()));
        assertTrue(watched, watched.contains("<url>" + new File(root, "installed/auto.war").toURI().toURL() + "</url>"));
    }

    @Test
    public void earAdmDeploysListsStopsStartsAndUndeploys() throws Exception {
        AdmInterface adm = (AdmInterface) new InitialContext().lookup("EarSupportAdmin");
        int port = KernelStart.freePort();
        File archive = zip(war(new File(apps, "admin"), port, "/adm"), new File(apps, "adm.war"));
        // The test expects deployApp to place the archive in installed/adm.war and to key the app
        // by that file's URL.
        adm.deployApp(archive.toURI().toURL().toString());
        File installed = new File(root, "installed/adm.war");
        String url = installed.toURI().toURL().toString();
        assertEquals("hello", get(port, "/adm/hi"));
        assertTrue(adm.listApps().containsKey(new URL(url)));
        adm.stopApp(url);
        assertEquals("down", get(port, "/adm/hi"));
        File watched = new File(root, "conf/deployment/watched-url.xml");
        String w = new String(Files.readAllBytes(watched.toPath()));
        // While stopped, the URL must appear in the section after the <stoped> tag.
        assertTrue(w, w.substring(w.indexOf("<stoped>")).contains("<url>" + url + "</url>"));
        // A second auto-deployer, registered under another name, stands for the next server start.
        // Its scan must leave the stopped app down.
        AutoDeployer next = new AutoDeployer(); // the auto-deployer of the next start leaves it stopped
        mbs.registerMBean(next, new ObjectName(":service=AutoDeployer,start=next"));
        next.scan();
        assertEquals("down", get(port, "/adm/hi"));
        adm.startApp(url);
        assertEquals("hello", get(port, "/adm/hi"));
        w = new String(Files.readAllBytes(watched.toPath()));
        // Once started again, the URL must appear before the <stoped> section.
        assertTrue(w, w.substring(0, w.indexOf("<stoped>")).contains("<url>" + url + "</url>"));
        adm.undeployApp(url);
        assertEquals("down", get(port, "/adm/hi"));
        // Undeploying must also delete the installed copy.
        assertFalse(installed.exists());
    }
    @Test
    public void installerTellsTheModuleTypeAndOrdersTheCommonClassPath() throws Exception {
        File both = new File(apps, "both");
        write(new File(both, "META-INF/ejb-jar.xml"), "<ejb-jar/>");
        write(new File(both, "WEB-INF/web.xml"), "<web-app/>");
        // A folder with both descriptors gives 0, and a folder with none gives -1.
        assertEquals(0, Util.hasDeploymentDescriptor(both));
        assertEquals(-1, Util.hasDeploymentDescriptor(new File(apps, "none")));
        File ear = new File(apps, "order.ear");
        write(new File(ear, "META-INF/application.xml"), "<application><module><web><web-uri>w.war</web-uri></web></module></application>");
        write(new File(ear, "META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nClass-Path: ext/m.jar\n");
        write(new File(ear, "w.war/WEB-INF/web.xml"), "<web-app/>");
        String[] files = {"a.jar", "package/p.jar", "w.war/WEB-INF/classes/x", "w.war/WEB-INF/lib/l.jar"};
        for (String f : files)
            write(new File(ear, f), "");
        // War isolation is turned off before installing, and the expected common class path below
        // then includes the war's classes and lib jars.
        com.melnetix.tongServer.bootstrap.MelneTixConfig.setWarIsolation(false);
        Deployment d = new InstallerFactory().install(ear.toURI().toURL());
        // The installed ear holds one web module, as application.xml lists.
        assertEquals(2, d.type);
        assertEquals(1, d.getWebModules().size());
        String e = ear.toURI().toURL().toString();
        // The expected order is: jars at the ear root, then the root itself, then jars of package
        // and that folder, then the war's classes and lib jars, and last the manifest Class-Path
        // entry.
        assertEquals(List.of(e + "a.jar", e, e + "package/p.jar", e + "package/", e + "w.war/WEB-INF/classes/",
                e + "w.war/WEB-INF/lib/l.jar", e + "ext/m.jar"),
                ((List<?>) d.commonUrls).stream().map(Object::toString).collect(Collectors.toList()));
        // A module path leading out of the ear through ../ must make the install fail with
        // J2eeDeploymentException.
        write(new File(ear, "META-INF/application.xml"), "<application><module><ejb>../a.jar</ejb></module></application>");
        try {
            new InstallerFactory().install(ear.toURI().toURL());
            fail("a module outside the EAR was installed");
        } catch (J2eeDeploymentException expected) {
        }
    }

    @Test
    public void deployerFiltersOpenTheJarsOfTheScannedFolder() throws Exception {
        File dir = new File(apps, "scan");
        dir.mkdirs();
        // ejb.jar holds META-INF/ejb-jar.xml and lib.jar holds a class entry; the filters must
        // tell the two apart by content, not by name.
        for (String name : new String[] {"ejb.jar", "lib.jar"})
            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(dir, name)))) {
                out.putNextEntry(new ZipEntry(name.equals("ejb.jar") ? "META-INF/ejb-jar.xml" : "a/B.class"));
            }
        // Each deployer exposes its filter as the DeployableFilter attribute.
        java.io.FilenameFilter ejb = (java.io.FilenameFilter) mbs.getAttribute(new ObjectName(":service=EjbDeployer"), "DeployableFilter");
        java.io.FilenameFilter lib = (java.io.FilenameFilter) mbs.getAttribute(new ObjectName(":service=JarDeployer"), "DeployableFilter");
        assertTrue(ejb.accept(dir, "ejb.jar"));
        assertFalse(ejb.accept(dir, "lib.jar"));
        assertTrue(lib.accept(dir, "lib.jar"));
        assertFalse(lib.accept(dir, "ejb.jar"));
        // The library filter also takes .zip files but not x.war.zip.
        assertTrue(lib.accept(dir, "x.zip"));
        assertFalse(lib.accept(dir, "x.war.zip"));
    }
}
