/*
 * Contract for running a prepared query that returns either its first result or a collection of
 * all results.
 */
package com.melnetix.teas_ejb.container.cmp2;

import java.util.Collection;

import javax.ejb.FinderException;

public interface JDBCQueryCommand {
   Object executeOne(String sql, Object[] args, JEntityContext ctx) throws FinderException;

   Collection executeCollection(String sql, Object[] args, JEntityContext ctx, boolean isLocalBean) throws FinderException;
}
