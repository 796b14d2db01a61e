/*
 * Builds shared inputs once: a small calc interface and class compiled into a temporary classes
 * directory, and an EJB jar. The jar has a stateful and a stateless session bean, plus a teas
 * descriptor that gives the stateless bean a JNDI name. Command-line generators run in child JVMs
 * through java(). Ant tasks run in this JVM through a Project configured from a build file the
 * test writes. Results are checked by reading generated sources, ear entries and war entries
 * nested inside ears. All tests write under the one shared dir, each into its own file or
 * subdirectory.
 */
package com.melnetix.webservice;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.apache.axis.wsdl.fromJava.Emitter;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/** The generators from the command line and from an Ant build file, on a Java interface, a WSDL and an EJB jar. */
public class GeneratorToolsTest {
    /**
     * Set by inputs() before any test runs and shared by all of them.
     */
    private static Path dir;
    private static File classes;
    private static File ejbJar;

    @BeforeClass
    public static void inputs() throws Exception {
        dir = Files.createTempDirectory("wsgen");
        classes = dir.resolve("classes").toFile();
        File src = dir.resolve("src/calc").toFile();
        src.mkdirs();
        classes.mkdirs();
        Files.write(new File(src, "Calc.java").toPath(),
                "package calc; public interface Calc { int add(int a, int b); }".getBytes());
        Files.write(new File(src, "CalcImpl.java").toPath(),
                "package calc; public class CalcImpl { public int add(int a, int b) { return a + b; } }".getBytes());
        // Null streams make the compiler use System.in, out and err; 0 means success. The classes
        // land only in the temporary directory, not on the test class path, so the tools must be
        // pointed at it.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
                new File(src, "Calc.java").getPath(), new File(src, "CalcImpl.java").getPath()));

        ejbJar = dir.resolve("calc-ejb.jar").toFile();
        // The jar holds only the two descriptors. The home and remote classes they name are
        // compiled nowhere here.
        try (ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(ejbJar))) {
            jar.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
            jar.write(("<ejb-jar><enterprise-beans>"
                    + "<session><ejb-name>CartBean</ejb-name><home>calc.CartHome</home><remote>calc.Cart</remote>"
                    + "<session-type>Stateful</session-type></session>"
                    + "<session><ejb-name>CalcBean</ejb-name><home>calc.CalcHome</home><remote>calc.CalcRemote</remote>"
                    + "<session-type>Stateless</session-type></session></enterprise-beans></ejb-jar>").getBytes());
            // Maps CalcBean to the JNDI name CalcService, the service name the EJB tests expect.
            jar.putNextEntry(new ZipEntry("META-INF/teas-ejb-jar.xml"));
            jar.write(("<teas-ejb-jar><teas-session><ejb-name>CalcBean</ejb-name><jndi-name>CalcService</jndi-name>"
                    + "</teas-session></teas-ejb-jar>").getBytes());
        }
    }

    /** Runs a tool as "java -cp <test class path> args" and returns its exit code; output goes to out. */
    private static int java(StringBuilder out, String... args) throws Exception {
        // Three slots come first: the java launcher, -cp and the test class path. Args follow, so
        // a -D option passed before the main class name still counts as a JVM option.
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 3, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe. Output is
        // appended, so one builder gathers several runs and serves as the assertion message.
        out.append(new String(p.getInputStream().readAllBytes()));
        return p.waitFor();
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), "UTF-8");
    }

    private static String entry(ZipFile zip, String name) throws Exception {
        ZipEntry e = zip.getEntry(name);
        // The entry name is the message, so a failure says which entry is absent.
        assertNotNull(name, e);
        try (InputStream in = zip.getInputStream(e)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** An entry of a war inside an ear. */
    private static String warEntry(ZipFile ear, String war, String name) throws Exception {
        // ZipFile cannot open a zip nested in another, so the war is scanned as a stream.
        // readAllBytes stops at the end of the current entry.
        try (ZipInputStream in = new ZipInputStream(ear.getInputStream(ear.getEntry(war)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                if (e.getName().equals(name))
                    return new String(in.readAllBytes(), "UTF-8");
        }
        fail(name + " not in " + war);
        // Never reached, since fail throws; it only satisfies the compiler.
        return null;
    }

    @Test
    public void wsdl2JavaWritesAClientWithCredentialsOrAServerOnTheImplClass() throws Exception {
        Emitter emitter = new Emitter();
        // calc.Calc is loaded through its own class loader over the classes directory, because
        // that directory is not on the test class path.
        emitter.setCls(Class.forName("calc.Calc", true, new java.net.URLClassLoader(new java.net.URL[] { classes.toURI().toURL() })));
        emitter.setIntfNamespace("urn:calc");
        emitter.setLocationUrl("http://localhost/calc/webservice/Calc");
        String wsdl = dir.resolve("Calc.wsdl").toString();
        emitter.emit(wsdl, Emitter.MODE_ALL);

        StringBuilder out = new StringBuilder();
        // With -U and -P, the client stub must embed the user name and password as Java string
        // literals.
        assertEquals(out.toString(), 0, java(out, "com.melnetix.webservice.gen.WSDL2Java",
                "-o", dir.resolve("client").toString(), "-U", "user1", "-P", "pw1", wsdl));
        String stub = read(dir.resolve("client/calc/CalcSoapBindingStub.java"));
        assertTrue(stub.contains("super.cachedUsername = \"user1\";"));
        assertTrue(stub.contains("super.cachedPassword = \"pw1\";"));
        assertEquals(out.toString(), 0, java(out, "com.melnetix.webservice.gen.WSDL2Java",
                "-o", dir.resolve("quoted").toString(), "-U", "user1", "-P", "p\"w\\1", wsdl));
        assertTrue(read(dir.resolve("quoted/calc/CalcSoapBindingStub.java")).contains("super.cachedPassword = \"p\\\"w\\\\1\";"));

        // -s with -i writes the server side. The binding implementation extends the given class,
        // deploy and undeploy descriptors are written, and no client stub or locator is made.
        assertEquals(out.toString(), 0, java(out, "com.melnetix.webservice.gen.WSDL2Java", "-s",
                "-i", "calc.CalcImpl", "-o", dir.resolve("server").toString(), wsdl));
        assertTrue(read(dir.resolve("server/calc/CalcSoapBindingImpl.java")).contains("extends calc.CalcImpl"));
        assertTrue(Files.exists(dir.resolve("server/calc/deploy.wsdd")));
        assertTrue(Files.exists(dir.resolve("server/calc/undeploy.wsdd")));
        assertFalse(Files.exists(dir.resolve("server/calc/CalcSoapBindingStub.java")));
        assertFalse(Files.exists(dir.resolve("server/calc/CalcServiceLocator.java")));
    }

    @Test
    public void ejb2WsddWritesEjbProviderDescriptorsForTheStatelessBean() throws Exception {
        StringBuilder out = new StringBuilder();
        Path wsdd = dir.resolve("wsdd");
        // Without melnetix.root, EJB2WSDD must exit non-zero and say which property is missing.
        assertNotEquals(0, java(out, "com.melnetix.webservice.gen.EJB2WSDD", "-o", wsdd.toString(), ejbJar.getPath()));
        assertTrue(out.toString().contains("Not set jvm parameter \"melnetix.root\""));

        assertEquals(out.toString(), 0, java(out, "-Dmelnetix.root=server", "com.melnetix.webservice.gen.EJB2WSDD",
                "-N", "urn:calc", "-d", "Application", "-o", wsdd.toString(), ejbJar.getPath()));
        String deploy = read(wsdd.resolve("deploy.wsdd"));
        // The service comes from the stateless CalcBean. Its name and beanJndiName come from the
        // teas descriptor, and its home and class names from ejb-jar.xml. scope is taken from -d.
        assertTrue(deploy.contains("<service name=\"CalcService\" provider=\"java:EJB\">"));
        assertTrue(deploy.contains("name=\"beanJndiName\" value=\"CalcService\""));
        assertTrue(deploy.contains("name=\"homeInterfaceName\" value=\"calc.CalcHome\""));
        assertTrue(deploy.contains("name=\"className\" value=\"calc.CalcRemote\""));
        assertTrue(deploy.contains("name=\"scope\" value=\"Application\""));
        assertTrue(deploy.contains("name=\"jndiContextClass\" value=\"com.melnetix.naming.interfaces.NamingContextFactory\""));
        assertTrue(read(wsdd.resolve("undeploy.wsdd")).contains("<service name=\"CalcService\"/>"));
    }

    @Test
    public void ssb2EarNamesTheWarAfterTheLastPartOfAServiceNameWithASlash() throws Exception {
        StringBuilder out = new StringBuilder();
        File ear = dir.resolve("try.ear").toFile();
        assertEquals(out.toString(), 0, java(out, "-Dmelnetix.root=server", "com.melnetix.webservice.gen.SSB2EAR",
                "-N", "urn:calc", "-s", "try/CalcService", "-j", ejbJar.getPath(), ear.getPath()));
        try (ZipFile zip = new ZipFile(ear)) {
            assertTrue(entry(zip, "META-INF/application.xml").contains("<web-uri>CalcService.war</web-uri>"));
        }
    }

    @Test
    public void ssb2EarAntTaskTakesPathsWithSpaces() throws Exception {
        // The directory name contains a space, and the jar path reaches the task as a single
        // ${jar} attribute value.
        File spaced = dir.resolve("with space").toFile();
        spaced.mkdirs();
        File jar = new File(spaced, "calc-ejb.jar");
        Files.copy(ejbJar.toPath(), jar.toPath());
        File build = dir.resolve("spaced.xml").toFile();
        Files.write(build.toPath(), ("<project name=\"ws\" default=\"all\">\n"
                + "<taskdef name=\"ssb2ear\" classname=\"com.melnetix.webservice.gen.ant.Ssb2EarAntTask\"/>\n"
                + "<target name=\"all\"><ssb2ear ejbJar=\"${jar}\" namespace=\"urn:calc\" melnetixRoot=\"server\""
                + " earFile=\"${jar}.ear\"><classpath path=\"${cp}\"/></ssb2ear></target></project>\n").getBytes());
        Project project = new Project();
        project.init();
        // User properties are set before the build file is parsed and run, so ${jar} and ${cp}
        // resolve.
        project.setUserProperty("jar", jar.getPath());
        project.setUserProperty("cp", System.getProperty("java.class.path"));
        ProjectHelper.configureProject(project, build);
        project.executeTarget("all");
        try (ZipFile ear = new ZipFile(new File(spaced, "calc-ejb.jar.ear"))) {
            // The ear is written next to the jar as its path plus ".ear", and must contain the jar
            // under its own file name.
            assertNotNull(ear.getEntry("calc-ejb.jar"));
        }
    }

    @Test
    public void antTasksWriteTheWsdlAndTheEars() throws Exception {
        File out = dir.resolve("ant").toFile();
        out.mkdirs();
        File build = dir.resolve("build.xml").toFile();
        Files.write(build.toPath(), ("<project name=\"ws\" default=\"all\">\n"
                + "<taskdef name=\"java2wsdl\" classname=\"com.melnetix.webservice.gen.ant.Java2WsdlAntTask\"/>\n"
                + "<taskdef name=\"java2ear\" classname=\"com.melnetix.webservice.gen.ant.Java2EarAntTask\"/>\n"
                + "<taskdef name=\"ssb2ear\" classname=\"com.melnetix.webservice.gen.ant.Ssb2EarAntTask\"/>\n"
                + "<target name=\"all\">\n"
                + "<java2wsdl classname=\"calc.Calc\" output=\"${out}/Calc.wsdl\" namespace=\"urn:calc\""
                + " location=\"http://localhost/calc/webservice/Calc\"><classpath path=\"${classes}\"/></java2wsdl>\n"
                + "<java2ear interfaceName=\"calc.Calc\" implClassName=\"calc.CalcImpl\" namespace=\"urn:calc\""
                + " extendsClasspath=\"${classes}\" roleName=\"admin\" securityArea=\"wsdl\" earFile=\"${out}/Calc.ear\">"
                + "<classpath path=\"${cp}\"/></java2ear>\n"
                + "<ssb2ear ejbJar=\"${jar}\" namespace=\"urn:calc\" melnetixRoot=\"server\" earFile=\"${out}/CalcEjb.ear\">"
                + "<classpath path=\"${cp}\"/></ssb2ear>\n"
                + "</target></project>\n").getBytes());
        Project project = new Project();
        project.init();
        project.setUserProperty("out", out.getPath());
        project.setUserProperty("classes", classes.getPath());
        project.setUserProperty("jar", ejbJar.getPath());
        project.setUserProperty("cp", System.getProperty("java.class.path"));
        // Sends task messages at INFO level and above to the test's console output.
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(System.out);
        logger.setErrorPrintStream(System.err);
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        ProjectHelper.configureProject(project, build);
        project.executeTarget("all");

        // java2wsdl reads calc.Calc through the classpath element that points at the compiled
        // classes.
        assertTrue(read(out.toPath().resolve("Calc.wsdl")).contains("wsdl:portType name=\"Calc\""));

        try (ZipFile ear = new ZipFile(new File(out, "Calc.ear"))) {
            // The manifest must be the first entry, where a JarInputStream looks for it.
            assertEquals("META-INF/MANIFEST.MF", ear.entries().nextElement().getName());
            assertTrue(entry(ear, "META-INF/application.xml").contains("<web-uri>Calc.war</web-uri>"));
            String web = warEntry(ear, "Calc.war", "WEB-INF/web.xml");
            // The expected security constraint for roleName admin covers GET but not POST. The
            // role must appear on its own line with sixteen spaces of indentation, and the text
            // "insert" must not appear anywhere.
            assertTrue(web.contains("<http-method>GET</http-method>"));
            assertFalse(web.contains("POST"));
            assertTrue(web.contains("                admin\n"));
            assertFalse(web.contains("insert"));
            assertTrue(warEntry(ear, "Calc.war", "WEB-INF/deploy.wsdd").contains("calc.CalcSoapBindingImpl"));
            // The war must contain the compiled binding implementation, not just its source.
            assertNotNull(warEntry(ear, "Calc.war", "WEB-INF/classes/calc/CalcSoapBindingImpl.class"));
            assertNotNull(warEntry(ear, "Calc.war", "index.jsp"));
        }
        try (ZipFile ear = new ZipFile(new File(out, "CalcEjb.ear"))) {
            assertNotNull(ear.getEntry("calc-ejb.jar"));
            assertTrue(entry(ear, "META-INF/application.xml").contains("<ejb>calc-ejb.jar</ejb>"));
            // The war is named after the JNDI name CalcService, and its descriptor must use the
            // EJB provider.
            assertTrue(warEntry(ear, "CalcService.war", "WEB-INF/deploy.wsdd").contains("provider=\"java:EJB\""));
            String web = warEntry(ear, "CalcService.war", "WEB-INF/web.xml");
            assertTrue(web.contains("com.melnetix.webservice.servlet.DeployServlet"));
            // This ssb2ear call sets no roleName, and its web.xml must have no security
            // constraint.
            assertFalse(web.contains("security-constraint"));
        }
    }
}
