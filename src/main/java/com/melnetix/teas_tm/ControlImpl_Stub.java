/*
 * Client-side RMI proxy for a remote transaction control object: each of its fifteen remote
 * operations forwards the call through the inherited RemoteRef and returns the decoded result. A
 * static initializer checks once whether RemoteRef has the reflective four-argument invoke and, if
 * it does, resolves one Method object per operation. After that, every call takes one of two paths
 * chosen by useNewInvoke. The reflective path passes the Method, boxed arguments and a fixed
 * per-method number. The older path opens a RemoteCall by index into the operations table, writes
 * the arguments, invokes, reads any return value and then calls done.
 */
package com.melnetix.teas_tm;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Implements all five transaction interfaces at once, so a single stub instance can be passed
 * around as a Control, Coordinator, RecoveryCoordinator, Terminator or Resource.
 */
public final class ControlImpl_Stub
  extends RemoteStub
  implements Control, Coordinator, RecoveryCoordinator, Terminator, Resource, Remote
{
  /**
   * The position in this array is the operation number passed to newCall: index 0 is commit(), 1
   * is commit(boolean), and so on up to 14 for rollback_only(). Each method below hard-codes its
   * index, and that index is what identifies the operation on the wire, so inserting or reordering
   * entries would route calls to the wrong operation.
   */
  private static final Operation[] operations = new Operation[] { new Operation("void commit()"), new Operation("void commit(boolean)"), new Operation("void commit_one_phase()"), new Operation("void forget()"), new Operation("com.melnetix.teas_tm.Coordinator get_coordinator()"), new Operation("int get_status()"), new Operation("com.melnetix.teas_tm.Terminator get_terminator()"), new Operation("java.lang.String get_transaction_name()"), new Operation("boolean is_same_transaction(com.melnetix.teas_tm.Coordinator)"), new Operation("int prepare()"), new Operation("com.melnetix.teas_tm.RecoveryCoordinator register_resource(com.melnetix.teas_tm.Resource)"), new Operation("void register_synchronization(com.melnetix.teas_tm.RemoteSynchro)"), new Operation("int replay_completion(com.melnetix.teas_tm.Resource)"), new Operation("void rollback()"), new Operation("void rollback_only()") };
  /**
   * Sent with every newCall on the operation path.
   */
  private static final long interfaceHash = 4886414026294133554L;
  /**
   * Stubs are serialized when they are handed between JVMs; this fixed id keeps the serialized
   * form of the class matched on both ends.
   */
  private static final long serialVersionUID = 2L;
  // true when RemoteRef offers invoke(Remote, Method, Object[], long)
  private static boolean useNewInvoke;
  /**
   * Method objects resolved in the static initializer, one per entry of operations and in the same
   * order. They are read only on the reflective path, so any left null after a failed lookup are
   * never dereferenced.
   */
  private static Method $method_commit_0;
  private static Method $method_commit_1;
  private static Method $method_commit_one_phase_2;
  private static Method $method_forget_3;
  private static Method $method_get_coordinator_4;
  private static Method $method_get_status_5;
  private static Method $method_get_terminator_6;
  private static Method $method_get_transaction_name_7;
  private static Method $method_is_same_transaction_8;
  private static Method $method_prepare_9;
  private static Method $method_register_resource_10;
  private static Method $method_register_synchronization_11;
  private static Method $method_replay_completion_12;
  private static Method $method_rollback_13;
  private static Method $method_rollback_only_14;
  /**
   * Class caches that the static initializer fills the first time it needs each name, so each
   * class is looked up once and then reused by later lookups.
   */
  static Class remoteRefClass;
  static Class remoteClass;
  static Class methodClass;
  static Class objectArrayClass;
  static Class resourceClass;
  static Class terminatorClass;
  static Class controlClass;
  static Class coordinatorClass;
  static Class remoteSynchroClass;
  static Class recoveryCoordinatorClass;
  
  /**
   * Takes no arguments and returns nothing, so the older path is only newCall with index 0, then
   * invoke, then done.
   */
  public void commit()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // The reflective invoke gets the Method, no argument array and the fixed number that
        // identifies this method to the remote reference.
        this.ref.invoke(this, $method_commit_0, null, 8461082169793485964L);
      }
      else
      {
        RemoteCall call = this.ref.newCall(this, operations, 0, interfaceHash);
        this.ref.invoke(call);
        // done lets the reference clean up or reuse the call's connection; in these void methods
        // it runs only after invoke returns normally.
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      // RuntimeException and RemoteException are rethrown unchanged and caught first, so that the
      // final clause sees only other checked exceptions; the interface cannot declare those, so
      // they are wrapped in UnexpectedException.
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void commit(boolean value)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // The boolean is boxed because the reflective invoke takes an Object array; on the older
        // path it is written as a raw primitive instead.
        this.ref.invoke(this, $method_commit_1, new Object[] { new Boolean(value) }, 2945961306823414787L);
      }
      else
      {
        RemoteCall call = this.ref.newCall(this, operations, 1, interfaceHash);
        try
        {
          ObjectOutput out = call.getOutputStream();
          // Arguments must be on the call's output stream before invoke sends the request, which
          // is why marshalling comes first.
          out.writeBoolean(value);
        }
        catch (IOException e)
        {
          // A write failure becomes MarshalException, which is a RemoteException and therefore
          // passes through the outer RemoteException clause unchanged.
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void commit_one_phase()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        this.ref.invoke(this, $method_commit_one_phase_2, null, -371926797834829192L);
      }
      else
      {
        RemoteCall call = this.ref.newCall(this, operations, 2, interfaceHash);
        this.ref.invoke(call);
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void forget()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        this.ref.invoke(this, $method_forget_3, null, -4650867798493072124L);
      }
      else
      {
        RemoteCall call = this.ref.newCall(this, operations, 3, interfaceHash);
        this.ref.invoke(call);
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public Coordinator get_coordinator()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // The reflective invoke returns the result already decoded as an Object, so only a cast is
        // needed here.
        return (Coordinator)this.ref.invoke(this, $method_get_coordinator_4, null, -252307486160014262L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 4, interfaceHash);
      // The return value can be read only after invoke has sent the request and the reply has
      // arrived.
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        // readObject rebuilds the returned Coordinator; if its class cannot be loaded in this JVM,
        // a ClassNotFoundException results and is reported as an unmarshalling error.
        return (Coordinator)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        // done sits in finally so the call is closed even when reading the result throws.
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public int get_status()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Primitive results come back boxed on the reflective path and are unboxed here; a null
        // result would raise NullPointerException, which the RuntimeException clause passes on.
        return ((Integer)this.ref.invoke(this, $method_get_status_5, null, -3515893588298561604L)).intValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 5, interfaceHash);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        // The older path carries the int raw, so readInt cannot raise ClassNotFoundException, and
        // only IOException is caught.
        return in.readInt();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public Terminator get_terminator()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Same pattern as get_coordinator, with index 6 and a Terminator result.
        return (Terminator)this.ref.invoke(this, $method_get_terminator_6, null, 2015133655787405067L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 6, interfaceHash);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        return (Terminator)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public String get_transaction_name()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Index 7; the String arrives through readObject, so both IOException and
        // ClassNotFoundException are possible.
        return (String)this.ref.invoke(this, $method_get_transaction_name_7, null, 2441324298584236377L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 7, interfaceHash);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        return (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public boolean is_same_transaction(Coordinator coordinator)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Both paths carry the coordinator argument: boxed in the Object array here, or written
        // with writeObject below.
        return ((Boolean)this.ref.invoke(this, $method_is_same_transaction_8, new Object[] { coordinator }, -5652276845197285300L)).booleanValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 8, interfaceHash);
      try
      {
        ObjectOutput out = call.getOutputStream();
        // writeObject serializes the argument, so a remote object that is exported travels as its
        // stub rather than as a copy of its state.
        out.writeObject(coordinator);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        // The boolean reply is read raw, matching how primitive results travel on this path.
        return in.readBoolean();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public int prepare()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Index 9; like get_status, the int result is unboxed here and read raw on the older path.
        return ((Integer)this.ref.invoke(this, $method_prepare_9, null, 8637559118677609209L)).intValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 9, interfaceHash);
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public RecoveryCoordinator register_resource(Resource resource)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Sends a Resource and receives the RecoveryCoordinator result; both directions use object
        // serialization, so the argument and the result can each fail separately, as
        // MarshalException or UnmarshalException.
        return (RecoveryCoordinator)this.ref.invoke(this, $method_register_resource_10, new Object[] { resource }, -1736574935899626400L);
      }
      RemoteCall call = this.ref.newCall(this, operations, 10, interfaceHash);
      try
      {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(resource);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        return (RecoveryCoordinator)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void register_synchronization(RemoteSynchro synchro)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // Index 11; the synchro argument is written but no value is read back, so done follows
        // invoke directly.
        this.ref.invoke(this, $method_register_synchronization_11, new Object[] { synchro }, 4724596265625530136L);
      }
      else
      {
        RemoteCall call = this.ref.newCall(this, operations, 11, interfaceHash);
        try
        {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(synchro);
        }
        catch (IOException e)
        {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public int replay_completion(Resource resource)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Index 12; the Resource goes out as an object and an int status comes back.
        return ((Integer)this.ref.invoke(this, $method_replay_completion_12, new Object[] { resource }, -5560070199574712737L)).intValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 12, interfaceHash);
      try
      {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(resource);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try
      {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling return", e);
      }
      finally
      {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void rollback()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // Index 13, with no arguments and no result.
        this.ref.invoke(this, $method_rollback_13, null, -2202008398766919932L);
      }
      else
      {
        RemoteCall call = this.ref.newCall(this, operations, 13, interfaceHash);
        this.ref.invoke(call);
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void rollback_only()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // Index 14, the last entry of operations.
        this.ref.invoke(this, $method_rollback_only_14, null, -2932638446068477232L);
      }
      else
      {
        RemoteCall call = this.ref.newCall(this, operations, 14, interfaceHash);
        this.ref.invoke(call);
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Leaves the reference unset; the stub needs one before any operation, as when it is restored
   * through deserialization.
   */
  public ControlImpl_Stub() {}
  
  /**
   * Binds the stub to the RemoteRef that every operation above goes through as this.ref.
   */
  public ControlImpl_Stub(RemoteRef ref)
  {
    super(ref);
  }
  
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError so it can be called from the static
   * initializer without a checked exception; a failure here aborts class initialization.
   */
  static Class lookupClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  // Resolves the remote methods; falls back to the operation-based call protocol when the new invoke is missing
  static
  {
    try
    {
      // Cached-or-lookup idiom: the field is used if already set, otherwise lookupClass fills it
      // in.
      Class refClass = remoteRefClass != null ? remoteRefClass : (remoteRefClass = lookupClass("java.rmi.server.RemoteRef"));
      
      Class remoteType = remoteClass != null ? remoteClass : (remoteClass = lookupClass("java.rmi.Remote"));
      
      Class methodType = methodClass != null ? methodClass : (methodClass = lookupClass("java.lang.reflect.Method"));
      
      // The array class is named by its binary descriptor, because Class.forName has no
      // source-style name for Object[].
      Class argsType = objectArrayClass != null ? objectArrayClass : (objectArrayClass = lookupClass("[Ljava.lang.Object;"));
      
      // A probe only: the returned Method is discarded; the call exists to throw
      // NoSuchMethodException when RemoteRef lacks the four-argument invoke.
      refClass.getMethod("invoke", new Class[] { remoteType, methodType, argsType, Long.TYPE });
      
      // The flag is set before the interface lookups, so a NoSuchMethodException from any of them
      // still reaches the catch and turns the flag back off.
      useNewInvoke = true;
      // Each Method is taken from the interface named just before it: commit() and
      // commit_one_phase() from Resource, commit(boolean) from Terminator, get_coordinator from
      // Control. A name or parameter list that does not match there throws NoSuchMethodException.
      Class declaring = resourceClass != null ? resourceClass : (resourceClass = lookupClass("com.melnetix.teas_tm.Resource"));
      
      $method_commit_0 = declaring.getMethod("commit", new Class[0]);
      declaring = terminatorClass != null ? terminatorClass : (terminatorClass = lookupClass("com.melnetix.teas_tm.Terminator"));
      
      $method_commit_1 = declaring.getMethod("commit", new Class[] { Boolean.TYPE });
      declaring = resourceClass != null ? resourceClass : (resourceClass = lookupClass("com.melnetix.teas_tm.Resource"));
      
      $method_commit_one_phase_2 = declaring.getMethod("commit_one_phase", new Class[0]);
      declaring = resourceClass != null ? resourceClass : (resourceClass = lookupClass("com.melnetix.teas_tm.Resource"));
      
      $method_forget_3 = declaring.getMethod("forget", new Class[0]);
      declaring = controlClass != null ? controlClass : (controlClass = lookupClass("com.melnetix.teas_tm.Control"));
      
      $method_get_coordinator_4 = declaring.getMethod("get_coordinator", new Class[0]);
      declaring = coordinatorClass != null ? coordinatorClass : (coordinatorClass = lookupClass("com.melnetix.teas_tm.Coordinator"));
      
      $method_get_status_5 = declaring.getMethod("get_status", new Class[0]);
      declaring = controlClass != null ? controlClass : (controlClass = lookupClass("com.melnetix.teas_tm.Control"));
      
      $method_get_terminator_6 = declaring.getMethod("get_terminator", new Class[0]);
      declaring = coordinatorClass != null ? coordinatorClass : (coordinatorClass = lookupClass("com.melnetix.teas_tm.Coordinator"));
      
      $method_get_transaction_name_7 = declaring.getMethod("get_transaction_name", new Class[0]);
      declaring = coordinatorClass != null ? coordinatorClass : (coordinatorClass = lookupClass("com.melnetix.teas_tm.Coordinator"));
      

      // Parameter types must match the declared signature exactly; here Coordinator is looked up
      // inline so that is_same_transaction(Coordinator) resolves.
      $method_is_same_transaction_8 = declaring.getMethod("is_same_transaction", new Class[] { coordinatorClass != null ? coordinatorClass : (coordinatorClass = lookupClass("com.melnetix.teas_tm.Coordinator")) });
      

      declaring = resourceClass != null ? resourceClass : (resourceClass = lookupClass("com.melnetix.teas_tm.Resource"));
      
      $method_prepare_9 = declaring.getMethod("prepare", new Class[0]);
      declaring = coordinatorClass != null ? coordinatorClass : (coordinatorClass = lookupClass("com.melnetix.teas_tm.Coordinator"));
      

      $method_register_resource_10 = declaring.getMethod("register_resource", new Class[] { resourceClass != null ? resourceClass : (resourceClass = lookupClass("com.melnetix.teas_tm.Resource")) });
      

      declaring = coordinatorClass != null ? coordinatorClass : (coordinatorClass = lookupClass("com.melnetix.teas_tm.Coordinator"));
      

      // RemoteSynchro is loaded only here, as the parameter type of register_synchronization.
      $method_register_synchronization_11 = declaring.getMethod("register_synchronization", new Class[] { remoteSynchroClass != null ? remoteSynchroClass : (remoteSynchroClass = lookupClass("com.melnetix.teas_tm.RemoteSynchro")) });
      

      declaring = recoveryCoordinatorClass != null ? recoveryCoordinatorClass : (recoveryCoordinatorClass = lookupClass("com.melnetix.teas_tm.RecoveryCoordinator"));
      

      $method_replay_completion_12 = declaring.getMethod("replay_completion", new Class[] { resourceClass != null ? resourceClass : (resourceClass = lookupClass("com.melnetix.teas_tm.Resource")) });
      

      declaring = resourceClass != null ? resourceClass : (resourceClass = lookupClass("com.melnetix.teas_tm.Resource"));
      
      $method_rollback_13 = declaring.getMethod("rollback", new Class[0]);
      declaring = coordinatorClass != null ? coordinatorClass : (coordinatorClass = lookupClass("com.melnetix.teas_tm.Coordinator"));
      
      $method_rollback_only_14 = declaring.getMethod("rollback_only", new Class[0]);
    }
    catch (NoSuchMethodException e)
    {
      // Any missing method, whether from the invoke probe or from an interface lookup, leaves
      // every call on the operations-table path; Method fields assigned before the failure stay
      // unread.
      useNewInvoke = false;
    }
  }
}
