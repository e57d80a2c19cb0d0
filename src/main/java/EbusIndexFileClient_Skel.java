/**
 * Skeleton class for the class EbusIndexFileClient.
 */

public final class EbusIndexFileClient_Skel implements java.rmi.server.Skeleton 
{
    /** the list of operations supported by this skeleton */
    private static final java.rmi.server.Operation[] operations = {      
	new java.rmi.server.Operation("int clientErrmes(int, int, java.lang.String, java.util.Vector)"), 
	new java.rmi.server.Operation("java.lang.String clientInkey()"), 
	new java.rmi.server.Operation("int clientMesbox(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), 
	new java.rmi.server.Operation("void clientMessage(int, int, java.lang.String, java.util.Vector)"), 
	new java.rmi.server.Operation("void clientReorgDialog(int, java.lang.String, java.lang.String, java.lang.String)"), 
	new java.rmi.server.Operation("void programmBeenden()")
    };
    
    /** the hash that the stub must match to meaningfully interoperate */
    private static final long interfaceHash = 5904113188383234128L;
    
     /**
     * Impementation of the dispatch method for this remote skeleton object
     */
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call,
			 int opnum, long hash) 
	throws Exception 
    {
	// A negative opnum means the caller names the method by its own hash instead of an index; each
	// known hash becomes that method's index in operations, and the switch below depends on that
	// order.
	if (opnum < 0) {
	    if (hash == -3589688354241540751L) {
		opnum = 0;
	    } else if (hash == -2622783333531902034L) {
		opnum = 1;
	    } else if (hash == 8380428106549903070L) {
		opnum = 2;
	    } else if (hash == 5260861553935418584L) {
		opnum = 3;
	    } else if (hash == -3730743268947855292L) {
		opnum = 4;
	    } else if (hash == -9211392416026850270L) {
		opnum = 5;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    // With an index, the caller must send the hash of the whole interface, or the call is
	    // refused before any argument is read.
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}

	// obj must be an EbusIndexFileClient, or this cast throws ClassCastException.
	EbusIndexFileClient server = (EbusIndexFileClient)obj;
	switch (opnum) {
	case 0: // clientErrmes(int, int, String, Vector)
	{
	    int $param_int_1;
	    int $param_int_2;
	    String $param_String_3;
	    java.util.Vector $param_Vector_4;
	    try {
		// Arguments are read in parameter order, ints with readInt and objects with readObject;
		// any difference in order or type from what the caller wrote breaks the stream.
		java.io.ObjectInput in = call.getInputStream();
		$param_int_1 = in.readInt();
		$param_int_2 = in.readInt();
		$param_String_3 = (String) in.readObject();
		$param_Vector_4 = (java.util.Vector) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// Releasing in finally frees the input stream before the method runs, even when reading
		// the arguments fails.
		call.releaseInputStream();
	    }
	    int $result = server.clientErrmes($param_int_1,
					      $param_int_2,
					      $param_String_3,
					      $param_Vector_4);
	    try {
		// Passing true marks a normal return, after which the int result is written for the
		// caller.
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeInt($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 1: // clientInkey()
	{
	    // No arguments, so the input stream is released at once.
	    call.releaseInputStream();
	    String $result = server.clientInkey();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// A String result is written as an object, so null reaches the caller as null.
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 2: // clientMesbox(String, String, String, String)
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
	    int $result = server.clientMesbox($param_String_1,
					      $param_String_2,
					      $param_String_3,
					      $param_String_4);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeInt($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 3: // clientMessage(int, int, String, Vector)
	{
	    int $param_int_1;
	    int $param_int_2;
	    String $param_String_3;
	    java.util.Vector $param_Vector_4;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_int_1 = in.readInt();
		$param_int_2 = in.readInt();
		$param_String_3 = (String) in.readObject();
		$param_Vector_4 = (java.util.Vector) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.clientMessage($param_int_1, $param_int_2, $param_String_3, $param_Vector_4);
	    try {
		// A void method still opens the result stream so the caller sees a normal return carrying
		// no value.
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 4: // clientReorgDialog(int, String, String, String)
	{
	    int $param_int_1;
	    String $param_String_2;
	    String $param_String_3;
	    String $param_String_4;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_int_1 = in.readInt();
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
	    server.clientReorgDialog($param_int_1, $param_String_2, $param_String_3, $param_String_4);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 5: // programmBeenden()
	{
	    call.releaseInputStream();
	    // The reply stream is opened only after programmBeenden returns.
	    server.programmBeenden();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}

	default:
	    // Any index other than 0 to 5 ends here.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}

    }

    /** return the array of operations for this skeleton */
    public java.rmi.server.Operation[] getOperations()
    {
	try {
	    // A copy is returned so callers cannot change the shared array.
	    return operations.clone();
	} catch (Throwable t) {
	    throw rethrow(t);
	}
    }
    /**
     * Throws any Throwable without wrapping it: the unchecked cast lets a checked exception pass
     * as T, and callers write throw rethrow(t) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
	throw (T)t;
    }
}
