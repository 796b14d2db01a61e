/*
 * Builds the SQL and parameters that find one entity by its primary key. The query selects every
 * table field of the bridge's table and filters on the primary key fields. It appends "for update"
 * when the entity metadata asks for row locking. The parameters are made for the primary key
 * starting at index 0, and the bridge reads the rows that come back.
 */
package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCEntityBridge2;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPQueryMetaData;

public class FindByPrimaryKeyQuery
      extends JDBCAbstractQueryCommand
{
   public FindByPrimaryKeyQuery(CMPPersistenceStoreManager manager,
                                CMPQueryMetaData q)
   {
      super(manager, q);

      JDBCEntityBridge2 entity = manager.getEntityBridge();
      q.getReadAhead();

      StringBuffer buf = new StringBuffer();

      // select clause
      buf.append("SELECT ")
            .append(SQLUtil.getColumnNamesClause(entity.getTableFields()));

      // from clause
      buf.append(" FROM ")
            .append(entity.getTableName());

      // where clause
      String whereClause =
            SQLUtil.getWhereClause(entity.getPrimaryKeyFields());
      buf.append(" WHERE ").append(whereClause);

      if (entity.getMetaData().hasRowLocking())
      {
         buf.append(" for update");
      }
      setSQL(buf.toString());

      setParameterList(
            QueryParameter.createPrimaryKeyParameters(0, entity));

      setEntityReader(entity);
   }
}
