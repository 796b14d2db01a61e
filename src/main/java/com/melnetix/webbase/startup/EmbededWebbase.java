package com.melnetix.webbase.startup;

import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.WebbaseException;
import com.melnetix.webbase.modules.aaa.AccessInterceptor;
import com.melnetix.webbase.modules.cluster.DefaultClusterManager;
import com.melnetix.webbase.modules.config.HookSetter;
import com.melnetix.webbase.modules.generators.StaticInterceptor;
import com.melnetix.webbase.modules.mapper.SimpleMapper;
import com.melnetix.webbase.modules.replication.DefaultReplicationManager;
import com.melnetix.webbase.modules.scheduler.TimeScheduler;
import com.melnetix.webbase.modules.session.DatabaseSessionManager;
import com.melnetix.webbase.modules.session.distribute.DefaultDistributedSessionManager;
import com.melnetix.webbase.modules.session.distribute.SimpleDistributedSessionStore;

import java.net.InetAddress;
import java.net.URL;

/**
 * The engine as a program embeds it: a ContextManager with its modules registered, started by
 * execute().
 */
public class EmbededWebbase {
    protected ContextManager contextM = new ContextManager();
    protected ClassLoader parentClassLoader;
    protected ClassLoader commonClassLoader;
    protected ClassLoader containerClassLoader;
    protected ClassLoader appsClassLoader;
    protected URL[] commonClassPath;

    public ContextManager getContextManager() {
        return contextM;
    }

    public void setParentClassLoader(ClassLoader cl) {
        parentClassLoader = cl;
    }

    public void setCommonClassPath(URL[] cp) {
        commonClassPath = cp;
    }

    public void setCommonClassLoader(ClassLoader cl) {
        commonClassLoader = cl;
    }

    public void setContainerClassLoader(ClassLoader cl) {
        containerClassLoader = cl;
    }

    public void setAppsClassLoader(ClassLoader cl) {
        appsClassLoader = cl;
    }

    /** Registers the modules in hook order, then runs engineInit and engineStart. */
    public void execute() throws Exception {
        if (appsClassLoader != null) contextM.setAppsClassLoader(appsClassLoader);
        addModules();
        contextM.init();
        contextM.start();
    }

    protected void addModules() throws WebbaseException {
        contextM.addInterceptor(new HookSetter());
        contextM.addInterceptor(new TimeScheduler());
        // the cluster modules take themselves out unless cluster.conf says cluster = true
        DefaultReplicationManager replication = new DefaultReplicationManager();
        try {
            // the cluster knows this node by the local host's address, so it listens there
            replication.setAddress(InetAddress.getLocalHost());
        } catch (java.io.IOException e) {
            // all addresses
        }
        contextM.addInterceptor(replication);
        contextM.addInterceptor(new DefaultClusterManager());
        // the database store answers before the memory store it keeps its sessions in
        contextM.addInterceptor(new DatabaseSessionManager());
        contextM.addInterceptor(new SimpleDistributedSessionStore());
        contextM.addInterceptor(new DefaultDistributedSessionManager());
        contextM.addInterceptor(new NamingInterceptor());
        contextM.addInterceptor(new SimpleMapper());
        contextM.addInterceptor(new AccessInterceptor());
        contextM.addInterceptor(new StaticInterceptor());
    }
}
