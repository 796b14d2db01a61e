/*
 * Runs a container-managed persistence query against the entity's data source and turns its rows
 * into finder or select results. A subclass sets it up while it is built, through setSQL or
 * parseParameters, setParameterList, one of the reader setters and setResultType. Then executeOne
 * and executeCollection flush pending schema changes, bind each QueryParameter in list order,
 * execute the stored SQL and read rows through the chosen ResultReader. Entity rows become local
 * or remote objects keyed by the loaded primary key, while field and function rows come back as
 * read. Collections are filled eagerly, and the collection type follows the method's declared
 * return type.
 */
package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.JEntityFactory;
import com.melnetix.teas_ejb.container.JEntityHome;
import com.melnetix.teas_ejb.container.JEntityLocal;
import com.melnetix.teas_ejb.container.JEntityLocalHome;
import com.melnetix.teas_ejb.container.JEntityRemote;
import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCCMPFieldBridge2;
import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCEntityBridge2;
import com.melnetix.teas_ejb.container.cmp2.ejbql.SelectFunction;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPQlQueryMetaData;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPQueryMetaData;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import javax.ejb.FinderException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public abstract class JDBCAbstractQueryCommand implements JDBCQueryCommand {
   protected CMPPersistenceStoreManager manager;
   protected CMPQueryMetaData queryMetaData;
   /**
    * Container of the selected entity or field. It is used to create wrapper objects for select
    * results and is handed to each QueryParameter built by parseParameters.
    */
   private CMPPersistenceStoreManager selectManager;
   protected JDBCEntityBridge2 entity;
   protected JDBCEntityBridge2 selectEntity;
   protected JDBCCMPFieldBridge2 selectField;
   /**
    * Starts empty and is replaced as a whole by setPreloadFields, not copied.
    */
   protected List preloadFields;
   protected JEntityHome remoteHome;
   protected JEntityLocalHome localHome;
   protected String sql;
   /**
    * One-based positions in the call arguments; zero means the parameter is absent (see toInt).
    */
   private int offsetParam;
   private int limitParam;
   protected List parameters;
   private TransactionManager tm;
   /**
    * True when the query method's name starts with "ejbSelect"; otherwise the query is treated as
    * a finder.
    */
   private boolean isSelect;
   /**
    * For selects this is fixed from the metadata's result-type mapping; for finders each
    * executeCollection call overwrites it.
    */
   private boolean isLocalBean;
   /**
    * Set only by setResultType, and only when the return type is a Set or a Collection.
    */
   private JDBCAbstractQueryCommand.CollectionFactory collectionFactory;
   private JDBCAbstractQueryCommand.CollectionStrategy collectionStrategy;
   /**
    * Chosen by one of setFieldReader, setFunctionReader or setEntityReader; it decides what each
    * row becomes.
    */
   private JDBCAbstractQueryCommand.ResultReader resultReader;
   /**
    * Shared stateless factories: a Set return type gets a HashSet so duplicate rows collapse, and
    * any other Collection gets an ArrayList that keeps order and duplicates.
    */
   private static final JDBCAbstractQueryCommand.CollectionFactory COLLECTION_FACTORY =
           new JDBCAbstractQueryCommand.CollectionFactory() {
      public Collection newCollection() {
         return new ArrayList();
      }
   };
   private static final JDBCAbstractQueryCommand.CollectionFactory SET_FACTORY =
           new JDBCAbstractQueryCommand.CollectionFactory() {
      public Collection newCollection() {
         return new HashSet();
      }
   };
   /**
    * Records whether a single-object return type is a local or a remote component interface; it is
    * left unchanged for collection types.
    */
   private boolean resultLocal;


   /**
    * Reads the local home and transaction manager from the manager's entity factory, so that
    * factory must be ready before any command is built. The metadata cast applies only to select
    * methods.
    */
   public JDBCAbstractQueryCommand(CMPPersistenceStoreManager manager, CMPQueryMetaData queryMetaData) {
      this.preloadFields = new ArrayList(0);
      this.isSelect = false;
      this.isLocalBean = false;
      this.collectionStrategy = new JDBCAbstractQueryCommand.EagerCollectionStrategy();
      this.parameters = new ArrayList(0);
      this.manager = manager;
      this.queryMetaData = queryMetaData;
      this.localHome = (JEntityLocalHome) manager.getEntityFactory().getLocalHome();
      this.tm = manager.getEntityFactory().getTransactionManager();
      this.isSelect = this.queryMetaData.getMethod().getName().startsWith("ejbSelect");
      if (this.isSelect) {
         this.isLocalBean = ((CMPQlQueryMetaData) this.queryMetaData).isResultTypeMappingLocal();
      }

   }

   public void setOffsetParam(int offsetParam) {
      this.offsetParam = offsetParam;
   }

   public void setLimitParam(int limitParam) {
      this.limitParam = limitParam;
   }

   /**
    * Maps a one-based parameter position to an int argument; for example param 2 reads args[1],
    * and param 0 returns defaultValue without touching args.
    */
   private int toInt(Object[] args, int param, int defaultValue) {
      return param == 0 ? defaultValue : ((Integer) args[param - 1]).intValue();
   }

   /**
    * Runs the SQL stored by setSQL and keeps only the first row; no rows gives null. The sql
    * argument is not read.
    */
   public Object executeOne(String sql, Object[] args, JEntityContext ctx) throws FinderException {
      Object candidate = null;
      Connection c = null;
      PreparedStatement ps = null;
      ResultSet rs = null;
      // Writes pending changes first so the query sees state modified in this transaction.
      this.manager.getSchema().flush();
      try {
         c = this.manager.getEntityBridge().getDataSource().getConnection();
         ps = c.prepareStatement(this.sql);

         // JDBC parameter indexes start at 1, so list element i binds to position i+1.
         for (int i = 0; i < this.parameters.size(); ++i) {
            ((QueryParameter) this.parameters.get(i)).set((Transaction) null, ps, i + 1, args);
         }

         rs = ps.executeQuery();
         if (rs.next()) {
            // a field or function select has no entity: its reader gives the value itself
            candidate = this.entity == null ? this.resultReader.readRow(rs, this.isLocalBean)
                    : this.entity.getTable().loadRow(rs);
         }
      } catch (Exception e) {
         e.printStackTrace();
         throw new FinderException("Find failed: " + e);
      } finally {
         JDBCUtil.safeClose(rs);
         JDBCUtil.safeClose(ps);
         JDBCUtil.safeClose(c);
      }

      // Entity select results are wrapped in a local or remote object of the selected entity's
      // container, which is taken from selectManager. Finder results are returned as the raw value
      // from loadRow, field and function select results as read.
      if (this.isSelect && this.entity != null) {
         // The entity select path takes its container from selectManager, unlike EntityReader,
         // which uses the entity's own container.
         if (this.isLocalBean) {
            JEntityLocal localObject = ((JEntityLocalHome) ((JEntityCMP2Factory) this.selectManager.getEntityFactory())
                    .getLocalHome()).createLocalObject();
            localObject.internal_setId(candidate);
            return localObject;
         } else {
            try {
               JEntityRemote remoteObject = ((JEntityHome) ((JEntityCMP2Factory) this.selectManager.getEntityFactory())
                       .getHome()).createRemoteObject();
               remoteObject.internal_setId(candidate);
               return remoteObject;
            } catch (RemoteException e) {
               // If the remote wrapper cannot be created, the bare primary key is returned.
               return candidate;
            }
         }
      } else {
         return candidate;
      }
   }

   /**
    * Reads all rows into a collection through collectionStrategy, which also closes the result
    * set.
    */
   public Collection executeCollection(String sql, Object[] args, JEntityContext ctx, boolean isLocalBean) throws FinderException {
      if (!this.isSelect) {
         this.isLocalBean = isLocalBean;
      }

      // Synchronizes cached entities in the current transaction before the flush. A
      // SystemException while looking up the transaction is ignored, and the query still runs.
      try {
         JEntityFactory.synchronizeEntitiesWithinTransaction(this.getTransaction());
      } catch(SystemException e) {
            ;
         }

      this.manager.getSchema().flush();
      Connection c = null;
      PreparedStatement ps = null;

      try {
         c = this.manager.getEntityBridge().getDataSource().getConnection();
         ps = c.prepareStatement(this.sql);

         for (int i = 0; i < this.parameters.size(); ++i) {
            ((QueryParameter) this.parameters.get(i)).set((Transaction) null, ps, i + 1, args);
         }

         ResultSet rs = ps.executeQuery();
         // The strategy owns rs and closes it along with ps and c.
         return this.collectionStrategy.readResultSet(c, ps, rs, this.isLocalBean);
      } catch (Exception e) {
         e.printStackTrace();
         throw new FinderException("Find failed: " + e);
      } finally {
         JDBCUtil.safeClose(ps);
         JDBCUtil.safeClose(c);
      }
   }

   protected void setSQL(String sql) {
      this.sql = sql;
   }

   /**
    * Fails fast with the index and class of the first element that is not a QueryParameter, then
    * keeps a defensive copy of the list.
    */
   protected void setParameterList(List parameters) {
      for (int p = 0; p < parameters.size(); ++p) {
         if (!(parameters.get(p) instanceof QueryParameter)) {
            throw new IllegalArgumentException("Element " + p + " of list " + "is not an instance of QueryParameter, but " + parameters.get(p).getClass().getName());
         }
      }

      this.parameters = new ArrayList(parameters);
   }


   protected JDBCEntityBridge2 getSelectEntity() {
      return this.selectEntity;
   }

   /**
    * Field and entity selection exclude each other: setting one clears the other, and
    * selectManager follows whichever was set last.
    */
   protected void setSelectEntity(JDBCEntityBridge2 selectEntity) {
      this.selectField = null;
      this.selectEntity = selectEntity;
      this.selectManager = this.selectEntity.getManager();
   }

   protected JDBCCMPFieldBridge2 getSelectField() {
      return this.selectField;
   }

   protected void setSelectField(JDBCCMPFieldBridge2 selectField) {
      this.selectEntity = null;
      this.selectField = selectField;
      this.selectManager = this.selectField.getManager();
   }

   protected List getPreloadFields() {
      return this.preloadFields;
   }

   protected void setPreloadFields(List preloadFields) {
      this.preloadFields = preloadFields;
   }

   /**
    * Turns numbered placeholders into JDBC markers and records a QueryParameter for each one. For
    * example, "a = {1} and b = {2}" becomes "a = ? and b = ?" with two parameters. A brace
    * followed by a non-digit is copied through unchanged, so "{x}" stays "{x}". A null input gives
    * an empty string and an empty list.
    */
   protected String parseParameters(String s) throws DeploymentDescException {
      StringBuffer buf = new StringBuffer();
      ArrayList params = new ArrayList();
      if (s != null) {
         String trimmed = s.trim();
         // Returning the delimiters as tokens lets the loop see each brace and the text between
         // braces separately.
         StringTokenizer st = new StringTokenizer(trimmed, "{}", true);

         while (true) {
            while (st.hasMoreTokens()) {
               String token = st.nextToken();
               if (token.equals("{")) {
                  String p = st.nextToken();
                  // Only the first character is checked, so any token that starts with a digit is
                  // taken as a parameter reference.
                  if (Character.isDigit(p.charAt(0))) {
                     QueryParameter qp = new QueryParameter(this.selectManager, this.queryMetaData.getMethod(), p);
                     buf.append("?");
                     params.add(qp);
                     // A numbered placeholder must be followed directly by "}", otherwise
                     // deployment fails.
                     if (!st.nextToken().equals("}")) {
                        throw new DeploymentDescException("Invalid parameter - missing closing \'}\' : " + trimmed);
                     }
                  } else {
                     buf.append("{").append(p);
                  }
               } else {
                  buf.append(token);
               }
            }

            // Replaces any earlier parameter list.
            this.parameters = params;
            return buf.toString().trim();
         }
      } else {
         this.parameters = params;
         return buf.toString().trim();
      }
   }

   private Transaction getTransaction() throws SystemException {
      return this.tm.getTransaction();
   }

   protected void setFieldReader(JDBCCMPFieldBridge2 selectField) {
      this.resultReader = new JDBCAbstractQueryCommand.FieldReader(selectField);
   }

   protected void setFunctionReader(SelectFunction function) {
      this.resultReader = new JDBCAbstractQueryCommand.FunctionReader(function);
   }

   /**
    * An entity select also sets entity, which switches executeOne to loading rows through the
    * table, and points selectManager at the entity's container.
    */
   protected void setEntityReader(JDBCEntityBridge2 entity) {
      this.entity = entity;
      this.resultReader = new JDBCAbstractQueryCommand.EntityReader(entity);
      this.selectEntity = entity;
      this.selectManager = this.selectEntity.getManager();
   }

   /**
    * Set is tested before Collection because every Set is also a Collection. A List return type
    * therefore gets ArrayList, and a Set return type gets HashSet. Types that are neither leave
    * collectionFactory unset and may set resultLocal.
    */
   protected void setResultType(Class resultType) {
      if (setClass == null) {
         setClass = loadClass("java.util.Set");
      }

      if (setClass.isAssignableFrom(resultType)) {
         this.collectionFactory = SET_FACTORY;
      } else {
         if (collectionClass == null) {
            collectionClass = loadClass("java.util.Collection");
         }

         if (collectionClass.isAssignableFrom(resultType)) {
            this.collectionFactory = COLLECTION_FACTORY;
         } else {
            if (ejbLocalObjectClass == null) {
               ejbLocalObjectClass = loadClass("javax.ejb.EJBLocalObject");
            }

            if (ejbLocalObjectClass.isAssignableFrom(resultType)) {
               this.resultLocal = true;
            } else {
               if (ejbObjectClass == null) {
                  ejbObjectClass = loadClass("javax.ejb.EJBObject");
               }

               if (ejbObjectClass.isAssignableFrom(resultType)) {
                  this.resultLocal = false;
               }
            }
         }
      }

   }

   /**
    * Class lookup failures are turned into a NoClassDefFoundError, an unchecked error.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }



   /**
    * Filled lazily by setResultType and shared by all instances.
    */
   static Class setClass;
   static Class collectionClass;
   static Class ejbLocalObjectClass;
   static Class ejbObjectClass;

   private interface CollectionFactory {
      Collection newCollection();
   }

   private interface ResultReader {
      Object readRow(ResultSet rs, boolean isLocalBean) throws SQLException;
   }

   private class EagerCollectionStrategy implements JDBCAbstractQueryCommand.CollectionStrategy {
      private EagerCollectionStrategy() {
      }

      /**
       * Builds a collection from the factory only when at least one row exists. With no rows it
       * returns the immutable Collections.EMPTY_SET whatever the declared type. Any failure while
       * reading becomes a FinderException, and rs, ps and c are always closed here.
       */
      public Collection readResultSet(Connection c, PreparedStatement ps, ResultSet rs, boolean isLocalBean) throws FinderException {
         Collection results;
         try {
            if (rs.next()) {
               results = JDBCAbstractQueryCommand.this.collectionFactory.newCollection();
               results.add(JDBCAbstractQueryCommand.this.resultReader.readRow(rs, isLocalBean));
               while (rs.next()) {
                  results.add(JDBCAbstractQueryCommand.this.resultReader.readRow(rs, isLocalBean));
               }
            } else {
               results = Collections.EMPTY_SET;
            }
         } catch (Exception e) {
            e.printStackTrace();
            throw new FinderException(e.getMessage());
         } finally {
            JDBCUtil.safeClose(rs);
            JDBCUtil.safeClose(ps);
            JDBCUtil.safeClose(c);
         }

         return results;
      }
   }

   private interface CollectionStrategy {
      Collection readResultSet(Connection c, PreparedStatement ps, ResultSet rs, boolean isLocalBean) throws FinderException;
   }

   private static class EntityReader implements JDBCAbstractQueryCommand.ResultReader {
      private final JDBCEntityBridge2 entity;

      public EntityReader(JDBCEntityBridge2 entity) {
         this.entity = entity;
      }

      /**
       * Loads the row into the entity table and wraps the returned primary key in a new local or
       * remote object of the entity's container, chosen by isLocalBean. A null key gives a null
       * element.
       */
      public Object readRow(ResultSet rs, boolean isLocalBean) {
         Object pk = this.entity.getTable().loadRow(rs);
         if (pk != null) {
            if (isLocalBean) {
               JEntityLocal localObject = ((JEntityLocalHome) this.entity.getContainer().getLocalHome())
                       .createLocalObject();
               localObject.internal_setId(pk);
               return localObject;
            } else {
               JEntityRemote remoteObject = null;

               try {
                  remoteObject = ((JEntityHome) this.entity.getContainer().getHome()).createRemoteObject();
                  remoteObject.internal_setId(pk);
               } catch (RemoteException e) {
                  // A remote creation failure is rethrown unchecked; executeCollection turns it
                  // into a FinderException.
                  throw new RuntimeException("Could not create remote object: " + e);
               }

               return remoteObject;
            }
         } else {
            return null;
         }
      }
   }

   private static class FieldReader implements JDBCAbstractQueryCommand.ResultReader {
      private final JDBCCMPFieldBridge2 field;

      public FieldReader(JDBCCMPFieldBridge2 field) {
         this.field = field;
      }

      public Object readRow(ResultSet rs, boolean isLocalBean) throws SQLException {
         // Reads the value from the first column of the row.
         return this.field.loadArgumentResults(rs, 1);
      }
   }

   private static class FunctionReader implements JDBCAbstractQueryCommand.ResultReader {
      private final SelectFunction function;

      public FunctionReader(SelectFunction function) {
         this.function = function;
      }

      public Object readRow(ResultSet rs, boolean isLocalBean) throws SQLException {
         // The select function decides how to read its own result from the row.
         return this.function.readResult(rs);
      }
   }
}
