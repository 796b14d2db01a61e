package com.melnetix.teas_tm;

import java.rmi.RemoteException;

/**
 * The outcome of some resources of a transaction is not known.
 */
public class HeuristicHazard extends RemoteException {

    public HeuristicHazard(String msg) {
        super(msg);
    }
}
