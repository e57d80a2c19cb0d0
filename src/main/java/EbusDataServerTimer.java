/*
 * Calls sendeLebenszeichen with user_nr on an EbusIDataServer every 5000 ms through a Swing Timer
 * that the constructor starts.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class EbusDataServerTimer {
EbusMain ebusMain;
public String data_server_name;
public EbusIDataServer ebus_data_server;
public Timer timer;
public int user_nr;

public EbusDataServerTimer(String data_server_name,
	EbusIDataServer ebus_data_server, int user_nr, EbusMain ebusMain) {
	this.data_server_name = data_server_name;
	this.ebus_data_server = ebus_data_server;
	this.user_nr = user_nr;
	this.ebusMain = ebusMain;
	// The delay is in milliseconds, and Swing runs the listener on the event dispatch thread.
	timer = new Timer(5000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				EbusDataServerTimer.this.ebus_data_server.sendeLebenszeichen(EbusDataServerTimer.this.user_nr);
			} catch (Exception e2) {
				// Exceptions from the call go to ebusMain.exception instead of escaping to the
				// event dispatch thread.
				EbusDataServerTimer.this.ebusMain.exception(e2);
			}
		}
	});
	// The first call comes after the initial 5000 ms delay.
	timer.start();
}
}
