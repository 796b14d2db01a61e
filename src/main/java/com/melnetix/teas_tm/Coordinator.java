/*
 * Declares what a participant may ask of a transaction it was handed: its status and name, a
 * comparison with another coordinator, joining as resource or synchronization, and forcing
 * rollback.
 */
package com.melnetix.teas_tm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote view of a transaction for its participants.
 */
public interface Coordinator extends Remote {

    public int get_status() throws RemoteException;

    public String get_transaction_name() throws RemoteException;

    public boolean is_same_transaction(Coordinator coordinator) throws RemoteException;

    public RecoveryCoordinator register_resource(Resource resource) throws RemoteException;

    public void register_synchronization(RemoteSynchro synchro) throws RemoteException;

    public void rollback_only() throws RemoteException;
}
