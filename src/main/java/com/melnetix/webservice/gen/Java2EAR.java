/*
 * Command line generator that turns a Java interface into a deployable web service ear.
 * parseOption stores the options in fields, and validateOptions fills in defaults derived from the
 * interface name. run then uses these fields in order: Axis emits WSDL from the interface,
 * TWParser generates server-side sources and wsdd descriptors from that WSDL, javac compiles them,
 * the extends class path is merged in, and the war and ear are built. The get* overrides tell the
 * EARGenerator base which names and files to package, and the addLib* hooks add libraries.
 */
package com.melnetix.webservice.gen;

import org.apache.axis.constants.Scope;
import org.apache.axis.utils.CLOption;
import org.apache.axis.utils.CLOptionDescriptor;
import org.apache.axis.wsdl.fromJava.Emitter;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.ZipOutputStream;

/**
 * Command line tool that packages a Java class as a web service ear: WSDL from the interface,
 * server-side classes and deployment descriptors from the WSDL, all in a war inside the ear.
 */
public class Java2EAR extends EARGenerator {
    /**
     * Each id is also the single-letter form of its option, and parseOption switches on it.
     */
    protected static final int INTERFACE_OPT = 'i';
    protected static final int IMPL_CLASS_OPT = 'I';
    protected static final int PORTTYPE_NAME_OPT = 'p';
    protected static final int BINDING_NAME_OPT = 'B';
    protected static final int SERVICE_ELEMENT_NAME_OPT = 'S';
    protected static final int SERVICE_PORT_NAME_OPT = 's';
    protected static final int METHODS_NOTALLOWED_OPT = 'x';
    protected static final int STYLE_OPT = 'y';
    protected static final int USE_OPT = 'u';

    /**
     * Added to the base options in the constructor; only exclude may be given more than once.
     */
    protected CLOptionDescriptor[] java2earOptions = {
        new CLOptionDescriptor("interface", CLOptionDescriptor.ARGUMENT_REQUIRED,
                               INTERFACE_OPT, "interface of the Web Service"),
        new CLOptionDescriptor("implClass", CLOptionDescriptor.ARGUMENT_REQUIRED,
                               IMPL_CLASS_OPT, "class that implements the interface"),
        new CLOptionDescriptor("portTypeName", CLOptionDescriptor.ARGUMENT_REQUIRED,
                               PORTTYPE_NAME_OPT, "portType name, use interface name as default"),
        new CLOptionDescriptor("bindingName", CLOptionDescriptor.ARGUMENT_REQUIRED,
                               BINDING_NAME_OPT, "binding name"),
        new CLOptionDescriptor("serviceElementName", CLOptionDescriptor.ARGUMENT_REQUIRED,
                               SERVICE_ELEMENT_NAME_OPT, "service element name"),
        new CLOptionDescriptor("servicePortName", CLOptionDescriptor.ARGUMENT_REQUIRED,
                               SERVICE_PORT_NAME_OPT, "service port name, use interface name as default"),
        new CLOptionDescriptor("exclude", CLOptionDescriptor.ARGUMENT_REQUIRED | CLOptionDescriptor.DUPLICATES_ALLOWED,
                               METHODS_NOTALLOWED_OPT, "space or comma separated list of methods not to export"),
        new CLOptionDescriptor("style", CLOptionDescriptor.ARGUMENT_REQUIRED,
                               STYLE_OPT, "\"RPC\", \"DOCUMENT\" or \"WRAPPED\""),
        new CLOptionDescriptor("use", CLOptionDescriptor.ARGUMENT_REQUIRED,
                               USE_OPT, "\"LITERAL\" or \"ENCODED\"")
    };

    protected String interfaceName;
    protected String implClass;
    protected String portTypeName;
    protected String bindingName;
    protected String serviceElementName;
    protected String servicePortName;
    protected String excludes;
    protected String style;
    protected String use;

    /**
     * Both lie under tmpDir and are set at the start of run; the get* overrides below read them,
     * so they are null before run.
     */
    protected File srcDir;
    protected File classesDir;

    public Java2EAR() {
        addOptions(java2earOptions);
    }

    public static void main(String[] args) {
        new Java2EAR().run(args);
    }

    protected void parseOption(CLOption option) {
        switch (option.getId()) {
            case INTERFACE_OPT: interfaceName = option.getArgument(); break;
            case IMPL_CLASS_OPT: implClass = option.getArgument(); break;
            case PORTTYPE_NAME_OPT: portTypeName = option.getArgument(); break;
            case BINDING_NAME_OPT: bindingName = option.getArgument(); break;
            case SERVICE_ELEMENT_NAME_OPT: serviceElementName = option.getArgument(); break;
            case SERVICE_PORT_NAME_OPT: servicePortName = option.getArgument(); break;
            // Repeated -x values are joined with a space, e.g. "a,b" then "c" gives "a,b c", which
            // fits the space or comma separated list the option takes.
            case METHODS_NOTALLOWED_OPT: excludes = excludes == null ? option.getArgument() : excludes + " " + option.getArgument(); break;
            case STYLE_OPT: style = option.getArgument(); break;
            case USE_OPT: use = option.getArgument(); break;
            default: super.parseOption(option);
        }
    }

    protected void validateOptions() {
        super.validateOptions();
        if (interfaceName == null) {
            System.out.println("The interface was not specified.");
            printUsage();
        }
        // The short name is the text after the last dot: "com.acme.Calc" gives "Calc", and with no
        // dot lastIndexOf returns -1, so the whole name is kept. It is the default for the port
        // and portType names, and portTypeName in turn is the default context root.
        String shortName = interfaceName.substring(interfaceName.lastIndexOf('.') + 1);
        if (servicePortName == null) servicePortName = shortName;
        if (portTypeName == null) portTypeName = shortName;
        if (contextRoot == null) contextRoot = portTypeName;
    }

    /**
     * WSDL from the interface, Java sources and descriptors from the WSDL, javac, then war and ear.
     */
    protected void run() throws IOException {
        mkdirs();
        srcDir = new File(tmpDir, "src");
        classesDir = new File(tmpDir, "classes");
        srcDir.mkdirs();
        classesDir.mkdirs();
        // The WSDL file is named after the service port, e.g. Calc.wsdl.
        File wsdl = new File(tmpDir, servicePortName + ".wsdl");
        try {
            // Interface and implementation are loaded through the extends class path, with this
            // class's loader as parent; initialize true runs their static initializers.
            ClassLoader loader = new URLClassLoader(extendsUrls(), getClass().getClassLoader());
            Emitter emitter = new Emitter();
            emitter.setCls(Class.forName(interfaceName, true, loader));
            if (implClass != null) emitter.setImplCls(Class.forName(implClass, true, loader));
            emitter.setIntfNamespace(namespace);
            emitter.setLocationUrl("http://localhost/" + contextRoot + "/webservice/" + servicePortName);
            emitter.setPortTypeName(portTypeName);
            if (bindingName != null) emitter.setBindingName(bindingName);
            if (serviceElementName != null) emitter.setServiceElementName(serviceElementName);
            emitter.setServicePortName(servicePortName);
            if (methods != null) emitter.setAllowedMethods(methods);
            if (excludes != null) emitter.setDisallowedMethods(excludes);
            if (style != null) emitter.setStyle(style);
            if (use != null) emitter.setUse(use);
            emitter.emit(wsdl.getPath(), Emitter.MODE_ALL);

            TWParser parser = new TWParser();
            parser.setServerSide(true);
            parser.setImplClass(implClass);
            parser.setOutputDir(srcDir.getPath());
            // The deploy scope name becomes an Axis Scope, and Request when the name does not
            // match one.
            parser.setScope(Scope.getScope(deployScope, Scope.REQUEST));
            parser.run(wsdl.getPath());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            IOException ioe = new IOException("Can't generate Web Service from " + interfaceName);
            ioe.initCause(e);
            throw ioe;
        }
        ArrayList cmd = new ArrayList();
        // Compiles with the javac of the running Java installation, on the generator's class path,
        // into classesDir.
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "javac");
        cmd.add("-nowarn");
        cmd.add("-classpath");
        cmd.add(getClassPath());
        cmd.add("-d");
        cmd.add(classesDir.getPath());
        addSources(srcDir, cmd);
        exec((String[])cmd.toArray(new String[cmd.size()]));
        // Directories on the extends class path are merged into the compiled classes only after
        // javac, and copy never overwrites, so the generated classes are kept; jars go to
        // WEB-INF/lib in addLibInWar.
        if (extendsClasspath != null) {
            StringTokenizer st = new StringTokenizer(extendsClasspath, File.pathSeparator);
            while (st.hasMoreTokens()) {
                File file = new File(st.nextToken());
                if (file.isDirectory()) copy(file, classesDir);
            }
        }
        // war() builds the war, and its result is packed into the ear.
        ear(war());
    }

    /**
     * File.toURI ends a directory's URI with a slash, which URLClassLoader needs in order to read
     * it as a class folder rather than as a jar.
     */
    private URL[] extendsUrls() throws IOException {
        ArrayList urls = new ArrayList();
        if (extendsClasspath != null) {
            StringTokenizer st = new StringTokenizer(extendsClasspath, File.pathSeparator);
            while (st.hasMoreTokens()) urls.add(new File(st.nextToken()).toURI().toURL());
        }
        return (URL[])urls.toArray(new URL[urls.size()]);
    }

    /**
     * Copies the classes of a -X directory into the war's classes; generated classes are kept.
     */
    private void copy(File from, File to) throws IOException {
        // Walks the tree recursively and creates target directories; a target file that already
        // exists is skipped.
        File[] files = from.listFiles();
        for (int i = 0; i < files.length; i++) {
            File target = new File(to, files[i].getName());
            if (files[i].isDirectory()) {
                target.mkdirs();
                copy(files[i], target);
            } else if (!target.exists()) {
                Files.copy(files[i].toPath(), target.toPath());
            }
        }
    }

    /**
     * Adds every .java path under dir, depth-first, to the javac command.
     */
    private void addSources(File dir, ArrayList cmd) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) addSources(files[i], cmd);
            else if (files[i].getName().endsWith(".java")) cmd.add(files[i].getPath());
        }
    }

    /**
     * Depth-first search that returns the first file with this name in listFiles order, which is
     * unsorted, or null when there is none.
     */
    private File find(File dir, String name) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File f = files[i].isDirectory() ? find(files[i], name) : files[i];
            if (f != null && f.getName().equals(name)) return f;
        }
        return null;
    }

    protected String getWebServiceName() {
        return servicePortName;
    }

    /**
     * No EJB jar: the service class goes only into the war.
     */
    protected String getEJBJarName() {
        return null;
    }

    /**
     * Example: context root Calc gives Calc.war.
     */
    protected String getWarName() {
        return contextRoot + ".war";
    }

    protected File getWarClasses() {
        return classesDir;
    }

    /**
     * TWParser writes the descriptors somewhere under srcDir, so they are looked up by name.
     */
    protected File getDeployFile() {
        return find(srcDir, "deploy.wsdd");
    }

    protected File getUndeployFile() {
        return find(srcDir, "undeploy.wsdd");
    }

    /**
     * Jars of the -X class path go to WEB-INF/lib; its directories were copied into the classes.
     */
    protected void addLibInWar(ZipOutputStream wStream) throws IOException {
        // Only plain files, such as jars, are added, under their own file name; directories were
        // already copied into the classes.
        if (extendsClasspath == null) return;
        StringTokenizer st = new StringTokenizer(extendsClasspath, File.pathSeparator);
        while (st.hasMoreTokens()) {
            File file = new File(st.nextToken());
            if (file.isFile()) zip(wStream, file, "WEB-INF/lib/" + file.getName());
        }
    }

    /**
     * Nothing extra goes into the ear.
     */
    protected void addLibInEar(ZipOutputStream eStream) throws IOException {
    }
}
