/*
 * Shows a modal Swing dialog for composing an e-mail and sends it over SMTP with JavaMail on a
 * separate thread. The constructor fills a blank host or sender from the ini file. dialog() builds
 * the input grid and blocks until the dialog closes. Both send buttons call submit(), which reads
 * the fields, checks them, stores host and sender in the ini file and calls send(). send() builds
 * the MimeMessage right away, then hands delivery to an EbusThread that shows a notice and keeps
 * ebus.mail_threads counted under ebus.mail_sync. keyPressed replaces Swing's focus traversal with
 * a fixed ring over the inputs and buttons, and every close path resets ebus.ebusmail_ist_aktiv.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The same indices are used everywhere for fields, labels and values: 0 sender, 1 host, 2
 * recipient, 3 subject, 4 attachments. The class listens to keys on every widget so that
 * navigation and shortcuts go through keyPressed.
 */
public class EbusMail implements KeyListener
{
    private Ebus ebus;

    /**
     * submit() overwrites these with the field text before calling send(), which reads them.
     * attachments is a semicolon-separated list whose entries may take the form "path,name".
     */
    private String host, sender,
		   recipient, subject,
		   body, attachments,
		   title;

    private EbusWindow ebus_window;

    /**
     * compose_dialog stays null until dialog() runs; the send thread checks it to pick the owner
     * of the notice. The worker thread assigns sending_dialog.
     */
    private JDialog compose_dialog = null,
		    sending_dialog = null;

    private JTextArea body_area = null;
    private String[] labels = new String[5];
    private String[] values = new String[5];
    private JTextField[] fields = new JTextField[5];

    private JButton send_button = null,
		    cancel_button = null;

    /**
     * Grid row of the message area; layoutGrid does not stretch this row's height. dialog() sets
     * it to labels.length (5) before it calls layoutGrid.
     */
    private int body_row = 0;

    private JToolBar tb = null;

    public EbusMail(Ebus ebus, String host, String sender, String recipient,
		    String subject, String body, String attachments, String title)
    {
	// make_ini_dateiname must run before the lookups below, because they read ebus.ini_dateiname.
	// The first host test checks the parameter and the second checks this.host after the ini
	// lookup, so a blank parameter with no mail_host entry ends at the built-in default. The
	// sender gets no default.
	this.ebus = ebus;

	this.host = host;
	this.sender = sender;
	this.recipient = recipient;
	this.subject = subject;
	this.body = body;
	this.attachments = attachments;
	this.title = title;

	/* Ini-Dateinamen bestimmen */
	ebus.make_ini_dateiname();

	/* Wenn kein Host uebergeben wurde, dann aus der Ini-Datei lesen */
	if( ebus.__isspace(host) == 1 )
	    this.host=EbusFile.getProfileString(null,ebus.ini_dateiname,"Ebus","mail_host",0);

	/* Defaultwert fuer den Host setzen */
	if( ebus.__isspace(this.host) == 1 ) this.host="post.webmailer.de";

	/* Wenn kein Sender uebergeben wurde, dann aus der Ini-Datei lesen */
	if( ebus.__isspace(sender) == 1 )
	    this.sender=EbusFile.getProfileString(null,ebus.ini_dateiname,"Ebus","mail_sender",0);
    }

    /**
     * Components are added as label/input pairs in row-major order, because layoutGrid finds a
     * cell by the index row*2+col. Since the dialog is modal, the final setVisible call does not
     * return until the dialog is disposed.
     */
    public void dialog()
    {
	int i;

	JLabel lab = null;

	/* Labels setzen */
	labels[0] = ebus.getString("Absender");
	labels[1] = ebus.getString("Host");
	labels[2] = ebus.getString("Empf\u00e4nger");
	labels[3] = ebus.getString("Betreff");
	labels[4] = ebus.getString("Dateien");

	// The fields are seeded from the current state, so calling dialog() again shows the last
	// submitted input.
	values[0] = sender;
	values[1] = host;
	values[2] = recipient;
	values[3] = subject;
	values[4] = attachments;

	// SpringLayout needs explicit constraints, which layoutGrid sets once all twelve children have
	// been added.
	JPanel panel = new JPanel(new SpringLayout());

	/* PopUp-Dialog fuer die Erfassungsmaske aufbauen */
	int spalten = ebus.mainframe_spalten - 15;

	// Each field gets the width of spalten character columns, and its height stays at its
	// preferred value. For example, 80 main columns and 8 px per column give 65*8 = 520 px.
	for( i=0; i<labels.length; i++ )
	{
	    lab = new JLabel(labels[i],JLabel.TRAILING);
	    lab.setFont( ebus.standard_font );
	    panel.add(lab);

	    fields[i] = new JTextField(values[i]);
	    fields[i].setFont( ebus.standard_font );
	    // With no traversal keys, TAB and SHIFT-TAB reach keyPressed as ordinary key events.
	    disableFocusTraversal(fields[i]);

	    Dimension size = fields[i].getPreferredSize();
	    size.width = spalten * ebus.pixel_spalte;
	    fields[i].setPreferredSize( size );

	    fields[i].addKeyListener(this);
	    lab.setLabelFor(fields[i]);
	    panel.add(fields[i]);
	}

	// This label and the scroll pane below become children 10 and 11, which form the sixth grid
	// row (index 5).
	lab = new JLabel(ebus.getString("Nachricht"),JLabel.TRAILING);
	lab.setFont( ebus.standard_font );
	panel.add(lab);
	body_row = labels.length;

	/* Das TextArea. Kann mehrere Zeilen enthalten. Wird in einem
	   ScrollPane eingepackt. */
	body_area = new JTextArea(body);
	body_area.setFont( ebus.standard_font );
	disableFocusTraversal(body_area);
	// Word wrapping, together with the horizontal scroll bar being disabled below, breaks long
	// lines instead of scrolling sideways.
	body_area.setLineWrap(true);
	body_area.setWrapStyleWord(true);
	body_area.addKeyListener(this);
	lab.setLabelFor(body_area);

	JScrollPane body_scrollpane = new JScrollPane(body_area);
	body_scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	body_scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	// The height is ten text lines. For example, with (16 + 2) px per line the pane is 180 px
	// tall.
	body_scrollpane.setPreferredSize(new Dimension(spalten * ebus.pixel_spalte,
					      (ebus.pixel_zeile + ebus.zeilen_abstand)*10));

	panel.add(body_scrollpane);

	// Six rows and two columns, with a 6 px margin and 6 px gaps between cells.
	layoutGrid(panel, labels.length+1, 2, 6, 6, 6, 6);

	/* Die beiden Buttons fuer Senden und Abbrechen */
	send_button = new EbusButton(ebus,
				     null,ebus.getString("Senden"),"EBUS_TYPE_01",
				     0,0,
				     15 * ebus.pixel_spalte,
				     (int) (1.5 * ebus.pixel_zeile),
				     1.5,1,"");

	// This button and the toolbar's send button both go through submit(), so validation and saving
	// apply either way.
	send_button.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) { submit(); }});
	send_button.setFont( ebus.standard_font );
	// The buttons take part in keyPressed's focus ring, so their traversal keys are removed as
	// well.
	disableFocusTraversal(send_button);
	send_button.setMargin(new Insets(3,3,3,3));
	send_button.setHorizontalAlignment(SwingConstants.LEFT);
	send_button.setHorizontalTextPosition(SwingConstants.RIGHT);
	send_button.addKeyListener(this);

	cancel_button = new EbusButton(ebus,
				       null,ebus.getString("Abbrechen"),"EBUS_TYPE_02",
				       0,0,
				       15 * ebus.pixel_spalte,
				       (int) (1.5 * ebus.pixel_zeile),
				       1.5,1,"");

	// Cancel only closes the dialog. Nothing is saved to the ini file or sent.
	cancel_button.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent ev) {
		compose_dialog.dispose();
		ebus.ebusmail_ist_aktiv = false;
	    }});
	cancel_button.setFont( ebus.standard_font );
	disableFocusTraversal(cancel_button);
	cancel_button.setMargin(new Insets(3,3,3,3));
	cancel_button.setHorizontalAlignment(SwingConstants.LEFT);
	cancel_button.setHorizontalTextPosition(SwingConstants.RIGHT);
	cancel_button.addKeyListener(this);

	JPanel button_panel = new JPanel();
	button_panel.add(send_button);
	button_panel.add(cancel_button);

	/* In welchem Fenster soll der Dialog aufgebaut werden? */
	int wintiefe = ebus.getWindowTiefe();
	// The window stack is shared, so it is read under windows_sync. The entry at getWindowTiefe()
	// becomes the owner.
	synchronized(ebus.windows_sync)
	{
	    ebus_window = (EbusWindow) ebus.windows.elementAt(wintiefe);
	}
	// A JDialog or JFrame owner keeps the compose dialog above it. A null window or any other type
	// falls back to the main frame.
	if( ebus_window.window != null &&
	    ebus_window.window instanceof JDialog )
	{
	    compose_dialog = new JDialog((JDialog)ebus_window.window,title);
	}
	else if( ebus_window.window != null &&
		 ebus_window.window instanceof JFrame )
	{
	    compose_dialog = new JDialog((JFrame)ebus_window.window,title);
	}
	else
	{
	    compose_dialog = new JDialog(ebus.mainframe,title);
	}

	// windowClosing fires only when the user closes the window from its frame, not on dispose().
	// That is why cancel, ESC and submit reset the flag themselves.
	compose_dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	compose_dialog.addWindowListener(new WindowAdapter()
	{
	    public void windowClosing(WindowEvent event)
	    {
		ebus.ebusmail_ist_aktiv = false;
	    }
	});

	/* Button-Leiste */
	tb = new JToolBar();
	tb.setMinimumSize( new Dimension(1,1) );
	// The same size is used as preferred, minimum and maximum, so the toolbar does not stretch or
	// shrink its buttons.
	Dimension dim = new Dimension(80,60);

	// This toolbar button is not part of keyPressed's focus ring.
	JButton button = new JButton(ebus.getString("Senden"));
	button.setIcon(EbusImage.getImageIcon(ebus,"ebusmail.gif",false,true,false));
	button.setVerticalTextPosition(AbstractButton.BOTTOM);
	button.setHorizontalTextPosition(AbstractButton.CENTER);
	button.setToolTipText(ebus.getString("Senden"));
	button.addKeyListener(this);
	button.setPreferredSize( dim );
	button.setMaximumSize( dim );
	button.setMinimumSize( dim );
	button.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent event)
	    {
		submit();
	    }
	});

	JButton button2 = new JButton(ebus.getString("Einf\u00fcgen"));
	button2.setIcon(EbusImage.getImageIcon(ebus,"ebusklam.gif",false,true,false));
	button2.setVerticalTextPosition(AbstractButton.BOTTOM);
	button2.setHorizontalTextPosition(AbstractButton.CENTER);
	button2.setToolTipText(ebus.getString("Datei an Nachricht anf\u00fcgen"));
	button2.addKeyListener(this);
	button2.setPreferredSize( dim );
	button2.setMaximumSize( dim );
	button2.setMinimumSize( dim );
	button2.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent event)
	    {
		// The chooser starts in the directory stored under MailDir. Any failure to set it is
		// ignored, and the chooser's default directory is used.
		JFileChooser fc = new JFileChooser();

		String path = EbusFile.getProfileString( null, ebus.ini_dateiname, "Ebus", "MailDir", 0 );

		try {
		    if( ebus.__isspace(path) == 0 ) fc.setCurrentDirectory( new File(path) );
		} catch(Exception e) {}

		fc.setMultiSelectionEnabled(true);
		fc.setDialogTitle(ebus.getString("Anlage einf\u00fcgen"));
		int ok_cancel = fc.showOpenDialog(null);
		if( ok_cancel == JFileChooser.APPROVE_OPTION )
		{
		    File[] files = fc.getSelectedFiles();
		    path = "";
		    int i;
		    // Selected paths are joined with ';'. For example, picking a.txt and b.pdf in /tmp
		    // gives "/tmp/a.txt;/tmp/b.pdf".
		    for( i=0; i<files.length; i++ )
		    {
			if( i > 0 ) path += ";";
			path += files[i].getPath();
		    }

		    // The field's current text is read back so that manual edits survive. A separator is
		    // added only when the field is not blank, so "x.doc" becomes "x.doc;/tmp/a.txt".
		    attachments = fields[4].getText();
		    if( ebus.__isspace(attachments) == 0 ) attachments += ";";
		    attachments += path;
		    fields[4].setText(attachments);

		    // The chooser's final directory is stored so that the next attachment search starts
		    // there.
		    File dir = fc.getCurrentDirectory();
		    path = dir.getPath();
		    EbusFile.writeProfileString(ebus, ebus.ini_dateiname, "Ebus", "MailDir", path, 0);
		}
	    }
	});

	tb.add(button);
	tb.addSeparator();
	tb.add(button2);

	JPanel contentPane = new JPanel(new BorderLayout());
	contentPane.add(tb, BorderLayout.NORTH);
	contentPane.add(panel, BorderLayout.CENTER);
	contentPane.add(button_panel, BorderLayout.SOUTH);

	// pack() must run before the position is computed, because the centring below uses the packed
	// size.
	compose_dialog.setResizable(false);
	compose_dialog.setModal(true);
	compose_dialog.setContentPane( contentPane );
	compose_dialog.pack();

	Point p = ebus.mainframe.getLocationOnScreen();
	Dimension s = ebus.mainframe.getSize();
	Dimension d = compose_dialog.getSize();

	// A nonzero wy or wx is a 1-based row or column inside the main frame. For example, wy = 3
	// with 16 + 2 px per line puts the top at p.y + 36. Otherwise the dialog is centred: (s.height
	// - d.height)/2.
	int dialog_y=0,dialog_x=0;

	/* Relative Position innerhalb des Mainframes? */
	if( ebus.wy != 0.0 )
	    dialog_y = p.y + (int) ((ebus.wy - 1) * (ebus.pixel_zeile + ebus.zeilen_abstand));
	else
	    dialog_y = p.y + (s.height - d.height)/2;

	/* Relative Position innerhalb des Mainframes? */
	if( ebus.wx != 0.0 )
	    dialog_x = p.x + (int) ((ebus.wx - 1) * ebus.pixel_spalte);
	else
	    dialog_x = p.x + (s.width - d.width)/2;

	/* Wenn wx nicht gesetzt wurde und der Dialog weiter rechts arbeitet als
	   es der physikalischen Bildschirmgroesse entspricht, wird die Dlg.
	   horizontal zentriert */
	if( ebus.wx == 0.0 && dialog_x+d.width > Toolkit.getDefaultToolkit().getScreenSize().width )
	{
	    // This recentring on the screen applies only to the centred case, never to an explicit wx.
	    dialog_x = ( Toolkit.getDefaultToolkit().getScreenSize().width - d.width ) / 2;
	}

	// Negative offsets, from a main frame partly off screen or a dialog larger than the frame, are
	// clamped to the screen origin.
	if( dialog_x < 0 ) dialog_x=0;
	if( dialog_y < 0 ) dialog_y=0;

	// The flag is set just before the blocking show and cleared by whichever path closes the
	// dialog.
	ebus.ebusmail_ist_aktiv = true;
	compose_dialog.setLocation(dialog_x,dialog_y);
	// The focus request is queued because setVisible on a modal dialog blocks until it closes. The
	// queued request runs once the dialog is up.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() { fields[0].requestFocus(); }});
	compose_dialog.setVisible(true);
    }

    /* TAB und SHIFT-TAB werden in keyPressed selbst behandelt */
    private void disableFocusTraversal(Component c)
    {
	// An empty set removes every forward and backward traversal key from this component.
	c.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				Collections.EMPTY_SET);
	c.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				Collections.EMPTY_SET);
    }

    /**
     * Eingaben auslesen und pruefen, Mailkonfiguration speichern
     * und die E-Mail verschicken
     */
    private void submit()
    {
	/* Eingabefelder auslesen */
	sender = fields[0].getText();
	// Every field is read again, so edits made since dialog() are what get validated and sent.
	// Subject, body and attachments may be empty.
	host = fields[1].getText();
	recipient = fields[2].getText();
	subject = fields[3].getText();
	attachments = fields[4].getText();
	body = body_area.getText();

	/* Eingabe pruefen */
	if( ebus.__isspace(sender) == 1 )
	{
	    // Checks run in the order sender, host, recipient. The first blank one is reported and the
	    // dialog stays open with its input.
	    ebus.__errmesDialog(ebus.getString("Fehler"),ebus.getString("Absender")+" "+ebus.getString("fehlt")+".");
	    return;
	}

	if( ebus.__isspace(host) == 1 )
	{
	    ebus.__errmesDialog(ebus.getString("Fehler"),ebus.getString("Host")+" "+ebus.getString("fehlt")+".");
	    return;
	}

	if( ebus.__isspace(recipient) == 1 )
	{
	    ebus.__errmesDialog(ebus.getString("Fehler"),ebus.getString("Empf\u00e4nger")+" "+ebus.getString("fehlt")+".");
	    return;
	}

	/* Mailkonfiguration in die Ini-Datei schreiben */
	EbusFile.writeProfileString(ebus,ebus.ini_dateiname,"Ebus","mail_host",host,0);
	// Host and sender are stored before sending, so they are kept even if the message cannot be
	// built.
	EbusFile.writeProfileString(ebus,ebus.ini_dateiname,"Ebus","mail_sender",sender,0);

	/* E-mail verschicken; geht das nicht, bleibt der Dialog mit der Eingabe offen */
	if( send() != 0 )
	{
	    // e_errortext is filled by send() through setErrorText when building the message fails.
	    ebus.__errmesDialog(ebus.getString("Fehler"),ebus.e_errortext);
	    return;
	}

	/* PopUp-Dialog beenden */
	compose_dialog.dispose();

	/* Mail-Dialog ist nicht mehr aktiv */
	ebus.ebusmail_ist_aktiv = false;
    }

    /**
     * Builds the whole message on the calling thread, and only delivery runs in the worker. It
     * returns 1080 if building fails. It returns 0 once the worker has started, so a delivery
     * error shows up only through ebus.exception. It also works without dialog(): the notice's
     * owner is then the current window.
     */
    public int send()
    {
	int rc = 0;

	try
	{
	    /* Parameter fuer die Sitzung setzen */
	    Properties props = System.getProperties();
	    // The host is written into the JVM's system property set, which is passed to the session.
	    props.put("mail.smtp.host", host);

	    /* Sitzung holen */
	    Session session=Session.getDefaultInstance(props,null);

	    /* Nachricht */
	    MimeMessage message=new MimeMessage(session);

	    /* Absender */
	    InternetAddress from = new InternetAddress(sender);
	    // A malformed sender or recipient makes InternetAddress throw. That lands in the outer
	    // catch and yields 1080. Only one recipient address is added.
	    message.setFrom(from);

	    /* Empfaenger */
	    InternetAddress to = new InternetAddress(recipient);
	    message.addRecipient(Message.RecipientType.TO, to);

	    /* Subject */
	    message.setSubject(subject);

	    /* Nachricht */
	    BodyPart part=new MimeBodyPart();
	    // The text body is the first part, and the attachments follow as further parts of the same
	    // multipart.
	    part.setText(body);
	    Multipart multiPart=new MimeMultipart();
	    multiPart.addBodyPart(part);

	    /* Dateien behandeln */
	    if( ebus.__isspace(attachments) == 0 )
	    {
		// The number of entries is the separator count plus one, so "a.txt;b.pdf" gives 2. The
		// loop takes entries 1 through that count.
		int max_anlagen = EbusStatic.__instcount(attachments,";")+1;
		String anlage,file_path,file_name;
		int i;
		FileDataSource fds;

		for( i=1; i<=max_anlagen; i++ )
		{
		    anlage = EbusStatic.substr(attachments,";",i);

		    file_name = "";
		    // An entry "path,name" sends the file at path under the given name, for example
		    // "/tmp/r1.pdf,Report.pdf". Without a comma, the name is the last path element, so
		    // "/tmp/a.txt" becomes "a.txt".
		    if( EbusStatic.__instcount(anlage,",") > 0 )
		    {
			file_name = EbusStatic.substr(anlage,",",2);
			file_path = EbusStatic.substr(anlage,",",1);
		    }
		    else
		    {
			file_path = anlage;
			File file = new File(file_path);
			file_name = file.getName();
		    }

		    part = new MimeBodyPart();
		    // FileDataSource reads the file only when the content is written. A missing file
		    // therefore surfaces during Transport.send in the worker, not here.
		    fds = new FileDataSource(file_path);
		    part.setDataHandler(new DataHandler(fds));
		    part.setFileName(file_name);
		    part.setDescription(file_name);
		    multiPart.addBodyPart(part);
		}
	    }

	    /* Nachricht abschliessen */
	    message.setContent(multiPart);

	    /* Die Nachricht wird in einem eigenen Thread verschickt, waehrend
	       ein Hinweisdialog angezeigt wird. */
	    Runnable runnable = new Runnable()
	    {
		// Runs in order: show the notice, deliver, then dispose the notice and decrement the
		// counter whatever happened.
		public void run()
		{
		    /* Ein Fehler im Hinweisdialog verhindert das Senden nicht */
		    try {
			// The compose dialog owns the notice when it exists. Otherwise the current window
			// does.
			Component composer = ebus.getAktWindow().window;
			if( compose_dialog != null ) composer = compose_dialog;

			String msg = "  "+
				     ebus.getString("Email wird gesendet an:")+
				     " "+
				     recipient;

			// Any owner that is not a JFrame is cast to JDialog. If that fails, the catch below
			// logs it and delivery still goes ahead.
			if( composer instanceof JFrame )
			{
			    sending_dialog = new JDialog((JFrame)composer,ebus.getString("Email senden"));
			}
			else
			{
			    sending_dialog = new JDialog((JDialog)composer,ebus.getString("Email senden"));
			}
			ImageIcon icon = EbusImage.getImageIcon(ebus,"ebusinfo.gif",false,false,false);
			JLabel msg_label = new JLabel(msg,icon,SwingConstants.LEFT);
			msg_label.setFont( ebus.standard_font );
			JPanel panel = new JPanel(new BorderLayout());

			JLabel label = new JLabel("  ");

			panel.add(label,BorderLayout.SOUTH);
			panel.add(msg_label,BorderLayout.NORTH);

			JPanel buttons = new JPanel();
			EbusButton ok_button = new EbusButton(ebus,
							      null,ebus.getString("OK"),"EBUS_TYPE_01",
							      0,0,
							      15 * ebus.pixel_spalte,
							      (int) (1.3 * ebus.pixel_zeile),
							      1.5,1,"");

			ok_button.setMargin(new Insets(3,3,3,3));
			ok_button.setHorizontalAlignment(SwingConstants.LEFT);
			ok_button.setHorizontalTextPosition(SwingConstants.RIGHT);

			ok_button.addActionListener (new ActionListener()
			{
			    public void actionPerformed (ActionEvent event)
			    {
				// The user may close the notice early. The finally block's dispose then has no
				// visible effect.
				sending_dialog.dispose();
			    }
			});
			buttons.add(ok_button);

			sending_dialog.getContentPane().setLayout(new BorderLayout());
			sending_dialog.getContentPane().add(panel,BorderLayout.CENTER);

			/* Es wird das Label west und east bestueckt, damit die Nachricht
			   vom Rand weg steht */
			JLabel label_north = new JLabel("  ");
			sending_dialog.getContentPane().add(label_north,BorderLayout.NORTH);
			JLabel label_east = new JLabel("  ");
			sending_dialog.getContentPane().add(label_east,BorderLayout.EAST);
			JLabel label_west = new JLabel("  ");
			sending_dialog.getContentPane().add(label_west,BorderLayout.WEST);

			sending_dialog.getContentPane().add(buttons,BorderLayout.SOUTH);

			sending_dialog.pack();

			Point p = ebus.mainframe.getLocationOnScreen();
			Dimension s = ebus.mainframe.getSize();

			Dimension d = sending_dialog.getSize();

			// The notice is always centred over the main frame, ignoring wx and wy.
			int dialog_y = p.y + (s.height - d.height)/2;
			int dialog_x = p.x + (s.width - d.width)/2;

			if( dialog_x < 0 ) dialog_x=0;
			if( dialog_y < 0 ) dialog_y=0;

			sending_dialog.setLocation(dialog_x,dialog_y);
			sending_dialog.setVisible(true);
		    } catch(Exception ex) {
			ebus.exception(ex);
		    }

		    try {

			// Opens the SMTP connection using the properties the session was created with, and
			// blocks this worker thread until the server accepts or rejects the message.
			Transport.send(message);

		    } catch(Exception ex) {
			ebus.exception(ex);
		    } finally {
			// The counter is decremented in finally, so it returns to its earlier value whether
			// delivery succeeds or throws.
			if( sending_dialog != null ) sending_dialog.dispose();

			synchronized(ebus.mail_sync) {
			    ebus.mail_threads--;
			}
		    }
		}
	    };
	    /* Der Zaehler laeuft ab dem Start, damit ein Aufrufer den Sendevorgang sofort sieht */
	    synchronized(ebus.mail_sync) {
		// This increment pairs with the decrement in the worker's finally block.
		ebus.mail_threads++;
	    }
	    EbusThread ebus_thread = new EbusThread(runnable);
	    ebus_thread.start();

	} catch(Exception ex) {
	    ebus.exception(ex);
	    ebus.setErrorText(ex);
	    // The error text set just before lets submit() show the reason.
	    rc = 1080;
	}

	return( rc );
    }

    /**
     * Cells are addressed in the order they were added. For example, row 5, column 1 with 2
     * columns gives child 11, the message scroll pane.
     */
    private static SpringLayout.Constraints getCellConstraints(int row, int col, Container parent, int cols)
    {
	SpringLayout layout = (SpringLayout) parent.getLayout();
	Component c = parent.getComponent(row * cols + col);

	return layout.getConstraints(c);
    }

    /**
     * Every cell in a column gets the widest width in that column, and the columns are placed side
     * by side with xPad between them. Rows are handled the same way with heights, except body_row.
     * Finally the parent's SOUTH and EAST edges are set to the totals, so that pack() sizes the
     * panel to fit.
     */
    private void layoutGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad)
    {
	SpringLayout layout=null;
	try { layout = (SpringLayout)parent.getLayout(); } catch(Exception ex) { ebus.exception(ex); }

	/*
	 * Abstaende festlegen
	 */
	Spring xPadSpring=Spring.constant(xPad);
	Spring yPadSpring=Spring.constant(yPad);

	Spring initXSpring=Spring.constant(initialX);
	Spring initYSpring=Spring.constant(initialY);

	Spring maxWidthSpring;
	Spring maxHeightSpring;
	SpringLayout.Constraints cons;

	/*
	 * nebeneinander stehen alle Spalten
	 */
	for( int c=0; c<cols; c++ )
	{
	    maxWidthSpring = Spring.constant(0);
	    for( int r=0; r<rows; r++ )
	    {
		maxWidthSpring=Spring.max(maxWidthSpring,getCellConstraints(r,c,parent,cols).getWidth());
	    }

	    for( int r=0; r<rows; r++ )
	    {
		cons = getCellConstraints(r,c,parent,cols);
		cons.setX(initXSpring);
		cons.setWidth(maxWidthSpring);
	    }

	    // The next column starts after this one plus the gap. For example, 6 + 120 + 6 = 132 when
	    // the widest label is 120 px.
	    initXSpring = Spring.sum(initXSpring,Spring.sum(maxWidthSpring,xPadSpring));
	}

	/*
	 * uebereinander liegen alle Reihen
	 */
	for( int r=0; r<rows; r++ )
	{
	    maxHeightSpring = Spring.constant(0);
	    for( int c=0; c<cols; c++ )
	    {
		maxHeightSpring=Spring.max(maxHeightSpring,getCellConstraints(r,c,parent,cols).getHeight());
	    }

	    for( int c=0; c<cols; c++ )
	    {
		cons = getCellConstraints(r,c,parent,cols);
		cons.setY(initYSpring);

		/* Die Hoehe der Nachrichtenzeile wird nicht angeglichen */
		if( r != body_row ) cons.setHeight(maxHeightSpring);
	    }

	    initYSpring = Spring.sum(initYSpring,Spring.sum(maxHeightSpring,yPadSpring));
	}

	/*
	 * Groesse an den Container weiterreichen
	 */
	cons = layout.getConstraints(parent);
	// Both totals include a trailing pad, so the panel has a 6 px margin on the right and at the
	// bottom as well.
	cons.setConstraint(SpringLayout.SOUTH,initYSpring);
	cons.setConstraint(SpringLayout.EAST,initXSpring);
    }

    public void keyPressed(KeyEvent ev)
    {
	ebus.reset_taste_pending(ev);

	// SHIFT+DELETE cuts and SHIFT+INSERT pastes in any text field or the message area. Consuming
	// the event keeps the component from also handling the key.
	if( ev.getKeyCode() == KeyEvent.VK_DELETE && ev.isShiftDown() )
	{
	    if( ev.getComponent() instanceof JTextField )
	    {
		((JTextField) ev.getComponent()).cut();
		ev.consume();
		return;
	    }
	    else if( ev.getComponent() instanceof JTextArea )
	    {
		((JTextArea) ev.getComponent()).cut();
		ev.consume();
		return;
	    }
	}
	if( ev.getKeyCode() == KeyEvent.VK_INSERT && ev.isShiftDown() )
	{
	    if( ev.getComponent() instanceof JTextField )
	    {
		((JTextField) ev.getComponent()).paste();
		ev.consume();
		return;
	    }
	    else if( ev.getComponent() instanceof JTextArea )
	    {
		((JTextArea) ev.getComponent()).paste();
		ev.consume();
		return;
	    }
	}

	// These empty branches leave modifier combinations to default handling. SHIFT is excluded only
	// with TAB, so SHIFT+TAB reaches the navigation code.
	if( ev.isControlDown() )
	{
	}
	else if( ev.isAltGraphDown() )
	{
	}
	else if( ev.isAltDown() )
	{
	}
	else if( ev.isShiftDown() && ev.getKeyCode()!=KeyEvent.VK_TAB )
	{
	}
	/* Wenn ESC gedrueckt wird, den Dialog schliessen */
	else if( ev.getKeyCode()==KeyEvent.VK_ESCAPE )
	{
	    // ESC behaves like cancel: it closes without saving or sending.
	    compose_dialog.dispose();
	    ebus.ebusmail_ist_aktiv = false;
	}
	else
	{
	    /* Wenn TAB, ENTER oder unten gedrueckt wird, dann zum naechsten
	       Eingabefeld bzw. zum naechsten Button springen. Wenn es sich aber
	       um TextArea handelt, dann nur bei TAB. UNTEN darf weiter gefuehrt
	       werden. */
	    if( ev.getKeyCode()==KeyEvent.VK_DOWN || ev.getKeyCode()==KeyEvent.VK_TAB || ev.getKeyCode()==KeyEvent.VK_ENTER )
	    {
		// The forward ring runs fields 0 to 4, then the message, send, cancel and back to field 0.
		// In the message area, DOWN and ENTER return unconsumed, so the caret moves and newlines
		// are inserted as usual.
		Component c = ev.getComponent();

		if( c.equals(body_area) &&
		    ( ev.getKeyCode()==KeyEvent.VK_DOWN || ev.getKeyCode()==KeyEvent.VK_ENTER ) ) return;

		ev.consume();

		if( c.equals(fields[0]) ) { fields[1].requestFocus(); }
		if( c.equals(fields[1]) ) { fields[2].requestFocus(); }
		if( c.equals(fields[2]) ) { fields[3].requestFocus(); }
		if( c.equals(fields[3]) ) { fields[4].requestFocus(); }
		if( c.equals(fields[4]) ) { body_area.requestFocus(); }
		if( c.equals(body_area) ) { send_button.requestFocus(); }
		if( c.equals(send_button) ) { cancel_button.requestFocus(); }
		if( c.equals(cancel_button) ) { fields[0].requestFocus(); }
	    }
	    /* Wenn oben oder SHIFT TAB gedrueckt wird, den Focus zum vorigen
	       Eingabefeld springen lassen */
	    if( ev.getKeyCode()==KeyEvent.VK_UP || ( ev.getKeyCode()==KeyEvent.VK_TAB && ev.isShiftDown() ) )
	    {
		Component c = ev.getComponent();

		// UP inside the message area is left to the text area for caret movement. Everywhere else
		// UP moves focus back one step in the ring.
		if( c.equals(body_area) && ev.getKeyCode()==KeyEvent.VK_UP ) ;
		else
		{
		    ev.consume();

		    if( c.equals(fields[0]) ) { cancel_button.requestFocus(); }
		    if( c.equals(fields[1]) ) { fields[0].requestFocus(); }
		    if( c.equals(fields[2]) ) { fields[1].requestFocus(); }
		    if( c.equals(fields[3]) ) { fields[2].requestFocus(); }
		    if( c.equals(fields[4]) ) { fields[3].requestFocus(); }
		    if( c.equals(body_area) ) { fields[4].requestFocus(); }
		    if( c.equals(send_button) ) { body_area.requestFocus(); }
		    if( c.equals(cancel_button) ) { send_button.requestFocus(); }
		}
	    }
	}
    }

    public void keyTyped(KeyEvent ev) {}

    public void keyReleased(KeyEvent ev) {}
}
