/*
 * Wraps one client TCP connection for an Ebus owner, opened as TLS or plain depending on the flag
 * given to the constructor. open must succeed before read or write have streams to use. read turns
 * the input into strings, either line by line or in fixed-size chunks, and write sends text one
 * byte per character. Every method reports failure by returning -1 or a partial string and handing
 * the message to the Ebus error text.
 */
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.Security;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class EbusClientSocket {
private Ebus ebus;
private String host;
private int port;
public int handle;
private InputStream inputStream = null;
private OutputStream outputStream = null;
public SSLSocket sslSocket = null;
public Socket socket = null;
public boolean ssl = true;

public EbusClientSocket(Ebus ebus, String host, int port, int ssl, int handle) {
	this.ebus = ebus;
	this.host = host;
	this.port = port;
	this.handle = handle;
	// Any nonzero value selects TLS, so only 0 gives a plain socket.
	if(ssl == 0)
		this.ssl = false;
	else
		this.ssl = true;
}

public int open() {
	try {
		if(ssl) {
			Security.addProvider(new Provider());
			sslSocket =
				(SSLSocket)SSLSocketFactory.getDefault().
				createSocket(host, port);
			SSLParameters sslParameters = sslSocket.getSSLParameters();
			// The parameters are set on the socket before any data flows, so a certificate that
			// does not match the host fails on the first read or write.
			sslParameters.setEndpointIdentificationAlgorithm("HTTPS");	// Zertifikat muss zum Host passen
			sslSocket.setSSLParameters(sslParameters);
			inputStream = sslSocket.getInputStream();
			outputStream = sslSocket.getOutputStream();
		}
		else {
			socket = new Socket(host, port);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
		}
		return 0;
	} catch(Exception e) {
		ebus.setErrorText(e);
	}
	return -1;
}

/**
 * A positive puffergroesse returns after that many characters, newlines included. Zero or less
 * returns at each newline, without the newline. Carriage returns are always dropped. For input
 * "ab\r\ncd", a size of 0 gives "ab" and a size of 3 gives "ab\n".
 */
public String read(int puffergroesse) {
	StringBuffer s = new StringBuffer(100);
	int zeichen;
	// The error text is cleared first, so callers can tell a full result from one cut short by end
	// of stream or an exception.
	ebus.e_errortext = "";
	try {
		while((zeichen = inputStream.read()) != -1) {
			if(zeichen == '\r')
				continue;
			if(zeichen == '\n' && puffergroesse <= 0)
				return s.toString();
			s.append((char)zeichen);
			if(s.length() == puffergroesse)
				return s.toString();
		}
		ebus.e_errortext = ebus.getString("Ende des Inputstream.");
		return s.toString();
	} catch(Exception e) {
		ebus.setErrorText(e);
		return s.toString();
	}
}

public int write(String text) {
	if(outputStream == null) {
		ebus.e_errortext = ebus.getString("Socket ist nicht offen.");
		return -1;
	}
	try {
		outputStream.write(text.getBytes("ISO-8859-1"));	// wie read: ein Byte je Zeichen
		return 0;
	} catch(Exception e) {
		ebus.setErrorText(e);
		return -1;
	}
}

public int close() {
	try {
		// Returns -1 when open never succeeded or close already ran.
		if(socket == null && sslSocket == null) {
			ebus.e_errortext = ebus.getString("Socket ist nicht offen.");
			return -1;
		}
		if(inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
		if(outputStream != null) {
			outputStream.close();
			outputStream = null;
		}
		if(socket != null) {
			socket.close();
			socket = null;
		}
		if(sslSocket != null) {
			sslSocket.close();
			sslSocket = null;
		}
		return 0;
	} catch (Exception e) {
		ebus.setErrorText(e);
		return -1;
	}
}
}
