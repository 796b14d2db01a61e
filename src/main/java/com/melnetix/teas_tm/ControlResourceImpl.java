/*
 * Adapts the transaction control object to the CORBA CosTransactions Resource interface, so it can
 * act as a participant in an outside two-phase commit. Each callback logs through TraceTm,
 * forwards to the wrapped ControlImpl, and maps the local heuristic, rollback and remote
 * exceptions onto their CORBA counterparts. Every RemoteException becomes CORBA UNKNOWN carrying
 * its message. A prepared flag is set by a completed prepare and cleared by commit or rollback,
 * and commit refuses with NotPrepared unless prepare came first.
 */
package com.melnetix.teas_tm;

import java.rmi.RemoteException;

import javax.transaction.TransactionRolledbackException;

import org.omg.CosTransactions.NotPrepared;
import org.omg.CosTransactions.Vote;
import org.omg.CosTransactions.ResourcePOA;

public class ControlResourceImpl
  extends ResourcePOA
{
  private ControlImpl myctrl;
  private boolean prepared = false;
  
  ControlResourceImpl(ControlImpl myctrl)
  {
    TraceTm.debugTm("ControlResourceImpl.ControlResourceImpl(ControlImpl)");
    this.myctrl = myctrl;
  }
  
  public Vote prepare()
    throws org.omg.CosTransactions.HeuristicMixed, org.omg.CosTransactions.HeuristicHazard
  {
    TraceTm.debugTm("ControlResourceImpl.prepare()");
    try
    {
      int voteCode = this.myctrl.prepare();
      Vote vote;
      // Codes 0, 1 and 2 map to the commit, rollback and read-only votes.
      switch (voteCode)
      {
      case Vote._VoteCommit: 
        vote = Vote.VoteCommit;
        break;
      case Vote._VoteRollback: 
        vote = Vote.VoteRollback;
        break;
      case Vote._VoteReadOnly: 
        vote = Vote.VoteReadOnly;
        break;
      // An unknown code is logged and voted read-only rather than thrown.
      default:
        TraceTm.error("ControlResourceImpl: unknown Vote value on prepare");
        vote = Vote.VoteReadOnly;
        break;
      }
      // The flag is set for every vote, including read-only and the defaulted case, so a later
      // commit is accepted after any of them.
      this.prepared = true;
      return vote;
    }
    catch (HeuristicMixed mixed)
    {
      throw new org.omg.CosTransactions.HeuristicMixed();
    }
    catch (RemoteException e)
    {
      // UNKNOWN is an unchecked CORBA system exception, so it needs no throws clause; only the
      // RemoteException's message text is kept.
      throw new org.omg.CORBA.UNKNOWN("MelneTix TM RemoteException: " + e.getMessage());
    }
  }
  
  public void rollback()
    throws org.omg.CosTransactions.HeuristicMixed, org.omg.CosTransactions.HeuristicHazard, org.omg.CosTransactions.HeuristicCommit
  {
    TraceTm.debugTm("ControlResourceImpl.rollback()");
    try
    {
      this.myctrl.rollback();
      // The flag is cleared only if the rollback returns normally; after an exception it keeps its
      // earlier value.
      this.prepared = false;
    }
    catch (HeuristicMixed mixed)
    {
      throw new org.omg.CosTransactions.HeuristicMixed();
    }
    catch (RemoteException e)
    {
      throw new org.omg.CORBA.UNKNOWN("MelneTix TM RemoteException: " + e.getMessage());
    }
  }
  
  public void commit()
    throws NotPrepared, org.omg.CosTransactions.HeuristicRollback, org.omg.CosTransactions.HeuristicMixed, org.omg.CosTransactions.HeuristicHazard
  {
    TraceTm.debugTm("ControlResourceImpl.commit()");
    try
    {
      if (!this.prepared) {
        throw new NotPrepared();
      }
      this.myctrl.commit();
      
      this.prepared = false;
    }
    catch (HeuristicMixed mixed)
    {
      throw new org.omg.CosTransactions.HeuristicMixed();
    }
    catch (HeuristicHazard hazard)
    {
      throw new org.omg.CosTransactions.HeuristicHazard();
    }
    catch (TransactionRolledbackException e)
    {
      // A local rolled-back result is reported as the CORBA TRANSACTION_ROLLEDBACK system
      // exception rather than a heuristic.
      throw new org.omg.CORBA.TRANSACTION_ROLLEDBACK();
    }
    catch (RemoteException e)
    {
      throw new org.omg.CORBA.UNKNOWN("MelneTix TM RemoteException: " + e.getMessage());
    }
  }
  
  public void commit_one_phase()
    throws org.omg.CosTransactions.HeuristicHazard
  {
    TraceTm.debugTm("ControlResourceImpl.commit_one_phase()");
    try
    {
      // Neither reads nor changes prepared, so a one-phase commit goes through without an earlier
      // prepare.
      this.myctrl.commit_one_phase();
    }
    catch (HeuristicHazard hazard)
    {
      throw new org.omg.CosTransactions.HeuristicHazard();
    }
    catch (TransactionRolledbackException e)
    {
      throw new org.omg.CORBA.TRANSACTION_ROLLEDBACK();
    }
    catch (RemoteException e)
    {
      throw new org.omg.CORBA.UNKNOWN("MelneTix TM RemoteException: " + e.getMessage());
    }
  }
  
  public void forget()
  {
    TraceTm.debugTm("ControlResourceImpl.forget()");
    try
    {
      this.myctrl.forget();
    }
    catch (RemoteException e)
    {
      throw new org.omg.CORBA.UNKNOWN("MelneTix TM RemoteException: " + e.getMessage());
    }
  }
}
