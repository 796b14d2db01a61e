package com.melnetix.teas_tm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote two-phase participant; prepare gives 0 commit, 1 rollback or 2 read-only.
 */
public interface Resource extends Remote {

    public int prepare() throws RemoteException;

    public void commit() throws RemoteException;

    public void commit_one_phase() throws RemoteException;

    public void rollback() throws RemoteException;

    public void forget() throws RemoteException;
}
