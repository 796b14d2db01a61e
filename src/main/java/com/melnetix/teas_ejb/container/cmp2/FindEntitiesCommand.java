package com.melnetix.teas_ejb.container.cmp2;

import java.util.Collection;

import javax.ejb.FinderException;

public class FindEntitiesCommand
{
   private final CMPPersistenceStoreManager manager;

   public FindEntitiesCommand(CMPPersistenceStoreManager manager)
   {
      this.manager = manager;
   }

   /**
    * Runs the query command of the finder method that name and args fit, and passes isLocalBean
    * through unchanged. The query manager exists only after startStoreManager.
    */
   public Collection execute(String methodName, Object[] args,
                             JEntityContext ctx,
                             boolean isLocalBean)
         throws FinderException
   {
      return manager.getQueryManager()
            .getQueryCommand(methodName, args)
            .executeCollection(methodName, args, ctx, isLocalBean);
   }
}
