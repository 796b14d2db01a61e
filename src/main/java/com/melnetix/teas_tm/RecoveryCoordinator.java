package com.melnetix.teas_tm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Asked by a registered resource for the outcome of its transaction.
 */
public interface RecoveryCoordinator extends Remote {

    public int replay_completion(Resource resource) throws RemoteException;
}
