package com.melnetix.teas_tm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote handle on a transaction: gives its coordinator and terminator.
 */
public interface Control extends Remote {

    public Coordinator get_coordinator() throws RemoteException;

    public Terminator get_terminator() throws RemoteException;
}
