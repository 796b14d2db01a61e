/*
 * Stores web sessions in a database table for contexts whose session store type is "jdbc", working
 * as an interceptor on engine, context and request events. engineInit creates the naming context
 * used to look up DataSources. contextInit checks that the table exists, creating it if needed,
 * purges expired rows and registers the table for later cleanup; if that fails, the context falls
 * back to "memory". findSession looks in the in-memory SessionManager first and then in the table
 * through searchSession and restore. postRequest inserts new sessions or updates accessed ones,
 * and sessionState deletes expired ones. DataSources are cached by pool name in a static map that
 * every method and cleanJdbcSession share.
 */
package com.melnetix.webbase.modules.session;

import com.melnetix.earutil.SessionParameter;
import com.melnetix.webbase.core.BaseInterceptor;
import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.Request;
import com.melnetix.webbase.core.Response;
import com.melnetix.webbase.core.ServerSession;
import com.melnetix.webbase.core.ServerSessionUtils;
import com.melnetix.webbase.core.WebbaseException;
import com.melnetix.webbase.modules.session.distribute.SimpleDistributedSessionStore;
import com.melnetix.webbase.util.buf.TimeStamp;
import com.melnetix.webbase.util.dump.Dumpalizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import com.melnetix.webbase.util.log.Log;

public class DatabaseSessionManager extends BaseInterceptor {
    /**
     * Set once by engineInit and stays null if that failed. A lookup on null then throws inside
     * the catch (Exception) blocks below and is reported as a failed datasource lookup.
     */
    private static Context initialContext = null;
    /**
     * Pool name to DataSource cache shared by all instances. Two threads may both look up a
     * missing name; the later put simply replaces the entry.
     */
    static Map dataSources = Collections.synchronizedMap(new HashMap());
    /**
     * Each entry is a String[3] of {servlet ID, pool name, table name} for a table that was found
     * to exist. All access synchronizes on the list itself. initTable adds entries,
     * contextShutdown removes them and cleanJdbcSession reads them.
     */
    static ArrayList dbSessionStore = new ArrayList();
    
    /**
     * The manager is stored as a note on the context's container under the key from
     * SimpleDistributedSessionStore.getManagerNote(). The result is null if no note is stored
     * there.
     */
    private SessionManager getSessionManager(com.melnetix.webbase.core.Context context ){
		return (SessionManager)context.getContainer().getNote(SimpleDistributedSessionStore.getManagerNote());
    }
    
    
    public void engineInit(ContextManager cm) throws WebbaseException {
		try{
			initialContext = new InitialContext();
		}catch (NamingException ne){
			// not logged; a missing naming context shows up when a datasource is looked up
		}
    }

    /**
     * On SQLException the store type is changed to "memory", so every later "jdbc" check in this
     * class returns early for this context.
     */
    public void contextInit(com.melnetix.webbase.core.Context context) throws WebbaseException {
		SessionParameter sp = context.getAppInfo().getSessionParameter();
        if(!sp.getSessionStoreType().equals("jdbc")) return;
        try{
	        initTable(context);
        }catch(SQLException se) {
			log("Initing session table failed:"+se.getMessage()+" use memory session instead.",Log.ERROR);
			sp.setSessionStoreType("memory");
		}
    }

    /**
     * Probes the table with a count query. If the probe succeeds, it purges expired rows and
     * registers the table; otherwise it issues the create statement. A freshly created table is
     * not added to dbSessionStore here, so cleanJdbcSession skips it until a later initTable finds
     * the table already present.
     */
    protected void initTable(com.melnetix.webbase.core.Context context) throws SQLException {
      SessionParameter sp = context.getAppInfo().getSessionParameter();
      if (sp == null)return;
      if (!sp.getSessionStoreType().equals("jdbc")) return;

      Connection conn =null;
      ResultSet rsDB =null;
      Statement stmt =null;
      String psPoolName = sp.getPersistentStorePool();
      String psTableName = sp.getPersistentStoreTable();
      boolean tableInited = false;
	  // A missing pool name fails before any lookup; contextInit turns this into the memory
	  // fallback.
	  if (sp.getPersistentStorePool()== null) {
		  throw new SQLException("null session datasource name");
	  }

	  // The same cache-then-JNDI lookup appears in every database method; a found DataSource is
	  // kept for later calls.
	  DataSource ds = (DataSource) dataSources.get(psPoolName);
	  if(ds ==null){
		  try{
	    	  ds = (DataSource) initialContext.lookup(psPoolName);
	      dataSources.put(psPoolName,ds);
		  }catch(Exception e){
			  throw new SQLException("get session datasource "+psPoolName+" failed");
		  }
	  }

	  conn = ds.getConnection();

      //check if table exists
      try{
           stmt = conn.createStatement();
           // Any SQLException from the probe, whatever its cause, is treated as "table absent" and
           // leads to the create attempt.
           rsDB = stmt.executeQuery("select count(tw_id) from " +psTableName);
           if (rsDB !=null) tableInited= true;
      }catch(SQLException se) { tableInited = false; }
	  if(tableInited){
		  try{
		  // If the purge throws, the registration below is skipped and the error is only logged;
		  // the context keeps the "jdbc" store type.
		  cleanSessionTable(sp.getPersistentStoreTable(),conn);
          //register db session store
          synchronized(dbSessionStore){
	          String row[] = new String[3];
	          row[0]  = context.getServletID();
	          row[1] = psPoolName;
	          row[2]=  psTableName;
	          dbSessionStore.add(row);
          }
		  }catch(SQLException se) {
			log("tidy session table "+sp.getPersistentStoreTable()+" faild: "+se.getMessage(),Log.ERROR);
		  }
          stmt.close();
          conn.close();
          return;
      }

      // Reached only when the probe failed; a create failure is rethrown so contextInit falls back
      // to memory.
      String createString = getCreateTableString(sp.getPersistentStoreTable());

      try {
          // Create a statement object that we can use for running various
          // SQL statement commands against the database.
          if(stmt!=null) stmt.close();
          stmt = conn.createStatement();

          // Create the session table in the database.
          stmt.execute(createString);
      } catch (SQLException se){
          throw se;
      }finally{
    	  stmt.close();
          conn.close();
      }
      return;
     }





	/**
	 * The key is (tw_id, tw_context_path), so the same ID may exist once per context path, and a
	 * second insert of the same pair fails. The DDL uses VARCHAR2, NUMBER and LONG RAW column
	 * types, so the database must accept them.
	 */
	private String getCreateTableString(String tableName){
		StringBuffer sb =new StringBuffer();
		sb.append("create table " + tableName +"  (");
		sb.append("tw_id VARCHAR2(100) NOT NULL,");
		sb.append("tw_context_path VARCHAR2(100) NOT NULL,");
		sb.append("tw_is_new CHAR(1),");
		sb.append("tw_create_time NUMBER(20),");
		sb.append("tw_is_valid CHAR(1),");
		sb.append("tw_session_attributes LONG RAW,");
		sb.append("tw_access_time NUMBER(20),");
		sb.append("tw_max_inactive_interval INTEGER,");
		sb.append("PRIMARY KEY (tw_id, tw_context_path) )");
		return sb.toString();

	}

    /**
     * Returns state unchanged and only acts for "jdbc" contexts. On STATE_EXPIRED it deletes the
     * row unless isNotDeleteJdbcSession is set, then removes the session from the in-memory
     * manager even if the delete failed.
     */
    public int sessionState(Request request,ServerSession session,int state) {
	com.melnetix.webbase.core.Context context = session.getContext();
	SessionParameter sp = context.getAppInfo().getSessionParameter();
   	if (!sp.getSessionStoreType().equals("jdbc")){
                    return state;
        }

    	session.getTimeStamp();

		// an expired session is also removed from the table
		if (state == ServerSession.STATE_EXPIRED) {
			try {
				if(!session.isNotDeleteJdbcSession())removeSession(session);
			} catch(SQLException se) {
				log("remove session from database failed:"+se.getMessage() ,Log.ERROR);
			}
			SessionManager manager = getSessionManager(context);
		    manager.removeSession(session);
		}
		return state;
    }

    /**
     * The parameter positions must match getInsertTableString. An unmodified session binds 7
     * values and omits the attributes column. A modified one inserts the attributes at 6, which
     * shifts the access time and max inactive interval to 7 and 8.
     */
    private void storeNewSession(ServerSession session) throws SQLException {
    	if (session == null) return;
		com.melnetix.webbase.core.Context context = session.getContext();
		SessionParameter sp = session.getContext().getAppInfo().getSessionParameter();
		TimeStamp ts = session.getTimeStamp();

		Connection conn = null;
		PreparedStatement stmt = null;
		boolean modified = session.isModified();
		String insertString = getInsertTableString(sp.getPersistentStoreTable(), modified);
		String poolName = sp.getPersistentStorePool();

		DataSource ds = (DataSource) dataSources.get(poolName);
		if(ds == null){
		  try{
				  ds = (DataSource) initialContext.lookup(poolName);

			  dataSources.put(poolName,ds);
		  }catch(Exception e){
			  throw new SQLException("get session datasource "+poolName+" failed");
		  }
		}

		try{
			conn = ds.getConnection();
			stmt = conn.prepareStatement(insertString);
			if (!modified) {
				stmt.setString(1, session.getId().toString());
				String ctxPath = context.getPath();
				// An empty context path is stored as "/"; every query in this class applies the
				// same mapping, so keys written here are found again.
				if (ctxPath.equals("")) {
					ctxPath = "/"; // root context path
				}
				stmt.setString(2, ctxPath);
				// A freshly inserted row is always flagged as new (1) and valid (1).
				stmt.setInt(3, 1);
				stmt.setLong(4, ts.getCreationTime());
				stmt.setInt(5, 1);
				stmt.setLong(6, ts.getLastAccessedTime());
				stmt.setLong(7, ts.getMaxInactiveInterval());
			} else {

				stmt.setString(1, session.getId().toString());
				String ctxPath = context.getPath();
				if (ctxPath.equals("")){
					ctxPath = "/"; // root context path
				}
				stmt.setString(2, ctxPath);
				stmt.setInt(3, 1);
				stmt.setLong(4, ts.getCreationTime());
				stmt.setInt(5, 1);
				byte[] byteArray = null;
				// Attributes are serialized only when the map is non-empty. An empty map or a
				// serialization error leaves byteArray null, so the column is bound as null and
				// restore later builds an empty Hashtable.
				if (session.getAttributes().size() > 0) {
					try {
						byteArray = Dumpalizer.getByteArray(session.getAttributes());
					} catch (IOException e) {
						log("Marshall attributes in session error: " + e.getMessage(), Log.ERROR);
					}
				}
				if (byteArray != null) {
					stmt.setBinaryStream(6, new ByteArrayInputStream(byteArray), byteArray.length);
				} else {
					stmt.setBytes(6, byteArray);
				}

				stmt.setLong(7, ts.getLastAccessedTime());
				stmt.setLong(8, ts.getMaxInactiveInterval());

			}
			stmt.execute();
		}catch (SQLException se){
			if(stmt!=null) stmt.close();
			if(conn!=null) conn.close();
			throw se;
		}finally{
			if(stmt!=null) stmt.close();
			if(conn!=null) conn.close();
		}
	}

    /**
     * Throttles writes for unmodified sessions: the interval is in seconds, and nothing is written
     * while lastPersistingTime plus that span lies in the future. Example: with an interval of 60
     * and the last write at T, a request at T+30s is skipped and one at T+61s writes. Modified
     * sessions are always written.
     */
    private void updateSession(ServerSession session) throws SQLException {
    	if (session == null) return;
		com.melnetix.webbase.core.Context context = session.getContext();
		SessionParameter sp = session.getContext().getAppInfo().getSessionParameter();
		TimeStamp ts = session.getTimeStamp();
		boolean modified = session.isModified();
		if(!modified){
			long updateIntervalMillis = sp.getAccessTimeUpdateInterval()*1000;
			if ((ts.getLastPersistingTime() + updateIntervalMillis) > System
			.currentTimeMillis()) {
			return;
			}
			// Recorded before the write, so the next interval is measured from this access whether
			// or not the update below succeeds.
			ts.setLastPersistingTime(ts.getLastAccessedTime());
		}else{
			   ts.setLastPersistingTime(ts.getLastAccessedTime());
		}
		Connection conn = null;
		PreparedStatement stmt = null;
		String updateString;
		String tableName = sp.getPersistentStoreTable();
		String poolName = sp.getPersistentStorePool();
		updateString = getUpdateTableString(tableName, modified);

		DataSource ds = (DataSource) dataSources.get(poolName);
		if (ds == null) {
			try {
					ds = (DataSource) initialContext.lookup(poolName);
				dataSources.put(poolName, ds);
			} catch (Exception e) {
				throw new SQLException("get session datasource " + poolName + " failed");
			}
		}
		try {
			conn = ds.getConnection();
			stmt = conn.prepareStatement(updateString);
			// The order follows getUpdateTableString: is_new, is_valid, attributes, access time,
			// id, path. The unmodified branch omits attributes, shifting the later positions down
			// by one.
			if(modified){
				if (ts.isNew())
					stmt.setInt(1, 1);
				else
					stmt.setInt(1, 0);
				if (ts.isValid())
					stmt.setInt(2, 1);
				else
					stmt.setInt(2, 0);
				byte[] byteArray = null;
				if (session.getAttributes().size() > 0) {
					try {
						byteArray = Dumpalizer.getByteArray(session.getAttributes());
					} catch (IOException e) {
						log("Marshall attributes in session error: " + e.getMessage(), Log.ERROR);
					}
				}
				if (byteArray != null) {
					stmt.setBinaryStream(3, new ByteArrayInputStream(byteArray),byteArray.length);
				} else {
					stmt.setBytes(3, byteArray);
				}
				stmt.setLong(4, ts.getLastAccessedTime());
				stmt.setString(5, session.getId().toString());
				String ctxPath = context.getPath();
				if (ctxPath.equals("")) {
					ctxPath = "/"; // root context path
				}
				stmt.setString(6, ctxPath);
			}else{
				if (ts.isNew())
					stmt.setInt(1, 1);
				else
					stmt.setInt(1, 0);
				if (ts.isValid())
					stmt.setInt(2, 1);
				else
					stmt.setInt(2, 0);
				stmt.setLong(3, ts.getLastAccessedTime());
				stmt.setString(4, session.getId().toString());
				String ctxPath = context.getPath();
				if (ctxPath.equals("")) {
					ctxPath = "/"; // root context path
				}
				stmt.setString(5, ctxPath);
			}
			stmt.executeUpdate();
		}catch (SQLException se){
			if(stmt!=null) stmt.close();
			if(conn!=null) conn.close();
			throw se;
		}finally{
			if(stmt!=null) stmt.close();
			if(conn!=null) conn.close();
		}
	}

	private String getInsertTableString(String tableName,boolean modified) {
		StringBuffer sb =new StringBuffer();
		if(modified){
			sb.append("insert into " + tableName +"  (");
			sb.append("tw_id, tw_context_path,tw_is_new,");
			sb.append("tw_create_time, tw_is_valid, tw_session_attributes,");
			sb.append("tw_access_time, tw_max_inactive_interval )");
			sb.append("values (?,?,?,?,?,?,?,?)");
		}else{
			sb.append("insert into " + tableName +"  (");
			sb.append("tw_id, tw_context_path,tw_is_new,");
			sb.append("tw_create_time, tw_is_valid, ");
			sb.append("tw_access_time, tw_max_inactive_interval )");
			sb.append("values (?,?,?,?,?,?,?)");
		}
		return sb.toString();

	}

	private String getUpdateTableString(String tableName, boolean modified) {
		StringBuffer sb =new StringBuffer();
		if(modified){
			sb.append("update " + tableName +" set tw_is_new = ?, ");
			sb.append("tw_is_valid = ?, tw_session_attributes = ?, ");
			sb.append("tw_access_time = ? ");
			sb.append("where tw_id = ? and tw_context_path = ?");
		}else{
			sb.append("update " + tableName +" set tw_is_new = ?, ");
			sb.append("tw_is_valid = ?,  ");
			sb.append("tw_access_time = ? ");
			sb.append("where tw_id = ? and tw_context_path = ?");
		}
		return sb.toString();

	}

	public String getRemoveTableString(String tableName) {
		return "delete from " + tableName + " where tw_id = ? and tw_context_path = ?";
	}

	/**
	 * Expired rows are excluded by the query itself: the third parameter is the current time, and
	 * a row matches only if access time plus max inactive interval exceeds it.
	 */
	private String getQueryString(String tableName) {
		StringBuffer sb =new StringBuffer();
		sb.append("select tw_id, tw_context_path, tw_is_new, tw_create_time,");
		sb.append("tw_is_valid, tw_session_attributes,tw_access_time, tw_max_inactive_interval ");
		sb.append("from "+ tableName +" where tw_id = ? and tw_context_path = ? and tw_access_time + tw_max_inactive_interval > ?");
		return sb.toString();
	}

	/**
	 * Runs after each request for "jdbc" contexts and passes false to getSession, so no session is
	 * created here. It always returns 0.
	 */
	public int postRequest(Request request,Response response) {
    	request.getContext();
    	SessionParameter sp = request.getContext().getAppInfo().getSessionParameter();
    	if (!sp.getSessionStoreType().equals("jdbc")) return 0;

       	ServerSession session = request.getSession(false);
        if(session !=null)updateSessionInfo(session);
       	return 0;
	}

    /**
     * Only STATE_NEW sessions are inserted and only STATE_ACCESSED ones updated; any other state
     * writes nothing. Database errors are logged rather than propagated to the request.
     */
    private void updateSessionInfo(ServerSession session) {
		try {
			session.getContext();
			// a new session is inserted; an accessed one is updated
			if (session.getState() == ServerSession.STATE_NEW)
				storeNewSession(session);
			else if (session.getState() == ServerSession.STATE_ACCESSED)
				updateSession(session);
		}catch(SQLException se) {
			log("update  session data of database failed:"+se.getMessage() ,Log.ERROR);
		}
    }
	/**
	 * Deletes the single row keyed by session ID and context path; with no matching row nothing is
	 * deleted.
	 */
	public void removeSession(ServerSession session) throws SQLException {
		if(session==null) return;
		String id = session.getId().toString();
		com.melnetix.webbase.core.Context context = session.getContext();
		SessionParameter sp = session.getContext().getAppInfo().getSessionParameter();
		session.getTimeStamp();

		Connection conn = null;
		PreparedStatement stmt = null;
		String deleteString = this.getRemoveTableString(sp.getPersistentStoreTable());
		String poolName = sp.getPersistentStorePool();

		DataSource ds = (DataSource) dataSources.get(poolName);
		if (ds == null) {
			try {
					ds = (DataSource) initialContext.lookup(poolName);

				dataSources.put(poolName, ds);
			} catch (Exception e) {
				throw new SQLException("get session datasource " + poolName + " failed");
			}
		}
		try {
			conn = ds.getConnection();
			stmt = conn.prepareStatement(deleteString);
			stmt.setString(1, id);
			String ctxPath = context.getPath();
			if (ctxPath.equals("")) {
				ctxPath = "/"; // root context path
			}
			stmt.setString(2, ctxPath);
			stmt.execute();
		}catch (SQLException se){
			throw se;
		}finally{
			if(stmt!=null) stmt.close();
			if(conn!=null) conn.close();
		}
	}

    /**
     * Returns null for non-"jdbc" contexts or when there is no ID and bCreate is false. Lookup
     * order is the in-memory manager, then the table. A database error is logged and falls through
     * to creating a new session when bCreate is true.
     */
    public ServerSession findSession(Request request, String sessionId , boolean bCreate) {
		if (sessionId == null && !bCreate) return null;
		com.melnetix.webbase.core.Context context = request.getContext();
		if (context == null ) return null;
		SessionManager manager = getSessionManager(context);
		SessionParameter sp = context.getAppInfo().getSessionParameter();
		if (!sp.getSessionStoreType().equals("jdbc")) return null;
		try {
			ServerSession s =null;
			if(sessionId!=null){
				s = manager.findSession(sessionId);
				if (s==null) s = searchSession(context,sessionId);
			}

			if (s!= null) return s;
		} catch (SQLException se) {
			log("find session from database failed:"+se.getMessage() ,Log.ERROR);
		}
		if (!bCreate)return null;
		// create a new session
		ServerSession newSession = manager.getNewSession(request,context);
		if(newSession==null) {
			log("Create session failed ");
			return null;
		}
		return newSession;
    }

	/**
	 * The primary key allows at most one matching row. The result is null when no unexpired row
	 * exists or restore rejects it.
	 */
	public ServerSession searchSession(com.melnetix.webbase.core.Context context,String sessionId) throws SQLException {
		ServerSession s = null;
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		SessionParameter sp = context.getAppInfo().getSessionParameter();
		String queryString = getQueryString(sp.getPersistentStoreTable());
		String poolName = sp.getPersistentStorePool();

		DataSource ds = (DataSource) dataSources.get(poolName);
		if (ds == null) {
			try {
					ds = (DataSource) initialContext.lookup(poolName);

				dataSources.put(poolName, ds);
			} catch (Exception e) {
				throw new SQLException("get session datasource " + poolName + " failed");
			}
		}

		try {
			conn = ds.getConnection();
			stmt = conn.prepareStatement(queryString);
			stmt.setString(1, sessionId);
			String ctxPath = context.getPath();
			if (ctxPath.equals("")) {
				ctxPath = "/"; // root context path
			}
			stmt.setString(2, ctxPath);
			// tw_access_time and tw_max_inactive_interval are compared against currentTimeMillis,
			// so both must be stored in milliseconds for the filter to work.
			stmt.setLong(3, System.currentTimeMillis());
			rs = stmt.executeQuery();
			if (rs.next()) s = restore(context,rs);
		}catch (SQLException se){
				throw se;
		}finally{
			if(rs!=null)rs.close();
			if(stmt!=null) stmt.close();
			if(conn!=null) conn.close();
	    }
		return s;

	}


	/**
	 * Reads the columns by the positions in getQueryString. Column 3 (is_new) is read and
	 * discarded because the restored session is always marked not new. Expiry is checked again in
	 * Java: with lastAccessed 1000, max 500 and now 1600, 1600 > 1500 returns null. An invalid row
	 * also returns null.
	 */
	public ServerSession restore(com.melnetix.webbase.core.Context context,ResultSet records) throws SQLException {
		ServerSession session = null;
		String id=null;
        long creationTime = 0;
        int valid =0;
        Hashtable attributes = null;
        byte[] byteArray =null;
		long lastAccessedTime = 0;
        long maxInactiveInterval = 0;

		id = records.getString(1);
		records.getInt(3);
		creationTime = records.getLong(4);
		valid = records.getInt(5);
		// A null column gives no stream and ends up as an empty attribute table.
		InputStream ins = records.getBinaryStream(6);

		if (ins != null) {
			try {
				byteArray = getByteArray(ins);
			}finally {
				safeClose(ins);
			}
		}

		if (byteArray != null) {
			try {
				// The context's class loader is passed so application classes in the attributes
				// can be resolved. An unmarshalling error is logged and yields empty attributes.
				attributes = (Hashtable)Dumpalizer.getObject(byteArray,context.getClassLoader());
			} catch (IOException e) {
				log("Unmarshall attributes in session error: "+e.getMessage(), Log.ERROR);
			}
		}
		if(attributes==null) attributes = new Hashtable();

		lastAccessedTime = records.getLong(7);
		maxInactiveInterval = records.getLong(8);
		if (System.currentTimeMillis() > (lastAccessedTime + maxInactiveInterval) )return null;
		// only valid sessions are restored
		if(valid != 1) return null;

		session = getSessionManager(context).getNewSession(context,id);
        // The session is created through the manager and marked accessed, so postRequest later
        // routes it to updateSession rather than an insert.
        ServerSessionUtils.setState(session,ServerSession.STATE_ACCESSED);
		TimeStamp ts = session.getTimeStamp();
		ts.setCreationTime(creationTime);
		ts.touch(lastAccessedTime);
		if (valid == 1)
			ts.setValid(true);
		else
			ts.setValid(false);
		ts.setNew(false);
		ts.setMaxInactiveInterval(maxInactiveInterval);
		session.modify(false);
		session.setAttributes(attributes);
		return session;
	}




	/**
	 * Deletes every row whose access time plus max inactive interval is below now. The caller's
	 * connection is left open for the caller to close. A null table name or connection does
	 * nothing.
	 */
	private static void cleanSessionTable(String tableName,Connection conn) throws SQLException{

		if ((tableName == null) || (conn == null)) {
			return;
		}

		final String CLEAN_SESSION_TABLE = "delete from "
											+ tableName
											+ " where tw_access_time"+
											" + tw_max_inactive_interval < ?";


		long now = System.currentTimeMillis();

		PreparedStatement pstmt = conn.prepareStatement(CLEAN_SESSION_TABLE);
		try{
			pstmt.setLong(1, now);
			pstmt.executeUpdate();
		}finally{
			pstmt.close();
		}
	}


	/**
	 * Unregisters this context's table so cleanJdbcSession stops purging it. Only the first row
	 * with the servlet ID is removed; the break avoids walking an index shifted by the removal.
	 */
	public void contextShutdown(com.melnetix.webbase.core.Context context) throws WebbaseException  {
		SessionParameter sp = context.getAppInfo().getSessionParameter();
        if(!sp.getSessionStoreType().equals("jdbc")) return;
		String servletID = context.getServletID();
		synchronized(dbSessionStore){
		 for(int i=0; i<dbSessionStore.size();i++){
		   String[] row = (String[])dbSessionStore.get(i);
		   if(servletID.equals(row[0])){
				dbSessionStore.remove(i);
				break;
		   }
	     }
		}
	}

	/**
	 * Copies the registry under the lock and does the database work outside it, so initTable and
	 * contextShutdown are not blocked. A failed lookup skips that table, and an SQLException drops
	 * the cached DataSource so the next run looks it up again.
	 */
	public static void cleanJdbcSession() {
        Connection conn = null;
        Object[] rows;
        synchronized(dbSessionStore){ rows = dbSessionStore.toArray(); }
	    for(int i=0; i<rows.length;i++){
			  String[] row = (String[])rows[i];
			  String poolName = row[1];
			  String tableName = row[2];
			  try{
				  DataSource ds = (DataSource) dataSources.get(poolName);
				  if (ds == null) {
				  try {
						  ds = (DataSource) initialContext.lookup(poolName);
					  dataSources.put(poolName, ds);
				  } catch (Exception e) {
					  continue;
				  }
				  }
				  conn = ds.getConnection();
				  cleanSessionTable(tableName,conn);
			  }catch(SQLException se) {
				  dataSources.remove(poolName);
			  }finally{
				  try{
				  if(conn !=null) conn.close();
				  }catch(SQLException se){}

			  }
	    }
	}

	/**
	 * True only when sp is present and its cache size is 0. A null sp leaves maxCount at -1 and
	 * returns false; a cache size of 100 also returns false.
	 */
	static public boolean isSessionNotCache(SessionParameter sp){
		boolean blnReturnValue = false;
		int maxCount = -1;
		if (sp != null) {
			maxCount = sp.getCacheSize();
		}
        if (0 == maxCount) {
        	blnReturnValue =  true;
        }
        return blnReturnValue;
	}

	/**
	 * Copies the stream in 1000-byte chunks: a 2500-byte column reads 1000, 1000 and 500, then -1
	 * ends the loop. An IOException becomes an SQLException; closing ins is left to the caller.
	 */
	protected static byte[] getByteArray( InputStream ins) throws SQLException {
        byte[] byteArray =null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
				byte[] b = new byte[1000];
				int length;
				while ((length = ins.read(b)) != -1) {
					bos.write(b, 0, length);
				}
 				byteArray  = bos.toByteArray();
		}catch(IOException e){
			throw new SQLException(e.getMessage());
		}finally{
				safeClose(bos);
		}
		return byteArray;
	}
    /**
     * Closes the stream if non-null and ignores an IOException on close.
     */
    public static void safeClose(InputStream ins) {
        if (ins != null)
            try {
                ins.close();
            } catch (IOException ioe) {}
    }
    /**
     * Same as the InputStream variant, for output streams such as the buffer in getByteArray.
     */
    public static void safeClose(OutputStream ous) {
        if (ous != null)
            try {
                ous.close();
            } catch (IOException ioe) {}
    }
}
