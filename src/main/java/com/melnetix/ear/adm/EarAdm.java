/*
 * Administers deployed applications over RMI: the constructor binds the instance in JNDI as
 * "EarSupportAdmin" and looks up deployer MBeans from EarServiceManager, and every operation then
 * goes through MBeanServer.invoke on those names. Start, stop, deploy, redeploy and undeploy turn
 * a URL string into a local path, pick either that path or its copy in an "installed/temp"
 * directory, call the matching deployer operation and, for start and stop, record the new state in
 * WatchedApplicationList. writeAppXml and writeTeasWeb rebuild application.xml,
 * teas-application.xml and teas-web.xml from a Deployment and its modules. Those files are saved
 * through writeFile, which swaps in a temporary file and keeps a ".bak" copy.
 */
package com.melnetix.ear.adm;

import com.melnetix.deployment.ConnChnl;
import com.melnetix.deployment.Deployment;
import com.melnetix.deployment.DeploymentException;
import com.melnetix.deployment.Module;
import com.melnetix.deployment.URLWizzard;
import com.melnetix.deployment.Util;
import com.melnetix.deployment.WatchedApplicationList;
import com.melnetix.deployment.WebPropertyExtend;
import com.melnetix.deployment.service.EarServiceManager;
import com.melnetix.earutil.SessionParameter;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Remote administration object; the MBean names in its fields are filled once by the constructor
 * and read by every operation, so none of the operations work until construction has run its
 * lookups.
 */
public class EarAdm extends UnicastRemoteObject implements AdmInterface
{
  /**
   * Naming context kept from construction, where it binds this object as "EarSupportAdmin".
   */
  private InitialContext ictx = null;
  private MBeanServer server = null;

  /**
   * The earobj/mydep pair addresses the J2EE deployer; methods test earobj for null before
   * invoking operations on mydep.
   */
  private ObjectInstance earobj = null;
  private ObjectName mydep = null;
  private ObjectName myEjb = null;
  private ObjectInstance ejbobj = null;
  private ObjectName mywar = null;
  private ObjectInstance webobj = null;
  private ObjectName myrar = null;
  private ObjectInstance rarobj = null;
  private ObjectName myAuto = null;
  private ObjectInstance autoobj = null;
  /**
   * Shared mutable list that each getRealUrls call replaces and listApps iterates, so concurrent
   * callers overwrite each other's copy of the field.
   */
  private ArrayList realUrls = null;

  /**
   * Binds before the MBean lookups, so the name is registered even when the lookups fail and the
   * fields remain null.
   */
  public EarAdm()
      throws RemoteException, NamingException {
    ictx = new InitialContext();
    // rebind replaces any object already bound under this name.
    ictx.rebind("EarSupportAdmin", this);
    server =EarServiceManager.getServer();
    Hashtable mbeans = EarServiceManager.getMbeans();

    // Lookups run in sequence; if one key is absent, its getObjectName call throws on null, the
    // catch prints it, and that field plus every later one stays null (a missing J2eeDeployer
    // leaves all five null).
    try {
      earobj = (ObjectInstance) mbeans.get("J2EE:service=J2eeDeployer");
      mydep = earobj.getObjectName();
      ejbobj = (ObjectInstance) mbeans.get(":service=EjbDeployer");
      myEjb = ejbobj.getObjectName();
      webobj = (ObjectInstance) mbeans.get(":service=WarDeployer");
      mywar = webobj.getObjectName();
      rarobj = (ObjectInstance) mbeans.get("melnetix.jca" +
                                      ":service=RARDeployer");
      myrar = rarobj.getObjectName();
      autoobj = (ObjectInstance) mbeans.get(":service=AutoDeployer");
      myAuto = autoobj.getObjectName();
    }
    catch (Exception ex) {
      System.out.println("J2eeDeployer are not loaded!");
      ex.printStackTrace();
    }
  }

  /**
   * 应用部署是否成功
   * @param UrlString String
   * @param date Date
   * @return boolean
   */
  public boolean isReallyDeployed(String UrlString, Date date) throws RemoteException{
    // A null URL returns false without contacting the MBean server.
    try{
      // Every exception is printed and ends in the false below, so false means either "not
      // watched" or "could not ask".
      if(UrlString==null)return false;

      else return ((Boolean) server.invoke(myAuto, "urlWatched",
                                             new Object[]{UrlString, date},
                                             new String[]{String.class.getName(),
                                             Date.class.getName()}
          )).booleanValue();
    }catch(InstanceNotFoundException e){
      e.printStackTrace();
    }catch(MBeanException e){
      e.printStackTrace();
    }catch(ReflectionException e){
      e.printStackTrace();
    }catch(Exception e){
      e.printStackTrace();
    }

    return false;
  }

  /**
   *<P>获得真正被部署的应用的URL列表
   * @return ArrayList
   */
  public ArrayList getRealUrls() throws RemoteException{
    // Starts from an empty list so that when myAuto is null or reading the attribute throws,
    // callers still receive an empty list rather than the previous result.
    realUrls=new ArrayList();
    try {
      if (myAuto != null) {
        // Reads the auto-deployer's "DeployedUrls" attribute and uses the returned list directly
        // as the result.
        realUrls= (ArrayList) server.getAttribute(myAuto, "DeployedUrls");

      }

    }catch(InstanceNotFoundException e){
      e.printStackTrace();
    }catch(MBeanException e){
      e.printStackTrace();
    }catch(ReflectionException e){
      e.printStackTrace();
    }catch(Exception e){
      e.printStackTrace();
    }
    return realUrls;
  }

  /**
   * 启动deployValue指定的应用。
   * @param deployValue URL
   * @throws DeploymentException
   */
  public void startApp(String deployValue) throws DeploymentException, RemoteException {
    try{
      // The path is taken from URL.getFile, so the string must be a URL whose path names a file on
      // this machine; a missing file is only logged and the call returns without changing any
      // state.
      URL urlOld=new URL(deployValue);
      File fileAdminUrl=new File(urlOld.getFile());
      if(!fileAdminUrl.exists()){
        System.out.println("file didnt exists---"+urlOld);
        return;
      }
      WatchedApplicationList.getStopedUrls();
      // A URL recorded as stopped that the auto-deployer does not currently watch is handed to the
      // auto-deployer's deploy operation instead of startApplication.
      if(WatchedApplicationList.isInStoped(deployValue)&&!isReallyDeployed(deployValue,null)){
        //stopped before the server started: the auto-deployer deploys it and records it as started
        server.invoke(myAuto,"deploy",new Object[]{deployValue},new String[]{String.class.getName()});
        // Returns before the bookkeeping below, so in this branch the started/stopped lists are
        // not updated here.
        return;
      }
      // When neither the parent nor the grandparent directory is named "temp", the URL is mapped
      // with transferURL; e.g. .../installed/demo.ear becomes .../installed/temp/demo.ear, while
      // .../installed/temp/demo.ear is used as given.
      URL url=null;
      //如果不是要启动的是部署目录下的
      if(!(fileAdminUrl.getParentFile().getName().equals("temp")||fileAdminUrl. getParentFile().getParentFile().getName().equals("temp")))

      {
        url=transferURL(urlOld);
      }else{
            url=urlOld;
      }
      // EJB jars are sent to the EJB deployer's two-argument deploy (URL string and an empty
      // second argument) and get no teas-web.xml rewrite; everything else goes to the J2EE
      // deployer.
      if(fileAdminUrl.getName().endsWith(".jar")){//如果启动一个ejb jar包
        // When myEjb is null the jar is not started, yet the bookkeeping below still marks it as
        // started.
        if(myEjb!=null)server.invoke(myEjb, "deploy",
                                     new Object[]{url.toString(),""},
                                     new String[]{String.class.getName(),
                                     String.class.getName()});
      }else{
        if(earobj!=null) {
          server.invoke(mydep, "startApplication",
                            new Object[] {url, new Boolean(true)},
                            new String[] {URL.class.getName(), "java.lang.Boolean"});
          // Rewrites teas-web.xml for both the given URL and the mapped one; when transferURL left
          // the URL unchanged, the same files are written twice.
          modifyTeasWeb(urlOld,true);

          //如果应用还在tongweb安装目录中，则更新TeasWeb文件
          modifyTeasWeb(url,true);
        }
      }
      // Order matters: the URL leaves the stopped list, joins the started list, and only then is
      // the list persisted.
      WatchedApplicationList.removeStopedUrl(deployValue);
      WatchedApplicationList.addStartedUrl(deployValue);
      WatchedApplicationList.writeXmlFile();

    }catch(InstanceNotFoundException e){
      e.printStackTrace();
    }catch(MBeanException e){
      e.printStackTrace();
    }catch(ReflectionException e){
      e.printStackTrace();
    }catch(Exception e){
      e.printStackTrace();
    }

  }

  /**
   * Only an existing file whose parent directory is named "installed" (any case) is mapped, to the
   * sibling temp directory: /root/installed/demo.ear gives /root/installed/temp/demo.ear; anything
   * else is returned unchanged.
   */
  private URL transferURL(URL urlOld)throws MalformedURLException{
    //如果要停止、启动的应用不是要部署目录下，
    //要通过原部署程序的参数转化一下才可以继续
    //停止或启动应用的操作
    File fileAdminUrl1=new File(urlOld.getFile());
    if(fileAdminUrl1.exists() && fileAdminUrl1.getParentFile().getName().
       equalsIgnoreCase(
           "installed")) {
      String strfileName = fileAdminUrl1.getParentFile().getAbsolutePath() +
          File.separator + "temp" + File.separator + fileAdminUrl1.getName();
      return new File(strfileName).toURL();

    }
    return urlOld;

  }
  /**
   * Loads the Deployment for the URL through getDeployment, which invokes installApplication on
   * the J2EE deployer, then rewrites teas-web.xml for each of its web modules; the isStart flag
   * does not change what is written.
   */
  protected void modifyTeasWeb(URL admUrl,boolean isStart)
      throws DeploymentException,RemoteException {
    Module m;
    // A null Deployment (e.g. earobj null) makes this line throw, and the exception surfaces in
    // the caller's catch.
    Vector webModules = getDeployment(admUrl).getWebModules();
    if (webModules != null) {
      for (int k = 0; k < webModules.size(); k++) {
        m = (Module) webModules.elementAt(k);
        // A MalformedURLException for one module is printed and the loop continues with the next
        // module.
        try{

    writeTeasWeb(m);

        }catch(MalformedURLException ex){
          ex.printStackTrace();
        }
      }
    }

  }
  /**
   * Mirror of startApp: same existence check and temp-directory mapping, but it undeploys jars,
   * stops other applications, and moves the URL from the started to the stopped list.
   */
  public void stopApp(String deployValue) throws
      DeploymentException, RemoteException {
    try{

      URL urlOld=new URL(deployValue);
      File fileAdminUrl=new File(urlOld.getFile());
      if(!fileAdminUrl.exists()){
        System.out.println("file didnt exists---"+urlOld);
        return;
      }
      // Here the test is not inverted: a URL already under a "temp" parent or grandparent is used
      // as given, otherwise transferURL maps it.
      URL url=null;
      //如果要停止的是部署目录下的
      if((fileAdminUrl.getParentFile().getName().equals("temp")||fileAdminUrl. getParentFile().getParentFile().getName().equals("temp")))
      {
        url=urlOld;

      }else{
            url=transferURL(urlOld);

      }
   // Jars go to the EJB deployer's single-argument undeploy; when myEjb is null nothing is stopped
   // but the URL is still recorded as stopped.
   if(fileAdminUrl.getName().endsWith(".jar")){//如果停止一个ejb jar包
      if(myEjb!=null)server.invoke(myEjb,"undeploy",
                                     new Object[]{url.toString()},
                                     new String[]{String.class.getName()});
    }else{
      // stopApplication receives the mapped URL and Boolean true, the same arguments
      // startApplication gets in startApp.
      if(earobj!=null) {
        server.invoke(mydep, "stopApplication",
                          new Object[] {url, new Boolean(true)},
                          new String[] {URL.class.getName(), "java.lang.Boolean"});
        modifyTeasWeb(urlOld,false);

        //如果应用还在tongweb安装目录中，则更新TeasWeb文件
        modifyTeasWeb(url,false);
      }
    }
    // Bookkeeping order: remove from started, add to stopped, then write the list file.
    WatchedApplicationList.getStartedUrls();
    WatchedApplicationList.removeStartedUrl(deployValue);
    WatchedApplicationList.addStopedUrl(deployValue);
    WatchedApplicationList.writeXmlFile();

  }catch(InstanceNotFoundException e){
    e.printStackTrace();
  }catch(MBeanException e){
    e.printStackTrace();
  }catch(Exception e){
    e.printStackTrace();
  }

  }

  /**
   * <P>返回应用安装的根路径
   * @return String
   */
  public String getInstalledPath()throws RemoteException{
    // Joins with "/" rather than File.separator, so the returned string uses forward slashes on
    // every platform.
    return MelneTixConfig.MELNETIX_ROOT + "/installed";
  }

  /**
   * 返回所有已经部署的应用的URL与其Deployment对象的二元组
   * @return Hashtable
   */
  public Hashtable listApps() throws RemoteException{
    // Maps each deployed URL (the URL object from the auto-deployer, not a trimmed string) to its
    // Deployment; URLs whose Deployment cannot be loaded are left out.
    Hashtable allApps = new Hashtable();
    realUrls=getRealUrls();
    for(int i=0;i<realUrls.size();i++){
      // The trimmed string is used only for the "/lib/ext" test below; the table key stays the
      // original URL.
      String strAdmUrl=realUrls.get(i).toString();

      // Drops one trailing slash, so "file:/a/lib/ext/" is tested as "file:/a/lib/ext".
      if(strAdmUrl.endsWith("/"))strAdmUrl=strAdmUrl.substring(0,strAdmUrl.length()-1);
      // Entries containing "/lib/ext" after position 0 are skipped, e.g.
      // "file:/srv/lib/ext/x.jar".
      if(strAdmUrl.indexOf("/lib/ext")>0) continue;

      // Casts the list element to URL, so the "DeployedUrls" attribute is expected to hold URL
      // objects.
      addApp(allApps,(URL)realUrls.get(i));
    }

    return allApps;
  }
  /**
   * Adds one entry; any exception, including one from the path checks below, is swallowed and the
   * URL is simply left out of the table.
   */
  private void addApp(Hashtable allApps,URL admUrl){
    try {
      File fileAdminUrl = new File(admUrl.getFile());

      // For a URL inside MelneTix whose parent is "installed", the Deployment is read from the
      // temp copy (installed/temp/<name>) while the key remains the installed URL.
      Deployment appDeployment = null;
      //如果不是要启动的是部署目录下的 ,而是在tongweb的安装目录中的
      if (fileAdminUrl.getParentFile().getName().
          equalsIgnoreCase(
              "installed") && Util.isInMelnetix(admUrl.toString())) {
        String strfileName = fileAdminUrl.getParentFile().getAbsolutePath() +
            File.separator + "temp" + File.separator + fileAdminUrl.getName();
        appDeployment = getDeployment(new File(strfileName).toURL());
      }
      else {
        appDeployment = getDeployment(admUrl);
      }
      // A null Deployment (e.g. when the J2EE deployer was not found) is not stored.
      if (appDeployment != null)allApps.put(admUrl, appDeployment);

      return;
    }
    catch (Exception ex) {
      return;
    }
  }

  /**
   * Returns true without touching any state; a remote caller that gets an answer knows the object
   * is reachable.
   */
  public boolean ping()throws RemoteException {
    return true;
  }

  public void redeployApp(String deployValue)  throws DeploymentException,
      RemoteException {
    // Only a URL inside MelneTix with "/temp/" past its first character is re-copied first; any
    // other URL goes straight to deployApp.
    if(Util.isInMelnetix(deployValue)&&deployValue.indexOf("/temp/")>0){
      try{
            URL source=new URL(deployValue);
            File fileAdminUrl=new File(source.getFile());
            // Target is the grandparent directory: for /root/installed/temp/demo.ear this gives
            // /root/installed/demo.ear.
            File fileFake=new File(fileAdminUrl.getParentFile().getParentFile(),fileAdminUrl.getName());
            // The copy is written to /root/installed/demo.ear.tmp, alongside the name that
            // deployApp receives below.
            File fileReallyToOpenUrl=   new File(fileAdminUrl.getParentFile().getParentFile(),fileAdminUrl.getName()+".tmp");
            URL destUrl1 = fileFake.toURL();
            URL destUrl2 = fileReallyToOpenUrl.toURL();
            // A plain file is copied as is; a directory is packed into a single archive at the
            // .tmp path.
            if(fileAdminUrl.isFile()){
              URLWizzard.download(source,destUrl2);
            }else{
              URLWizzard.downloadAndPack(source,destUrl2);
            }
            // Passes the name without ".tmp"; deployApp throws if no file exists at that path.
            deployApp(destUrl1.toString());

      }catch(MalformedURLException e){
        throw new DeploymentException("错误的url String");
      }catch(IOException e){
        throw new DeploymentException("出现IO错误:",e);

      }

    }else{
      deployApp(deployValue);
    }

  }

  /**
   * 部署指定的应用。
   * @param deployValue String
   * @throws DeploymentException
   */
  public void deployApp(String deployValue)  throws DeploymentException,
      RemoteException {
    // Every exception in this body, including the DeploymentExceptions thrown inside it, reaches
    // the catch below and is re-wrapped in a new DeploymentException.
    try {
      URL url=new URL(deployValue);
      String canonicalPath=null;
      // On Windows the path is canonicalized so that the later path comparison with the installed
      // copy matches regardless of case or relative segments.
      if(System.getProperty("file.separator").equals("\\")){
        canonicalPath = new File(url.getFile()).getCanonicalPath();
        url=new File(canonicalPath).toURL();
      }

      // A separate URL built from the (possibly canonicalized) string; its path is what gets
      // checked and copied.
      URL source=new URL(url.toString());

      File fileAdminUrl=new File(source.getFile());
      if(!fileAdminUrl.exists()){
        throw new DeploymentException(url.toString()+"不存在!");
      }
      String appName=fileAdminUrl.getName();
      File destFile=new File(MelneTixConfig.MELNETIX_ROOT,"installed"+File.separator+appName);
      if(System.getProperty("file.separator").equals("\\")){
        canonicalPath = destFile.getCanonicalPath();
        destFile=new File(canonicalPath);
      }
      // Decides, with the canonical comparison below, whether the application must first be copied
      // into the installed directory.
      boolean inside=Util.isInMelnetix(fileAdminUrl.toURL().toString());
      // A = inside and not already the installed copy, B = outside and a plain file; if neither
      // holds (the installed copy itself, or an outside directory) the original string goes
      // straight to the auto-deployer.
      if(!(inside&&(!fileAdminUrl.getCanonicalPath().equals(destFile.getCanonicalPath()))
          || !inside&&fileAdminUrl.isFile()   )){
        // Receives deployValue as passed in, not the canonicalized URL built above.
        server.invoke(myAuto,"deploy",
                      new Object[]{deployValue},
                      new String[]{String.class.getName()});
      } else if (fileAdminUrl.isFile()) {

        // Case B or a file in case A: e.g. /opt/apps/demo.war is copied to
        // <root>/installed/demo.war.tmp.
        URL destUrl = new URL(destFile.toURL().toString() + ".tmp");
        URLWizzard.download(source, destUrl);
        // The auto-deployer is given the installed name without ".tmp", i.e.
        // <root>/installed/demo.war.
        server.invoke(myAuto, "deploy",
                      new Object[] {destFile. toURL().toString()},
                      new String[] {String.class.getName()});
      }else if (fileAdminUrl.isDirectory()) {
        // Only reached for a directory inside MelneTix that is not already the installed copy;
        // such directories are rejected.
        throw new DeploymentException("不支持从TongWeb目录中部署目录形式的应用。");

      }
    }catch(Exception ex){
      String msg= "部署失败.";
      // Compares the exact class name, so only a plain MBeanException has its target's message put
      // into the error text; any other exception keeps the generic "部署失败." text.
      if(ex.getClass().getName().equals("javax.management.MBeanException")){
        Exception exTarget=((MBeanException)ex).getTargetException();
        msg=" target exception message : "+exTarget.getMessage();
      }
      // The original exception is kept as the cause, and the message includes the requested URL.
      throw  new DeploymentException("error in deployment:"+deployValue+"."+msg,ex);
    }
  }
  /**
   * 从指定的URL位置卸载一个部署好的J2EE应用
   * @param UrlString String
   * @throws DeploymentException
   */
  public void undeployApp(String UrlString) throws DeploymentException,
      RemoteException {
    try {
      URL url=new URL(UrlString);
      File fileAdminUrl=new File(url.getFile());

          // The auto-deployer's undeploy runs first; files are removed only after it returns
          // without throwing.
          server.invoke(myAuto,"undeploy",
                         new Object[]{UrlString},
                         new String[]{String.class.getName()});
          // Only applications inside MelneTix are removed from disk: a file is deleted, a
          // directory removed as a tree; outside applications stay in place.
          if (Util.isInMelnetix(UrlString)) {
              if (fileAdminUrl.isFile()) {
                fileAdminUrl.delete();
              } else if (fileAdminUrl.isDirectory()) {
                URLWizzard.deleteTree(url);
              }
          }

    } catch (Exception ex) {

      throw new DeploymentException("卸载应用时有异常抛出:", ex);
    }

  }

  /**
   * 返回指定的J2EE应用的deployment对象
   * @param UrlString String
   * @throws DeploymentException
   * @return Deployment
   */
  public Deployment getDeployment(String UrlString)
      throws DeploymentException, RemoteException {
    try {

      URL url = new URL(UrlString);
      return getDeployment(url);

    }
    catch (Exception e) {
      // Any exception, including a malformed URL, is printed and turns into a null result.
      System.out.println("not valid URL String:" + e.toString());
    }

    return null;
  }

  /**
   * <P>返回指定的J2EE应用的deployment对象
   * @param :URL
   * @return Deployment
   */
  public Deployment getDeployment(URL url) throws DeploymentException, RemoteException {
    // Each call asks the J2EE deployer's installApplication for the Deployment, so listApps,
    // addApp and modifyTeasWeb all run that operation once per URL.
    Deployment dep=null;
    try {
      if (earobj == null) {
        return null;
      }else{
           // The three JMX checked exceptions are printed and give null; runtime exceptions from
           // invoke propagate to the caller.
           dep= (Deployment) server.invoke(mydep, "installApplication",
                                        new Object[] {url},
                                        new String[] {URL.class.getName()});
      }

    }catch(InstanceNotFoundException e){
      e.printStackTrace();
    }catch(MBeanException e){
      e.printStackTrace();
    }catch(ReflectionException e){
      e.printStackTrace();
    }

    return dep ;
  }

  /**
   *<P>重新将应用的配置文件回写到目录中相应位置
   *这样可以用于永久改变应用的配置.
   * @param Deployment
   */
  public void writeAppXml(Deployment d)throws DeploymentException,
      RemoteException{


    Module m;
    // A missing or empty configured encoding falls back to ISO-8859-1 for the XML declarations
    // this method and writeTeasWeb produce.
    String defaultEncoding = MelneTixConfig.getDefaultEncoding();
    if (defaultEncoding == null || defaultEncoding.length()==0)defaultEncoding="ISO-8859-1";
    File melnetixParentFile=new File(MelneTixConfig.MELNETIX_ROOT);

    String strfileName = d.getSourceUrl().getFile();
    if (strfileName.endsWith("/"))
        strfileName = strfileName.substring(0, strfileName.length() - 1);
    // EAR deployments get application.xml (and possibly teas-application.xml) plus teas-web.xml
    // per web module; type 1 gets only teas-web.xml; any other kind writes nothing.
    if (d.isEar()) {
     StringBuffer teasAppBuffer = null;
     // teas-application.xml is produced only for a non-empty security domain; otherwise
     // teasAppBuffer stays null and any existing file is left untouched.
     if (d.getEarSecurityDomain() != null && !d.getEarSecurityDomain().equals("")) {
       teasAppBuffer = new StringBuffer();
       teasAppBuffer.append("<?xml version=\"1.0\" encoding=\""
                           + defaultEncoding + "\"?>\n");
       teasAppBuffer.append(
           "<!DOCTYPE teas-application PUBLIC \"-//PELBEVIA,CO.LTD//DTD TWAPP 4.0//EN\" \"http://dtd.example/j2ee/dtd/teas-application_4_0.dtd\">\n");
       teasAppBuffer.append("<teas-application>\n");
       teasAppBuffer.append("<security-domain>" +
                            d.getEarSecurityDomain() +
                            "</security-domain>\n");
       teasAppBuffer.append("</teas-application>\n");
     }
      // application.xml declares UTF-8 regardless of the configured default encoding.
      StringBuffer appBuffer = new StringBuffer();
      appBuffer.append(
         "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN\" \"http://java.sun.com/dtd/application_1_3.dtd\">\n");

      // Children are appended in DTD order: icon, display-name, description, then modules.
      appBuffer.append("<application>\n");

      // the order of application_1_3.dtd: icon, display-name, description
      if(d.largeIcon!=null||d.smallIcon!=null)
        appBuffer.append("<icon>\n");

      // The icon wrapper is opened and closed only when at least one icon is set, so an empty
      // <icon/> is never emitted.
      if(d.largeIcon!=null)
        appBuffer.append("<large-icon>"+d.largeIcon+"</large-icon>\n");

      if(d.smallIcon!=null)
        appBuffer.append("<small-icon>"+d.smallIcon+"</small-icon>\n");

      if(d.largeIcon!=null||d.smallIcon!=null)
        appBuffer.append("</icon>\n");

      // display-name is written even when null, which appears as the text "null".
      appBuffer.append("<display-name>"+d.displayName+"</display-name>\n");

      if(d.discription!=null)
        appBuffer.append("<description>"+d.discription+"</description>\n");


      // Each web module yields a module/web entry with its URI and context root and also gets its
      // teas-web.xml rewritten; a failure there is printed and the loop moves on.
      Vector webModules = d.getWebModules();
      if (webModules != null) {
        for (int k = 0; k < webModules.size(); k++) {
          m = (Module) webModules.elementAt(k);

          appBuffer.append("<module>\n<web>\n<web-uri>"+m.getName()+"</web-uri>\n");

          appBuffer.append(
              "<context-root>" + m.getWebContext() + "</context-root>\n");

          appBuffer.append("</web>\n</module>\n");
          try {
            writeTeasWeb(m);

          } catch (MalformedURLException ex) {
            ex.printStackTrace();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }

      // EJB and connector modules contribute only their names; these vectors are read without a
      // null check.
      Vector ejbModules = d.getEjbModules();
      if (ejbModules.size() > 0) {
        for (int k = 0; k < ejbModules.size(); k++) {
          m = (Module) ejbModules.elementAt(k);
          appBuffer.append("<module>\n<ejb>"+m.getName()+"</ejb>\n");
          appBuffer.append("</module>\n");
        }
      }

      Vector raModules = d.getRaModules();
      if (raModules.size() > 0) {
        for (int k = 0; k < raModules.size(); k++) {
          m = (Module) raModules.elementAt(k);
          appBuffer.append("<module>\n<connector>"+m.getName()+"</connector>\n");
          appBuffer.append("</module>\n");
        }
      }
      // The closing tag is appended after all module lists, so the buffer holds a complete
      // document before anything is written.
      appBuffer.append("</application>\n");

      //d的install.root
      File sourcesFile=new File(d.getLocalUrl().getFile().toString());
      // sourcesFile is the unpacked local directory; e.g. installed/demoapp.ear yields
      // demoapp.ear.
      String earfilename = sourcesFile.getName();//  installed/demoapp.ear --> demoapp.ear
      // Files are written only when the local copy exists on disk; otherwise the buffers are
      // discarded.
      if (sourcesFile.exists()) {

        String filesep=File.separator;
        // application.xml goes under META-INF of the local directory via writeFile, keeping the
        // previous version as application.xml.bak.
        writeFile(new File(sourcesFile,filesep+"META-INF"+filesep+"application.xml").toString(),appBuffer.toString());
        // teas-application.xml is written beside it only in the non-empty security domain case.
        if(teasAppBuffer!=null)writeFile(new File(sourcesFile,filesep+"META-INF"+filesep+"teas-application.xml").toString(),teasAppBuffer.toString());

      }



    }else if(d.type==1){

      // Unlike the EAR branch, a MalformedURLException here stops the loop and reaches the caller
      // as a DeploymentException.
      Vector webModules = d.getWebModules();
      if (webModules != null) {
        for (int k = 0; k < webModules.size(); k++) {
          m = (Module) webModules.elementAt(k);
          try {
            writeTeasWeb(m);

          } catch (MalformedURLException ex) {
            // The original exception is kept as the cause.
            throw new DeploymentException("回写teas-web.xml时出错:",ex);
          }


        }
      }
    }


  }

  /**
   *<P>将TeasWeb部署的实时信息回写到文件树目录的teas-web.xml文件中
   * @param :m
   * @throws MalformedURLException
   */
  protected void writeTeasWeb(Module m)  throws MalformedURLException{

    // Builds teas-web.xml text from the module's WebPropertyExtend and writes it into WEB-INF of
    // the module's first local URL.
    String defaultEncoding = MelneTixConfig.getDefaultEncoding();
    if (defaultEncoding == null || defaultEncoding.length()==0)defaultEncoding="ISO-8859-1";
     String ear_dir_name = null;
     // Only the first local URL is used; with no local URLs the method prints a notice and writes
     // nothing.
     Vector localUrls = m.getLocalUrls();
       if (localUrls != null && localUrls.size()>0) {
       URL u = (URL) localUrls.elementAt(0);
       File warDir = new File(u.getFile());
       ear_dir_name = warDir.getName();
     }else{
       System.out.println("m.getLocalUrls() is null !");
       return;
     }


  if (localUrls != null) {
        URL deployUrl = (URL) localUrls.elementAt(0);
        File warDir = new File(deployUrl.getFile());
      // Writes only when that location exists on disk, i.e. the module is unpacked as a directory.
      if (warDir.exists()) { //如果是解压为目录形式，则回写为目录
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"" + defaultEncoding + "\"?>\n");
        buf.append("<twweb>\n");
        WebPropertyExtend webPropertyExtend=null;
          // The extension object is dereferenced below without a null check.
          webPropertyExtend=m.getWebPropertyExtend();

        //writing server specific deployment parameters into teas-web.xml
          if (m.getWebContext() != null)
           buf.append("\t<urlPrefix>" + m.getWebContext() + "</urlPrefix>\n");

           // Each optional property is emitted only when non-null, in a fixed order following
           // urlPrefix.
           if (webPropertyExtend.getDefaultSessionTimeOut() != null)
           buf.append("\t<defaultSessionTimeOut>" +
                      webPropertyExtend.getDefaultSessionTimeOut() +
                      "</defaultSessionTimeOut>\n");

           if (webPropertyExtend.getIsWorkDirPersistent() != null)
           buf.append("\t<isWorkDirPersistent>" +
                      webPropertyExtend.getIsWorkDirPersistent() +
                      "</isWorkDirPersistent>\n");

        if (webPropertyExtend.getIsDefaultDirectoryDisplayed() != null)
          buf.append("\t<isDefaultDirectoryDisplayed>" +
                     webPropertyExtend.getIsDefaultDirectoryDisplayed() +
                     "</isDefaultDirectoryDisplayed>\n");

        if (webPropertyExtend.getSecurityDomain() != null)
          buf.append("\t<security-domain>" +
                     webPropertyExtend.getSecurityDomain() +
                     "</security-domain>\n");

          if (webPropertyExtend.getVhost() != null)
          buf.append("\t<vhost>" + webPropertyExtend.getVhost() + "</vhost>\n");

          if (webPropertyExtend.getVhostaliases() != null)
          buf.append("\t<vhostaliases>" + webPropertyExtend.getVhostaliases() + "</vhostaliases>\n");

          if (webPropertyExtend.getRecordVisitLog() != null)
          buf.append("\t<visitLog>" + webPropertyExtend.getRecordVisitLog() + "</visitLog>\n");
          // The four cache fields are written together whenever a cache parameter object is
          // present.
          if (webPropertyExtend.getCacheParameter() != null)
          buf.append("\t<cache>\n\t<static-file-cache>\n\t<cache-size>" +
                     webPropertyExtend.getCacheParameter().maxCacheSize + "</cache-size>\n" +
                     "\t<time-to-live>" +
                     webPropertyExtend.getCacheParameter().timeToLive +
                     "</time-to-live>\n" +
                     "\t<max-file-size>" +
                     webPropertyExtend.getCacheParameter().maxFileSize +
                     "</max-file-size>\n" +
                     "\t<cache-state>" +
                     webPropertyExtend.getCacheParameter().isCacheEnabled +
                     "</cache-state>\n" +
                     "\t</static-file-cache>\n" +
                     "\t</cache>\n");

          // 回写连接通道配置
          if(webPropertyExtend.getConnchnls()!=null)
          {
            // One connchnl element per channel, written in vector order.
            for(int i=0;i<webPropertyExtend.getConnchnls().size();i++)
            {
              ConnChnl connchnl=(ConnChnl)webPropertyExtend.getConnchnls().elementAt(i);
              buf.append( "\t<connchnl>\n");
              buf.append( "\t\t<channel>\n");
              buf.append("\t\t<enabled>"+connchnl.getChannelEnabled()+"</enabled>\n");
              buf.append( "\t\t</channel>\n");
              buf.append( "\t\t<connection>\n");
              // The initial values are replaced at once by the channel's own values, which fall
              // back to "http" and "8008" when null.
              String type="http";
              String port="8008";
              type=connchnl.getConnType();
              if(type==null) type="http";
              port=connchnl.getConnPort();
              if(port==null) port="8008";
              buf.append("\t\t<type>"+ type+"</type>\n");
              buf.append("\t\t<port>"+ port+"</port>\n");
              if(connchnl.getThreadtimeout()!=null)
                buf.append("\t\t<threadtimeout>"+ connchnl.getThreadtimeout()+"</threadtimeout>\n");
              if(connchnl.getClienttimeout()!=null)
                buf.append("\t\t<clienttimeout>"+ connchnl.getClienttimeout()+"</clienttimeout>\n");
              if(connchnl.getNumthreads()!=null)
                buf.append("\t\t<numthreads>"+ connchnl.getNumthreads()+"</numthreads>\n");
              if(connchnl.getQueuesize()!=null)
                buf.append("\t\t<queuesize>"+ connchnl.getQueuesize()+"</queuesize>\n");
              if(connchnl.getCompress()!=null)
                buf.append("\t\t<compression>"+ connchnl.getCompress()+"</compression>\n");
              // Extra connection fields depend on the type: bind address, prefix hint, auth key
              // and session affinity for "MelneTixDirector"; keystore and client-auth settings for
              // "https".
              if(type.equals("MelneTixDirector"))
              {
                if(connchnl.getBindAddress()!=null)
                  buf.append("\t\t<bindAddress>"+ connchnl.getBindAddress()+"</bindAddress>\n");
                if(connchnl.getPrefixHint()!=null)
                  buf.append("\t\t<prefixHint>"+ connchnl.getPrefixHint()+"</prefixHint>\n");
                if(connchnl.getAuthKey()!=null)
                  buf.append("\t\t<authKey>"+ connchnl.getAuthKey() +"</authKey >\n");
                if(connchnl.getSessionAffinity()!=null)
                  buf.append("\t\t<sessionAffinity>"+ connchnl.getSessionAffinity() +"</sessionAffinity>\n");
              }else if(type.equals("https"))
              {
                // The keystore password is written into the file exactly as returned by the
                // channel.
                if(connchnl.getKeyStorePassword()!=null)
                  buf.append("\t\t<keyStorePassword>"+ connchnl.getKeyStorePassword() +"</keyStorePassword>\n");
                if(connchnl.getKeyStoreLocation()!=null)
                  buf.append("\t\t<keyStoreLocation>"+ connchnl.getKeyStoreLocation() +"</keyStoreLocation>\n");
                if(connchnl.getClientAuthentication()!=null)
                  buf.append("\t\t<clientAuthentication>"+ connchnl.getClientAuthentication() +"</clientAuthentication>\n");
              }
              buf.append( "\t\t</connection>\n");
              buf.append( "\t</connchnl>\n");
            }
          }
          // 回写session管理配置
          SessionParameter sessionParameter=webPropertyExtend.getSessionParameter();
          // SessionStoreType and SessionTimeout are written unconditionally, so a null value
          // appears as the text "null".
          buf.append("\t<session-descriptor>\n");
          buf.append("\t\t<session-param>\n");
          buf.append("\t\t\t<param-name>SessionStoreType</param-name>\n");
          buf.append("\t\t\t<param-value>"+ sessionParameter.getSessionStoreType() +"</param-value>\n");
          buf.append("\t\t</session-param>\n");
          // The four persistent-store parameters are added only when the store type equals "jdbc"
          // ignoring case.
          if(sessionParameter.getSessionStoreType()!=null&&sessionParameter.getSessionStoreType().toLowerCase().equals("jdbc"))
          {
            buf.append("\t\t<session-param>\n");
            buf.append("\t\t\t<param-name>PersistentStorePool</param-name>\n");
            buf.append("\t\t\t<param-value>"+ sessionParameter.getPersistentStorePool() +"</param-value>\n");
            buf.append("\t\t</session-param>\n");
            buf.append("\t\t<session-param>\n");
            buf.append("\t\t\t<param-name>PersistentStoreTable</param-name>\n");
            buf.append("\t\t\t<param-value>"+ sessionParameter.getPersistentStoreTable() +"</param-value>\n");
            buf.append("\t\t</session-param>\n");
            buf.append("\t\t<session-param>\n");
            buf.append("\t\t\t<param-name>AccessTimeUpdateInterval</param-name>\n");
            buf.append("\t\t\t<param-value>"+ sessionParameter.getAccessTimeUpdateInterval() +"</param-value>\n");
            buf.append("\t\t</session-param>\n");
            buf.append("\t\t<session-param>\n");
            buf.append("\t\t\t<param-name>CacheSize</param-name>\n");
            buf.append("\t\t\t<param-value>"+ sessionParameter.getCacheSize() +"</param-value>\n");
            buf.append("\t\t</session-param>\n");
          }
          // SessionTimeout comes after any JDBC parameters, closing the session descriptor.
          buf.append("\t\t<session-param>\n");
          buf.append("\t\t\t<param-name>SessionTimeout</param-name>\n");
          buf.append("\t\t\t<param-value>"+ sessionParameter.getSessionTimeout() +"</param-value>\n");
          buf.append("\t\t</session-param>\n");
          buf.append("\t</session-descriptor>\n");



      Hashtable map;
          Enumeration e;
          Object key;
          Object value;
        // The three reference maps are cast entry by entry to String; Hashtable enumeration order
        // is unspecified, so element order may differ between writes.
        map = webPropertyExtend.getResourceEnvRefJNDIs();

        // The map is read without a null check.
        e= map.keys();
        while(e.hasMoreElements()){
          key= e.nextElement();
          value = map.get(key);
          buf.append("\t<resource-env-ref>\n");
          buf.append("\t\t<resource-env-ref-name>");
          buf.append((String)key);
          buf.append("</resource-env-ref-name>\n");
          buf.append("\t\t<jndi-name>");
          buf.append((String)value);
          buf.append("</jndi-name>\n");
          buf.append("\t</resource-env-ref>\n");
        }

      // Same layout as above, with res-ref-name as the key element.
      map = webPropertyExtend.getResourceRefJNDIs();

      e= map.keys();
          while(e.hasMoreElements()){
        key= e.nextElement();
        value = map.get(key);
        buf.append("\t<resource-ref>\n");
        buf.append("\t\t<res-ref-name>");
        buf.append((String)key);
        buf.append("</res-ref-name>\n");
        buf.append("\t\t<jndi-name>");
        buf.append((String)value);
        buf.append("</jndi-name>\n");
        buf.append("\t</resource-ref>\n");
      }

      // Same layout again, emitted as ejb-local-ref entries.
      map = webPropertyExtend.getEjbLocalRefJNDIs();

      e= map.keys();
          while(e.hasMoreElements()){
        key= e.nextElement();
        value = map.get(key);
        buf.append("\t<ejb-local-ref>\n");
        buf.append("\t\t<ejb-ref-name>");
        buf.append((String)key);
        buf.append("</ejb-ref-name>\n");
        buf.append("\t\t<jndi-name>");
        buf.append((String)value);
        buf.append("</jndi-name>\n");
        buf.append("\t</ejb-local-ref>\n");
      }




        // The root element is closed only after all sections, then the target path is chosen.
        buf.append("</twweb>\n");
        File melnetixFile=new File(MelneTixConfig.MELNETIX_ROOT,"installed");
        String strfileName=warDir.getParentFile().getName();
        String earName=null;
        String filesep=File.separator;
        // Both branches write to <war dir>/WEB-INF/teas-web.xml; the EAR name computed in the else
        // branch does not change the target path.
        if(!strfileName.endsWith(".ear")){
          writeFile(new File(warDir,filesep+"WEB-INF"+filesep+"teas-web.xml").toString(),buf.toString());
        } else{
          earName=warDir.getParentFile().getName()+
                  File.separator+warDir.getName();
          //save file
          writeFile(new File(warDir,filesep+"WEB-INF"+filesep+"teas-web.xml").toString(),buf.toString());

        }

      }
      else
        System.out.println("file not found!");
}
  }


  /**
   * Replaces a file with new text: writes name.temp, deletes the old name.bak, renames the current
   * file to name.bak, then renames the temp file into place.
   */
  private void writeFile(String name, String content) {
    // For example, teas-web.xml is staged as teas-web.xml.temp and the previous version ends up as
    // teas-web.xml.bak.
    String tempName = name + ".temp";
    FileOutputStream fosTemp = null;
    try {
      File target = new File(name);
      File fileBak = new File(name + ".bak");
      File temp = new File(tempName);
      // An IOException while opening is ignored, so callers cannot tell whether the file was
      // replaced.
      fosTemp = new FileOutputStream(temp);

      PrintWriter pw = new PrintWriter(fosTemp, true);
      pw.write(content);
      pw.close();

      // The old backup must go first because File.renameTo may fail when the destination exists.
      fileBak.delete();

      // Rename results are not checked; when the target does not exist yet, the first rename fails
      // and the temp file is still moved into place.
      target.renameTo(fileBak);
      temp.renameTo(target);
    }
    catch (IOException e1) {
    }
    finally {
      try {
        if (fosTemp != null) {
          fosTemp.close();
        }
      }
      catch (IOException ex) {
      }
    }

  }

}
