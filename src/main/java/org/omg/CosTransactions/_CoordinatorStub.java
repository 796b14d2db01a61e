/*
 * Client-side CORBA proxy for the CosTransactions Coordinator interface: every public operation
 * either calls a servant in the same process or sends a two-way request through the ORB delegate
 * inherited from ObjectImpl. Each method first asks the delegate whether the target is local; if
 * so, it asks servant_preinvoke for a ServantObject, casts its servant to CoordinatorOperations,
 * calls it, and always pairs that with servant_postinvoke. Otherwise it opens a request stream,
 * writes any argument, invokes, reads the result and releases the reply. A user exception in the
 * reply is matched by repository id to the operation's declared exceptions; any other becomes
 * UNKNOWN. A RemarshalException makes the method call itself again, and all methods share one
 * lazily loaded Class object.
 */
package org.omg.CosTransactions;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/**
 * The ORB must attach a delegate before any operation is called, because every method starts from
 * _get_delegate; the stub itself holds no per-object state beyond what ObjectImpl keeps.
 */
public class _CoordinatorStub extends ObjectImpl implements Coordinator {
    /**
     * Holds exactly one repository id, taken from CoordinatorHelper when the class is initialised;
     * _ids() returns this same array object, so a caller that writes into it changes it for every
     * instance.
     */
    private static String[] _ids = {CoordinatorHelper.id()};
    /**
     * Starts null and is filled by whichever method first takes the local path; static, so every
     * stub instance and every operation reuses the same loaded CoordinatorOperations class
     * afterwards.
     */
    static Class cachedCoordinatorOperationsClass;

    /**
     * Returns the coordinator's Status, with no argument sent and no user exception declared, so
     * the error path can only end in UNKNOWN or a retry.
     */
    public Status get_status() {
        Class localServant;
        // ObjectImpl raises BAD_OPERATION here if no delegate has been set, so an unconnected stub
        // fails before any request is built.
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            // Reuses the cached Class when present; the name is resolved only once per loaded stub
            // class, not on every call.
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            // The expected type lets the ORB refuse local dispatch; a null result means the
            // servant cannot be called directly and control drops through to the marshalled
            // request below.
            ServantObject so = delegate.servant_preinvoke(this, "get_status", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).get_status();
                } finally {
                    // Runs in finally so the ORB is told the local call is over even when the
                    // servant throws; without it the preinvoke state would be left open.
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        // The true flag asks for a two-way request, so invoke below blocks for a reply stream
        // instead of returning nothing.
        OutputStream outputStream = delegate.request(this, "get_status", true);
        try {
            // invoke sends the request and returns the reply; a user exception arrives as
            // ApplicationException and an ORB request to resend arrives as RemarshalException.
            InputStream inputStream = delegate.invoke(this, outputStream);
            // StatusHelper decodes the enum from the reply; this must happen before releaseReply,
            // which gives the stream back to the ORB.
            Status status = StatusHelper.read(inputStream);
            delegate.releaseReply(this, inputStream);
            return status;
        } catch (ApplicationException applicationException) {
            // get_status declares no user exceptions, so the id is only consumed with read_string
            // to keep the stream consistent, and the reply is then released before UNKNOWN is
            // thrown.
            InputStream exceptionStream = applicationException.getInputStream();
            exceptionStream.read_string();
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            // The retry re-enters the whole method, so a fresh request stream is built and the
            // local check runs again; repeated RemarshalExceptions nest one call per resend.
            return get_status();
        }
    }

    /**
     * Same dispatch pattern as get_status, but sends the operation name get_parent_status and
     * decodes one Status from the reply.
     */
    public Status get_parent_status() {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            // The operation name passed here must match the one sent remotely below, since the ORB
            // may use it to decide whether local dispatch is allowed for this call.
            ServantObject so = delegate.servant_preinvoke(this, "get_parent_status", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).get_parent_status();
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "get_parent_status", true);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // The reply carries only the Status value; nothing follows it, so the stream is
            // released right after this read.
            Status status = StatusHelper.read(inputStream);
            delegate.releaseReply(this, inputStream);
            return status;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            exceptionStream.read_string();
            delegate.releaseReply(this, exceptionStream);
            // Any application exception id is treated the same way, because the operation has no
            // declared user exceptions to map it to.
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            return get_parent_status();
        }
    }

    /**
     * Sends get_top_level_status with no arguments and returns the decoded Status, following the
     * same local-then-remote order as the other status getters.
     */
    public Status get_top_level_status() {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "get_top_level_status", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).get_top_level_status();
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "get_top_level_status", true);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // Decoded with the same StatusHelper as the other two getters, so all three return
            // values share one wire format.
            Status status = StatusHelper.read(inputStream);
            delegate.releaseReply(this, inputStream);
            return status;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            exceptionStream.read_string();
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            // Retries by calling itself, building a new request rather than reusing the stream
            // that was interrupted.
            return get_top_level_status();
        }
    }

    /**
     * Takes another Coordinator and returns the boolean answer from the servant or the remote
     * side; the argument is passed unchanged on the local path and as an object reference on the
     * remote one.
     */
    public boolean is_same_transaction(Coordinator other) {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "is_same_transaction", localServant);
            if (so != null) {
                try {
                    // On the local path the argument object is handed over as is, without being
                    // marshalled, so the servant receives the caller's own reference.
                    return ((CoordinatorOperations) so.servant).is_same_transaction(other);
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "is_same_transaction", true);
        // The argument must be written after request() and before invoke(), because invoke sends
        // whatever the stream holds at that moment.
        outputStream.write_Object(other);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // The reply body is a single boolean; reading it fully before releaseReply keeps the
            // stream usable by the ORB.
            boolean result = inputStream.read_boolean();
            delegate.releaseReply(this, inputStream);
            return result;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            exceptionStream.read_string();
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            // The argument is passed again on retry, so the resent request carries the same
            // reference as the first attempt.
            return is_same_transaction(other);
        }
    }

    /**
     * Asks whether the given Coordinator is related to this one; marshalling is identical to
     * is_same_transaction apart from the operation name.
     */
    public boolean is_related_transaction(Coordinator other) {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "is_related_transaction", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).is_related_transaction(other);
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "is_related_transaction", true);
        // Writes the reference of other; if other is null, what goes on the wire depends on the
        // ORB's write_Object handling.
        outputStream.write_Object(other);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            boolean result = inputStream.read_boolean();
            delegate.releaseReply(this, inputStream);
            return result;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            exceptionStream.read_string();
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            // Re-entering with the same argument keeps the retry equivalent to the first call.
            return is_related_transaction(other);
        }
    }

    /**
     * Sends is_ancestor_transaction with one Coordinator argument and returns one boolean read
     * from the reply.
     */
    public boolean is_ancestor_transaction(Coordinator other) {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "is_ancestor_transaction", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).is_ancestor_transaction(other);
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "is_ancestor_transaction", true);
        // Only the object reference is sent, so the remote side compares against a proxy for other
        // rather than a copy of its state.
        outputStream.write_Object(other);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            boolean result = inputStream.read_boolean();
            delegate.releaseReply(this, inputStream);
            return result;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            exceptionStream.read_string();
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            return is_ancestor_transaction(other);
        }
    }

    /**
     * Sends is_descendant_transaction; the argument and result handling match the other three
     * comparison methods.
     */
    public boolean is_descendant_transaction(Coordinator other) {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "is_descendant_transaction", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).is_descendant_transaction(other);
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "is_descendant_transaction", true);
        outputStream.write_Object(other);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // A single boolean is the whole reply body.
            boolean result = inputStream.read_boolean();
            delegate.releaseReply(this, inputStream);
            return result;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            exceptionStream.read_string();
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            return is_descendant_transaction(other);
        }
    }

    /**
     * Takes no argument and returns the boolean result of is_top_level_transaction from the
     * servant or the reply.
     */
    public boolean is_top_level_transaction() {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "is_top_level_transaction", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).is_top_level_transaction();
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "is_top_level_transaction", true);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // With no argument written, the request stream holds only what the ORB put there at
            // request().
            boolean result = inputStream.read_boolean();
            delegate.releaseReply(this, inputStream);
            return result;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            exceptionStream.read_string();
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            return is_top_level_transaction();
        }
    }

    /**
     * Returns the coordinator's hash as a Java int read from an unsigned 32-bit reply value.
     */
    public int hash_transaction() {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "hash_transaction", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).hash_transaction();
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "hash_transaction", true);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // read_ulong fills a signed int, so values above 2147483647 come back negative; for
            // example 4294967295 on the wire is returned as -1, and callers comparing hashes
            // should treat the bits, not the sign.
            int result = inputStream.read_ulong();
            delegate.releaseReply(this, inputStream);
            return result;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            exceptionStream.read_string();
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            return hash_transaction();
        }
    }

    /**
     * Like hash_transaction but sends hash_top_level_tran; the same unsigned-to-signed mapping
     * applies to its result.
     */
    public int hash_top_level_tran() {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "hash_top_level_tran", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).hash_top_level_tran();
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "hash_top_level_tran", true);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // The result is not range-checked or converted, so a top-level hash of 2147483648 is
            // returned as -2147483648.
            int result = inputStream.read_ulong();
            delegate.releaseReply(this, inputStream);
            return result;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            exceptionStream.read_string();
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            return hash_top_level_tran();
        }
    }

    /**
     * Registers a Resource and returns a RecoveryCoordinator; one declared user exception,
     * Inactive, is mapped back from the reply.
     */
    public RecoveryCoordinator register_resource(Resource r) throws Inactive {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "register_resource", localServant);
            if (so != null) {
                try {
                    // The local call can throw Inactive straight from the servant; the finally
                    // block still runs postinvoke before it propagates.
                    return ((CoordinatorOperations) so.servant).register_resource(r);
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "register_resource", true);
        // Sends the resource as an object reference, so the remote side calls back through that
        // reference rather than a copy.
        outputStream.write_Object(r);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // The reply holds a plain object reference; narrow turns it into a typed
            // RecoveryCoordinator before the stream is released.
            RecoveryCoordinator recoveryCoordinator = RecoveryCoordinatorHelper.narrow(inputStream.read_Object());
            delegate.releaseReply(this, inputStream);
            return recoveryCoordinator;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            // getId gives the repository id without consuming the stream, which is why the helper
            // below can still read the id itself.
            String id = applicationException.getId();
            // Only an exact match of the Inactive repository id, including its version suffix, is
            // turned back into Inactive.
            if (id.equals("IDL:omg.org/CosTransactions/Inactive:1.0")) {
                // The helper reads the id and the exception body. The reply is released only
                // after that read, because releasing hands the stream back to the ORB.
                Inactive exception = InactiveHelper.read(exceptionStream);
                delegate.releaseReply(this, exceptionStream);
                throw exception;
            }
            // Any other id is released unread and reported as UNKNOWN, so an unexpected exception
            // type is not decoded.
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            return register_resource(r);
        }
    }

    /**
     * Registers a Synchronization and returns nothing; two declared user exceptions, Inactive and
     * SynchronizationUnavailable, are recognised in the reply.
     */
    public void register_synchronization(Synchronization s) throws Inactive, SynchronizationUnavailable {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "register_synchronization", localServant);
            if (so != null) {
                try {
                    ((CoordinatorOperations) so.servant).register_synchronization(s);
                    // Returns at once after the local call so the remote path below is not also
                    // taken; postinvoke still runs from the finally block.
                    return;
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "register_synchronization", true);
        outputStream.write_Object(s);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // The reply has no body, but it is still released so the ORB can reuse the stream.
            delegate.releaseReply(this, inputStream);
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            String id = applicationException.getId();
            // Ids are tested in order, Inactive first and then SynchronizationUnavailable; each
            // match is decoded by its helper, and the reply is released before the throw.
            if (id.equals("IDL:omg.org/CosTransactions/Inactive:1.0")) {
                Inactive exception = InactiveHelper.read(exceptionStream);
                delegate.releaseReply(this, exceptionStream);
                throw exception;
            } else if (id.equals("IDL:omg.org/CosTransactions/SynchronizationUnavailable:1.0")) {
                SynchronizationUnavailable exception2 = SynchronizationUnavailableHelper.read(exceptionStream);
                delegate.releaseReply(this, exceptionStream);
                throw exception2;
            } else {
                delegate.releaseReply(this, exceptionStream);
                // Ids matching neither declared exception fall here and become UNKNOWN.
                throw new UNKNOWN("Unknown exception identifier");
            }
        } catch (RemarshalException remarshalException) {
            // With a void result, the retry's outcome is the method's outcome; control simply
            // returns after the re-entered call.
            register_synchronization(s);
        }
    }

    /**
     * Registers a SubtransactionAwareResource; Inactive and NotSubtransaction are the two user
     * exceptions mapped back from the reply.
     */
    public void register_subtran_aware(SubtransactionAwareResource r) throws Inactive, NotSubtransaction {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "register_subtran_aware", localServant);
            if (so != null) {
                try {
                    ((CoordinatorOperations) so.servant).register_subtran_aware(r);
                    return;
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "register_subtran_aware", true);
        // The resource is sent as an object reference after the request header and before invoke.
        outputStream.write_Object(r);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            delegate.releaseReply(this, inputStream);
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            String id = applicationException.getId();
            // Inactive is checked before NotSubtransaction; the id strings must match the remote
            // side exactly for the typed exception to be rebuilt.
            if (id.equals("IDL:omg.org/CosTransactions/Inactive:1.0")) {
                Inactive exception = InactiveHelper.read(exceptionStream);
                delegate.releaseReply(this, exceptionStream);
                throw exception;
            } else if (id.equals("IDL:omg.org/CosTransactions/NotSubtransaction:1.0")) {
                NotSubtransaction exception2 = NotSubtransactionHelper.read(exceptionStream);
                delegate.releaseReply(this, exceptionStream);
                throw exception2;
            } else {
                delegate.releaseReply(this, exceptionStream);
                throw new UNKNOWN("Unknown exception identifier");
            }
        } catch (RemarshalException remarshalException) {
            // Re-sends the same resource reference by calling the method again.
            register_subtran_aware(r);
        }
    }

    /**
     * Sends rollback_only with no argument and no result; only Inactive is mapped from the reply.
     */
    public void rollback_only() throws Inactive {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "rollback_only", localServant);
            if (so != null) {
                try {
                    ((CoordinatorOperations) so.servant).rollback_only();
                    return;
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "rollback_only", true);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // Success carries no data, so releasing the reply is the only step left.
            delegate.releaseReply(this, inputStream);
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            String id = applicationException.getId();
            // Inactive is the only id rebuilt here; the reply is released after the helper has
            // read the exception.
            if (id.equals("IDL:omg.org/CosTransactions/Inactive:1.0")) {
                Inactive exception = InactiveHelper.read(exceptionStream);
                delegate.releaseReply(this, exceptionStream);
                throw exception;
            }
            delegate.releaseReply(this, exceptionStream);
            // Any id other than Inactive ends in UNKNOWN after the stream is released.
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            rollback_only();
        }
    }

    /**
     * Returns the transaction name as a string read from the reply, with no declared user
     * exceptions.
     */
    public String get_transaction_name() {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "get_transaction_name", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).get_transaction_name();
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "get_transaction_name", true);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // The whole reply body is this one string, read before the stream is handed back.
            String transactionName = inputStream.read_string();
            delegate.releaseReply(this, inputStream);
            return transactionName;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            exceptionStream.read_string();
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            return get_transaction_name();
        }
    }

    /**
     * Asks for a new subtransaction and returns its Control; SubtransactionsUnavailable and
     * Inactive are mapped back from the reply.
     */
    public Control create_subtransaction() throws SubtransactionsUnavailable, Inactive {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "create_subtransaction", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).create_subtransaction();
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "create_subtransaction", true);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // The Control arrives as an untyped object reference and is narrowed before the reply
            // is released.
            Control control = ControlHelper.narrow(inputStream.read_Object());
            delegate.releaseReply(this, inputStream);
            return control;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            String id = applicationException.getId();
            // SubtransactionsUnavailable is tested first, then Inactive; whichever matches is
            // decoded before the release and throw.
            if (id.equals("IDL:omg.org/CosTransactions/SubtransactionsUnavailable:1.0")) {
                SubtransactionsUnavailable exception = SubtransactionsUnavailableHelper.read(exceptionStream);
                delegate.releaseReply(this, exceptionStream);
                throw exception;
            } else if (id.equals("IDL:omg.org/CosTransactions/Inactive:1.0")) {
                Inactive exception2 = InactiveHelper.read(exceptionStream);
                delegate.releaseReply(this, exceptionStream);
                throw exception2;
            } else {
                delegate.releaseReply(this, exceptionStream);
                throw new UNKNOWN("Unknown exception identifier");
            }
        } catch (RemarshalException remarshalException) {
            // A resend builds a new create_subtransaction request rather than reusing the stream
            // that was interrupted.
            return create_subtransaction();
        }
    }

    /**
     * Returns the PropagationContext for this coordinator; the only declared user exception is
     * Unavailable.
     */
    public PropagationContext get_txcontext() throws Unavailable {
        Class localServant;
        Delegate delegate = _get_delegate();
        if (delegate.is_local(this)) {
            if (cachedCoordinatorOperationsClass != null) {
                localServant = cachedCoordinatorOperationsClass;
            } else {
                cachedCoordinatorOperationsClass = classForName("org.omg.CosTransactions.CoordinatorOperations");
                localServant = cachedCoordinatorOperationsClass;
            }
            ServantObject so = delegate.servant_preinvoke(this, "get_txcontext", localServant);
            if (so != null) {
                try {
                    return ((CoordinatorOperations) so.servant).get_txcontext();
                } finally {
                    delegate.servant_postinvoke(this, so);
                }
            }
        }
        OutputStream outputStream = delegate.request(this, "get_txcontext", true);
        try {
            InputStream inputStream = delegate.invoke(this, outputStream);
            // PropagationContextHelper reads the whole structure from the reply, and only then is
            // the stream released.
            PropagationContext context = PropagationContextHelper.read(inputStream);
            delegate.releaseReply(this, inputStream);
            return context;
        } catch (ApplicationException applicationException) {
            InputStream exceptionStream = applicationException.getInputStream();
            String id = applicationException.getId();
            // Only the Unavailable id is decoded; every other id is released and reported as
            // UNKNOWN.
            if (id.equals("IDL:omg.org/CosTransactions/Unavailable:1.0")) {
                Unavailable exception = UnavailableHelper.read(exceptionStream);
                delegate.releaseReply(this, exceptionStream);
                throw exception;
            }
            delegate.releaseReply(this, exceptionStream);
            throw new UNKNOWN("Unknown exception identifier");
        } catch (RemarshalException remarshalException) {
            return get_txcontext();
        }
    }

    /**
     * Reports the repository ids this stub supports, returning the shared static array itself
     * rather than a copy.
     */
    public String[] _ids() {
        return _ids;
    }

    // Loads a class by name, turning a missing class into a NoClassDefFoundError.
    static Class classForName(String str) {
        try {
            // Class.forName loads and initialises the named class using the loader of this stub
            // class.
            return Class.forName(str);
        } catch (ClassNotFoundException cNFE) {
            // Turning the checked exception into an Error lets every caller use this without a
            // throws clause; the message keeps the text of the original exception.
            throw new NoClassDefFoundError(cNFE.getMessage());
        }
    }
}
