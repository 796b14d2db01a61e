package com.melnetix.teas_ejb.container.cmp2;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.RemoveException;

/**
 * Interface that is implemented by all persistence
 * store managers.
 */
public interface PersistenceStoreManager {

    // create a bean class instance
    public Object createBeanClassInstance()
            throws Exception;

    // initialize
    public void initEntity(JEntityContext ctx);

    // create
    public Object createEntity(Object[] args, JEntityContext ctx)
            throws Exception;

    /**
     * Second half of creation, paired with createEntity above. The ejbPostCreate method arrives as
     * a reflected Method, so the caller picks which overload matches args.
     */
    public Object postCreateEntity(Method ejbPostCreate, Object[] args,
            JEntityContext ctx) throws Exception;

    // find
    public Object findEntity(String methodName, Object[] args,
            JEntityContext ctx)
            throws Exception;

    /**
     * Multi-result counterpart of findEntity, selected by finder method name and args. Only this form
     * takes the isLocalBean flag, which chooses local or remote objects; findEntity has none.
     */
    public Collection findEntities(String methodName, Object[] args,
            JEntityContext ctx, boolean isLocalBean)
            throws Exception;

    // activate
    public void activateEntity(JEntityContext ctx) throws RemoteException;

    // load
    public void loadEntity(JEntityContext ctx) throws RemoteException;

    // isModified
    public boolean isModified(JEntityContext ctx)
            throws Exception;

    // store
    public void storeEntity(JEntityContext ctx) throws RemoteException;

    // passivate
    public void passivateEntity(JEntityContext ctx) throws RemoteException;

    // remove
    public void removeEntity(JEntityContext ctx)
            throws RemoteException, RemoveException;

}
