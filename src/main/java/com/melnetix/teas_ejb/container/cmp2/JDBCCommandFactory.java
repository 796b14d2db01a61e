package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

/**
 * Makes the commands of a CMP 2.x store manager.
 */
public class JDBCCommandFactory {

	private CMPPersistenceStoreManager manager;

	public JDBCCommandFactory(CMPPersistenceStoreManager manager) {
		this.manager = manager;
	}

	public StartCommand createStartCommand() {
		return new StartCommand(manager);
	}

	/** With an entity-command the key comes from its sequence table, else from ejbCreate. */
	public CreateCommand createCreateEntityCommand() throws DeploymentDescException {
		CreateCommand c = manager.getMetaData().getEntityCommand() != null ? (CreateCommand) new AutoKeyCreateCommand()
				: new ApplicationKeyCreateCommand();
		c.init(manager);
		return c;
	}

	public FindEntityCommand createFindEntityCommand() {
		return new FindEntityCommand(manager);
	}

	public FindEntitiesCommand createFindEntitiesCommand() {
		return new FindEntitiesCommand(manager);
	}
}
