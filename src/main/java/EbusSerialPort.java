/*
 * Wraps a javax.comm serial port behind open, read, write and close calls. Three of these report 0
 * or -1 and write failures into the ebus error text, and write returns a count with an error code.
 * open finds the named serial port, applies the comma-separated settings and registers this object
 * for data-available events. serialEvent then copies received bytes into a bounded receive buffer,
 * which read drains from the front. Both sides hold the same lock, so the event thread and a
 * reader never change the buffer at once.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

public class EbusSerialPort implements SerialPortEventListener {

    private Ebus ebus;
    private String portName;
    private String settings;
    private int size;
    private int timeout;
    public int handle;
    /**
     * Scratch array for one stream read of up to 128 bytes.
     */
    private byte[] rwbuf=new byte[128];
    /**
     * Bytes 0 to anzahl_im_puffer-1 are pending, oldest first.
     */
    private byte[] empfangspuffer;
    private int anzahl_im_puffer;
    private CommPortIdentifier portId;
    private SerialPort serialPort;
    private Object lock=new Object();
    private InputStream inputStream=null;
    private OutputStream outputStream=null;

    public EbusSerialPort(Ebus ebus, String port, String settings, int size, int time, int handle) {
        this.ebus=ebus;
        this.portName=port;
        this.settings=settings;
        this.size=size;
        this.timeout=time;
        this.handle=handle;
        // Requested sizes below 1024 are raised to 1024 bytes.
        if (this.size<1024)
            this.size=1024;
        empfangspuffer=new byte[this.size];
        anzahl_im_puffer=0;
    }

    /**
     * Closes both streams, detaches the listener and releases the port; any exception sets the
     * error text and yields -1.
     */
    public int close() {
        try {
            if (this.inputStream!=null) {
                this.inputStream.close();
                this.inputStream=null;
            }
            if (this.outputStream!=null) {
                this.outputStream.close();
                this.outputStream=null;
            }
            this.serialPort.removeEventListener();
            serialPort.notifyOnDataAvailable(false);
            this.serialPort.close();
            return 0;
        } catch (Exception x) {
            this.ebus.setErrorText(x);
            return -1;
        }
    }

    public int open() {
        int bps=0, parity_mode, bits_per_val=8, stop_bits, i;
        String parity="";
        boolean port_found;
        try {
            // Scans known ports for a serial port whose name matches exactly.
            Enumeration portList=CommPortIdentifier.getPortIdentifiers();
            port_found=false;
            while ( portList.hasMoreElements()) {
                this.portId=(CommPortIdentifier )portList.nextElement();
                if (this.portId.getPortType()==CommPortIdentifier.PORT_SERIAL) {
                    if (this.portId.getName().equals(this.portName)) {
                        port_found=true;
                        break;
                    }
                }
            }
            if(!port_found) {
                ebus.e_errortext=ebus.getString("Serielle Schnittstelle nicht vorhanden:"+" "+this.portName);
                return -1;
            }
            // Claims the port under the main program name, waiting up to 2000 ms if another owner
            // holds it.
            this.serialPort=(SerialPort )this.portId.open(this.ebus.e_mainprogname,2000);
            // Settings are read as four comma-separated fields: speed, parity letter, data bits
            // and stop bits.
            bps=ebus.__atoi(EbusStatic.substr(this.settings,",",1));
            parity=EbusStatic.substr(this.settings,",",2);
            bits_per_val=ebus.__atoi(EbusStatic.substr(this.settings,",",3));
            stop_bits=ebus.__atoi(EbusStatic.substr(this.settings,",",4));
            // Parity letters o, e, m and s match case-insensitively; anything else means no
            // parity.
            parity_mode=SerialPort.PARITY_NONE;
            if (parity.equalsIgnoreCase("o"))
                parity_mode=SerialPort.PARITY_ODD;
            if (parity.equalsIgnoreCase("e"))
                parity_mode=SerialPort.PARITY_EVEN;
            if (parity.equalsIgnoreCase("m"))
                parity_mode=SerialPort.PARITY_MARK;
            if (parity.equalsIgnoreCase("s"))
                parity_mode=SerialPort.PARITY_SPACE;
            // Data bits 5, 6 and 7 map to their constants; every other value falls back to 8.
            switch(bits_per_val) {
                case 5 : i=SerialPort.DATABITS_5;
                         break;
                case 6 : i=SerialPort.DATABITS_6;
                         break;
                case 7 : i=SerialPort.DATABITS_7;
                         break;
                default: i=SerialPort.DATABITS_8;
                         break;
            }
            bits_per_val=i;
            i=SerialPort.STOPBITS_1;
            // Only a value of 2 selects two stop bits; 1 or 0 both give one.
            if (stop_bits==2)
                i=SerialPort.STOPBITS_2;
            stop_bits=i;
            this.serialPort.setSerialPortParams(bps,bits_per_val,stop_bits,parity_mode);
            this.inputStream=this.serialPort.getInputStream();
            this.outputStream=this.serialPort.getOutputStream();
            // Notification starts only once the streams exist, since serialEvent reads from
            // inputStream.
            this.serialPort.addEventListener(this);
            this.serialPort.notifyOnDataAvailable(true);
            return 0;
        } catch (Exception x) {
            this.ebus.setErrorText(x);
            // A port opened but never given streams is closed again so it is not left claimed.
            if (this.serialPort!=null && this.inputStream==null)
                this.serialPort.close();    // geoeffnet, aber nicht eingerichtet
            return -1;
        }
    }

    /**
     * Takes up to n bytes from the front as Latin-1 characters plus their count; with 3 bytes
     * buffered and n 5 it returns 3 and empties the buffer.
     */
    public EbusRetcode read(int n) {
        int i, n_zgl;
        String n_str="";
        n_zgl=0;
        synchronized(lock) {
            for(i=0;i<n;i++) {
                if (this.anzahl_im_puffer==0)
                    break;
                n_str=n_str+Character.toString((char )(this.empfangspuffer[0]&0xff));
                n_zgl++;
                this.anzahl_im_puffer--;
                // Shifts the remaining bytes one place left after each removal, keeping the oldest
                // at index 0.
                for(int j=0;j<this.anzahl_im_puffer;j++)
                    this.empfangspuffer[j]=this.empfangspuffer[j+1];
            }
        }
        return(new EbusRetcode(n_zgl,0,n_str));
    }

    public EbusRetcode write(String w) {
        try {
            // Each character becomes one ISO-8859-1 byte, and the returned count is the string
            // length.
            this.outputStream.write(w.getBytes("ISO-8859-1"));
            return(new EbusRetcode(w.length(),0));
        } catch (Exception x) {
            this.ebus.setErrorText(x);
            this.ebus.exception(x);
            return(new EbusRetcode(0,-1));
        }
    }

    public void serialEvent(SerialPortEvent event) {
        int anz, i, j;
        // Line-status and modem-signal events are ignored; only DATA_AVAILABLE is handled.
        switch (event.getEventType()) {
        case SerialPortEvent.BI:
        case SerialPortEvent.OE:
        case SerialPortEvent.FE:
        case SerialPortEvent.PE:
            break;
        case SerialPortEvent.CD:
        case SerialPortEvent.CTS:
        case SerialPortEvent.DSR:
        case SerialPortEvent.RI:
        case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
            break;
        case SerialPortEvent.DATA_AVAILABLE:
            synchronized(lock) {
                try {
                    // Keeps reading while bytes are reported, so one event buffers everything that
                    // has arrived.
                    while (this.inputStream.available()>0) {
                        anz=this.inputStream.read(this.rwbuf);
                        for(i=0;i<anz;i++) {
                            if (anzahl_im_puffer<this.size)
                                this.empfangspuffer[anzahl_im_puffer++]=this.rwbuf[i];
                            else {
                                for(j=0;j<this.size-1;j++)
                                    this.empfangspuffer[j]=this.empfangspuffer[j+1];
                                this.empfangspuffer[this.size-1]=this.rwbuf[i];
                            }
                        }
                    }
                } catch (Exception x) {
                    this.ebus.setErrorText(x);
                    this.ebus.exception(x);
                }
            }
            break;
        }
    }

}
