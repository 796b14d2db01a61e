/*
 * A daemon thread that wakes once a minute and has the pool drop free connections past their
 * maximum age. If the config flag read at construction is on, it then closes connections held past
 * the forgotten timeout.
 */
package com.melnetix.teas.dbm;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;

public class PoolKeeper extends Thread {

    protected Pool pool;
    protected LogChannel logger = null;
    private boolean checkForgotten = MelneTixConfig.isCleanConnection();

    public PoolKeeper(Pool pool) {
        super("PoolKeeper");
        setDaemon(true);
        this.pool = pool;
        logger = Logger.getCentralLogger().getChannel("Tongserver");

    }

    public void run() {
        while(true) {
            try {
                sleep(60000); // once a minute
                pool.check4MaxAge();
                if(checkForgotten)
                    pool.checkForgeted();
            } catch (Exception e) {
                logger.write(3, e.toString());
            }
        }

    }
}
