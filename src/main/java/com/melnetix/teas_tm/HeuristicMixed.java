package com.melnetix.teas_tm;

import java.rmi.RemoteException;

/**
 * Some resources of a transaction committed and others rolled back.
 */
public class HeuristicMixed extends RemoteException {

    public HeuristicMixed(String msg) {
        super(msg);
    }
}
