package com.melnetix.teas_tm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote synchronization, told before and after a transaction completes.
 */
public interface RemoteSynchro extends Remote {

    public void before_completion() throws RemoteException;

    public void after_completion(int status) throws RemoteException;
}
