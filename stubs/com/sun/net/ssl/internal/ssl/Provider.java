// Stand-in: the old JSSE provider class, gone from the JDK, whose SSL is built in.
// A java.security.Provider that adds nothing; EbusClientSocket and EbusServerSocket register it.
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider
{
	public Provider()
	{
		super("EbusSunJSSE", "1.0", "Stand-in: SSL comes from the JDK's own JSSE");
	}
}
