/*
 * init binds a command to a store manager, and execute turns create arguments and a context into a
 * new entity or throws CreateException.
 */
package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import javax.ejb.CreateException;

public interface CreateCommand
{
   void init(CMPPersistenceStoreManager manager)
         throws DeploymentDescException;
   Object execute(Object[] args, JEntityContext ctx)
         throws CreateException;
}
