/*
 * Turns an exploded WAR, EJB module or EAR directory on the local disk into a Deployment. execute
 * creates a new Deployment, stores it in the deployment field and detects the type; the helpers
 * that fill deployment.commonUrls read that field, so they work only during or after an execute
 * call. For each web module, warDep copies settings from teas-web.xml (or fixed defaults) and
 * web.xml into the Module. For an EAR, each listed module is checked to lie inside the EAR
 * directory, unpacked if it is still an archive, and registered; the shared classpath is then
 * built from the EAR directory, its package folder, web module classes when wars are not isolated,
 * and manifest Class-Path entries.
 */
package com.melnetix.deployment;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.earutil.SessionParameter;
import com.melnetix.metadata.XmlFileLoader;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.webbase.modules.generators.CacheParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Installation of a J2EE application, or a set of pre-unpacked modules
 * contained on the local disk.
 **/

public class LocalDirInstaller implements Installer {
    public final static String WEB_XML = "WEB-INF/web.xml";//web.xml的相对路径

    public final static String TWEB_NAME = "WEB-INF/teas-web.xml";//teas-web.xml的相对路径

    public final static String TAPP_NAME = "META-INF/teas-application.xml";

    URL src;

    /**
     * Replaced by each execute call; addCommonClassPath and addCommonClasspath append to its
     * commonUrls, so they need execute to have set it first.
     */
    Deployment deployment;

    /**
     * Failures are written at level 3, the only level this class uses.
     */
    private static LogChannel logChannel = Logger.getCentralLogger().getChannel("Tongserver");

    boolean done;

    
    //将列表中的URL加入公共类路径
    private void addCommonClassPath(ArrayList urls) {
        // Each element is cast to URL, so a list holding anything else fails with
        // ClassCastException; elements are appended in list order.
        for (int i = 0; i < urls.size(); i++) {
            URL url = (URL) urls.get(i);
            deployment.commonUrls.add(url);
        }

    }
    
    

    //通用包
    //是指将已存在路径下的所有的jar包以及该目录本身加入公共类路径
    private void addCommonClasspath(URL url){
        // The URL's path part is used as the file path as it stands.
        File webapps_package = new File(url.getFile());
        //webapps_package是一个文件
        if(webapps_package.isFile())
        {
            // A plain file adds nothing, not even itself; only a directory contributes.
            return;
        }
        //返回 webapps_package文件夹目录下的所有文件和目录
        File[] packdir_list = webapps_package.listFiles();
        
        // listFiles gives null for a path that is not a readable directory, so callers pass an
        // existing directory. A MalformedURLException ends the scan quietly and keeps the URLs
        // already added.
        try {
            for (int i = 0; i < packdir_list.length; i++) {
                // Only direct children whose name ends in lower-case .jar are added;
                // subdirectories are not searched and a name such as LIB.JAR is skipped.
                if (packdir_list[i].toString().endsWith(".jar")) {
                    deployment.commonUrls.add(packdir_list[i].toURL());
                }
            }
            String absolutePath = webapps_package.getAbsolutePath();
            if (absolutePath.endsWith("/") || absolutePath.endsWith("\\"))// "\"这个代表的是转义符
                absolutePath = absolutePath + "/";
            File file = new File(absolutePath);
            // The directory is appended after its jars; File.toURL gives an existing directory a
            // trailing slash, so a class loader treats it as a folder of classes. Example: for
            // /d/app holding a.jar the list gains file:/d/app/a.jar, then file:/d/app/.
            deployment.commonUrls.add(file.toURL());
        } catch (MalformedURLException e) {
        }
    }

    /**
     * Fills one web module's properties from the exploded directory file. teas-web.xml, when
     * present, supplies the extended settings; without it fixed defaults are used. web.xml, when
     * present, then supplies description and display name. Parse and I/O errors are only printed
     * to standard error, so a failure leaves the module partly filled and the caller carries on.
     */
    public void warDep(Deployment deployment, Module module, File file) {
        try {
            File xmlfile = new File(file, TWEB_NAME);
            if (xmlfile.exists()) {
                // Closed in the finally block below whether parsing succeeds or throws.
                InputStream istr = new FileInputStream(xmlfile);
                try {
                // here we are not namespace aware ...
                XmlFileLoader loader = new XmlFileLoader(false);
                if (istr != null) {
                    Document appdoc = loader.getDocument(istr, TWEB_NAME);
                    Element root = appdoc.getDocumentElement();

                    TwWebMetaData twapp = new TwWebMetaData(root);
                    module.addTwweb(twapp.getDescription(), twapp.getDefaultSessionTimeOut(), twapp.getIsWorkDirPersistent(), twapp.getIsDefaultDirectoryDisplayed(), twapp.getSecurityDomain(), twapp.getVhost(), twapp.getVhostaliases(), twapp.getRecordVisitLog(), twapp.getCacheParameter());
                    // A non-empty url prefix replaces the context root given when the module was
                    // added; a null or empty prefix keeps it.
                    if (twapp.getUrlPrefix() != null && !twapp.getUrlPrefix().equals("")) module.setWebContext(twapp.getUrlPrefix());
                    // addTwweb just above creates the extended property object if it was null, so
                    // getWebPropertyExtend is non-null for the setters that follow.
                    Vector connchnls = twapp.getConnchnls();
                    module.getWebPropertyExtend().setConnchnls(connchnls);
                    Hashtable hRsnvrJNDIs = twapp.getResourceEnvRefJNDIs();
                    module.getWebPropertyExtend().setResourceEnvRefJNDIs(hRsnvrJNDIs);

                    //给resource-ref加载jndi名
                    Hashtable hRsrJNDIs = twapp.getResourceRefJNDIs();
                    module.getWebPropertyExtend().setResourceRefJNDIs(hRsrJNDIs);

                    Hashtable hEjbLocalRefJNDIs = twapp.getEjbLocalRefJNDIs();
                    module.getWebPropertyExtend().setEjbLocalRefJNDIs(hEjbLocalRefJNDIs);

                    //给sessionparameter加载配置的参数
                    SessionParameter sessionParameter = twapp.getSessionParameter();
                    module.getWebPropertyExtend().setSessionParameter(sessionParameter);
                }
                } finally {
                    istr.close();
                }
            } else {
                // Defaults in parameter order: empty description, session timeout 30, work dir
                // persistent true, default directory displayed true, empty security domain, vhost
                // and aliases, visit log false, and a new CacheParameter.
                module.addTwweb("", "30", "true", "true", "", "", "", "false", new CacheParameter());
                // Without teas-web.xml the module gets exactly one enabled http channel on port
                // 8008 with these thread, timeout and queue settings; unlike the descriptor
                // branch, no JNDI maps are set.
                Vector connchnls = new Vector();
                ConnChnl conn = new ConnChnl();
                conn.setChannelEnabled("yes");
                conn.setConnType("http");
                conn.setConnPort("8008");
                conn.setThreadtimeout("300");
                conn.setClienttimeout("30");
                conn.setNumthreads("200");
                conn.setQueuesize("400");
				conn.setCompress("off");
                connchnls.add(conn);
                module.getWebPropertyExtend().setConnchnls(connchnls);
                //会话参数设置为默认值
                module.getWebPropertyExtend().setSessionParameter(new SessionParameter());
            }
            // web.xml is read independently of teas-web.xml; a missing web.xml is skipped without
            // error.
            xmlfile = new File(file, WEB_XML);
            if (xmlfile.exists()) {
                InputStream istr = new FileInputStream(xmlfile);
                try {
                // here we are not namespace aware ...
                XmlFileLoader loader = new XmlFileLoader(false);
                if (istr != null) {
                    Document appdoc = loader.getDocument(istr, WEB_XML);
                    Element root = appdoc.getDocumentElement();
                    WebMetaData webMeta = new WebMetaData(root);
                    module.addWeb(webMeta.getDescription(), webMeta.getDisplayName());
                }
                } finally {
                    istr.close();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DeploymentException e2) {
            e2.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();

        }
    }

    /**
     * Builds a Deployment from a local file: URL that points at an exploded WAR, EJB module or
     * EAR. A failure is logged and, unless no descriptor was found, thrown to the caller.
     */
    public Deployment execute(InstallerFactory factory, URL url)
            throws J2eeDeploymentException, IOException {
        // Each call builds a new Deployment and overwrites the field, which the classpath helpers
        // below write into.
        this.deployment = new Deployment();
        deployment.name = Util.getName(url.toString());
        String name = deployment.name;
        // Only the local copy loses a trailing slash; deployment.name changes only when a suffix
        // matches. Example: app.ear/ becomes app$ear and shop.war becomes shop$war; any other name
        // keeps what Util.getName returned.
        if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
        if (name.endsWith(".ear")) deployment.name = name.substring(0, name.length() - 4) + "$ear";

        if (name.endsWith(".war"))
            deployment.name = name.substring(0, name.length() - 4) + "$war";
        deployment.sourceUrl = url;
        String contextRoot = null;

        // This check sits before the try block, so the exception reaches the caller without being
        // logged.
        if (!url.getProtocol().startsWith("file")) {
            throw new J2eeDeploymentException(
                    "Only local file: URL are supported by LocalDirInstaller");
        }

        try {

            File file = Util.toFile(url);
            // A negative type means no descriptor; the switch handles 0 (EJB), 1 (WAR) and 2
            // (EAR), and 3 marks a connector in the EAR loop.
            deployment.type = Util.hasDeploymentDescriptor(file);
            if (deployment.type < 0) {
                throw new J2eeDeploymentException("LocalPkg: " + file
                        + " has no valid deployment descriptors");
            }
            deployment.localUrl = file.toURL();
            Module module = null;
            switch (deployment.type) {
                case 1: // WAR
                    // The context root comes from the URL string here and may later be replaced by
                    // the url prefix read in warDep.
                    contextRoot = Util.getWebContext(url.toString());
                    // Extra library URLs come only from the module's manifest Class-Path; an
                    // absent manifest yields an empty array.
                    URL urls[] = resolveLibraries(file);
                    URL localUrl = file.toURL();
                    deployment.setEar(false);
                    module =
                            deployment.addWebModule(deployment.name, contextRoot, localUrl, urls);
                    warDep(deployment, module, file);
                    break;
                case 0: // EJB

                    urls = resolveLibraries(file);
                    localUrl = file.toURL();
                    deployment.setEar(false);
                    // An EJB module is registered without any descriptor parsing in this class.
                    deployment.addEjbModule(deployment.name, localUrl, urls);
                    break;
                case 2: // EAR
                    deployment.setEar(true);
                    J2eeApplicationMetaData app = null;
                    TeasApplicationMetaData teasApp = null;
                    try {
                        Document d;
                        // Installer.files is indexed by the deployment type to find the
                        // application descriptor path, resolved against the EAR directory URL.
                        d = XmlFileLoader.getDocument(new URL(file.toURL(), Installer.files[deployment.type]), false);
                        Element root = d.getDocumentElement();
                        app = new J2eeApplicationMetaData(root);

                        // pick up some info
                        deployment.discription = app.getDescription();
                        deployment.displayName = app.getDisplayName();
                        deployment.largeIcon = app.getLargeIcon();
                        deployment.smallIcon = app.getSmallIcon();

                        // the teas application descriptor is optional
                        File teasAppFile = new File(file, TAPP_NAME);
                        // Only the security domain is taken from teas-application.xml;
                        // earSecurityDomain stays unset when the file is absent.
                        if (teasAppFile.exists()) {
                            d = XmlFileLoader.getDocument(new URL(file.toURL(), TAPP_NAME), false);
                            root = d.getDocumentElement();
                            teasApp = new TeasApplicationMetaData(root);
                            // pick up the security domain
                            deployment.earSecurityDomain = teasApp.getSecurityDomain();

                        }
                    } catch (DeploymentException e) {
                        e.printStackTrace();
                        throw new J2eeDeploymentException(
                                "Error in parsing application.xml and teas-application.xml", e);
                    }
                    ArrayList ejbModules = new ArrayList();
                    // webModules collects each web module's WEB-INF/classes and WEB-INF/lib jars,
                    // later shared only when war isolation is off.
                    ArrayList webModules = new ArrayList();
                    ArrayList raModules = new ArrayList();
                    // iterate over the modules and "deploy"
                    for (Iterator iter = app.getModules(); iter.hasNext(); ) {
                        J2eeModuleMetaData jMod = (J2eeModuleMetaData) iter.next();
                        if (jMod.isEjb()) {
                            String moduleFile = jMod.getFileName();
                            try {
                                // resolveModuleFile throws if the entry resolves outside the EAR
                                // directory.
                                File mod = resolveModuleFile(file, moduleFile);
                                urls = resolveLibraries(mod);
                                localUrl = mod.toURL();
                                deployment.addEjbModule(moduleFile, localUrl, urls);
                                ejbModules.add(localUrl);
                            } catch (IOException ex) {
                                // IOException passes on unchanged; only a NullPointerException in
                                // this block is turned into a module-not-found error.
                                throw ex;
                            } catch (NullPointerException e) {
                                logChannel.write(
                                        3,
                                        "module " + moduleFile + " not found in " + deployment.name
                                );
                                throw new J2eeDeploymentException(
                                        "module " + moduleFile
                                                + " not found in " + deployment.name
                                );
                            }

                        } else if (jMod.isWeb()) {
                            String moduleFile = jMod.getFileName();
                            String context = jMod.getWebContext();
                            // Without a context in the descriptor, it is taken from the file name.
                            // Example: web/shop.war gives /shop.war (lastIndexOf is 3, keeping the
                            // slash), and shop.war gives shop.war (max with 0 guards against -1),
                            // which the next line prefixes to /shop.war.
                            if (context == null) {
                                context =
                                        moduleFile.substring(
                                                Math.max(0, moduleFile.lastIndexOf("/")));
                            }
                            if (!context.startsWith("/")) context = "/" + context;
                            try {
                                File mod = resolveModuleFile(file, moduleFile);
                                File modZip = new File(mod.toString() + ".zip");

                                // 模块为压缩文件时先解压到同名目录
                                if (mod.exists() && mod.isFile()) {
                                    modZip.delete();
                                    mod.renameTo(modZip);
                                    URLWizzard.downloadAndInflate(
                                            modZip.toURL(),
                                            mod.toURL());
                                    modZip.delete();
                                } else if (mod.exists() && mod.isDirectory() && modZip.exists()) {
                                    URLWizzard.downloadAndInflate(
                                            modZip.toURL(),
                                            mod.toURL());
                                    modZip.delete();
                                }



                                // A web entry whose unpacked directory has no WAR descriptor (type
                                // 1) is skipped without error.
                                if (Util.hasDeploymentDescriptor(mod) == 1) {

                                    urls = resolveLibraries(mod);
                                    localUrl = mod.toURL();
                                    module
                                            = deployment.addWebModule(
                                            moduleFile, context, localUrl, urls
                                    );
                                    warDep(deployment, module, mod);
                                    // localUrl.getFile is the directory path, so the classes
                                    // folder URL is added even if that folder does not exist.
                                    webModules.add(new File(localUrl.getFile(), "WEB-INF/classes").toURL());
                                    File libDir = new File(localUrl.getFile(), "WEB-INF/lib");
                                    if (libDir.exists()) {
                                        String[] libNames = libDir.list();
                                        // Only direct jar entries in WEB-INF/lib are collected,
                                        // not subdirectories.
                                        for (int ii = 0; ii < libNames.length; ii++) {
                                            if (libNames[ii].endsWith(".jar")) {
                                                webModules.add(new File(libDir, libNames[ii]).toURL());
                                            }

                                        }
                                    }//把lib包加到webModules
                                }
                            } catch (IOException ex) {
                                throw ex;
                            } catch (NullPointerException e) {
                                logChannel.write(
                                        3,
                                        "module " + moduleFile + " not found in " + deployment.name
                                );
                                throw new J2eeDeploymentException(
                                        "module " + moduleFile
                                                + " not found in " + deployment.name
                                );
                            }
                        }
                        else if (jMod.isConnector()) {

                            String moduleFile = jMod.getFileName();
                            try {


                                File mod = resolveModuleFile(file, moduleFile);

                                File modZip = new File(mod.toString() + ".zip");
                                if (mod.exists() && mod.isFile()) {
                                    modZip.delete();
                                    mod.renameTo(modZip);
                                    URLWizzard.downloadAndInflate(
                                            modZip.toURL(),
                                            mod.toURL());
                                    modZip.delete();
                                } else if (mod.exists() && mod.isDirectory() && modZip.exists()) {
                                    URLWizzard.downloadAndInflate(
                                            modZip.toURL(),
                                            mod.toURL());
                                    modZip.delete();

                                }

                                urls = resolveLibraries(mod);
                                localUrl = mod.toURL();
                                // Registration and the manifest lookup happen after unpacking, on
                                // the unpacked directory.
                                deployment.addRaModule(moduleFile, localUrl, urls);

                                // The module is registered above in any case, but only a directory
                                // with a connector descriptor (type 3) enters raModules.
                                if (Util.hasDeploymentDescriptor(mod) == 3) {
                                    raModules.add(localUrl);
                                }
                            } catch (IOException ex) {
                                throw ex;
                            } catch (NullPointerException e) {
                                logChannel.write(
                                        3,
                                        "module " + moduleFile + " not found in " + deployment.name
                                );
                                throw new J2eeDeploymentException(
                                        "module " + moduleFile
                                                + " not found in " + deployment.name
                                );
                            }
                        }

                    }
                    /**
                     * 加载指定路径下的jar文件
                     */
                    addCommonClasspath(file.toURL());
                    // Resulting order of commonUrls: jars of the EAR directory then the directory,
                    // the same for package if present, web module entries when isolation is off,
                    // then the EAR manifest Class-Path entries.
                    File package_dir = new File(file, "package");
                    if (package_dir.exists())
                        addCommonClasspath(package_dir.toURL());
                    //  系统外部依赖机制,非war包隔离
                    if (!MelneTixConfig.getWarIsolation()) {
                        // Reached when MelneTixConfig.getWarIsolation is false: every collected
                        // web module classes folder and jar joins the shared classpath.
                        for (int ii = 0; ii < webModules.size(); ii++) {
                            URL web_url = (URL) webModules.get(ii);
                            deployment.commonUrls.add(web_url);
                        }
                    }
                    // Manifest Class-Path entries of the EAR are appended last, after all
                    // module-derived URLs.
                    urls = resolveLibraries(file);
                    for (int i = 0; i < urls.length; i++) {
                        deployment.commonUrls.add(urls[i]);
                    }

                    break;
            }

        } catch (Throwable t) {
            // Logged, then passed on, so the caller never gets a partly filled deployment. A path
            // with no descriptor still returns its empty deployment of type -1: EarAdm asks for the
            // installed archive as well as its unpacked copy, and J2eeDeployer refuses type -1.
            logChannel.write(3, "Deployment failed! ----" + t.getMessage());
            t.printStackTrace();
            // Rethrowing t keeps its original type; the compiler accepts it because t is never
            // reassigned and the try block throws only the declared checked exceptions and
            // unchecked ones.
            if (deployment.type >= 0) throw t;
        }
        return deployment;
    }


    /**
     * Resolves moduleFile against base and checks, by canonical path, that the result lies
     * strictly inside base, with symbolic links and .. segments resolved first. The appended
     * separator makes a prefix-sharing sibling fail: with base /apps/ear, /apps/ear2/m.war does
     * not start with /apps/ear/ and is rejected. An entry resolving to base itself, such as ., is
     * rejected too. The returned File is the non-canonical one.
     */
    private static File resolveModuleFile(File base, String moduleFile)
            throws IOException, J2eeDeploymentException {
        File mod = new File(base, moduleFile);
        String basePath = base.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!mod.getCanonicalPath().startsWith(prefix)) {
            throw new J2eeDeploymentException(
                    "module " + moduleFile + " is outside of " + base);
        }
        return mod;
    }

    /**
     * Reads the module directory's manifest and turns its Class-Path entries into URLs resolved
     * against the module URL. An I/O error while reading the manifest returns an empty array, as
     * does a missing manifest or attribute.
     */
    private URL[] resolveLibraries(File module) {
        Manifest mf = null;

        URL url = null;
        URL[] ret = new URL[0];
        try {
            url = module.toURL();

            File mfFile = new File(
                    module,
                    "META-INF" + File.separator + "MANIFEST.MF"
            );
            // The lower-case name is tried only when META-INF/MANIFEST.MF does not exist, which
            // matters on case-sensitive file systems.
            if (!mfFile.exists()) {
                mfFile = new File(
                        module,
                        "meta-inf" + File.separator + "manifest.mf"
                );
            }
            if (mfFile.exists()) {
                FileInputStream fis = new FileInputStream(mfFile);
                try {
                    mf = new Manifest(fis);
                } finally {
                    fis.close();
                }
            }

        } catch (IOException e) {
            return ret;
        }
        String classpath = null;
        if (mf != null) {
            classpath = mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);//得到classpath属性值
        }
        if (classpath != null) {
            ArrayList urlList = new ArrayList();
            // Class-Path entries are split on whitespace.
            StringTokenizer st = new StringTokenizer(classpath);
            String token = null;

            while (st.hasMoreTokens()) {
                token = st.nextToken();
                try {
                    // Relative resolution depends on the base URL: an existing directory's URL
                    // ends in a slash, so lib/a.jar under file:/d/ejb1/ gives
                    // file:/d/ejb1/lib/a.jar and ../x.jar gives file:/d/x.jar.
                    urlList.add(new URL(url, token));
                } catch (IOException e) {
                    logChannel.write(
                            3,
                            "Failed to add "
                                    + token
                                    + " to common classpath: "
                                    + e.getMessage()
                    );
                }
            }
            // The array holds only the entries that produced a URL, in manifest order.
            ret = new URL[urlList.size()];
            urlList.toArray(ret);
        }
        return ret;
    }
}
