package com.melnetix.teas_ejb.container.cmp2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * The rows of all CMP 2.x entities of a module with changes to write, per transaction: written
 * before queries and before the transaction commits (at once outside a transaction), and read
 * again after it rolls back.
 */
public class Schema {

	private TransactionManager tm;
	/** transaction to its list of the rows it changed */
	private Map dirty = new HashMap();

	/** Records row to be written in the current transaction of tm. */
	void register(EntityTable.Row row, TransactionManager tm) {
		this.tm = tm;
		final Transaction tx = current();
		if (tx == null) {
			try {
				row.flush();
			} catch (SQLException e) {
				throw new EJBException("Cannot write " + row, e);
			}
			return;
		}
		synchronized (dirty) {
			List l = (List) dirty.get(tx);
			if (l == null) {
				dirty.put(tx, l = new ArrayList());
				try {
					tx.registerSynchronization(new Synchronization() {
						public void beforeCompletion() {
							flush(tx);
						}

						public void afterCompletion(int status) {
							List l;
							synchronized (dirty) {
								l = (List) dirty.remove(tx);
							}
							for (int i = 0; status != Status.STATUS_COMMITTED && i < l.size(); i++)
								((EntityTable.Row) l.get(i)).reset();
						}
					});
				} catch (Exception e) {
					throw new EJBException("Cannot register the schema synchronization", e);
				}
			}
			if (!l.contains(row))
				l.add(row);
		}
	}

	/** Forgets row, which has nothing left to write. */
	void unregister(EntityTable.Row row) {
		synchronized (dirty) {
			Transaction tx = current();
			List l = tx == null ? null : (List) dirty.get(tx);
			if (l != null)
				l.remove(row);
		}
	}

	private Transaction current() {
		try {
			Transaction tx = tm == null ? null : tm.getTransaction();
			return tx != null && tx.getStatus() == Status.STATUS_ACTIVE ? tx : null;
		} catch (SystemException e) {
			return null;
		}
	}

	/** Writes the rows of the current transaction. */
	public void flush() {
		Transaction tx = current();
		if (tx != null)
			flush(tx);
	}

	private void flush(Transaction tx) {
		List l;
		synchronized (dirty) {
			l = (List) dirty.get(tx);
			if (l == null)
				return;
			l = new ArrayList(l);
		}
		for (int i = 0; i < l.size(); i++) {
			try {
				((EntityTable.Row) l.get(i)).flush();
			} catch (SQLException e) {
				throw new EJBException("Cannot write " + l.get(i), e);
			}
		}
	}
}
