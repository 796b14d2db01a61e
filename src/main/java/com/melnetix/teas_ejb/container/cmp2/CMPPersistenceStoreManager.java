/*
 * Implements the persistence store for one container-managed entity bean by passing work to a JDBC
 * entity bridge and to command objects. Startup happens in two phases shared through the container
 * data map. create() records this manager under its EJB name. start() builds the metadata, type
 * factory, bridge and command factory, and adds the bridge to a shared catalog. The start call
 * that completes the catalog resolves relationships for every recorded manager and then starts
 * each one. After that, entity create, find, load, store and remove calls go to the commands, the
 * query manager and the bridge.
 */
package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.JEntityFactory;
import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCEntityBridge2;
import com.melnetix.teas_ejb.container.cmp2.ejbql.Catalog;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPApplicationMetaData;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPEntityMetaData;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;
import com.melnetix.teas_tm.TransactionLocal;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.transaction.TransactionManager;

public class CMPPersistenceStoreManager implements PersistenceStoreManager
{
   /**
    * Property key's
    */
   private static final String SCHEMA = "SCHEMA";

   private JDBCCommandFactory commandFactory;
   private JEntityCMP2Factory entityFactory;
   private CMPEntityMetaData metaData;
   private JDBCEntityBridge2 entityBridge;
   private JDBCTypeFactory typeFactory;

   private StartCommand startCommand;
   private CreateCommand createCommand;

   private Schema schema;
   private FindEntityCommand findEntityCommand;
   private FindEntitiesCommand findEntitiesCommand;
   private JDBCQueryManager queryManager;

   private TransactionManager tm;


   /**
    * The methods below cast get() to Map and use it without a null check, relying on initialValue
    * to supply an empty HashMap.
    */
   private final TransactionLocal cascadeDeleteRegistry =
         new TransactionLocal()
   {
      protected Object initialValue()
      {
         return new HashMap();
      }
   };

   public boolean registerCascadeDelete(Object key, Object id)
   {
      Map registry = (Map)cascadeDeleteRegistry.get();

      // True only when the key had no non-null value before, so registering the same key again in
      // one map returns false; the new id replaces the old one either way.
      return registry.put(key, id) == null;
   }

   public boolean isCascadeDeleted(Object key)
   {
      Map registry = (Map)cascadeDeleteRegistry.get();
      // Tests the key, not the value, so a key registered with a null id still counts as cascade
      // deleted.
      return registry.containsKey(key);
   }

   public void unregisterCascadeDelete(Object key)
   {
      Map registry = (Map)cascadeDeleteRegistry.get();
      // Removing a key that was never registered changes nothing.
      registry.remove(key);
   }

   public void setEntityFactory(JEntityFactory entityFactory)
   {
      // A factory that is not a JEntityCMP2Factory fails here with a ClassCastException.
      this.entityFactory = (JEntityCMP2Factory)entityFactory;
   }

   /**
    * Must run for every entity bean of the container before any of them reaches start(), since
    * start() compares the catalog with this map; if only A is created and started, A starts alone
    * and the map is dropped, so a B created later never matches the catalog.
    */
   public void create()
         throws Exception
   {
      // check for the CMPPersistenceStoreManagers list
      HashMap managers =
            (HashMap)getApplicationDataMap()
                  .get("CREATED_StoreManagers");
      // we need to create it
      if (managers == null)
      {
         managers = new HashMap();
         getApplicationDataMap()
               .put("CREATED_StoreManagers", managers);
      }

      // add the new SM
      managers.put(entityFactory.getEJBName(), this);
   }

   public void start()
         throws Exception
   {
      // Runs first so this bean's bridge is already in the catalog when the counts are compared
      // below.
      initStoreManager();

      // get the catalog
      Catalog catalog =
            (Catalog)getApplicationDataMap().get("CATALOG");

      // get created managers
      HashMap managers =
            (HashMap)getApplicationDataMap()
                  .get("CREATED_StoreManagers");


      // start all store managers once every entity is in the catalog
      if (catalog.getEntityCount() == managers.size() &&
            catalog.getEJBNames().equals(managers.keySet()))
      {
         // Reached only on the start call that completes the catalog. With A, B and C created,
         // starting A finds 1 entry against 3 managers and starting B finds 2, so neither does
         // anything; starting C finds 3 with matching names, so this call first resolves
         // relationships for all three and then starts all three.
         ArrayList smList =
               new ArrayList(managers.values());

         // clean up and give back memory
         getApplicationDataMap().remove("CREATED_StoreManagers");

         // resolve relationships
         for (Iterator iter = smList.iterator(); iter.hasNext();)
         {
            ((CMPPersistenceStoreManager)iter.next()).resolveRelationships();
         }

         // start the store managers
         for (Iterator iter = smList.iterator(); iter.hasNext();)
         {
            ((CMPPersistenceStoreManager)iter.next()).startStoreManager();
         }
      }
   }

   /**
    * First phase of startup
    */
   private void initStoreManager()
         throws Exception
   {
      // get the instance of the Transaction Manager
      tm = getEntityFactory().getContainer()
            .getTransactionManager();

      // create the metadata
      metaData = loadCMPEntityMetaData();

      // create the type factory
      typeFactory = new JDBCTypeFactory(
            metaData.getTypeMapping(),
            metaData.getJDBCApplication().getValueClasses()
      );

      // init the entity bridge
      entityBridge = new JDBCEntityBridge2(this, metaData);
      // The bridge is initialised before it is added to the catalog, so the catalog only holds
      // initialised bridges.
      entityBridge.init();

      // The first manager to initialise creates the catalog, and later managers of the same
      // container add to it.
      Catalog catalog =
            (Catalog)getApplicationDataMap().get("CATALOG");
      if (catalog == null)
      {
         catalog = new Catalog();
         getApplicationDataMap().put("CATALOG", catalog);
      }

      catalog.addEntity(entityBridge);


      // create the command factory
      commandFactory = new JDBCCommandFactory(this);
   }

   /**
    * Second phase of startup. To be called after resolveRelationships
    */
   private void startStoreManager()
         throws DeploymentDescException
   {
      // Called only from the completing start() call, after every manager's resolveRelationships;
      // the bridge is started before the commands are made from the factory.
      entityBridge.start();

      startCommand = commandFactory.createStartCommand();
      createCommand = commandFactory.createCreateEntityCommand();
      findEntityCommand = commandFactory.createFindEntityCommand();
      findEntitiesCommand = commandFactory.createFindEntitiesCommand();
      // The query manager exists only from here on, so findEntity and findEntities depend on this
      // phase having run.
      queryManager = new JDBCQueryManager(this);

      startCommand.execute();
      queryManager.start();
   }

   private CMPEntityMetaData loadCMPEntityMetaData()
         throws DeploymentDescException
   {
      CMPApplicationMetaData applicationMetaData =
            entityFactory.getApplicationMetaData();
      String ejbName = entityFactory.getEJBName();

      CMPEntityMetaData bmd =
            applicationMetaData.getBeanByEjbName(ejbName);
      // Missing metadata for this EJB name stops startup with a DeploymentDescException that names
      // the bean.
      if (bmd == null)
         throw new DeploymentDescException("No metadata found for bean " + ejbName);

      return bmd;
   }

   private void resolveRelationships()
         throws Exception
   {
      entityBridge.resolveRelationships();
   }

   /**
    * The container-wide map shared by all store managers of one container; it holds the
    * CREATED_StoreManagers, CATALOG and SCHEMA entries used in this class.
    */
   public HashMap getApplicationDataMap()
   {
      return entityFactory.getContainer().getContainerData();
   }

   public JDBCEntityBridge2 getEntityBridge()
   {
      return entityBridge;
   }

   public JEntityFactory getEntityFactory()
   {
      return entityFactory;
   }

   public JDBCTypeFactory getJDBCTypeFactory()
   {
      return typeFactory;
   }

   public CMPEntityMetaData getMetaData()
   {
      return metaData;
   }

   public JDBCCommandFactory getCommandFactory()
   {
      return commandFactory;
   }

   public JDBCQueryManager getQueryManager()
   {
      return queryManager;
   }


   public Object createBeanClassInstance()
         throws Exception
   {
      return null;
   }

   public void initEntity(JEntityContext ctx)
   {
      // The persistence context is set up before the instance is initialised.
      entityBridge.initPersistenceContext(ctx);
      entityBridge.initInstance(ctx);
   }

   public Object createEntity(Object[] args, JEntityContext ctx)
         throws Exception
   {
      return createCommand.execute(args, ctx);
   }

   public Object postCreateEntity(Method createMethod,
                                  Object[] args,
                                  JEntityContext ctx)
         throws Exception
   {
      return null;
   }

   public Object findEntity(String methodName,
                            Object[] args,
                            JEntityContext ctx)
         throws FinderException
   {
      return findEntityCommand.execute(methodName, args, ctx);
   }

   public Collection findEntities(String methodName,
                                  Object[] args,
                                  JEntityContext ctx,
                                  boolean isLocalBean)
         throws ObjectNotFoundException, FinderException
   {
      return findEntitiesCommand.execute(methodName, args, ctx, isLocalBean);
   }

   public void activateEntity(JEntityContext ctx)
         throws RemoteException
   {
      // Unlike initEntity, this only sets up the persistence context and leaves the instance's
      // fields as they are.
      entityBridge.initPersistenceContext(ctx);
   }

   public void loadEntity(JEntityContext ctx)
         throws RemoteException
   {
      try
      {
         // Reads the row for the context's primary key, then wraps it in a new PersistentContext
         // bound to the bridge.
         EntityTable.Row row =
               entityBridge.getTable().loadRow(ctx.getId());
         ctx.setPersistenceContext(
               new PersistentContext(entityBridge, row));
      }
      catch (Exception e)
      {
         // When the id is null, the failure is dropped and the context keeps its earlier
         // persistence context; with any other id it becomes an EJBException naming the entity and
         // key.
         if (ctx.getId() != null)
         {
            throw new EJBException("Failed to load instance of "
                  + entityBridge.getEntityName() + " with pk="
                  + ctx.getId(), e);
         }
      }
   }

   public boolean isStoreRequired(JEntityContext ctx)
   {
      return entityBridge.isStoreRequired(ctx);
   }

   public boolean isModified(JEntityContext ctx)
         throws Exception
   {
      return entityBridge.isModified(ctx);
   }

   public void storeEntity(JEntityContext ctx)
         throws RemoteException
   {
   }

   public void invokeEjbStore(JEntityContext ctx)
   {
      boolean store = false;
      try
      {
         // A failure while checking is wrapped in an EJBException that carries the entity name and
         // primary key.
         store = isStoreRequired(ctx);
      }
      catch (Exception e)
      {
         throw new EJBException("Failed to check if store is required for "
               + entityBridge.getEntityName() + " with pk=" + ctx.getId(), e);
      }

      // The bean's ejbStore is called only when the bridge reports that a store is needed.
      if (store)
         ejbStore(ctx);
   }

   private void ejbStore(JEntityContext ctx)
   {
      try
      {
         // Any exception from the bean's ejbStore is rethrown as an EJBException naming the entity
         // and primary key.
         ctx.getInstance().ejbStore();
      }
      catch (Exception e)
      {
         throw new EJBException("ejbStore failed for "
               + entityBridge.getEntityName() + " with pk=" + ctx.getId(), e);
      }
   }

   public void passivateEntity(JEntityContext ctx)
         throws RemoteException
   {
   }

   public void removeEntity(JEntityContext ctx)
         throws RemoteException, RemoveException
   {
      // The bridge removes the entity first, then the context is marked removed; the cast requires
      // a PersistentContext such as the one loadEntity sets.
      entityBridge.remove(ctx);
      ((PersistentContext)ctx.getPersistenceContext()).remove();
   }

   /**
    * Gets or creates the shared schema
    */
   public Schema getSchema()
   {
      // Reads the shared map on every call, so all managers of a container get the same Schema;
      // the first caller creates it, and the field is overwritten with the shared one each time.
      schema = (Schema)getApplicationDataMap().get(SCHEMA);
      if (schema == null)
      {
         schema = new Schema();
         getApplicationDataMap().put(SCHEMA, schema);
      }

      return schema;
   }
}
