/*
 * Receives remote calls for an Adm server object and turns each into a local method call. dispatch
 * works out which operation is wanted, reads its arguments from the call's input stream in
 * declared order, calls the matching Adm method and then opens the result stream to report a
 * normal return. The operations array lists fourteen method signatures in the same order as the
 * numbers dispatch switches on, so index N in the array and case N in the switch must describe the
 * same method. Only ping writes a value back; all the other operations are void, so their result
 * stream is opened but left empty.
 */
package com.melnetix.servlet.adm;

/**
 * Implements the RMI Skeleton contract: the RMI runtime hands it the target object and an open
 * RemoteCall. It holds only static constants, so it keeps nothing between calls.
 */
public final class Adm_Skel implements java.rmi.server.Skeleton {

    /**
     * Checked only on the numbered-operation path of dispatch. A caller whose interface hash
     * differs is rejected with SkeletonMismatchException instead of being dispatched against a
     * method layout that may not match.
     */
    private static final long interfaceHash =
	4508626515010704747L;

    /**
     * Order matters: each signature's index is the opnum dispatch switches on, and the hash
     * branches in dispatch map onto these same indices. Inserting or reordering an entry needs
     * matching changes in both places.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void addApp(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void addChannel(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void addConnection(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void delConnection(java.lang.String)"),
	new java.rmi.server.Operation("void deleteApp(java.lang.String)"),
	new java.rmi.server.Operation("void deleteChannel(java.lang.String)"),
	new java.rmi.server.Operation("void deployApp(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void disableChannel(java.lang.String)"),
	new java.rmi.server.Operation("void enableChannel(java.lang.String)"),
	new java.rmi.server.Operation("boolean ping()"),
	new java.rmi.server.Operation("void startApp(java.lang.String)"),
	new java.rmi.server.Operation("void stopApp(java.lang.String)"),
	new java.rmi.server.Operation("void stopServer(byte[])"),
	new java.rmi.server.Operation("void undeployApp(java.lang.String[], java.lang.String[])")
    };

    public java.rmi.server.Operation[] getOperations() {
	try {
	    // Returns a clone so a caller that changes the returned array cannot change the shared
	    // static table that defines operation numbering. Any Throwable is passed through rethrow
	    // unchanged.
	    return operations.clone();
	} catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * A negative opnum means the caller named the method by its per-method hash, which is first
     * turned into an index. A non-negative opnum is used as the index directly, but only after the
     * caller's interface hash matches. Argument read failures become UnmarshalException, failures
     * opening the result stream become MarshalException, and exceptions thrown by the server
     * method leave dispatch unwrapped.
     */
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call,
			 int opnum, long hash)
	throws Exception
    {
	// Each hash branch sets the index of the signature at that position in operations. For
	// example, a hash matching the fifth branch yields opnum 4, which is deleteApp.
	if (opnum < 0) {
	    if (hash == -3329336572739155409L) {
		opnum = 0;
	    } else if (hash == 5256996839976277346L) {
		opnum = 1;
	    } else if (hash == 575626180862384121L) {
		opnum = 2;
	    } else if (hash == -4685564786625142537L) {
		opnum = 3;
	    } else if (hash == 3627314807546857651L) {
		opnum = 4;
	    } else if (hash == 2141467119357282082L) {
		opnum = 5;
	    } else if (hash == -7632172208803329602L) {
		opnum = 6;
	    } else if (hash == -4150096290302303016L) {
		opnum = 7;
	    } else if (hash == 944811074948231728L) {
		opnum = 8;
	    } else if (hash == 587447140426392889L) {
		opnum = 9;
	    } else if (hash == -3513603965606443818L) {
		opnum = 10;
	    } else if (hash == -9012402443784476618L) {
		opnum = 11;
	    } else if (hash == 2675814954058991173L) {
		opnum = 12;
	    } else if (hash == -2150924947706279226L) {
		opnum = 13;
	    } else {
		// An unknown hash is rejected before any argument is read, so nothing from the input
		// stream has been consumed.
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    // This check applies only to callers that sent an explicit operation number. The
	    // hash-lookup branch above already identifies the method by itself.
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}

	// The cast runs before any argument is read; if the object is not an Adm, it fails with
	// ClassCastException.
	Adm server = (Adm) obj;
	switch (opnum) {
	case 0: // addApp(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	    {
		String $param_String_1;
		String $param_String_2;
		String $param_String_3;
		String $param_String_4;
		String $param_String_5;
		String $param_String_6;
		// Arguments are read in the order the client wrote them, and reading fewer or in another
		// order would misalign every later value. An object of the wrong type fails its cast with
		// ClassCastException, which is not wrapped. The finally block releases the input stream
		// even when reading fails.
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_String_2 = (String) in.readObject();
		    $param_String_3 = (String) in.readObject();
		    $param_String_4 = (String) in.readObject();
		    $param_String_5 = (String) in.readObject();
		    $param_String_6 = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		// The server method runs only after the input stream has been released, with all arguments
		// already decoded. If it throws, the result stream below is never opened.
		server.addApp($param_String_1, $param_String_2, $param_String_3, $param_String_4, $param_String_5, $param_String_6);
		try {
		    // getResultStream(true) marks the call as a normal return. For a void method nothing
		    // else is written, so opening the stream is what tells the client the call succeeded.
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	// Same read, invoke and acknowledge pattern as case 0, here with four String arguments.
	case 1: // addChannel(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	    {
		String $param_String_1;
		String $param_String_2;
		String $param_String_3;
		String $param_String_4;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_String_2 = (String) in.readObject();
		    $param_String_3 = (String) in.readObject();
		    $param_String_4 = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.addChannel($param_String_1, $param_String_2, $param_String_3, $param_String_4);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 2: // addConnection(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	    {
		String $param_String_1;
		String $param_String_2;
		String $param_String_3;
		String $param_String_4;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_String_2 = (String) in.readObject();
		    $param_String_3 = (String) in.readObject();
		    $param_String_4 = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.addConnection($param_String_1, $param_String_2, $param_String_3, $param_String_4);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 3: // delConnection(java.lang.String)
	    {
		String $param_String_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.delConnection($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 4: // deleteApp(java.lang.String)
	    {
		String $param_String_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.deleteApp($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 5: // deleteChannel(java.lang.String)
	    {
		String $param_String_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.deleteChannel($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 6: // deployApp(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	    {
		String $param_String_1;
		String $param_String_2;
		String $param_String_3;
		String $param_String_4;
		String $param_String_5;
		String $param_String_6;
		String $param_String_7;
		String $param_String_8;
		String $param_String_9;
		String $param_String_10;
		String $param_String_11;
		// All eleven arguments are Strings and are read by position, so a swap in order would not
		// be caught by the casts; this order must match deployApp's parameter order exactly.
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_String_2 = (String) in.readObject();
		    $param_String_3 = (String) in.readObject();
		    $param_String_4 = (String) in.readObject();
		    $param_String_5 = (String) in.readObject();
		    $param_String_6 = (String) in.readObject();
		    $param_String_7 = (String) in.readObject();
		    $param_String_8 = (String) in.readObject();
		    $param_String_9 = (String) in.readObject();
		    $param_String_10 = (String) in.readObject();
		    $param_String_11 = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.deployApp($param_String_1, $param_String_2, $param_String_3, $param_String_4, $param_String_5, $param_String_6, $param_String_7, $param_String_8, $param_String_9, $param_String_10, $param_String_11);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 7: // disableChannel(java.lang.String)
	    {
		String $param_String_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.disableChannel($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 8: // enableChannel(java.lang.String)
	    {
		String $param_String_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.enableChannel($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 9: // ping()
	    {
		// ping takes no arguments, so the input stream is released at once without reading
		// anything.
		call.releaseInputStream();
		boolean $result = server.ping();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    // The result is written with writeBoolean rather than as an object, matching the
		    // primitive boolean in ping's signature.
		    out.writeBoolean($result);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 10: // startApp(java.lang.String)
	    {
		String $param_String_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.startApp($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 11: // stopApp(java.lang.String)
	    {
		String $param_String_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.stopApp($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 12: // stopServer(byte[])
	    {
		byte[] $param_arrayOf_byte_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // The byte array arrives as one serialized object; a null sent by the caller is read
		    // as null and passed on unchanged.
		    $param_arrayOf_byte_1 = (byte[]) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.stopServer($param_arrayOf_byte_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	case 13: // undeployApp(java.lang.String[], java.lang.String[])
	    {
		String[] $param_arrayOf_String_1;
		String[] $param_arrayOf_String_2;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // The two String arrays are read as two separate objects, first then second, and their
		    // lengths are not compared here.
		    $param_arrayOf_String_1 = (String[]) in.readObject();
		    $param_arrayOf_String_2 = (String[]) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.undeployApp($param_arrayOf_String_1, $param_arrayOf_String_2);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException("error marshalling return", ex);
		}
	    }
	    break;

	default:
	    // Reached when a non-negative opnum outside 0 to 13 has passed the interface hash check.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }

    /**
     * T is inferred at the call site, so the unchecked cast lets a checked Throwable escape a
     * method that declares none. The RuntimeException return type lets callers write throw
     * rethrow(t), so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
	throw (T) t;	// using a cast here tricks javac into allowing
    }			// the throwing of non-declared exceptions
}
