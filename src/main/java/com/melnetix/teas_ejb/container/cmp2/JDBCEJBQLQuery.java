/*
 * Compiles the method's EJB-QL into SQL when the command is built, using the catalog stored under
 * "CATALOG" in the manager's application data. It then picks an entity, field or function reader
 * from what the query selects, and stores the SQL, its input parameters and the method's return
 * type on the base command. Any compile failure, checked or not, becomes a DeploymentDescException
 * that carries the query text.
 */
package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.cmp2.ejbql.Catalog;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPQlQueryMetaData;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPQueryMetaData;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

public class JDBCEJBQLQuery extends JDBCAbstractQueryCommand {
   public JDBCEJBQLQuery(CMPPersistenceStoreManager manager, CMPQueryMetaData queryMetaData) throws DeploymentDescException {
      super(manager, queryMetaData);
      CMPQlQueryMetaData md = (CMPQlQueryMetaData)queryMetaData;
      JDBCEJBQLCompiler compiler = new JDBCEJBQLCompiler((Catalog)manager.getApplicationDataMap().get("CATALOG"));

      try {
         compiler.compileEJBQL(md.getEjbQl(), md.getMethod().getReturnType(), md.getMethod().getParameterTypes(), md.getReadAhead());
      } catch (Throwable e) {
         e.printStackTrace();
         throw new DeploymentDescException("Error compiling EJB-QL statement \'" + md.getEjbQl() + "\'", e);
      }

      String sql = compiler.getSQL();
      // Setting the reader before the SQL and parameters lets setEntityReader point selectManager
      // at the selected entity.
      if (!compiler.isSelectEntity()) {
         if (compiler.isSelectField()) {
            this.setFieldReader(compiler.getSelectField());
         } else {
            this.setFunctionReader(compiler.getSelectFunction());
         }
      } else {
         this.setEntityReader(compiler.getSelectEntity());
      }

      this.setSQL(sql);
      this.setParameterList(compiler.getInputParameters());
      this.setResultType(md.getMethod().getReturnType());
   }
}
