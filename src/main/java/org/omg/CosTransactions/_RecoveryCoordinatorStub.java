/*
 * Client-side proxy for a recovery coordinator. replay_completion asks the delegate whether a
 * servant lives in the same process and, if one is handed back, calls it directly. Otherwise it
 * writes the Resource reference into a request and reads a Status from the reply. A NotPrepared
 * reply is rethrown as the typed exception, and any other user exception ID becomes UNKNOWN.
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

public  class _RecoveryCoordinatorStub
	extends ObjectImpl
	implements RecoveryCoordinator
{

	/**
	 * Repository IDs reported by _ids(); one entry, taken from the helper when the class is
	 * initialized.
	 */
	private static String[] _ids = { RecoveryCoordinatorHelper.id() };

	/**
	 * Null until the first local call loads it; afterwards shared by every instance of the stub.
	 */
	static Class recoveryCoordinatorOperationsClass;
    
	public Status replay_completion(Resource r) throws NotPrepared {

		Delegate delegate = _get_delegate();
		// Co-located case: the servant is called through its operations interface, and
		// servant_postinvoke runs in finally even if the servant throws.
		if (delegate.is_local(this)) {
			ServantObject _servant = delegate.servant_preinvoke(this, "replay_completion",
				recoveryCoordinatorOperationsClass == null ?
					(recoveryCoordinatorOperationsClass = classForName("org.omg.CosTransactions.RecoveryCoordinatorOperations")) :
					recoveryCoordinatorOperationsClass);
			if (_servant != null) {
				try {
					return ((RecoveryCoordinatorOperations)_servant.servant).replay_completion(r);
				} finally {
					delegate.servant_postinvoke(this, _servant);
				}
			}
			// no local servant available, fall through to a remote call
		}
		// The true flag asks for a reply, which is needed here to read the Status result.
		OutputStream $out = delegate.request(this, "replay_completion", true);
		$out.write_Object(r);
		try {
			InputStream $in = delegate.invoke(this, $out);
			Status $result = StatusHelper.read($in);
			delegate.releaseReply(this, $in);
			return $result;
		} catch(ApplicationException ex) {
			InputStream $in = ex.getInputStream();
			// The reply body starts with the repository ID, which the helper reads along with the
			// exception fields.
			if (ex.getId().equals("IDL:omg.org/CosTransactions/NotPrepared:1.0")) {
				NotPrepared _exception2 = NotPreparedHelper.read($in);
				delegate.releaseReply(this, $in);
				throw _exception2;
			}
			delegate.releaseReply(this, $in);
			throw new UNKNOWN("Unknown exception identifier");
		} catch(RemarshalException ex) {
			// Starts over from the local check with the same Resource; each further remarshal adds
			// one stack frame.
			return replay_completion(r);
		}
	} 


	// Type-specific CORBA::Object operations
	public String[] _ids() { return _ids; } 

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the stub methods
	 * need no throws clause for it.
	 */
	static Class classForName( String cname ){
		try {
			return Class.forName( cname );
		} catch ( ClassNotFoundException e ){
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
