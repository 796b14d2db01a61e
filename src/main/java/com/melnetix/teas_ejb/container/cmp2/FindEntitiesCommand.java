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
    * Runs the query command registered for the finder method name and passes isLocalBean through
    * unchanged. The query manager exists only after startStoreManager.
    */
   public Collection execute(String methodName, Object[] args,
                             JEntityContext ctx,
                             boolean isLocalBean)
         throws FinderException
   {
      return manager.getQueryManager()
            .getQueryCommand(methodName)
            .executeCollection(methodName, args, ctx, isLocalBean);
   }
}
