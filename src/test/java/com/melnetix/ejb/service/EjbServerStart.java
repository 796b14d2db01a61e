package com.melnetix.ejb.service;

import static org.junit.Assert.assertEquals;

import com.melnetix.tongServer.bootstrap.KernelStart;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.tools.ToolProvider;

/**
 * Starts, in a test JVM, naming and the EJB service on a temporary copy of the server root whose
 * embedded HSQLDB runs on a free port; builds EJB jars from the sources of a test folder.
 */
public class EjbServerStart {

    public static File root;

    public static int dbPort;

    /**
     * Starts the services; hsqlReplace holds pairs of a text of HSQL1.properties and its
     * replacement. Returns the datasource jdbc_1 once its database answers.
     */
    public static DataSource start(String... hsqlReplace) throws Exception {
        root = Files.createTempDirectory("melnetix").toFile();
        new File(root, "conf/ejb").mkdirs();
        new File(root, "conf/jms").mkdirs();
        dbPort = KernelStart.freePort();
        copy("conf/melnetix.xml", "<run>false</run>", "<run>true</run>", "<port>9001</port>", "<port>" + dbPort + "</port>");
        copy("conf/ejb/teas.properties");
        copy("conf/ejb/jdbcdrivers.xml");
        copy("conf/jms/jmsserver.xml");
        List<String> hsql = new ArrayList<>(List.of(":9001", ":" + dbPort));
        hsql.addAll(List.of(hsqlReplace));
        copy("conf/ejb/HSQL1.properties", hsql.toArray(new String[0]));
        System.setProperty("melnetix.root", root.getPath());
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager", "com.melnetix.ejb.service.EjbServiceManager");
        DataSource ds = (DataSource) new InitialContext().lookup("jdbc_1");
        // The database server starts on a thread of its own.
        for (int i = 0;; i++) {
            try {
                ds.getConnection().close();
                return ds;
            } catch (SQLException e) {
                if (i == 50)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Copies a settings file of server/ into the root, replacing texts. */
    private static void copy(String name, String... replace) throws Exception {
        String s = new String(Files.readAllBytes(new File("server", name).toPath()), "UTF-8");
        for (int i = 0; i < replace.length; i += 2)
            s = s.replace(replace[i], replace[i + 1]);
        Files.write(new File(root, name).toPath(), s.getBytes("UTF-8"));
    }

    /**
     * Compiles the beans and wrappers of a test source folder and packs them with its descriptors
     * into a jar of that name in the root.
     */
    public static String buildJar(String sourceFolder, String jarName) throws Exception {
        Path src = new File(sourceFolder).toPath();
        File classes = new File(root, jarName + ".classes");
        List<String> args = new ArrayList<>(List.of("-d", classes.getPath(), "-cp", System.getProperty("java.class.path"),
                "--add-exports", "java.rmi/sun.rmi.server=ALL-UNNAMED"));
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files)
            if (f.toString().endsWith(".java"))
                args.add(f.toString());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        File jar = new File(root, jarName);
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (Path f : files)
                if (!f.toString().endsWith(".java"))
                    add(out, src.relativize(f), f);
            try (Stream<Path> s = Files.walk(classes.toPath())) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
                    add(out, classes.toPath().relativize(f), f);
            }
        }
        return jar.getPath();
    }

    private static void add(JarOutputStream out, Path name, Path f) throws Exception {
        out.putNextEntry(new ZipEntry(name.toString().replace(File.separatorChar, '/')));
        out.write(Files.readAllBytes(f));
    }
}
