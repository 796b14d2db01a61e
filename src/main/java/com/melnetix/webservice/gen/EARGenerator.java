/*
 * Builds a deployable enterprise archive for a web service from command-line options.
 * run(String[]) parses the arguments with CLArgsParser, passes each option to parseOption, checks
 * the result in validateOptions, and then hands control to the subclass's run(). That build step
 * must call mkdirs (which reads earFileName) before war(), because war() writes into tmpDir. ear()
 * then packs the returned war together with a manifest, a generated application.xml, subclass
 * libraries and any files registered through addJarFile. Templates are loaded from the class path
 * under TEMPLATE_FILE_DIR, and the option fields set during parsing shape the generated web.xml
 * and application.xml.
 */
package com.melnetix.webservice.gen;

import org.apache.axis.utils.CLArgsParser;
import org.apache.axis.utils.CLOption;
import org.apache.axis.utils.CLOptionDescriptor;
import org.apache.axis.utils.CLUtil;
import org.apache.axis.utils.Messages;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

abstract public class EARGenerator {
    public static final boolean debug = false;

    /**
     * Class-path prefix that getFileStream puts in front of every template name before asking the
     * system class loader for it.
     */
    final protected static String TEMPLATE_FILE_DIR = "com/melnetix/webservice/template/";

    /**
     * Size of the copy buffer used by zip(ZipOutputStream, InputStream, String) for each read.
     */
    final protected static int BUFFER_SIZE = 8192;

    /**
     * Set from the single positional argument; ear() uses it as the output path and mkdirs() uses
     * its last path element to name the temporary directory.
     */
    protected String earFileName = null;
    /**
     * Option ids are character codes widened to int; parseOption's switch matches on the same
     * values.
     */
    protected static final int NAMESPACE_OPT = 'N';
    protected static final int SCOPE_OPT = 'd';
    protected static final int HELP_OPT = 'h';
    protected static final int METHODS_ALLOWED_OPT = 'm';
    protected static final int EXTENDS_CLASS_OPT = 'X';
    protected static final int CONTEXT_ROOT = 'c';
    protected static final int ROLE_NAME = 'r';
    protected static final int SECURITY_METHOD = 'a';
    protected static final int TEAS_WEB_XML = 'w';

    /**
     * Descriptor table handed to CLArgsParser in run(String[]); subclasses grow or shrink it with
     * addOptions and removeOption before that call. Only "methods" allows repeats, and parseOption
     * accumulates them.
     */
    protected CLOptionDescriptor[] options = {
        new CLOptionDescriptor("help",
                               CLOptionDescriptor.ARGUMENT_DISALLOWED,
                               HELP_OPT,
                               "print this message and exit"),
        new CLOptionDescriptor("namesapce",
                               CLOptionDescriptor.ARGUMENT_REQUIRED,
                               NAMESPACE_OPT,
                               "target namespace"),
        new CLOptionDescriptor("deployScope",
                               CLOptionDescriptor.ARGUMENT_REQUIRED,
                               SCOPE_OPT,
                               "add scope to deploy.wsdd: \"Application\", \"Request\", \"Session\", " +
                               "use Request as default"),
        new CLOptionDescriptor( "methods",
                                CLOptionDescriptor.ARGUMENT_REQUIRED | CLOptionDescriptor.DUPLICATES_ALLOWED,
                                METHODS_ALLOWED_OPT,
                                "space or comma separated list of methods to export"
        ),
        new CLOptionDescriptor( "extends classpath",
                                CLOptionDescriptor.ARGUMENT_REQUIRED,
                                EXTENDS_CLASS_OPT,
                                "List of lib and directory of classes needed for Web Service, " +
                                "which will be added to ear. " +
                                "The separator should equals the classpath separator, " + 
                                "\";\" in Windows and \":\" in Unix and Linux."
                                ),
        new CLOptionDescriptor( "contextRoot",
                                CLOptionDescriptor.ARGUMENT_REQUIRED,
                                CONTEXT_ROOT,
                                "the context root of war in ear, use port type name as default"
        ),
        new CLOptionDescriptor( "role-name",
                                CLOptionDescriptor.ARGUMENT_REQUIRED,
                                ROLE_NAME,
                                "role name of web service access"
        ),
        new CLOptionDescriptor( "security-area",
                                CLOptionDescriptor.ARGUMENT_REQUIRED,
                                SECURITY_METHOD,
                                "Security area, get WSDL, invoke Web Serivce, or both. : \"wsdl\", " +
                                    "\"invoke\", \"both\""
        ),
        new CLOptionDescriptor( "teas-web-xml",
                                CLOptionDescriptor.ARGUMENT_REQUIRED,
                                TEAS_WEB_XML,
                                "Custom teas-web.xml in war file."
        )
    };

    /**
     * Extra files that ear() copies to the archive root, in insertion order, each under its own
     * simple name.
     */
    private ArrayList jarFiles = new ArrayList();

    /**
     * Appends userOptions after the current descriptors in a new array; a null or empty argument
     * leaves the table unchanged, and duplicates are not filtered (9 existing plus 2 given gives
     * 11).
     */
    protected void addOptions(CLOptionDescriptor[] userOptions) {
        if (userOptions == null || userOptions.length <= 0) {
            return;
        }

        CLOptionDescriptor[] newOptions
            = new CLOptionDescriptor[this.options.length + userOptions.length];
        System.arraycopy(this.options, 0, newOptions, 0, this.options.length);
        System.arraycopy(userOptions, 0,
                         newOptions, this.options.length, userOptions.length);
        this.options = newOptions;
    }

    /**
     * Drops only the first descriptor whose long name equals name exactly; an unknown name is a
     * no-op. Removing index 3 of 9 copies slots 0..2, then old slots 4..8 into new slots 3..7.
     */
    protected void removeOption(String name) {
        int idx = -1;
        for (int ii = 0; ii < this.options.length; ii++) {
            if (this.options[ii].getName().equals(name)) {
                idx = ii;
                break;
            }
        }
        if (idx == -1) {
            return;
        }
        CLOptionDescriptor[] newOptions = new CLOptionDescriptor[this.options.length - 1];
        System.arraycopy(this.options, 0, newOptions, 0, idx);
        // When the last descriptor was removed, idx equals the new length and nothing follows it
        // to copy.
        if (idx < newOptions.length) {
            System.arraycopy(this.options, idx + 1,
                             newOptions, idx, newOptions.length - idx);
        }
        this.options = newOptions;
    }

    /**
     * Print a usage message for this application.
     */
    protected void printUsage() {
        String lSep = System.getProperty("line.separator");
        StringBuffer msg = new StringBuffer();
        msg.append(Messages.getMessage("usage00",
                "java " + this.getClass().getName() + " [options] earFile")).
          append(lSep);
        msg.append("").append(Messages.getMessage("options00")).append(lSep);
        msg.append(CLUtil.describeOptions(this.options).toString());
        System.out.println(msg.toString());
        // Exits the JVM with status 1, so any caller (help, a duplicate argument, failed
        // validation) never continues past this call.
        System.exit(1);
    }

    protected void run(String[] args) {
        CLArgsParser argsParser = new CLArgsParser(args, options);

        // A parse error prints the message and usage, and the process ends there.
        if (null != argsParser.getErrorString()) {
            System.err.println(
                    Messages.getMessage("error01", argsParser.getErrorString()));
            printUsage();
        }

        List argList = argsParser.getArguments();
        int size = argList.size();
        // Any Throwable from option handling, validation or the subclass build is printed and
        // turned into exit status 1.
        try {
            for (int i = 0; i < size; i++) {
                parseOption((CLOption)argList.get(i));
            }

            validateOptions();
            run();
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }

    }

    abstract protected void run() throws IOException;

    /**
     * Writes the ear to earFileName: an existing file is deleted and recreated, otherwise missing
     * parent directories are made first. Entries go in this order: manifest, application.xml, the
     * war at the root under its own name, subclass libraries, then registered jar files. A
     * repeated entry name would make ZipOutputStream throw ZipException.
     */
    protected void ear(File warFile) throws IOException {
        File earFile = new File(earFileName);
        if (earFile.exists()) {
            earFile.delete();
        } else {
            File dir = earFile.getParentFile();
            if(dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }
        earFile.createNewFile();
        ZipOutputStream earStream = new ZipOutputStream(new FileOutputStream(earFile));
        try {
        // getSystemResourceAsStream returns null when the template is not on the class path, so
        // the template must be packaged under TEMPLATE_FILE_DIR.
        InputStream manifestFile = getFileStream("MANIFEST.MF");
        zip(earStream, manifestFile, "META-INF/MANIFEST.MF");
        manifestFile.close();
        InputStream applicationXML = getApplicationXML(warFile);
        zip(earStream, applicationXML, "META-INF/application.xml");
        applicationXML.close();
        zip(earStream, warFile, warFile.getName());
        addLibInEar(earStream);

        for(int i = 0, size = jarFiles.size(); i < size; i++) {
            File file = (File)jarFiles.get(i);
            zip(earStream, file, file.getName());
        }
        earStream.flush();
        } finally {
            earStream.close();
        }
        
    }

    /**
     * Builds the war in tmpDir, replacing any earlier file of the same name, and returns it for
     * ear(). Entries are index.jsp, manifest, filtered web.xml, an optional teas-web.xml, subclass
     * libraries, the class directory under WEB-INF/classes, and the deploy and undeploy
     * descriptors.
     */
    protected File war() throws IOException {
        File warFile = new File(tmpDir, getWarName());
        if (warFile.exists()) {
            warFile.delete();
        }
        warFile.createNewFile();

        ZipOutputStream warStream = new ZipOutputStream(new FileOutputStream(warFile));
        try {
        InputStream stream = null;

        stream = getFileStream("index.jsp");
        zip(warStream, stream, "index.jsp");
        stream.close();

        stream = getFileStream("MANIFEST.MF");
        zip(warStream, stream, "META-INF/MANIFEST.MF");
        stream.close();

        stream = getWebXML();
        zip(warStream, stream, "WEB-INF/web.xml");
        // A teas-web.xml path that does not exist is skipped without any message.
        if(teasWebXml != null) {
            File xmlFile = new File(teasWebXml);
            if(xmlFile.exists()) {
                zip(warStream, xmlFile, "WEB-INF/teas-web.xml");
            }
        }
        stream.close();

        addLibInWar(warStream);
        File classFiles = getWarClasses();
        // A null class directory simply leaves WEB-INF/classes out.
        if(classFiles != null) {
            zip(warStream, classFiles, "WEB-INF/classes");
        }

        zip(warStream, getDeployFile(), "WEB-INF/deploy.wsdd");
        zip(warStream, getUndeployFile(), "WEB-INF/undeploy.wsdd");

        warStream.flush();
        } finally {
            warStream.close();
        }

        return warFile;
    }
    /**
     * Returns the live list itself, so additions made through it also reach ear().
     */
    protected ArrayList getJarFiles() {
        return this.jarFiles;
    }
    protected void addJarFile(File jarFile) {
        this.jarFiles.add(jarFile);
    }

    /**
     * Generates application.xml as text. The display name and description come from
     * getWebServiceName. An EJB module is emitted only when getEJBJarName is non-null, and it uses
     * just the last path element. The web module uses the war's simple name, with contextRoot
     * prefixed by "/". Bytes use the platform default charset.
     */
    private InputStream getApplicationXML(File warFile) {
        StringBuffer buf = new StringBuffer();
        buf.append("<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN\"\n");
        buf.append("\"http://java.sun.com/dtd/application_1_3.dtd\">\n");
        buf.append("\n");
        buf.append("<application>\n");
        buf.append("    <display-name>Web Service : " + getWebServiceName() + "</display-name>\n");
        buf.append("    <description>\n");
        buf.append("        MelneTix 4.0 Web Service : " + getWebServiceName() + "\n");
        buf.append("    </description>\n");
        if(getEJBJarName() != null) {
        buf.append("    <module>\n");
        buf.append("        <ejb>" + (new File(getEJBJarName())).getName() + "</ejb>\n");
        buf.append("    </module>\n");
        }
        buf.append("    <module>\n");
        buf.append("        <web>\n");
        buf.append("            <web-uri>" + warFile.getName() + "</web-uri>\n");
        buf.append("            <context-root>/" + contextRoot + "</context-root>\n");
        buf.append("        </web>\n");
        buf.append("    </module>\n");
        buf.append("</application>\n");
        return new ByteArrayInputStream(buf.toString().getBytes());
    }

    /**
     * Copies the web.xml template line by line and acts on three trimmed marker lines. Without a
     * role name, everything from the security begin marker through the end marker is dropped. The
     * http-method marker becomes GET, POST or both according to securityArea. The role-name marker
     * becomes the indented role name. Example: role "admin" with area "invoke" yields one POST
     * line and "admin".
     */
    private InputStream getWebXML() throws IOException {
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        BufferedReader reader = new BufferedReader(new InputStreamReader(getFileStream("web.xml")));
        try {
        String line;
        while((line = reader.readLine()) != null) {
            if(line.trim().equals("<!-- security part begin-->") && roleName == null) {
                // Reads forward to the end marker, then takes the following line so that neither
                // marker appears in the output.
                while(!(line = reader.readLine()).trim().equals("<!-- security part end-->")) {}
                line = reader.readLine();
            }
            if(line.trim().equals("<!--insert http-method here-->")) {
                if(roleName != null) {
                    if(securityArea.equals(WSDL)) {
                        pWriter.println("            <http-method>GET</http-method>");
                    } else if(securityArea.equals(INVOKE)) {
                        pWriter.println("            <http-method>POST</http-method>");
                    } else if(securityArea.equals(BOTH)) {
                        pWriter.println("            <http-method>GET</http-method>");
                        pWriter.println("            <http-method>POST</http-method>");
                    }
                }
                // Marker lines themselves are never copied.
                continue;
            }
            if(line.trim().equals("<!--insert role name here-->")) {
                if(roleName != null) {
                    pWriter.println("                " + roleName);
                }
                continue;
            }
            pWriter.println(line);
        }
        } finally {
            reader.close();
        }
        return new ByteArrayInputStream(sWriter.toString().getBytes());
    }


    abstract protected String getWebServiceName();

    /**
     * A null result means application.xml gets no EJB module.
     */
    abstract protected String getEJBJarName();

    abstract protected String getWarName();

    /**
     * A null result means the war gets no WEB-INF/classes entries.
     */
    abstract protected File getWarClasses();

    abstract protected File getDeployFile();

    abstract protected File getUndeployFile();

    protected String namespace = null;
    /**
     * Used when no -d option is given.
     */
    protected String deployScope = "Request";
    protected String methods;
    protected String contextRoot;
    protected String extendsClasspath;
    /**
     * Stays null unless -r is given; null removes the whole security block from web.xml.
     */
    protected String roleName;
    /**
     * Only takes effect when roleName is set; parseOption stores it in lower case.
     */
    protected String securityArea = BOTH;
    protected String teasWebXml = null;

    /**
     * Parse a particular option and set related parameter.
     *
     * @param  option  Represents the option to parse.
     */
    protected void parseOption(CLOption option) {
        // TEXT_ARGUMENT is the positional ear file name; a second positional argument prints usage
        // and exits.
        switch (option.getId()) {
            case CLOption.TEXT_ARGUMENT: {
                if (earFileName != null) {
                    System.out.println("The ear file name has already been specified as, " +
                                       earFileName + ".  It cannot be specified again as " +
                                       option.getArgument() + ".");
                    printUsage();
                }
                earFileName = option.getArgument();
                break;
            }
            case NAMESPACE_OPT: {
                namespace = option.getArgument();
                break;
            }
            case SCOPE_OPT: {
                this.deployScope = option.getArgument();
                break;
            }
            case HELP_OPT: {
                printUsage();
                break;
            }
            case METHODS_ALLOWED_OPT: {
                // Repeated -m values are joined with a space, so "-m a,b -m c" gives "a,b c".
                this.methods = methods == null ? option.getArgument() : methods + " " + option.getArgument();
                break;
            }
            case EXTENDS_CLASS_OPT: {
                this.extendsClasspath = option.getArgument();
                break;
            }
            case CONTEXT_ROOT: {
                this.contextRoot = option.getArgument();
                break;
            }
            case ROLE_NAME: {
                this.roleName = option.getArgument();
                break;
            }
            case SECURITY_METHOD: {
                // Lower-casing makes "Invoke" match INVOKE; an unrecognised value is reported and
                // the previous setting is kept.
                String area = option.getArgument().toLowerCase();
                if(!area.equals(WSDL) && !area.equals(INVOKE) && !area.equals(BOTH)) {
                    System.out.println("Unrecognized security area:  " +
                            area + ".  Ignoring it.");
                    break;
                }
                this.securityArea = area;
                break;
            }
            case TEAS_WEB_XML: {
                this.teasWebXml = option.getArgument();
            }
        }
    }

    /**
     * Make sure that an ear file name and namespace have been specified.
     */
    protected void validateOptions() {
        if (earFileName == null) {
            System.out.println("The ear file was not specified.");
            printUsage();
        }

        if (namespace == null) {
            System.out.println("The namespace was not specified.");
            printUsage();
        }
    }

    protected File tmpDir;

    /**
     * Sets tmpDir to the system temp directory, plus a fixed subdirectory, plus the ear's simple
     * name; for example, ear "out/svc.ear" gives ".../svc.ear". An existing directory is emptied,
     * otherwise it is created with its parents.
     */
    protected void mkdirs() {
        String systemTmpDir = System.getProperty("java.io.tmpdir");
        // java.io.tmpdir may lack a trailing separator, which would otherwise fuse it with the
        // next path element.
        if( !systemTmpDir.endsWith( File.separator ) ) systemTmpDir += File.separator;

        this.tmpDir =
          new File(systemTmpDir + "TW40WSGEN" + File.separator 
                + (new File(earFileName)).getName());
        if (this.tmpDir.exists()) {
            clear(this.tmpDir);
        } else {
            this.tmpDir.mkdirs();
        }
    }

    /**
     * Deletes everything under dir depth-first, so each directory is empty before its own delete;
     * dir itself is kept.
     */
    protected void clear(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                clear(files[i]);
            }
            files[i].delete();
        }
    }

    protected abstract void addLibInWar(ZipOutputStream wStream) throws IOException;
    protected abstract void addLibInEar(ZipOutputStream eStream) throws IOException;

    /**
     * Directories recurse, with each child's entry name built on fileName. For "WEB-INF/classes"
     * holding a/B.class, the entries are "WEB-INF/classes/", "WEB-INF/classes/a/" and
     * "WEB-INF/classes/a/B.class". An empty fileName puts the children at the archive root.
     */
    protected void zip(ZipOutputStream out, File file, String fileName) throws IOException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            try {
                // A ZipException here (for example, a directory entry already present) is ignored
                // so the children are still written.
                out.putNextEntry(new ZipEntry(fileName + "/"));
            } catch (ZipException e) {

            }
            String parentFileName = fileName.length() == 0 ? "" : fileName + "/";
            for (int i = 0; i < files.length; i++) {
                zip(out, files[i], parentFileName + files[i].getName());
            }
        } else {
            FileInputStream fIn = new FileInputStream(file);
            try {
                zip(out, fIn, fileName);
            } finally {
                fIn.close();
            }
        }
    }

    /**
     * Starts one entry and copies the stream into it until end of stream. Neither the entry nor
     * the stream is closed here: the caller closes the stream, and the next putNextEntry or close
     * ends the entry.
     */
    protected void zip(ZipOutputStream out, InputStream in, String fileName) throws IOException {
        out.putNextEntry(new ZipEntry(fileName));
        int count = 0;
        byte[] readBuf = new byte[BUFFER_SIZE];
        do {
            // Count is 0 before the first read, so nothing is written until data has been read;
            // zero-byte reads are also skipped.
            if (count != 0) {
                out.write(readBuf, 0, count);
            }
            count = in.read(readBuf, 0, readBuf.length);
        } while (count != -1);
    }

    /**
     * Runs the command and drains its stdout and stderr on two Reader threads so the child cannot
     * block on a full pipe, then waits. An interrupt while waiting is ignored, and a nonzero exit
     * status becomes an IOException that lists the command.
     */
    public static void exec(String[] cmdAry) throws IOException {
        Process process = Runtime.getRuntime().exec(cmdAry);
        new Reader(process.getInputStream()).start();
        new Reader(process.getErrorStream()).start();
        try {
            process.waitFor();
        } catch (InterruptedException e) {

        }
        if (process.exitValue() != 0) {
            StringBuffer cmd = new StringBuffer();
            for (int i = 0; i < cmdAry.length; i++) {
                cmd.append(cmdAry[i] + " ");
            }
            throw new IOException("Can't execute command correctly:\n" + cmd);
        }
    }

    /**
     * Echoes each line of a stream to standard output and keeps a copy in buffer; hasRun makes any
     * later call to run() do nothing.
     */
    public static class Reader extends Thread {
        InputStream in;
        boolean hasRun = false;
        StringBuffer buffer;

        public Reader(InputStream in) {
            super();
            this.in = in;
        }

        public void run() {
            if (hasRun) return;
            hasRun = true;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    System.out.println(line);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the extra class path using the platform separator, for example "a.jar" plus ":" plus
     * "lib/x.jar" on Unix.
     */
    protected String getClassPath() {
        return extendsClasspath == null ?
                System.getProperty("java.class.path") :
                System.getProperty("java.class.path") +
                File.pathSeparator + extendsClasspath;
    }

    /**
     * Lower-case values, because parseOption lower-cases the security area before comparing.
     */
    public static final String WSDL = "wsdl";
    public static final String INVOKE = "invoke";
    public static final String BOTH = "both";

    /**
     * Returns null when the named template is not found under TEMPLATE_FILE_DIR.
     */
    protected InputStream getFileStream(String name) {
        return ClassLoader.getSystemResourceAsStream(TEMPLATE_FILE_DIR + name);
    }
}
