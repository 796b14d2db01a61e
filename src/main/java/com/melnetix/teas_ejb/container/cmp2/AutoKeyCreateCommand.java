/*
 * Generates primary keys for a CMP entity with a single key field, using a sequence table that
 * holds one row per entity, keyed by the entity's qualified table name. init must run first: it
 * reads the table, column and type names from the entity command metadata, builds the select,
 * update and create-table SQL, creates the table if it is missing and seeds the entity's row with
 * zero. execute then either draws the next key in a transaction of its own, suspending the
 * caller's, or flushes a key the caller supplied. The fields set in init are shared by every later
 * call.
 */
package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCCMPFieldBridge2;
import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCEntityBridge2;
import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCFieldBridge;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPEntityCommandMetaData;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class AutoKeyCreateCommand implements CreateCommand {

    private JDBCEntityBridge2 entity;
    private TransactionManager tm;
    private String pkSql;
    private JDBCCMPFieldBridge2 pkField;
    private String sequenceTable;
    private String valueCol;
    private String tableCol;
    private String updateSql;
    private String createTabSql;

    public void init(CMPPersistenceStoreManager manager) throws DeploymentDescException {
        this.entity = manager.getEntityBridge();
        this.tm = manager.getEntityFactory().getTransactionManager();
        // check primary key
        JDBCFieldBridge[] primaryKeyFields = entity.getPrimaryKeyFields();
        // Only single-field keys pass this check, and the cast below requires that field to be a
        // JDBCCMPFieldBridge2.
        if (primaryKeyFields.length > 1) {
            throw new DeploymentDescException
                ("This entity-command cannot be used with composite primary keys!");
        }
        pkField = (JDBCCMPFieldBridge2)primaryKeyFields[0];
        // check values
        CMPEntityCommandMetaData metaData = entity.getMetaData().getEntityCommand();
        sequenceTable = metaData.getAttribute("sequence-table-name");
        if (sequenceTable == null) {
            throw new DeploymentDescException
                ("sequence-table attribute must be set for entity " +
                 entity.getEntityName());
        }
        valueCol = metaData.getAttribute("nextvalue-column-name");
        if (valueCol == null) {
            throw new DeploymentDescException
                ("nextvalue-column-name attribute must be set for entity " +
                 entity.getEntityName());
        }
        tableCol = metaData.getAttribute("table-column-name");
        if (tableCol == null) {
            throw new DeploymentDescException
                ("table-column-name attribute must be set for entity " +
                 entity.getEntityName());
        }
        // The column type is used only in the CREATE TABLE statement, when the sequence table has
        // to be created.
        String valueType = metaData.getAttribute("nextvalue-column-type");
        if (valueType == null) {
            throw new DeploymentDescException
                ("nextvalue-column-type attribute must be set for entity " +
                 entity.getEntityName());
        }
        // build sql codes
        pkSql = "SELECT " + valueCol + " FROM " + sequenceTable + " WHERE "
            + tableCol + " = ? ";
        // row lock clause is left out for hsqldb-fetch-key
        if (!metaData.getCommandName().trim().equalsIgnoreCase("hsqldb-fetch-key")) {
            // The row lock holds the entity's sequence row until the key transaction commits, so
            // two concurrent creates cannot read the same value and hand out the same key.
            pkSql += " for update";
        }
        updateSql = "update " + sequenceTable + " set " + valueCol +
            " = ? where " + tableCol + " = ?";
        // The name column is VARCHAR(100) because it stores the qualified table name that later
        // lookups bind as a string.
        createTabSql = "CREATE TABLE " + sequenceTable + "( " + tableCol + " VARCHAR(100), " +
            valueCol + " " + valueType + " )";
        // check existence of sequence table, try to create
        boolean exists = SQLUtil.tableExists(sequenceTable, entity.getDataSource());
        // Any failure while creating the table, whether connecting or running the DDL, is wrapped
        // into a DeploymentDescException, which stops deployment.
        if (!exists) {
            try {
                Connection tableCon = null;
                Statement stmt = null;
                try {
                    tableCon = entity.getDataSource().getConnection();
                    stmt = tableCon.createStatement();
                    stmt.executeUpdate(createTabSql);
                } finally {
                    JDBCUtil.safeClose(stmt);
                    JDBCUtil.safeClose(tableCon);
                }
            } catch (Exception ex) {
                throw new DeploymentDescException
                    ("Error while creating sequence table " +
                     sequenceTable, ex);
            }
        }
        // try to initiate the sequence table
        initSequenceTable();
    }

    /**
     * The result is either the newly generated key or the id already on the context, and it is the
     * same value stored as the persistent context's pk.
     */
    public Object execute(Object[] args, JEntityContext ctx)
            throws CreateException {
        Object id = null;
        PersistentContext pCtx =(PersistentContext)ctx.getPersistenceContext();
        // A null id means no key was supplied. The key is written both into the key field's row
        // slot and as the context pk, so the stored field and the identity agree.
        if (ctx.getId() == null) {
            // generate PK from table
            id = generatorKeyFromTable();
            // set newly-generated key
            pCtx.setFieldValue(pkField.getRowIndex(), id);
            pCtx.setPk(id);
        } else {
            // user supplied PK
            try {
                // Flushing here makes a duplicate key surface immediately as an SQLException,
                // while the create can still report it.
                pCtx.flush();
            } catch (SQLException e) {
                if ("23000".equals(e.getSQLState())) {
                    // SQL92 unique key violation or invalid foreign key
                    throw new DuplicateKeyException("Unique key violation or " +
                        "invalid foreign key value: pk=" + ctx.getId());
                } else {
                    throw new CreateException("Failed to create instance: pk=" +
                        ctx.getId() + ", state=" + e.getSQLState() +
                        ", msg=" + e.getMessage());
                }
            }
            id = ctx.getId();
        }
        // finished
        return id;
    }

    /**
     * The increment commits in its own transaction, independently of the caller's. If the create
     * is rolled back later, the drawn key is not returned to the table, so keys can have gaps.
     */
    private Object generatorKeyFromTable() throws CreateException {
        Object nextId = null;
        Connection tableCon = null;
        PreparedStatement selectStmt = null;
        PreparedStatement updateStmt = null;
        ResultSet results = null;
        Transaction oldTx = null;
        try {
            // suspend current tx
            oldTx = tm.suspend();
            // begin own tx
            tm.begin();
            tableCon = entity.getDataSource().getConnection();
            selectStmt = tableCon.prepareStatement(pkSql);
            // Binding the qualified table name selects the same row that initSequenceTable seeded.
            selectStmt.setString(1, entity.getQualifiedTableName());
            results = selectStmt.executeQuery();
            // A missing row throws CreateException, which the CreateException handler below rolls
            // back and rethrows unchanged.
            if(results.next()) {
                nextId = pkField.loadArgumentResults(results, 1);
            } else {
                throw new CreateException("pkSql " + pkSql +
                                          " returned no results!");
            }
            updateStmt = tableCon.prepareStatement(updateSql);
            // Requires the key field to load as an Integer. For example, a stored 5 returns key 5
            // and leaves 6 behind. Any other type throws ClassCastException, which rolls back the
            // key transaction.
            int val = ((Integer) nextId).intValue() + 1;
            updateStmt.setInt(1, val);
            updateStmt.setString(2, entity.getQualifiedTableName());
            updateStmt.executeUpdate();
            JDBCUtil.safeClose(results);
            JDBCUtil.safeClose(selectStmt);
            JDBCUtil.safeClose(updateStmt);
            JDBCUtil.safeClose(tableCon);
            // A second close would be counted again by the pool, so finally must not repeat it.
            tableCon = null;
            // commit own tx
            tm.commit();
        } catch(SQLException e) {
            try {
                tm.rollback();
            } catch (IllegalStateException e1) {
                throw new CreateException(e1.getMessage());
            } catch (SecurityException e1) {
                throw new CreateException(e1.getMessage());
            } catch (SystemException e1) {
                throw new CreateException(e1.getMessage());
            }
            throw new CreateException("Failed to execute create sql: " +
                e.getMessage() + ", error code: " + e.getErrorCode() +
                ", sql state: " + e.getSQLState());
        } catch(SystemException e) {
            try {
                tm.rollback();
            } catch (IllegalStateException e1) {
                throw new CreateException(e1.getMessage());
            } catch (SecurityException e1) {
                throw new CreateException(e1.getMessage());
            } catch (SystemException e1) {
                throw new CreateException(e1.getMessage());
            }
            throw new CreateException(e.getMessage());
        } catch (NotSupportedException e) {
            try {
                tm.rollback();
            } catch (IllegalStateException e1) {
                throw new CreateException(e1.getMessage());
            } catch (SecurityException e1) {
                throw new CreateException(e1.getMessage());
            } catch (SystemException e1) {
                throw new CreateException(e1.getMessage());
            }
            throw new CreateException(e.getMessage());
        } catch (SecurityException e) {
            throw new CreateException(e.getMessage());
        } catch (IllegalStateException e) {
            throw new CreateException(e.getMessage());
        } catch (RollbackException e) {
            throw new CreateException(e.getMessage());
        } catch (HeuristicMixedException e) {
            throw new CreateException(e.getMessage());
        } catch (HeuristicRollbackException e) {
            throw new CreateException(e.getMessage());
        } catch (CreateException e) {
            try {
                tm.rollback();
            } catch (SystemException e1) {
                throw new CreateException(e1.getMessage());
            }
            throw e;
        } catch (ClassCastException e) {
            try {
                tm.rollback();
            } catch (SystemException e1) {
                throw new CreateException(e1.getMessage());
            }
            throw new CreateException(e.getMessage());
        } finally {
            JDBCUtil.safeClose(results);
            JDBCUtil.safeClose(selectStmt);
            JDBCUtil.safeClose(updateStmt);
            JDBCUtil.safeClose(tableCon);
            // resume main tx
            if (oldTx != null) {
                try {
                    tm.resume(oldTx);
                } catch (InvalidTransactionException e) {
                    throw new CreateException(e.getMessage());
                } catch (IllegalStateException e) {
                    throw new CreateException(e.getMessage());
                } catch (SystemException e) {
                    throw new CreateException(e.getMessage());
                }
            }
        }
        // This is the value read before the increment. With the seeded row, the first call reads
        // 0, writes 1 and returns 0, and the second call returns 1.
        return nextId;
    }

    /**
     * The row is inserted only when none exists for this entity's table name, so redeploying keeps
     * the current counter instead of resetting it.
     */
    private void initSequenceTable() throws DeploymentDescException {
        try {
            Connection tableCon = null;
            PreparedStatement ps = null;
            try {
                String sql = "SELECT * FROM " + sequenceTable + " WHERE " +
                        tableCol + " = ?";
                tableCon = entity.getDataSource().getConnection();
                ps = tableCon.prepareStatement(sql);
                ps.setString(1, entity.getQualifiedTableName());
                ResultSet result = ps.executeQuery();
                if (!result.next()) {
                    // initiate
                    JDBCUtil.safeClose(ps);
                    ps = tableCon.prepareStatement("INSERT INTO " + sequenceTable +
                            " (" + tableCol + ", " + valueCol + ") VALUES" +
                            " ( " + "?" + ", " + "?" +
                            " )");
                    ps.setString(1, entity.getQualifiedTableName());
                    ps.setInt(2, 0); // initial value
                    ps.executeUpdate();
                }
            } finally {
                JDBCUtil.safeClose(ps);
                JDBCUtil.safeClose(tableCon);
            }
        } catch (Exception ex) {
            // Any failure, including the select, is both printed and wrapped, so deployment stops
            // with the cause attached.
            ex.printStackTrace();
            throw new DeploymentDescException
                ("Error while initiate sequence table " +
                 sequenceTable, ex);
        }
    }

}
