package com.melnetix.teas_ejb.container;

import com.melnetix.common.Env;
import com.melnetix.naming.ContainerNaming;
import com.melnetix.teas.security.MethodGuard;
import com.melnetix.teas_ejb.container.cmp2.JEntityCMP2Factory;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPApplicationMetaData;
import com.melnetix.teas_ejb.deployment.api.BeanDesc;
import com.melnetix.teas_ejb.deployment.api.DeploymentCmp2Desc;
import com.melnetix.teas_ejb.deployment.api.DeploymentDesc;
import com.melnetix.teas_ejb.deployment.api.EjbLocalRefDesc;
import com.melnetix.teas_ejb.deployment.api.EjbRefDesc;
import com.melnetix.teas_ejb.deployment.api.EntityBmpDesc;
import com.melnetix.teas_ejb.deployment.api.EntityCmp2Desc;
import com.melnetix.teas_ejb.deployment.api.EntityCmpDesc;
import com.melnetix.teas_ejb.deployment.api.EntityDesc;
import com.melnetix.teas_ejb.deployment.api.EntityJdbcCmp1Desc;
import com.melnetix.teas_ejb.deployment.api.EntityJdbcCmp2Desc;
import com.melnetix.teas_ejb.deployment.api.EnvEntryDesc;
import com.melnetix.teas_ejb.deployment.api.MessageDrivenDesc;
import com.melnetix.teas_ejb.deployment.api.ResourceEnvRefDesc;
import com.melnetix.teas_ejb.deployment.api.ResourceRefDesc;
import com.melnetix.teas_ejb.deployment.api.SessionStatefulDesc;
import com.melnetix.teas_ejb.deployment.api.SessionStatelessDesc;
import com.melnetix.teas_jms.api.JmsManager;

import java.security.Guard;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.ejb.AccessLocalException;
import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.LinkRef;
import javax.naming.NamingException;
import javax.naming.StringRefAddr;
import javax.transaction.TransactionManager;

/**
 * Implementation of the Container interface: holds the bean factories
 * of one deployed ejb module.
 */

public class JContainer implements Container {


  // some fields for the class-loader
  private ClassLoader loader=null;


  // the component context
  private ContainerNaming naming=null;
  // transaction manager reference
  private TransactionManager tm=null;

  private JmsManager jms=null;

  // the deployment descriptor
  private DeploymentDesc ejbdesc=null;


  // the container name
  public String myname=null;
  /** */
  public String fileName=null;

  // the list of bean factories
  private HashMap beanList= new HashMap();

  /**
   *  the guard that will check if the client has the right to invoke
   *  a bean
   */
  private Guard methodGuard=null;
  private Guard roleGuard=null;

  private com.melnetix.teas_ejb.container.PrincipalFactory principalFactory;


  // the statefull container
  /** */
  public JStatefulPool statefulSessionPool=null;

  // the mdb related shared instance ThreadPool
  private final static int DEFAULT_THREAD_POOL_SIZE=10;
  int threadpoolsize=DEFAULT_THREAD_POOL_SIZE;
  /**
   * This field is static, so one pool serves the message-driven beans of every container loaded by
   * this class loader. It is created on the first message-driven bean and never recreated here.
   */
  static ThreadPool threadpool=null;

  // the default factory class name
  public static final String DEFAULT_FACTORY_CLASS_NAME=
      "com.melnetix.teas_ejb.container.JEntityFactory";

  // a map where internal data of the container is stored
  private java.util.HashMap internalData=new java.util.HashMap();

  /**
   * Creates a new <code>JContainer</code> instance.
   *
   *
   * @param containerName java.lang.String
   * @param filename java.lang.String
   * @param classLoader java.lang.ClassLoader
   */
  public JContainer(String containerName, String filename, java.lang.ClassLoader classLoader) {
    // the container name
    myname=containerName;
    fileName=filename;
    // the classloader
    loader=classLoader;

  }

  /** */
  private String securityDomain=null;

  public String getSecurityDomain() {
    // The descriptor's domain is read once and cached here. A value given to setSecurityDomain
    // takes precedence over the descriptor.
    if ((securityDomain==null) && (ejbdesc!=null))
      securityDomain= ejbdesc.getSecurityDomain();

    return securityDomain;
  }

  public void setSecurityDomain(String sd) {
    // This keeps the field and the descriptor in step. A descriptor set later does not override a
    // domain already held in the field.
    this.securityDomain=sd;
    if (ejbdesc!=null)
      ejbdesc.setSecurityDomain(sd);

    return;
  }

//--------------------------------------------------------------

  /**
   * return a list of the jndi names of the bean factories
   * registered to the container
   */
  public String[] listBeanNames() {
    String[] tab = new String[beanList.size()];

    // toArray fills and returns the presized String[] when the sizes match, which is what makes
    // the cast below hold. The keys are the ejb names stored by addBean. An empty list gives a
    // zero-length array.
    return (String[])beanList.keySet().toArray(tab);

  }//


  /**
   * return the jndi name of this container
   */
  public String getName() {
    return myname;
  }

  /** File ref of the Descriptor */
  public String getFileName() {
    return fileName;
  }

  /**
   * set the guard object that will be used to protect
   * method invocation
   */
  public void setMethodGuard(Guard g) {


    if (TraceEjb.isDebugSecurity())
      TraceEjb.debugSecurity(myname+": setMethodGuard("+g+")");

    this.methodGuard=g;

    return;

  }//

  /**
   * return the guard object
   */
  public Guard getMethodGuard() {
    return methodGuard;
  }


  /**
   * set the guard object that will be used to protect
   * method invocation
   */
  public void setRoleGuard(Guard g) {


    if (TraceEjb.isDebugSecurity())
      TraceEjb.debugSecurity(myname+": setRoleGuard("+g+")");

    this.roleGuard=g;

    return;

  }//

  /**
   * return the guard object
   */
  public Guard getRoleGuard() {
    return roleGuard;
  }


  /**
   * return the main classloader for the container
   */
  public ClassLoader getClassLoader() {

    // This falls back to the system class loader when none was given or after remove() has cleared
    // it.
    if (loader==null)
      return ClassLoader.getSystemClassLoader();

    return loader;

  }//

  /**
   * return the bean factory for this jndi name
   * return null if not found
   */
  public BeanFactory getBeanFactory(String jndiName) {

    // Keys are the ejb names stored by addBean. The result is null for an unknown name or after
    // remove().
    return (BeanFactory) beanList.get(jndiName);

  }


  /***/
  public void setPrincipalFactory(com.melnetix.teas_ejb.container.PrincipalFactory pf) {
    this.principalFactory=pf;
  }

  /***/
  public com.melnetix.teas_ejb.container.PrincipalFactory getPrincipalFactory() {
    return this.principalFactory;
  }

  /** set the component context */
  public void setContainerNaming(ContainerNaming naming) {
    this.naming=naming;

  }     //

  /***/
  public ContainerNaming getContainerNaming()
  {
    return naming;
  }//


  /*
   * a method to set the thread pool size from the server or admin tool
   */  
   public void setThreadPoolSize (int threadPoolSize) {

   // This only takes effect if it is set before the first message-driven bean of any container is
   // added. The shared pool keeps the size it was created with.
   this.threadpoolsize=threadPoolSize;
   }

  /**
   * synchronization with the server; does nothing.
   */
  public void syncAll(boolean sync) 
  {

  }     //

  /** set the transaction manager */
  public void setTransactionManager(TransactionManager tm) {
    this.tm=tm;

  }//

  /***/
  public TransactionManager getTransactionManager() {
    return this.tm;

  }//

  /** set the jms manager */
  public void setJmsManager(JmsManager jms) {
    this.jms=jms;

  }//

  /***/
  public JmsManager getJmsManager() {
    return this.jms;

  }//



  /**
   * remove method. Stops every bean factory, clears the list
   * and drops the class loader.
   */
  public void remove() {

    TraceEjb.debugIc(myname, ": remove");
    // stop every bean factory
    Collection factories=beanList.values();

    // A stop failure is only logged, so one failing factory does not keep the others from being
    // stopped.
    Iterator i=factories.iterator();

    while (i.hasNext()) {
      BeanFactory bf=(BeanFactory) i.next();

      try {
        bf.stop();
        naming.removeEnvironmentContext(bf.getEJBName());
      }
      catch (Exception e) {
        TraceEjb.error(myname+": remove:", e);
      }
    }
    // clear the list
    beanList.clear();
    loader=null;

    return;

  }//

  /**
   * set the deployment descriptor
   */
  public void setEjbDescriptor(DeploymentDesc ds) {
    ejbdesc=ds;

    return;
  }//

  /**
   * adding a bean definition to the current container
   * return the component factory. The naming context is not ready yet
   * @param desc the descriptor to create the bean factory
   */
  public BeanFactory addBean(BeanDesc desc) {



    JFactory bf=null;

    //
    String jndiName=desc.getEjbName();


    /*
     * if a SessionBeanFactory
     */
    if (desc instanceof SessionStatefulDesc) {
      TraceEjb.debugIc("add SessionStatefulBean ", jndiName);

      // One stateful pool is shared by all stateful beans of this container and is created on
      // first use.
      if (statefulSessionPool==null)
        statefulSessionPool=new JStatefulPool();

      bf= new JStatefulFactory((SessionStatefulDesc) desc,
                                      this,
                                      statefulSessionPool);
    }
    else if (desc instanceof SessionStatelessDesc) {
      TraceEjb.debugIc("add SessionStatelessBean ", jndiName);

      try {
        bf= new JStatelessFactory((SessionStatelessDesc) desc, this);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        throw new EJBException("Fail to deploy stateless bean:"+jndiName+" \n", ex);
      }
    }
    /*
     * if MessageDrivenFactory
     */
    else if (desc instanceof MessageDrivenDesc) {

      try {
        TraceEjb.debugIc("add MessageDrivenBean ", jndiName);

        if (threadpool==null)
          threadpool= new ThreadPool(threadpoolsize);

        // The connection is started here during deployment, for a foreign JMS server and for the
        // default one.
        if (((MessageDrivenDesc)desc).isForeignJMSServer()) {
          bf= new JMdbFactory((MessageDrivenDesc) desc,
                                      this, threadpool, true);

          ((JMdbFactory)bf).startJMSConn();
        }
        else {
          bf= new JMdbFactory((MessageDrivenDesc) desc,
                                      this, threadpool);
          ((JMdbFactory)bf).startJMSConn();
        }

      }
      catch (Exception ex) {
        // Any failure building a message-driven factory aborts this bean's deployment, and nothing
        // is added to the list.
        ex.printStackTrace();
        throw new EJBException("Fail to deploy mdb:"+jndiName+" \n", ex);
      }

    }

    /*
     * if EntityBeanCMP2Factory
     */
    else if (desc instanceof EntityCmp2Desc) {

      // This branch must stay ahead of the EntityDesc test. A CMP2 descriptor that is also an
      // EntityDesc would otherwise get the generic entity factory.
      CMPApplicationMetaData application=null;

      // This cast requires a CMP2 bean's deployment descriptor to be a DeploymentCmp2Desc. Its
      // application metadata goes into the factory's init.
      application=((DeploymentCmp2Desc)desc.getDeploymentDesc()).getApplication();

      bf = new JEntityCMP2Factory();
      ((JEntityCMP2Factory)bf).init((EntityDesc) desc, this, application);
    }
    /*
     * else EntityBeanCMP/BMPFactory
     */
    else if (desc instanceof EntityDesc) {

      TraceEjb.debugIc("add EntityBean ", jndiName);

      // the configured factory
      String factoryClassName=null;

      try {

        // The factory class is always the default name. It is loaded through the module loader,
        // and a null loader (after remove) raises NullPointerException here, which is reported as
        // EJBException.
        factoryClassName= DEFAULT_FACTORY_CLASS_NAME;

        // create the bf
        Class cl=loader.loadClass(factoryClassName);
        bf= (JEntityFactory) cl.newInstance();

      }
      catch (Exception ex) {
        throw new EJBException("Impossible to instanciate the specified "+
                               "entity factory: "+factoryClassName, ex);
      }

      // initialize the factory
      ((JEntityFactory) bf).init( (EntityDesc) desc, this);

    }
    else {
      // An unknown descriptor type is rejected before anything is stored.
      throw new EJBException("Bad Descriptor Type for "+jndiName);
    }

    // add it to the list
    beanList.put(jndiName, bf);

    // Putting a bean under an ejb name that is already present replaces the earlier factory in the
    // list. remove() then no longer reaches the earlier factory to stop it.
    TraceEjb.debugIc (jndiName+" available");

    // return it
    return bf;

  }//

  /**
   * registration of a bean factory; does nothing.
   */
  public void registerBF (BeanFactory bf) {

    return;

  }//

  /**
   * return the number of entry known by this container
   */
  public int getBeanNb() {
    return beanList.size();
  }

  /**
   * return the number of EntityBean know by this container
   */
  public int getEntityBMPNb() {
    int nb=0;
    Iterator i= beanList.values().iterator();

    while (i.hasNext()) {
      BeanFactory bf=(BeanFactory) i.next();
      // Beans are counted by instanceof on the descriptor, so descriptor subtypes are counted as
      // well.
      if (bf.getDeploymentDescriptor() instanceof EntityBmpDesc)
        nb++;

    }
    return nb;

  }

  /**
   * return the number of EntityBean know by this container
   */
  public int getEntityCMPNb() {
    int nb=0;
    Iterator i= beanList.values().iterator();

    while (i.hasNext()) {
      BeanFactory bf=(BeanFactory) i.next();
      if (bf.getDeploymentDescriptor() instanceof EntityCmpDesc)
        nb++;
    }
    return nb;

  }


  /**
   * return the number of StatefullSessionBean know by this container
   */
  public int getStatefulSessionNb() {
    int nb=0;
    Iterator i= beanList.values().iterator();

    while (i.hasNext()) {
      BeanFactory bf=(BeanFactory) i.next();
      if (bf.getDeploymentDescriptor() instanceof SessionStatefulDesc)
        nb++;
    }
    return nb;

  }


  /**
   * return the number of StatelessSessionBean know by this container
   */
  public int getStatelessSessionNb() {
    int nb=0;
    Iterator i= beanList.values().iterator();

    while (i.hasNext()) {
      BeanFactory bf=(BeanFactory) i.next();
      if (bf.getDeploymentDescriptor() instanceof SessionStatelessDesc)
        nb++;
    }
    return nb;

  }//


  /**
   * return the number of MessageDrivenBeans know by this container
   */
  public int getMessageDrivenNb() {
    int nb=0;
    Iterator i= beanList.values().iterator();

    while (i.hasNext()) {
      BeanFactory bf=(BeanFactory) i.next();
      if (bf.getDeploymentDescriptor() instanceof MessageDrivenDesc)
        nb++;
    }

    return nb;

  }//


  /** get the swap time */
  public long getSwapTime() {
    // This always returns 0, because setSwapTime ignores its argument.
    return 0;

  }

  /** set the swap time; does nothing */
  public void setSwapTime(int time) {

    return;

  }

  /**
   * return the set of beans that are dependent from a given
   * DataSource.
   * Dependence is true if bean is an EntityCMP that uses
   * this DataSource or a bean that has a resource reference to it.
   * @param jndiName the jndi name of the DataSource
   * @return a non null set of beans (may be empty)
   */
  public Set getDataSourceDependence(String jndiName) {

    // return the enumeration
    Enumeration enumeration=  Collections.enumeration(beanList.values());

    // true selects the CMP datasource name and resource-ref checks.
    return beansDependence (enumeration, jndiName, true);

  }//

  /**
   * return the set of beans that are dependent from a given
   * JMS Destination.
   * @param jndiName the jndi name of the JMS destination
   * @return a non null set of beans (may be empty)
   */
  public Set getJmsDestinationDependence(String jndiName) {

    // return the enumeration
    Enumeration enumeration=  Collections.enumeration(beanList.values());

    // false selects the message-driven destination and resource-env-ref checks.
    return beansDependence (enumeration, jndiName, false);

  }//

  /**
   * return the set of beans that are dependent from a given
   * JMS Connection Factory.
   * @param jndiName the jndi name of the JMS connection factory destination
   * @return a non null set of beans (may be empty)
   */
  public Set getJmsConnectionFactoryDependence(String jndiName) {

    // return the enumeration
    Enumeration enumeration=  Collections.enumeration(beanList.values());

    // true: connection factories are matched the same way as datasources, against resource-ref
    // JNDI names and CMP datasource names.
    return beansDependence (enumeration, jndiName, true);

  }//

  /**
   * return the set of beans that are dependent from a given
   * resource manager.
   * @param enumeration a enumeration of the beans
   * @param jndiName the jndi name of the DataSource
   * @param datasource a value of true with return beans that are
   *        dependant of a DataSource, a value of false will return
   *        beans that are depended on a JMS Destination
   * @return a non null set of beans (may be empty)
   */
  private Set beansDependence(Enumeration enumeration,
                              String jndiName, boolean datasource) {


    HashSet set=new HashSet();

    String appName=null;

    while (enumeration.hasMoreElements()) {

      // .. the bean factory
      BeanFactory bf= (BeanFactory)enumeration.nextElement();


      // .. the descriptor
      BeanDesc desc= bf.getDeploymentDescriptor();

      boolean dependence= false;
      String type=null;

      // determine the bean type
      if (bf instanceof JEntityFactory) {
        if (desc instanceof EntityBmpDesc)
          type="ejbbmp";
        // When a descriptor passes both tests, the CMP label wins because it is assigned last.
        if (desc instanceof EntityCmpDesc)
          type="ejbcmp";
      }
      else if (bf instanceof JStatefulFactory) {
        type="ejbsbf";
      }
      else if (bf instanceof JStatelessFactory) {
        type="ejbsbl";
      }
      else if (bf instanceof JMdbFactory) {
        type="ejbmdb";
      }

      // .. first analyse the EntityCmpDesc & JdbcDesc
      if (datasource) {

        // .. for an entity bean get the data source
        String dataSourceName=null;

        // A CMP descriptor of neither JDBC kind leaves dataSourceName null, and equals then
        // returns false.
        if ("ejbcmp".equals(type)) {
          if (desc instanceof EntityJdbcCmp1Desc)
            dataSourceName= ((EntityJdbcCmp1Desc)desc).getDatasourceJndiName();
          else if (desc instanceof EntityJdbcCmp2Desc)
            dataSourceName= ((EntityJdbcCmp2Desc)desc).getDatasourceJndiName();

          dependence=(jndiName.equals(dataSourceName));

        }

        // .. check if this bean use a resource
        ResourceRefDesc[] refs= desc.getResourceRefDesc();

        // A resource-ref match sets dependence whatever the CMP result was. The loop stops at the
        // first match.
        for (int i=0; i<refs.length; i++) {
          if (refs[i].getJndiName().equals(jndiName)) {
            dependence=true;
            break;
          }
        }//
      }
      else {


        // .. first analyse the Destination Name for MDB
        if ("ejbmdb".equals(type)) {
          // This cast relies on JMdbFactory being built only from a MessageDrivenDesc in addBean.
          String destName=((MessageDrivenDesc)desc).getDestinationJndiName();

          dependence=jndiName.equals(destName);
        }

        // .. check if this bean use a resource
        ResourceEnvRefDesc[] refs= desc.getResourceEnvRefDesc();

        for (int i=0; i<refs.length; i++) {
          if (refs[i].getJndiName().equals(jndiName)) {
            dependence=true;
            break;
          }
        }//
      }

      // .. add entry if dependence
      if (dependence) {
        // describe the dependent bean
        Properties props = new Properties();
        //
        props.setProperty("type",  type);
        // fileName must be non-null here because Properties rejects null values. It is the same
        // for every bean of this container.
        props.setProperty("fname", getFileName());
        props.setProperty("name",  desc.getEjbName());

        set.add(props);
      }

    }//

    return set;

  }//


  /**
   * This method is used by the deployer for setting up the adapter
   * environment
   * @param ctx the EJB context
   */
  public void setBeanEnvironment(Context ctx, BeanDesc desc) throws NamingException {




    String compctx= "java:comp/env/";


    // set the context for later retrivial
    Context current=naming.setComponentContext(ctx);
    try {

    // The previous component context is restored when this method ends, whether or not every
    // binding succeeds.
    TraceEjb.debugIc("!!!In JContainer:setBeanEnvironment:");


    // add each env entry
    EnvEntryDesc[] envs= desc.getEnvEntryDesc();

    for (int i=0; i<envs.length; i++) {

      String name=  envs[i].getName();
      Object obj = envs[i].getValue();

      if (TraceEjb.isDebugIc())
        TraceEjb.debugIc(myname+": Binding object "+name+" -> "+obj);

      // rebind overwrites an existing binding, so for duplicate names in the descriptor the last
      // entry wins.
      ctx.rebind(name, obj);
    }

    // add each resource
    ResourceRefDesc[] resources= desc.getResourceRefDesc();

    for (int i=0; i<resources.length; i++) {

      String name=  resources[i].getName();
      String jndiName= resources[i].getJndiName();

      // This binds a LinkRef to the global JNDI name, which is resolved at lookup time, so the
      // target need not exist yet.
      Object obj  =new LinkRef(jndiName);

      // When Env.isDavid() holds, the link gets a TargetNaming address. Resource links use
      // RmiRegistry and ejb links use CosNaming.
      if (Env.isDavid()) {
        StringRefAddr addr = new StringRefAddr("TargetNaming",
                                               "RmiRegistry");
        ((LinkRef)obj).add(addr);
      }

      if (TraceEjb.isDebugIc())
        TraceEjb.debugIc(myname+": Linking resource "+name+" -> "+jndiName);

      ctx.rebind(name, obj);

    }

    // add each resource environemnt reference
    ResourceEnvRefDesc[] resourcesEnv= desc.getResourceEnvRefDesc();

    for (int i=0; i<resourcesEnv.length; i++) {

      String name=  resourcesEnv[i].getName();
      String jndiName= resourcesEnv[i].getJndiName();

      Object obj  =new LinkRef(jndiName);


      if (Env.isDavid()) {
        StringRefAddr addr = new StringRefAddr("TargetNaming",
                                               "RmiRegistry");
        ((LinkRef)obj).add(addr);
      }


      if (TraceEjb.isDebugIc())
        TraceEjb.debugIc(myname+": Linking resource environment "+name+" -> "+
                         jndiName);

      ctx.rebind(name, obj);

    }

    // add each ejb link reference
    EjbRefDesc[] ejbrefs= desc.getEjbRefDesc();

    for (int i=0; i<ejbrefs.length; i++) {


      String name=  ejbrefs[i].getName();
      String jndiName= null;
      String link = ejbrefs[i].getEjbLink();
      BeanDesc beanDesc = null;
      // a link inside this module is resolved through its descriptor
      if (link != null && link.indexOf (".jar#") == -1){
         beanDesc = ejbdesc.getBeanDesc (link);
         if (beanDesc == null)
            throw new NamingException("Incorrect ejb-link for ejb-local-ref '"+
               name+"' of "+desc.getEjbName());
         jndiName = beanDesc.getJndiName();
      }
      else{
         jndiName = ejbrefs[i].getJndiName();
         if (jndiName == null)
           throw new NamingException("teas-ejb-ref missing for ejb-ref '"+
              name+"' of "+desc.getEjbName());
      }
      Object obj  =new LinkRef(jndiName);

      if (Env.isDavid()) {
        StringRefAddr addr = new StringRefAddr("TargetNaming",
                                               "CosNaming");

        ((LinkRef)obj).add(addr);
      }

      if (TraceEjb.isDebugIc())
        TraceEjb.debugIc(myname+": Linking ejb "+name+" -> "+jndiName);

      ctx.rebind(name, obj);

    }

    // add each EJB link  reference
    EjbLocalRefDesc [] ejbrefslocal= desc.getEjbLocalRefDesc();

    for (int i=0; i<ejbrefslocal.length; i++) {


      String name=  ejbrefslocal[i].getName();
      String link =  ejbrefslocal[i].getEjbLink();
      // The ejb-link is read, but the binding always uses the local JNDI name.
      String jndiName=ejbrefslocal[i].getJndiLocalName();


      Object obj  = new LinkRef(jndiName);

      ctx.rebind(name, obj);
    }


    } finally {
      // reset the naming after this deployment
      naming.setComponentContext(current);
    }

    return;

  }//

  /**
   * This method is used to check if the caller is allowed
   * to invoke the given method
   * @throws AccessLocalException if access is denied
   */
  protected void checkSecurity(String method) {

    // Only the literal string "null" skips the check. A null reference throws
    // NullPointerException.
    if (method.equals("null"))
      return;

    // With no guard installed, every call is allowed.
    if (methodGuard==null) {
      TraceEjb.debugSecurity("JContainer.checkSecurity:"+
                             "  no security service available");

      // assume always true
      return;
    }

    TraceEjb.debugSecurity("JContainer.checkSecurity()");

    try {
      MethodGuard tg = (MethodGuard)methodGuard;
      // The guard must be a MethodGuard, and a ClassCastException is not caught.
      tg.setSecurityDomain(getSecurityDomain());

      // Only SecurityException becomes AccessLocalException, and the cause is not attached.
      tg.checkGuard(method);
    }
    catch (SecurityException ex) {
      // throw an exception
      throw new AccessLocalException("Access Denied");
    }

    return;
  }//


  /**
   * return the internal data of the container
   * @return the hashMap of the internal data
   */
  public HashMap getContainerData() {
    // This returns the live map, so changes made by callers are seen by the container.
    return internalData;

  }//


}
