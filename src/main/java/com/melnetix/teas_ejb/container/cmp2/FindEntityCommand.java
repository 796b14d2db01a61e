/*
 * Finds one entity by asking the store manager's query manager for the query command that matches
 * the finder name and arguments, then running it for a single result; a null result becomes an
 * ObjectNotFoundException.
 */
package com.melnetix.teas_ejb.container.cmp2;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public class FindEntityCommand
{
   private CMPPersistenceStoreManager manager;

   public FindEntityCommand(CMPPersistenceStoreManager manager)
   {
      this.manager = manager;
   }

   public Object execute(String methodName,
                         Object[] args,
                         JEntityContext ctx)
         throws ObjectNotFoundException, FinderException
   {
      Object result = manager.getQueryManager()
            .getQueryCommand(methodName, args)
            .executeOne(methodName, args, ctx);

      if (result == null)
         throw new ObjectNotFoundException("No such entity!");
      return result;
   }
}
