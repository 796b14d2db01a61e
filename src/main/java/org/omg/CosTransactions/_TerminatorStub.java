/*
 * Client-side proxy for ending a transaction. commit(rpt) and rollback each call a co-located
 * TerminatorOperations servant when the delegate hands one back; otherwise they send a request
 * through the delegate. commit marshals its single boolean flag and maps HeuristicMixed and
 * HeuristicHazard replies by repository ID, while rollback declares no user exceptions. Both
 * methods repeat on RemarshalException and turn unrecognised exception IDs into UNKNOWN.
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

public class _TerminatorStub extends ObjectImpl implements Terminator {

	private static String[] _ids = { TerminatorHelper.id() };

	/**
	 * Loaded on the first local call of commit or rollback and then shared by every instance of
	 * the stub.
	 */
	static Class terminatorOperationsClass;

	public void commit(boolean rpt) throws HeuristicMixed, HeuristicHazard {

		Delegate delegate = _get_delegate();
		if (delegate.is_local(this)) {
			ServantObject _servant = delegate.servant_preinvoke(this, "commit",
				terminatorOperationsClass == null ?
					(terminatorOperationsClass = classForName("org.omg.CosTransactions.TerminatorOperations")) :
					terminatorOperationsClass);
			if (_servant != null) {
				try {
					((TerminatorOperations)_servant.servant).commit(rpt);
				} finally {
					delegate.servant_postinvoke(this, _servant);
				}
				// Returns so that a completed local commit does not also go out as a remote
				// request.
				return;
			}
			// no local servant available, fall through to a remote call
		}
		OutputStream _output = delegate.request(this, "commit", true);
		// The flag is the only argument and must be in the stream before invoke sends it.
		_output.write_boolean(rpt);
		try {
			delegate.releaseReply(this, delegate.invoke(this, _output));
			return;
		} catch(ApplicationException _exception) {
			InputStream _input = _exception.getInputStream();
			// The helper reads the ID along with the exception body from the same stream.
			String _exception_id = _exception.getId();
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
			// Retries with the same flag, starting again from the local check.
			commit(rpt);
			return;
		}
	} 

	public void rollback() {

		Delegate delegate = _get_delegate();
		if (delegate.is_local(this)) {
			ServantObject _servant = delegate.servant_preinvoke(this, "rollback",
				terminatorOperationsClass == null ?
					(terminatorOperationsClass = classForName("org.omg.CosTransactions.TerminatorOperations")) :
					terminatorOperationsClass);
			if (_servant != null) {
				try {
					((TerminatorOperations)_servant.servant).rollback();
				} finally {
					delegate.servant_postinvoke(this, _servant);
				}
				// Ends the local path so that rollback is not also sent remotely.
				return;
			}
			// no local servant available, fall through to a remote call
		}
		OutputStream _output = delegate.request(this, "rollback", true);
		try {
			delegate.releaseReply(this, delegate.invoke(this, _output));
			return;
		} catch(ApplicationException _exception) {
			InputStream $in = _exception.getInputStream();
			// Only the ID string is consumed, because rollback declares no user exceptions to
			// decode.
			$in.read_string();
			delegate.releaseReply(this, $in);
			throw new UNKNOWN("Unknown exception identifier");
		} catch(RemarshalException _exception) {
			rollback();
			return;
		}
	} 

	public String[] _ids() { return _ids; }

	/**
	 * Converts ClassNotFoundException into the unchecked NoClassDefFoundError for the lazy class
	 * lookups above.
	 */
	static Class classForName( String cname ){
		try {
			return Class.forName( cname );
		} catch ( ClassNotFoundException e ){
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
