/*
 * Turns a JNDI Reference back into a live ConnectionManager when a naming lookup resolves one.
 * getObjectInstance checks the reference's class name, reuses an existing manager for that
 * datasource name when there is one, and otherwise builds a new one from the reference's string
 * addresses. The logger channel is fetched on the first call and then shared through the static
 * field.
 */
package com.melnetix.teas.dbm;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;

import javax.naming.Reference;

/**
 * Class <code>DataSourceFactory</code> is an instance factory with JNDI.
 *
 */
public class DataSourceFactory implements javax.naming.spi.ObjectFactory {
    private static LogChannel logger = null;

    public java.lang.Object getObjectInstance(java.lang.Object obj, javax.naming.Name name, javax.naming.Context ctx, java.util.Hashtable env) throws java.lang.Exception {
        // The object passed in must be a Reference; anything else fails this cast with a
        // ClassCastException.
        Reference ref = (Reference) (obj);
        String className = ref.getClassName();
        if (logger == null) {
            logger = Logger.getCentralLogger().getChannel("Tongserver");
        }
        logger.write(7, "entering for " + className);
        if (className.equals("com.melnetix.teas.dbm.ConnectionManager")) {
            String dsName = (String) ref.get("datasource.name").getContent();
            // The name lookup comes first, so a manager that already exists for this name is
            // returned as is and no new manager is built.
            ConnectionManager cm = ConnectionManager.getConnectionManager(dsName);

            if (cm == null) {
                logger.write(7,
                             "Creating a new Connection Manager for " +
                             dsName);

                try {
                    cm = new ConnectionManager();
                    cm.setUrl((String) ref.get("datasource.url").getContent());
                    cm.setClassName((String) ref.get("datasource.classname").
                                    getContent());
                    cm.setUserName((String) ref.get("datasource.username").
                                   getContent());
                    cm.setPassword((String) ref.get("datasource.password").
                                   getContent());
                    cm.setTransactionIsolation((String) ref.get(
                        "datasource.isolationlevel").getContent());
                    // These pool addresses are named connchecklevel, connmaxage and connteststmt,
                    // without the jdbc. prefix that DataBaseServiceImpl reads from properties
                    // files.
                    cm.poolConfigure((String) ref.get("connchecklevel").
                                     getContent(),
                                     (String) ref.get("connmaxage").getContent(),
                                     (String) ref.get("connteststmt").getContent());
                    // Registered under its name only once fully configured.
                    cm._setDSName(dsName);
                    cm.setDataSourceName(dsName);

                } catch (Exception e) {
                    // A failure while copying values is logged and passed on to the caller.
                    logger.write(3,
                                 "DataSourceFactory error: " + e);
                    throw e;
                }
            } else {
                logger.write(7, "return the matching ConnectionManager");
            }

            return cm;
        } else if (className.equals("com.melnetix.teas.dbm.TeasXAPoolDataSource")) {

        }

        // Every class name other than the two checked above ends here and returns null.
        logger.write(3, "no object found for " + className);

        return null;
    }
}
