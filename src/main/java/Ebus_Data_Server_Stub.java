/*
 * Client-side RMI stub for the data server interface: each method packs its arguments into an
 * Object array and passes them to the RemoteRef, which sends the call and returns the server's
 * reply. Primitive int and boolean arguments are boxed because invoke accepts only objects, and
 * each reply is cast back to the declared return type. The reflected Method objects are looked up
 * once in the static initializer and shared by every call. The long constant sent with each call
 * is the method hash that lets the server pick the matching implementation.
 */
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Stub class for remote object Ebus_Data_Server.
 */
public final class Ebus_Data_Server_Stub
    extends RemoteStub
    implements EbusIDataServer, Remote
{
    /**
     * Pins the serialized form of the stub, which reaches clients as a serialized object.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * One reflected Method per remote operation, set once by the static initializer and shared by
     * all stub instances.
     */
    private static Method $method_close_0;
    private static Method $method_delete_1;
    private static Method $method_get_pointer_2;
    private static Method $method_open_3;
    private static Method $method_reRead_4;
    private static Method $method_read2_5;
    private static Method $method_readNext1_6;
    private static Method $method_readPrevious1_7;
    private static Method $method_search_8;
    private static Method $method_sendeLebenszeichen_9;
    private static Method $method_setAbbruch_10;
    private static Method $method_set_pointer_11;
    private static Method $method_unlockDat_12;
    private static Method $method_write_13;
    
    static {
	try {
	    // Each parameter type list must match the interface method exactly, with primitives given
	    // by their TYPE constants. Any mismatch raises NoSuchMethodException for the whole block.
	    $method_close_0 = EbusIDataServer.class.getMethod("close", new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.Integer.TYPE});
	    $method_delete_1 = EbusIDataServer.class.getMethod("delete", new java.lang.Class[] {java.lang.Integer.TYPE, byte[].class, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE});
	    $method_get_pointer_2 = EbusIDataServer.class.getMethod("get_pointer", new java.lang.Class[] {java.lang.Integer.TYPE});
	    $method_open_3 = EbusIDataServer.class.getMethod("open", new java.lang.Class[] {EbusIDataClient.class, EbusOpenData.class});
	    $method_reRead_4 = EbusIDataServer.class.getMethod("reRead", new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Boolean.TYPE});
	    $method_read2_5 = EbusIDataServer.class.getMethod("read2", new java.lang.Class[] {java.lang.Integer.TYPE, byte[].class, byte[].class, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Boolean.TYPE});
	    $method_readNext1_6 = EbusIDataServer.class.getMethod("readNext1", new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Boolean.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Boolean.TYPE, java.lang.Integer.TYPE});
	    $method_readPrevious1_7 = EbusIDataServer.class.getMethod("readPrevious1", new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Boolean.TYPE});
	    $method_search_8 = EbusIDataServer.class.getMethod("search", new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.String.class, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.String.class, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE});
	    $method_sendeLebenszeichen_9 = EbusIDataServer.class.getMethod("sendeLebenszeichen", new java.lang.Class[] {java.lang.Integer.TYPE});
	    $method_setAbbruch_10 = EbusIDataServer.class.getMethod("setAbbruch", new java.lang.Class[] {java.lang.Integer.TYPE});
	    $method_set_pointer_11 = EbusIDataServer.class.getMethod("set_pointer", new java.lang.Class[] {java.lang.Integer.TYPE, EbusIndexPointer.class});
	    $method_unlockDat_12 = EbusIDataServer.class.getMethod("unlockDat", new java.lang.Class[] {java.lang.Integer.TYPE, java.lang.Integer.TYPE});
	    $method_write_13 = EbusIDataServer.class.getMethod("write", new java.lang.Class[] {java.lang.Integer.TYPE, byte[].class, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE});
	} catch (java.lang.NoSuchMethodException e) {
	    // Turns a missing method into an Error, so the class fails to initialize rather than
	    // existing with null Method fields.
	    throw new java.lang.NoSuchMethodError("stub class initialization failed");
	}
    }
    
    /**
     * Constructor for Ebus_Data_Server_Stub.
     */
    public Ebus_Data_Server_Stub(RemoteRef ref) {
	// The RemoteRef holds the link to the server object, and every method below calls through it.
	super(ref);
    }
    
    // implementation of close(int, int)
    public  EbusDataServerRetcode close(int $param_int_1, int $param_int_2)
	throws java.lang.Exception
    {
	     // Both ints are boxed in parameter order. The long is the hash for close's signature and
	     // must equal the one the server computes. If the server returns an object of another
	     // type, the cast fails with ClassCastException.
	     Object $result = ref.invoke(this, $method_close_0, new java.lang.Object[] {new java.lang.Integer($param_int_1), new java.lang.Integer($param_int_2)}, 5021280712519096891L);
	     return ((EbusDataServerRetcode) $result);
    }
    
    // implementation of delete(int, byte[], int, int, int, int, int, int)
    public  EbusDataServerRetcode delete(int $param_int_1, byte[] $param_arrayOf_byte_2, int $param_int_3, int $param_int_4, int $param_int_5, int $param_int_6, int $param_int_7, int $param_int_8)
	throws java.lang.Exception
    {
	     // The byte array is passed as it is and serialized by RMI along with the call. The six
	     // trailing ints are boxed in declaration order, which must match the reflected type list.
	     Object $result = ref.invoke(this, $method_delete_1, new java.lang.Object[] {new java.lang.Integer($param_int_1), $param_arrayOf_byte_2, new java.lang.Integer($param_int_3), new java.lang.Integer($param_int_4), new java.lang.Integer($param_int_5), new java.lang.Integer($param_int_6), new java.lang.Integer($param_int_7), new java.lang.Integer($param_int_8)}, -7344274123462764514L);
	     return ((EbusDataServerRetcode) $result);
    }
    
    // implementation of get_pointer(int)
    public  EbusIndexPointer get_pointer(int $param_int_1)
	throws java.lang.Exception
    {
	     // Returns the server's EbusIndexPointer object, the same type that set_pointer sends back
	     // to the server.
	     Object $result = ref.invoke(this, $method_get_pointer_2, new java.lang.Object[] {new java.lang.Integer($param_int_1)}, 2574103491662199115L);
	     return ((EbusIndexPointer) $result);
    }
    
    // implementation of open(EbusIDataClient, EbusOpenData)
    public  EbusDataServerRetcode open(EbusIDataClient $param_EbusIDataClient_1, EbusOpenData $param_EbusOpenData_2)
	throws java.lang.Exception
    {
	     // Both arguments are already objects, so they go into the array without boxing.
	     Object $result = ref.invoke(this, $method_open_3, new java.lang.Object[] {$param_EbusIDataClient_1, $param_EbusOpenData_2}, -3207225086545941310L);
	     return ((EbusDataServerRetcode) $result);
    }
    
    // implementation of reRead(int, int, int, int, int, int, int, int, boolean)
    public  EbusDataServerRetcode reRead(int $param_int_1, int $param_int_2, int $param_int_3, int $param_int_4, int $param_int_5, int $param_int_6, int $param_int_7, int $param_int_8, boolean $param_boolean_9)
	throws java.lang.Exception
    {
	     // The eight ints become Integer and the final boolean becomes Boolean. The array order
	     // must match the reflected parameter list or the server will reject or misread the call.
	     Object $result = ref.invoke(this, $method_reRead_4, new java.lang.Object[] {new java.lang.Integer($param_int_1), new java.lang.Integer($param_int_2), new java.lang.Integer($param_int_3), new java.lang.Integer($param_int_4), new java.lang.Integer($param_int_5), new java.lang.Integer($param_int_6), new java.lang.Integer($param_int_7), new java.lang.Integer($param_int_8), new java.lang.Boolean($param_boolean_9)}, -7631374103657330405L);
	     return ((EbusDataServerRetcode) $result);
    }
    
    // implementation of read2(int, byte[], byte[], int, int, int, int, int, int, int, int, boolean)
    public  EbusDataServerRetcode read2(int $param_int_1, byte[] $param_arrayOf_byte_2, byte[] $param_arrayOf_byte_3, int $param_int_4, int $param_int_5, int $param_int_6, int $param_int_7, int $param_int_8, int $param_int_9, int $param_int_10, int $param_int_11, boolean $param_boolean_12)
	throws java.lang.Exception
    {
	     // Two byte arrays go out with eight ints and a trailing boolean, in the same order as the
	     // type list used for the lookup of read2.
	     Object $result = ref.invoke(this, $method_read2_5, new java.lang.Object[] {new java.lang.Integer($param_int_1), $param_arrayOf_byte_2, $param_arrayOf_byte_3, new java.lang.Integer($param_int_4), new java.lang.Integer($param_int_5), new java.lang.Integer($param_int_6), new java.lang.Integer($param_int_7), new java.lang.Integer($param_int_8), new java.lang.Integer($param_int_9), new java.lang.Integer($param_int_10), new java.lang.Integer($param_int_11), new java.lang.Boolean($param_boolean_12)}, 1351121258836028900L);
	     return ((EbusDataServerRetcode) $result);
    }
    
    // implementation of readNext1(int, int, int, int, int, boolean, int, int, int, boolean, int)
    public  EbusDataServerRetcode readNext1(int $param_int_1, int $param_int_2, int $param_int_3, int $param_int_4, int $param_int_5, boolean $param_boolean_6, int $param_int_7, int $param_int_8, int $param_int_9, boolean $param_boolean_10, int $param_int_11)
	throws java.lang.Exception
    {
	     // The booleans at positions six and ten are boxed as Boolean and all the other arguments
	     // as Integer, so the mixed order matches the reflected signature.
	     Object $result = ref.invoke(this, $method_readNext1_6, new java.lang.Object[] {new java.lang.Integer($param_int_1), new java.lang.Integer($param_int_2), new java.lang.Integer($param_int_3), new java.lang.Integer($param_int_4), new java.lang.Integer($param_int_5), new java.lang.Boolean($param_boolean_6), new java.lang.Integer($param_int_7), new java.lang.Integer($param_int_8), new java.lang.Integer($param_int_9), new java.lang.Boolean($param_boolean_10), new java.lang.Integer($param_int_11)}, 557939098906971101L);
	     return ((EbusDataServerRetcode) $result);
    }
    
    // implementation of readPrevious1(int, int, int, int, int, int, int, int, boolean)
    public  EbusDataServerRetcode readPrevious1(int $param_int_1, int $param_int_2, int $param_int_3, int $param_int_4, int $param_int_5, int $param_int_6, int $param_int_7, int $param_int_8, boolean $param_boolean_9)
	throws java.lang.Exception
    {
	     // Same packing as reRead: eight boxed ints followed by one boxed boolean.
	     Object $result = ref.invoke(this, $method_readPrevious1_7, new java.lang.Object[] {new java.lang.Integer($param_int_1), new java.lang.Integer($param_int_2), new java.lang.Integer($param_int_3), new java.lang.Integer($param_int_4), new java.lang.Integer($param_int_5), new java.lang.Integer($param_int_6), new java.lang.Integer($param_int_7), new java.lang.Integer($param_int_8), new java.lang.Boolean($param_boolean_9)}, -3917341255317557351L);
	     return ((EbusDataServerRetcode) $result);
    }
    
    // implementation of search(int, int, String, int, int, int, String, int, int, int)
    public  byte[] search(int $param_int_1, int $param_int_2, String $param_String_3, int $param_int_4, int $param_int_5, int $param_int_6, String $param_String_7, int $param_int_8, int $param_int_9, int $param_int_10)
	throws java.lang.Exception
    {
	     // Returns raw bytes instead of a return code object. The two String arguments are passed
	     // unboxed between the boxed ints.
	     Object $result = ref.invoke(this, $method_search_8, new java.lang.Object[] {new java.lang.Integer($param_int_1), new java.lang.Integer($param_int_2), $param_String_3, new java.lang.Integer($param_int_4), new java.lang.Integer($param_int_5), new java.lang.Integer($param_int_6), $param_String_7, new java.lang.Integer($param_int_8), new java.lang.Integer($param_int_9), new java.lang.Integer($param_int_10)}, 3339184696079620948L);
	     return ((byte[]) $result);
    }
    
    // implementation of sendeLebenszeichen(int)
    public  void sendeLebenszeichen(int $param_int_1)
	throws java.lang.Exception
    {
	     // A void remote call ignores invoke's result. Exceptions from the transport or thrown by
	     // the server method still reach the caller through throws Exception.
	     ref.invoke(this, $method_sendeLebenszeichen_9, new java.lang.Object[] {new java.lang.Integer($param_int_1)}, 763999998736858292L);
    }
    
    // implementation of setAbbruch(int)
    public  void setAbbruch(int $param_int_1)
	throws java.lang.Exception
    {
	     // A single boxed int is sent. No result is read back, so the caller only learns of
	     // failure through an exception.
	     ref.invoke(this, $method_setAbbruch_10, new java.lang.Object[] {new java.lang.Integer($param_int_1)}, -1446519488937939081L);
    }
    
    // implementation of set_pointer(int, EbusIndexPointer)
    public  void set_pointer(int $param_int_1, EbusIndexPointer $param_EbusIndexPointer_2)
	throws java.lang.Exception
    {
	     // The pointer object is serialized with the call, and the int is boxed ahead of it.
	     ref.invoke(this, $method_set_pointer_11, new java.lang.Object[] {new java.lang.Integer($param_int_1), $param_EbusIndexPointer_2}, -4911360021652629195L);
    }
    
    // implementation of unlockDat(int, int)
    public  void unlockDat(int $param_int_1, int $param_int_2)
	throws java.lang.Exception
    {
	     // Two boxed ints are sent and nothing is returned. As with the other void calls, failures
	     // surface only as exceptions.
	     ref.invoke(this, $method_unlockDat_12, new java.lang.Object[] {new java.lang.Integer($param_int_1), new java.lang.Integer($param_int_2)}, 5683862334059158843L);
    }
    
    // implementation of write(int, byte[], int, int, int, int, int, int)
    public  EbusDataServerRetcode write(int $param_int_1, byte[] $param_arrayOf_byte_2, int $param_int_3, int $param_int_4, int $param_int_5, int $param_int_6, int $param_int_7, int $param_int_8)
	throws java.lang.Exception
    {
	     // Same argument layout as delete, but a different method hash, so the server dispatches
	     // to write.
	     Object $result = ref.invoke(this, $method_write_13, new java.lang.Object[] {new java.lang.Integer($param_int_1), $param_arrayOf_byte_2, new java.lang.Integer($param_int_3), new java.lang.Integer($param_int_4), new java.lang.Integer($param_int_5), new java.lang.Integer($param_int_6), new java.lang.Integer($param_int_7), new java.lang.Integer($param_int_8)}, -8555723045400654168L);
	     return ((EbusDataServerRetcode) $result);
    }
}
