package com.melnetix.teas_tm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote end of a transaction for the one that began it.
 */
public interface Terminator extends Remote {

    public void commit(boolean reportHeuristics) throws RemoteException;
}
