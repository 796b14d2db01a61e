/*
 * Client-side proxy for a two-phase-commit participant, offering prepare, rollback, commit,
 * commit_one_phase and forget. Each operation takes the same path: if the delegate hands back a
 * co-located servant, it calls ResourceOperations directly and runs servant_postinvoke afterwards.
 * Otherwise it sends a request with no arguments, releases the reply, and maps a user exception by
 * its repository ID to one of the typed exceptions the operation declares. An ID that matches none
 * of them becomes UNKNOWN, and a RemarshalException repeats the whole operation. All five methods
 * share the static operations class, which is loaded on the first local call.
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

public class _ResourceStub extends ObjectImpl implements Resource {

	/**
	 * Repository IDs returned by _ids(), built once from the helper.
	 */
	private static String[] _ids = { ResourceHelper.id() };

	/**
	 * Set by whichever operation first takes the local path; every later local call of any
	 * operation reuses it.
	 */
	static Class resourceOperationsClass;

	public Vote prepare() throws HeuristicMixed, HeuristicHazard {

		Delegate delegate = _get_delegate();
		// When servant_preinvoke hands back no servant, control leaves this block and the remote
		// path below runs instead.
		if (delegate.is_local(this)) {
			ServantObject _servant = delegate.servant_preinvoke(this, "prepare",
				resourceOperationsClass == null ?
					(resourceOperationsClass = classForName("org.omg.CosTransactions.ResourceOperations")) :
					resourceOperationsClass);
			if (_servant != null) {
				try {
					return ((ResourceOperations)_servant.servant).prepare();
				} finally {
					delegate.servant_postinvoke(this, _servant);
				}
			}
			// no local servant available, fall through to a remote call
		}
		// No arguments are written, and true requests a reply so that the Vote can be read from
		// it.
		OutputStream _output = delegate.request(this, "prepare", true);
		try {
			InputStream _input = delegate.invoke(this, _output);
			Vote _result = VoteHelper.read(_input);
			// The reply stream is released only after VoteHelper has consumed it.
			delegate.releaseReply(this, _input);
			return _result;
		} catch(ApplicationException _exception) {
			InputStream _input = _exception.getInputStream();
			// The repository ID, which the helper reads again with the body, is compared against
			// each declared user exception in turn.
			String _exception_id = _exception.getId();
			// IDs are tested one by one; for example, an ID ending in HeuristicHazard:1.0 fails
			// this test and matches the next one.
			if(_exception_id.equals("IDL:omg.org/CosTransactions/HeuristicMixed:1.0")) {
				HeuristicMixed _exception2 = HeuristicMixedHelper.read(_input);
				delegate.releaseReply(this, _input);
				throw _exception2;
			}
			if(_exception_id.equals("IDL:omg.org/CosTransactions/HeuristicHazard:1.0")) {
				HeuristicHazard _exception2 = HeuristicHazardHelper.read(_input);
				delegate.releaseReply(this, _input);
				throw _exception2;
			}
			delegate.releaseReply(this, _input);
			// Any ID that prepare does not declare ends here; the stream is released before
			// UNKNOWN is thrown, so the reply is not left held.
			throw new UNKNOWN("Unknown exception identifier");
		} catch(RemarshalException _exception) {
			// Retries the whole call, including the local check, and returns its Vote.
			return prepare();
		}
	} 

	public void rollback() throws HeuristicCommit, HeuristicMixed, HeuristicHazard {

		Delegate delegate = _get_delegate();
		if (delegate.is_local(this)) {
			ServantObject _servant = delegate.servant_preinvoke(this, "rollback",
				resourceOperationsClass == null ?
					(resourceOperationsClass = classForName("org.omg.CosTransactions.ResourceOperations")) :
					resourceOperationsClass);
			if (_servant != null) {
				try {
					((ResourceOperations)_servant.servant).rollback();
				} finally {
					delegate.servant_postinvoke(this, _servant);
				}
				// Without this return, a successful local call would fall through and also send a
				// remote request.
				return;
			}
			// no local servant available, fall through to a remote call
		}
		OutputStream _output = delegate.request(this, "rollback", true);
		try {
			// There is no result to read, so the reply stream is released as soon as invoke
			// returns.
			delegate.releaseReply(this, delegate.invoke(this, _output));
			return;
		} catch(ApplicationException _exception) {
			InputStream _input = _exception.getInputStream();
			String _exception_id = _exception.getId();
			// rollback declares three user exceptions; each matching branch reads the typed
			// exception and releases the stream before throwing it.
			if(_exception_id.equals("IDL:omg.org/CosTransactions/HeuristicCommit:1.0")) {
				HeuristicCommit _exception2 = HeuristicCommitHelper.read(_input);
				delegate.releaseReply(this, _input);
				throw _exception2;
			}
			if(_exception_id.equals("IDL:omg.org/CosTransactions/HeuristicMixed:1.0")) {
				HeuristicMixed _exception2 = HeuristicMixedHelper.read(_input);
				delegate.releaseReply(this, _input);
				throw _exception2;
			}
			if(_exception_id.equals("IDL:omg.org/CosTransactions/HeuristicHazard:1.0")) {
				HeuristicHazard _exception2 = HeuristicHazardHelper.read(_input);
				delegate.releaseReply(this, _input);
				throw _exception2;
			}
			delegate.releaseReply(this, _input);
			throw new UNKNOWN("Unknown exception identifier");
		} catch(RemarshalException _exception) {
			// Retries and then returns, since rollback has no result to pass back.
			rollback();
			return;
		}
	} 

	public void commit() throws NotPrepared, HeuristicRollback, HeuristicMixed, HeuristicHazard {

		Delegate delegate = _get_delegate();
		if (delegate.is_local(this)) {
			ServantObject _servant = delegate.servant_preinvoke(this, "commit",
				resourceOperationsClass == null ?
					(resourceOperationsClass = classForName("org.omg.CosTransactions.ResourceOperations")) :
					resourceOperationsClass);
			if (_servant != null) {
				try {
					((ResourceOperations)_servant.servant).commit();
				} finally {
					delegate.servant_postinvoke(this, _servant);
				}
				// Returns so that a completed local commit is not sent again remotely.
				return;
			}
			// no local servant available, fall through to a remote call
		}
		OutputStream _output = delegate.request(this, "commit", true);
		try {
			delegate.releaseReply(this, delegate.invoke(this, _output));
			return;
		} catch(ApplicationException _exception) {
			InputStream _input = _exception.getInputStream();
			String _exception_id = _exception.getId();
			// commit declares four user exceptions, and NotPrepared is checked first.
			if(_exception_id.equals("IDL:omg.org/CosTransactions/NotPrepared:1.0")) {
				NotPrepared _exception2 = NotPreparedHelper.read(_input);
				delegate.releaseReply(this, _input);
				throw _exception2;
			}
			if(_exception_id.equals("IDL:omg.org/CosTransactions/HeuristicRollback:1.0")) {
				HeuristicRollback _exception2 = HeuristicRollbackHelper.read(_input);
				delegate.releaseReply(this, _input);
				throw _exception2;
			}
			if(_exception_id.equals("IDL:omg.org/CosTransactions/HeuristicMixed:1.0")) {
				HeuristicMixed _exception2 = HeuristicMixedHelper.read(_input);
				delegate.releaseReply(this, _input);
				throw _exception2;
			}
			if(_exception_id.equals("IDL:omg.org/CosTransactions/HeuristicHazard:1.0")) {
				HeuristicHazard _exception2 = HeuristicHazardHelper.read(_input);
				delegate.releaseReply(this, _input);
				throw _exception2;
			}
			delegate.releaseReply(this, _input);
			throw new UNKNOWN("Unknown exception identifier");
		} catch(RemarshalException _exception) {
			commit();
			return;
		}
	} 

	public void commit_one_phase() throws HeuristicHazard {

		Delegate delegate = _get_delegate();
		if (delegate.is_local(this)) {
			ServantObject _servant = delegate.servant_preinvoke(this, "commit_one_phase",
				resourceOperationsClass == null ?
					(resourceOperationsClass = classForName("org.omg.CosTransactions.ResourceOperations")) :
					resourceOperationsClass);
			if (_servant != null) {
				try {
					((ResourceOperations)_servant.servant).commit_one_phase();
				} finally {
					delegate.servant_postinvoke(this, _servant);
				}
				return;
			}
			// no local servant available, fall through to a remote call
		}
		// Only HeuristicHazard can come back as a typed exception from a one-phase commit.
		OutputStream _output = delegate.request(this, "commit_one_phase", true);
		try {
			delegate.releaseReply(this, delegate.invoke(this, _output));
			return;
		} catch(ApplicationException _exception) {
			InputStream _input = _exception.getInputStream();
			if(_exception.getId().equals("IDL:omg.org/CosTransactions/HeuristicHazard:1.0")) {
				HeuristicHazard _exception2 = HeuristicHazardHelper.read(_input);
				delegate.releaseReply(this, _input);
				throw _exception2;
			}
			delegate.releaseReply(this, _input);
			throw new UNKNOWN("Unknown exception identifier");
		} catch(RemarshalException _exception) {
			commit_one_phase();
			return;
		}
	} 

	public void forget() {

		Delegate delegate = _get_delegate();
		if (delegate.is_local(this)) {
			ServantObject _servant = delegate.servant_preinvoke(this, "forget",
				resourceOperationsClass == null ?
					(resourceOperationsClass = classForName("org.omg.CosTransactions.ResourceOperations")) :
					resourceOperationsClass);
			if (_servant != null) {
				try {
					((ResourceOperations)_servant.servant).forget();
				} finally {
					delegate.servant_postinvoke(this, _servant);
				}
				return;
			}
			// no local servant available, fall through to a remote call
		}
		OutputStream _output = delegate.request(this, "forget", true);
		try {
			delegate.releaseReply(this, delegate.invoke(this, _output));
			return;
		} catch(ApplicationException _exception) {
			InputStream _input = _exception.getInputStream();
			// forget declares no user exceptions, so only the repository ID string is consumed
			// before the reply is released and UNKNOWN is thrown.
			_input.read_string();
			delegate.releaseReply(this, _input);
			throw new UNKNOWN("Unknown exception identifier");
		} catch(RemarshalException _exception) {
			forget();
			return;
		}
	} 


	// Type-specific CORBA::Object operations
	public String[] _ids() { return _ids; }

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError so that callers need not declare a
	 * checked exception.
	 */
	static Class classForName( String cname ){
		try {
			return Class.forName( cname );
		} catch ( ClassNotFoundException e ){
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
