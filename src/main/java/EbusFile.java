/*
 * Runs the file side of an interpreter using numbered slots. Each slot holds a sequential input
 * reader, an output writer or a random-access file, and parallel arrays keep its name, mode,
 * column, record layout and lock. open dispatches by mode to openInput, openOutput or openRandom,
 * which fill a slot only after the underlying open succeeds. The read, write and record methods
 * check the slot number, that the slot is open and its mode, then report problems through
 * fileError and the ok1/ok2 fields of the EbusMain passed in. close and closeAll empty the slots
 * again. outputNumerisch and outputAlpha format a value through a mask and send it to a slot, to
 * main.__print (write_mode -1) or to the print job (-2); slot FILEMAX serves as the character
 * printer. Two static helpers read and rewrite sectioned key=value profile files while holding a
 * file lock.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.util.Vector;

/************************************************************************/
/* eBus                                                                 */
/* Virtuelle Maschine der Dateibehandlung u.ä.                          */
/************************************************************************/
public class EbusFile
{
  // Konstanten
  public final int FILEMAX = 256;	// Anzahl der gleichzeitig offenen Dateien
  // Informationen über die offenen Dateien
  private String fileNames[] = new String[FILEMAX+1];       // Dateinamen
  /**
   * Arrays have FILEMAX+1 entries so that index FILEMAX exists for the character printer, which
   * the output methods open internally. Modes are 'i' for input, 'o' for output and append alike,
   * 'r' for random, and ' ' for a free slot.
   */
  private char  fileModes[] = new char[FILEMAX+1];          // Dateimodes (Eingabe, Ausgabe, random, keine Datei)
  /**
   * Holds a BufferedReader for 'i', a BufferedWriter for 'o' and a RandomAccessFile for 'r', and
   * each method casts it according to fileModes. A null entry is what eof, close and the output
   * methods treat as "not open".
   */
  private Object streams[]  = new Object[FILEMAX+1];        // Ein-/Ausgabereader/-writer
  /**
   * Keeps the raw byte stream under the reader so that lineInput can read undecoded bytes when
   * eb_filemode is 0.
   */
  private FileInputStream  inputStreams[]  = new FileInputStream[FILEMAX+1];   // Eingabestreams
  /**
   * Keeps the raw byte stream under the writer; when eb_filemode is 0, the output methods write
   * rawBytes straight to it and skip the writer's charset.
   */
  private FileOutputStream outputStreams[] = new FileOutputStream[FILEMAX+1];  // Ausgabestreams
  /**
   * Set to '\r' or '\n' when a byte-mode lineInput ends a line on that character, otherwise 0. The
   * next call uses it to drop the '\n' of a CR LF pair that was split across two calls.
   */
  private char  lineEndChars[] = new char[FILEMAX+1];       // Zuletzt gelesenes Zeilenendezeichen (byteweises LINE INPUT)
  /**
   * 1-based output column: 1 after openOutput and after each newline, then increased by the length
   * of each string written. It drives the 14-column tab stops and 'T' positioning.
   */
  private int   columns[]   = new int[FILEMAX+1];           // Stand der Schreibposition zum Formatieren (nicht Schreibstelle der Datei)
  /**
   * Ordered list of EbusRandomField, one per FIELD statement. get and put walk it in the order the
   * fields were added, so each field takes the bytes right after the previous one.
   */
  private Vector randomFields[] = new Vector[FILEMAX+1];    // Für random-Dateien die FIELD-Anweisungen
  /**
   * Zero while the slot is not a random file.
   */
  private int recordLengths[]   = new int[FILEMAX+1];       // Satzlängen der random-Dateien
  /**
   * One reusable buffer of exactly recordLength bytes per random slot, allocated by openRandom and
   * shared by every get and put on that slot.
   */
  private byte recordBuffers[][] = new byte[FILEMAX+1][];   // Puffer für die Ein-/Ausgaben der Datensätze
  /**
   * Non-null only for output files opened while eb_seq_opmode is nonzero; closeOutput releases it
   * and resets it to null.
   */
  private FileLock fileLocks[] = new FileLock[FILEMAX+1];   // Locks der Dateien
 /************************************************************************/
 /* Konstruktor                                                          */
 /************************************************************************/
  public EbusFile()
  {
    // Feld für offene Dateien initialisieren
    for (int i=0;i<FILEMAX;i++)
    {
      // A free slot is recognised by a null name and a ' ' mode; the loop covers indices 0 to
      // FILEMAX-1.
      fileNames[i] = null;
      fileModes[i] = ' ';
      streams [i] = null;
      columns[i] = 0;
      randomFields[i] = null;
      recordLengths[i] = 0;
      recordBuffers[i] = null;
    }
  }

 /************************************************************************/
 /* OPEN                                                                 */
 /* 1 <= dateinr < 255                                                   */
 /* mode muss 'i', 'o', 'a' oder 'r' sein.                               */
 /* Wird eine random-Datei geöffnet, so muss die Satzlänge bei           */
 /* recordLength angegeben werden (1 <= recordLength <= 65535).          */
 /* Return:                                                              */
 /*   Fehlercode   (s. fileError)                                        */
 /*   -1           sonstiger Fehler                                      */
 /*   0            ok                                                    */
 /************************************************************************/
  public int open(int dateinr,String filename,String mode,int recordLength,EbusMain main)
  {
    // ok2 is cleared on every call; the outcome is the return value, 0 or an error code.
    main.ok2 = 0;

    // Dateinr. korrekt ?
    if (dateinr < 1 || dateinr >= FILEMAX-1)
    {
      // Only 1 to FILEMAX-2 are accepted, so FILEMAX-1 and the printer slot FILEMAX can never be
      // opened through this method.
      return fileError(2001,"",main);
    }

    // Datei schon geöffnet ?
    if (fileNames[dateinr] != null)
    {
      // A non-null name means the slot is in use; it has to be closed before it is reopened.
      return fileError(2002,"",main);
    }

    // Pfad und Dateinamen normalisieren
    String fileNameNormal = EbusStatic.__loeblank(filename);

    // Only the first character of mode counts. 'o' and 'a' both go to openOutput and differ only
    // in the append flag, and any other letter returns -1 without setting an error text.
    if      (mode.charAt(0) == 'i') return openInput          (dateinr,fileNameNormal,main);
    else if (mode.charAt(0) == 'o') return openOutput         (dateinr,fileNameNormal,main,false);
    else if (mode.charAt(0) == 'a') return openOutput         (dateinr,fileNameNormal,main,true);
    else if (mode.charAt(0) == 'r') return openRandom         (dateinr,fileNameNormal,recordLength,main);
    else return -1;
  }
 /************************************************************************/
 /* EOF                                                                  */
 /* 1 <= dateinr < 255                                                   */
 /* Return:                                                              */
 /*   1   EOF                                                            */
 /*   0   noch nicht EOF                                                 */
 /************************************************************************/
  public int eof(int dateinr)
  {
    // Dateinr. korrekt ?
    if (dateinr < 1 || dateinr >= FILEMAX-1) return 1;

    // Datei offen ?
    if (streams[dateinr] == null)            return 1;

    // Only input and random files have a real end test; output slots, closed slots and bad numbers
    // all report 1.
    if      (fileModes[dateinr] == 'i') return eofInput (dateinr);
    else if (fileModes[dateinr] == 'r') return eofRandom(dateinr);
    else                                return 1;
  }
 /************************************************************************/
 /* Close                                                                */
 /* 1 <= dateinr < 255                                                   */
 /* Return:                                                              */
 /*   Fehlercode   (s. fileError)                                        */
 /*   -1           sonstiger Fehler                                      */
 /*   0            ok                                                    */
 /************************************************************************/
  public int close(int dateinr,EbusMain main)
  {
    // ok2 is reset here in the same way as in open.
    main.ok2 = 0;

    // Dateinr. korrekt ?
    if (dateinr < 1 || dateinr >= FILEMAX-1)
    {
      // Uses the same 1 to FILEMAX-2 range as open.
      return fileError(2001,"",main);
    }

    // Datei geöffnet ?
    if (streams[dateinr] == null)
    {
      // Closing a slot that is not open is reported as error 2003 instead of being ignored.
      return fileError(2003,"",main);
    }

    // The close is dispatched by the stored mode; an unknown mode returns 0 and leaves the slot
    // unchanged.
    if      (fileModes[dateinr] == 'i') return closeInput (dateinr,main);
    else if (fileModes[dateinr] == 'o') return closeOutput(dateinr,main);
    else if (fileModes[dateinr] == 'r') return closeRandom(dateinr,main);
    else                                return 0;
  }
 /************************************************************************/
 /* CloseAll                                                             */
 /* Schließt alle eBus-Dateien                                           */
 /************************************************************************/
  public void closeAll(EbusMain main)
  {
    // The arrays are set to null at the end of this method, so a second call returns here.
    if (streams == null) return;

    // Collected print output is handed over before the files, the printer slot among them, are
    // closed.
    if (main.ebusPrintJob != null) main.ebusPrintJob.flush();   // Gesammelte Druckausgabe abgeben

    // The loop runs up to and including FILEMAX so that the printer slot is covered too.
    for (int i = 1;i <= FILEMAX;i++)
    {
      // close rejects slot numbers from FILEMAX-1 upward with 2001, so those slots go straight to
      // closeOutput.
      if (streams[i] != null) {if (i < FILEMAX-1) close(i,main); else closeOutput(i,main);}
    }

    // Every per-slot array is dropped, so methods that index them cannot be used on this instance
    // afterwards.
    fileNames       = null;
    fileModes       = null;
    streams         = null;
    inputStreams    = null;
    outputStreams   = null;
    lineEndChars    = null;
    columns         = null;
    randomFields    = null;
    recordLengths   = null;
    recordBuffers   = null;
    fileLocks       = null;
  }
 /************************************************************************/
 /* Behandelt Datei-Fehler                                               */
 /* Return:                                                              */
 /*   errorCode                                                          */
 /************************************************************************/
 public static int fileError(int errorCode,String filename,EbusMain main)
 {
   // Codes 2001 to 2008 map to texts localised through getString, and 2005 to 2008 append the file
   // name. Any other code clears the error text.
   switch (errorCode)
   {
     case 2001 : main.setErrorText(main.getString("Fehler 2001: Dateinummer ist < 1 oder > 255.")); break;
     case 2002 : main.setErrorText(main.getString("Fehler 2002: Die Datei ist bereits geöffnet.")); break;
     case 2003 : main.setErrorText(main.getString("Fehler 2003: Datei ist nicht offen.")); break;
     case 2004 : main.setErrorText(main.getString("Fehler 2004: Satzlänge ist < 1 oder > 65535."));break;
     case 2005 : main.setErrorText(main.getString("Fehler 2005: Die Datei wurde nicht mit OPEN RANDOM geöffnet:"+" "+filename));break;
     case 2006 : main.setErrorText(main.getString("Fehler 2006: Die Datei wurde nicht mit OPEN INPUT geöffnet:"+" "+filename));break;
     case 2007 : main.setErrorText(main.getString("Fehler 2007: Die Datei wurde nicht mit OPEN OUTPUT geöffnet:"+" "+filename));break;
     case 2008 : main.setErrorText(main.getString("Fehler 2008: FIELD-Anweisung fehlt:"+" "+filename));break;

     default   : main.setErrorText("");
   }
   // The code is returned unchanged, so callers can write "return fileError(...)" or assign it to
   // ok1 in one step.
   return errorCode;
 }
 /************************************************************************/
 /* OPEN (INPUT)                                                         */
 /* Return:                                                              */
 /*   -1   sonstiger Fehler                                              */
 /*   0    ok                                                            */
 /************************************************************************/
  public int openInput(int dateinr,String filename,EbusMain main)
  {
    FileInputStream     fis   = null;
    InputStreamReader   isr   = null;
    BufferedReader      reader = null;

    try
    {
      // Datei öffnen
      fis = new FileInputStream(filename);
      // Eingabereader anlegen
      if (main.input_charset.trim().equals("")) isr = new InputStreamReader  (fis);
      else                                      isr = new InputStreamReader  (fis,Charset.forName(main.input_charset));
      // A BufferedReader is needed for the ready, mark/reset and readLine calls that the read
      // methods rely on.
      reader = new BufferedReader(isr);
    }
    catch (Exception e)
    {
      // Charset.forName throws for an unknown or unsupported input_charset name; the already
      // opened byte stream is closed here so it is not left open.
      try {if (fis != null) fis.close();} catch (Exception e2) {}
      main.setErrorText(e);
      return -1;       // sonstiger Fehler
    }

    // Dateinummer merken
    fileNames[dateinr]    = filename;
    // The slot is filled only after every step succeeded, so a failed open leaves it free.
    fileModes[dateinr]    = 'i';
    streams[ dateinr]     = reader;
    inputStreams[dateinr] = fis;

    return 0;
  }
 /************************************************************************/
 /* EOF (für Input)                                                      */
 /* Return:                                                              */
 /*   1   EOF                                                            */
 /*   0   noch nicht EOF                                                 */
 /************************************************************************/
  public int eofInput(int dateinr)
  {
    // The caller has already checked that the slot is open in mode 'i', so this cast holds.
    BufferedReader reader = (BufferedReader)streams[dateinr];

    try
    {
      // "Nothing can be read without blocking" counts as end of file, and an IOException also
      // counts as end of file.
      if (reader.ready()) return 0;
      else                return 1;
    }
    catch (Exception e)
    {
      return 1;
    }
  }
 /************************************************************************/
 /* Input anzahl Zeichen                                                 */
 /* Fehler: main.ok1 ungleich 0                                          */
 /************************************************************************/
  public String cInput(int dateinr,EbusMain main,int anzahl)
  {
    // An empty string is the result both at end of file and on error; only ok1 tells the two
    // apart.
    String ret = "";
    main.ok1 = 0;
    main.ok2 = 0;

    // Dateinr. korrekt ?
    if (dateinr < 1 || dateinr >= FILEMAX-1)   {main.ok1 = fileError(2001,"",main);return "";}
    // Datei offen ?
    if (streams[dateinr] == null)              {main.ok1 = fileError(2003,"",main);return "";}

    // Datei muss Input sein
    if (fileModes[dateinr] != 'i')   {main.ok1 = fileError(2006,fileNames[dateinr],main);return "";}

    // The slot was checked to be open in mode 'i', so it holds a BufferedReader.
    BufferedReader reader = (BufferedReader)streams[dateinr];
    char zeichen[] = new char[anzahl];

    // Aus Datei lesen
    try
    {
      // The array is filled with blanks first, but any part not covered by the read is cut off
      // below anyway.
      for (int i = 0;i < anzahl;i++) zeichen[i] = ' ';
      // One read call may return fewer than anzahl characters. For example, with anzahl 5 and
      // "abc" left, read is 3, the array is "abc  " and the substring gives "abc".
      int read = reader.read(zeichen,0,anzahl);

      // read is -1 at end of file, so ret stays "".
      if (read >= 0)              // -1 bei Dateiende
      {
        ret = new String(zeichen);

        if (read < anzahl) ret = ret.substring(0,read);
      }
    }
    catch (Exception e)
    {
      main.setErrorText(e);
      // An I/O failure is reported through ok1 = -1 with the exception text set on main.
      main.ok1 = -1;
    }

    return ret;
  }
 /************************************************************************/
 /* INPUT des Dateinrs                                                   */
 /* Liest einen Wert bis zum Komma, Zeilenende oder (bei einem Wert in   */
 /* Anführungszeichen) bis zum schließenden Anführungszeichen.           */
 /* Das Format:  "abc","def","ghi"<CR><LF>                               */
 /* Fehler: main.ok1 ungleich 0                                          */
 /************************************************************************/
  public String input(int dateinr,EbusMain main)
  {
    String ret = "";
    main.ok1 = 0;
    main.ok2 = 0;

    // Dateinr. korrekt ?
    if (dateinr < 1 || dateinr >= FILEMAX-1)   {main.ok1 = fileError(2001,"",main);return "";}
    // Datei offen ?
    if (streams[dateinr] == null)              {main.ok1 = fileError(2003,"",main);return "";}

    // Datei muss Input sein
    if (fileModes[dateinr] != 'i')   {main.ok1 = fileError(2006,fileNames[dateinr],main);return "";}

    // Reads one comma-separated field per call, and the position after the field persists in the
    // reader for the next call.
    BufferedReader reader = (BufferedReader)streams[dateinr];
    char zeichen;

    try
    {
      // If nothing can be read, the result is "" just like an empty field; eof distinguishes the
      // two cases.
      if (!reader.ready()) return "";

      int read = reader.read();
      if (read == -1) return ret;
      zeichen = (char)read;

      // The default end character is a comma; a leading quote switches it to '"', so commas inside
      // quotes stay part of the value.
      char deltrennzeichen = ',';

      // A leading CR means an empty field at the end of a line; its LF is consumed as well.
      // mark(2) lets reset push the character back if it was not an LF.
      if (zeichen == '\r')               // Windows-Zeilenende: folgendes \n überlesen
      {
        reader.mark(2);                  // Stelle merken

        if ((char)reader.read() != '\n') reader.reset();
      }

      // A leading comma, CR or LF yields an empty field. For example, the line `a,,b` gives "a",
      // then "", then "b".
      if      (zeichen == '"') deltrennzeichen =  '"';                               // Anführungszeichen
      else if (zeichen == ',' || zeichen == '\r' || zeichen == '\n') return "";      // Leerstring
      else ret = ret + Character.toString(zeichen);

      while (true)
      {
        // A value that runs to the end of the available input is returned as read so far.
        if (!reader.ready()) return ret;

        zeichen = (char)reader.read();

        if (zeichen == -1) return ret;
        // CR and LF also end a quoted value, so quoted values cannot span lines. A comma inside
        // quotes is kept because deltrennzeichen is then '"'.
        if (zeichen != '\r' && zeichen != '\n' && zeichen != deltrennzeichen)
        {
          // The character is appended and reading continues with the next one.
          ret = ret + Character.toString(zeichen);
          continue;
        }

        // Nach dem schließenden Anführungszeichen das Komma bzw. Zeilenende überlesen
        if (zeichen == '"' && reader.ready())
        {
          // After a closing quote, one following comma, CR or LF is consumed so that the next call
          // starts at the next field; any other character is pushed back with reset. For example,
          // `"a,b",c` returns "a,b" and leaves "c" for the next call.
          reader.mark(2);
          zeichen = (char)reader.read();
          if (zeichen != ',' && zeichen != '\r' && zeichen != '\n') reader.reset();
        }

        // Windows-Zeilenende: folgendes \n überlesen
        if (zeichen == '\r')
        {
          // Applies both to a CR that ended an unquoted value and to one consumed after a closing
          // quote, so a following LF does not look like an empty field next time.
          reader.mark(2);                  // Stelle merken

          if ((char)reader.read() != '\n') reader.reset();
        }

        // For an unquoted value, the comma that ended it was consumed by the read above, so the
        // next call begins at the next field.
        return ret;
      }
    }
    catch (Exception e)
    {
      main.setErrorText(e);
      main.ok1 = -1;
      return "";
    }
  }
 /************************************************************************/
 /* LINE-INPUT des Dateinrs                                              */
 /* Fehler: main.ok1 ungleich 0                                          */
 /************************************************************************/
  public String lineInput(int dateinr,EbusMain main)
  {
    // With eb_filemode 0, the line is built byte by byte from the raw stream; otherwise readLine
    // on the decoding reader is used.
    String ret = "";
    main.ok1 = 0;
    main.ok2 = 0;

    // Dateinr. korrekt ?
    if (dateinr < 1 || dateinr >= FILEMAX-1)   {main.ok1 = fileError(2001,"",main);return "";}
    // Datei offen ?
    if (streams[dateinr] == null)              {main.ok1 = fileError(2003,"",main);return "";}

    // Datei muss Input sein
    if (fileModes[dateinr] != 'i')   {main.ok1 = fileError(2006,fileNames[dateinr],main);return "";}

    // Both the reader and the raw stream belong to the same file; only one of them is read per
    // call, depending on eb_filemode.
    BufferedReader reader = (BufferedReader)streams[dateinr];
    FileInputStream fis   = inputStreams[dateinr];

    try
    {
      // Byteweise lesen
      if (main.eb_filemode == 0)
      {
        char zeichen;

        // true means "keep reading"; it becomes false once a line end has been seen.
        boolean end = true;
        int read;
        int zeichenint;

        // Reading stops at a line end or when no bytes are available, so a last line without a
        // terminator is returned as it is.
        while (end && fis.available() > 0)
        {
          read = fis.read();
          // Each byte is masked to 0..255 and becomes the char of the same value, with no charset
          // decoding.
          zeichenint = read & 0xff;
          zeichen = (char)zeichenint;

          // \n nach \r gehört noch zum vorigen Zeilenende
          if (lineEndChars[dateinr] == '\r'  && zeichen == '\n')
          {
            // The marker is cleared so that only the single LF right after a CR is dropped; a
            // second LF then counts as an empty line.
            lineEndChars[dateinr] = 0;    // sonst passiert dasselbe bei jedem Auftreten eines \n
            continue;
          }

          // Any other character clears the marker, because the CR LF pair is broken.
          lineEndChars[dateinr] = 0;

          // The terminator is not part of the result but is remembered for the next call. For
          // example, the bytes "ab\r\ncd" give "ab" first, then the next call drops '\n' and
          // returns "cd".
          if (zeichen == '\r' || zeichen == '\n') {end = false; lineEndChars[dateinr] = zeichen; continue;}

          // Repeated string concatenation builds the line one character at a time.
          ret = ret + Character.toString(zeichen);
        }
      }
      // Übliche Variante
      else ret = reader.readLine();
    }
    catch (Exception e)
    {
      main.setErrorText(e);
      main.ok1 = -1;
      return "";
    }

    // In readLine mode, the result is null at end of file instead of "".
    return ret;
  }
 /************************************************************************/
 /* CLOSE (INPUT)                                                        */
 /* Return:                                                              */
 /*   -1   sonstiger Fehler                                              */
 /*   0    ok                                                            */
 /************************************************************************/
  public int closeInput(int dateinr,EbusMain main)
  {
    // Datei existiert nicht mehr
    if (streams[dateinr] == null) return 0;

    // The null checks make closing an already closed slot return 0.
    BufferedReader reader = (BufferedReader)streams[dateinr];
    if (reader == null) return 0;

    try
    {
      // Closing the BufferedReader also closes the InputStreamReader and the FileInputStream under
      // it.
      reader.close();
    }
    catch (Exception e)
    {
      main.setErrorText(e);
      return -1;
    }

    // The slot is freed only after a successful close, so a failed close leaves it registered.
    fileNames[dateinr] = null;
    fileModes[dateinr] = ' ';
    streams[ dateinr]  = null;

    return 0;
  }
 /************************************************************************/
 /* OPEN (OUTPUT bzw. APPEND)                                            */
 /* Return:                                                              */
 /*   -1   sonstiger Fehler                                              */
 /*   0    ok                                                            */
 /************************************************************************/
  public int openOutput(int dateinr,String filename,EbusMain main,boolean append)
  {
    // Opens a file for output or append and can lock it, depending on main.eb_seq_opmode.
    FileOutputStream    fos    = null;
    OutputStreamWriter  osw    = null;
    BufferedWriter      writer = null;

    try
    {
      // Datei öffnen (mit Lock erst nach dem Locken leeren)
      fos = new FileOutputStream(filename,append || main.eb_seq_opmode != 0);
      // When locking is on, the stream is opened in append mode even for 'o', so the existing
      // content survives until the lock is held; the truncate below then empties it.
      FileChannel channel = fos.getChannel();    // Wird zum Lock benötigt
      // Lock (wenn eingeschaltet)
      fileLocks[dateinr] = null;
      // The lock slot is reset first so that a stale lock from an earlier use of this number is
      // not kept.
      if (main.eb_seq_opmode != 0)
      {
        // tryLock returns null if another process holds a lock, and throws if this JVM already
        // holds an overlapping one; both cases close the stream and return -1.
        try {fileLocks[dateinr] = channel.tryLock();}
        catch (Exception ex)
        {
          fos.close();
          main.setErrorText(ex);
          return -1;
        }
        // The file stays untouched because it was opened for appending.
        if (fileLocks[dateinr] == null)          // Ein anderer Prozess hält das Lock
        {
          fos.close();
          main.setErrorText(main.getString("Die Datei ist gesperrt.")+" "+filename);
          return -1;
        }
        // Only now, under the lock, is a plain output file cut to zero length; append mode keeps
        // the content and writes at its end.
        if (!append) channel.truncate(0);
      }

      // Ausgabewriter anlegen
      if (dateinr == FILEMAX)                    osw = new OutputStreamWriter  (fos,"ISO-8859-1");   // Zeichendrucker: Zeichen 0..255 als Bytes
      else if (main.output_charset.trim().equals("")) osw = new OutputStreamWriter  (fos);
      else                                       osw = new OutputStreamWriter  (fos,Charset.forName(main.output_charset));
      // The printer slot FILEMAX uses ISO-8859-1 so that characters 0..255 go out as single bytes.
      // Other slots use output_charset, or the platform default if it is blank.
      writer = new BufferedWriter(osw);
    }
    catch (Exception e)
    {
      // Closing the stream also closes its channel, which releases the lock taken above.
      try {if (fos != null) fos.close();} catch (Exception e2) {}   // gibt auch das Lock frei
      main.setErrorText(e);
      return -1;       // sonstiger Fehler
    }

    // Dateinummer merken
    fileNames[dateinr]     = filename;
    // Append files are also stored as 'o', so later code does not distinguish them from output
    // files.
    fileModes[dateinr]     = 'o';
    streams[ dateinr]      = writer;
    outputStreams[dateinr] = fos;
    // A new file starts at column 1 even in append mode, whatever the file already contains.
    columns[dateinr]       = 1;                // Schreibposition am Zeilenanfang

    return 0;
  }
 /************************************************************************/
 /* Print, WRITE, CWRITE, CPRINT, PRINT, KPRINT (numerischer Wert)       */
 /* Return value ist kein EbusFile.fileError !                           */
 /* Return error: main.ok1 ungleich 0                                    */
 /* Return ok   : main.ok1 = 0                                           */
 /************************************************************************/
  public void outputNumerisch(int dateinr,
                             Object gsub_or_sub,
                             int write_mode,          // File-Nr, -1,-2
                             String linestring,       // Formatmaske
                             int    linecol,          // Stelle
                             double linevalue,        // Wert
                             String columnchar,       // ' ': Zeilenende, ',': Tabulator
                             long   intvalue,         // Ganzzahliger Wert (bei isInteger == 2)
                             int    isInteger,        // 0: double, 1: automatisch überprüfen, 2: int
                             EbusMain main,int printFlags)
  {
    // a is the read position in the mask; outside mask handling, it is reused as the column in the
    // tab-stop step at the end.
    int  a = 0;
    int  fileNr = 0;
    int  aStart = 0;
    int  anzahlStellen = 0;
    int  anzahlStellenKomma = 0;
    boolean tausenderpunkt = false;
    boolean isStern = false;
    boolean isDollar = false;
    boolean hasMinus = false;
    boolean hasPlus  = false;
    boolean hasKomma = false;
    // Stays null when printing through GDI (write_mode -2 with gr_gdiprint_fl nonzero); that path
    // never writes to a file.
    BufferedWriter writer = null;
    String fuerFormat,line;
    int bSpalte;

    // The character written between digit groups when the mask contains ",.".
    char thousandChar = ',';

    // Only ok1 is reset here; ok2 is left as it is.
    main.ok1 = 0;

    // Dateinr. korrekt ?
    if (write_mode < -2 || write_mode >= FILEMAX-1) {main.ok1 = fileError(2001,"",main); return;}

    // Print
    if (write_mode == -2 && main.ebusPrintJob == null) main.__printcmd(0,"");   // Drucker noch nicht geöffnet
    // Printing without GDI goes to the character-printer slot FILEMAX, which is opened in append
    // mode on first use. write_mode becomes FILEMAX so that the file branches below handle it;
    // with GDI printing, write_mode stays -2.
    if (write_mode == -2)
    {
      if (main.gr_gdiprint_fl == 0)
      {
        fileNr = FILEMAX;
        write_mode = fileNr;

        // Aber noch offen machen
        if (streams[fileNr] == null &&
            openOutput(fileNr,main.ebusPrintJob.characterPrinter,main,true) == -1)
        {
          main.__sysmes(main.getString("Fehler bei OPEN Drucker")+": "+main.e_errortext);
          main.ok1 = -1;

          return;
        }

        writer = (BufferedWriter)streams[fileNr];
      }
    }
    else if (write_mode >= 0)
    {
      // Any write_mode from 0 upward is a slot number, and that slot must be open in mode 'o'.
      fileNr = write_mode;
      // Datei offen ?
      if (streams[fileNr] == null) {main.ok1 = fileError(2003,"",main); return;}
      // Datei muss Ausgabe sein
      if (fileModes[fileNr] != 'o') {main.ok1 = fileError(2007,fileNames[fileNr],main); return;}

      writer = (BufferedWriter)streams[fileNr];
    }

    if (linestring.length() > 0)
    {
      /* Bis zum Feld Nr. linecol der Maske vorrücken */

      aStart = a = 0;
      // A mask can hold several fields. This loop skips linecol-1 of them, and running off the end
      // wraps back to 0, so the mask is reused cyclically.
      for (int z = 1;z < linecol;z++)
      {
        // Literal text is skipped up to the next field start. '_' escapes the next character, so
        // both are skipped together.
        while (a < linestring.length() && linestring.charAt(a) != '#' && linestring.charAt(a) != '*' && linestring.charAt(a) != '+' && linestring.charAt(a) != '$' && linestring.charAt(a) != '!' && linestring.charAt(a) != '\\' && linestring.charAt(a) != '&')
        {
          if (a+1 < linestring.length() && linestring.charAt(a) == '_') a = a + 2;
          else a++;
        }
        // Reaching the end of the mask means the skip restarts at the first field.
        if (a == linestring.length()) a = 0;

        if (a < linestring.length())
        {
          if (linestring.charAt(a) == '\\')  // String bis zur \ überspringen
          {
            // A "\...\" string field is skipped including both backslashes.
            a++;
            while (a < linestring.length() && linestring.charAt(a) != '\\') a++;

            if (a < linestring.length() && linestring.charAt(a) == '\\') a++;
          }
          else if (linestring.charAt(a) == '!' || linestring.charAt(a) == '&')  // ein Zeichen überspringen
          {
            // '!' and '&' are one-character string fields.
            a++;
          }
          else
          {
            // A numeric field is an optional leading '+', a run of '#', '*' or '$', an optional
            // ',' and '.', then decimal '#', then an optional trailing '-' or '+'.
            if (linestring.charAt(a) == '+') a++;

            while (a < linestring.length() &&
                 (linestring.charAt(a) == '#' || linestring.charAt(a) == '*' || linestring.charAt(a) == '$'))
            {
              a++;
            }

            if (a < linestring.length() && linestring.charAt(a) == ',') a++;
            if (a < linestring.length() && linestring.charAt(a) == '.') a++;

            while (a < linestring.length() && linestring.charAt(a) == '#') a++;

            if      (a < linestring.length() && linestring.charAt(a) == '-') a++;
            else if (a < linestring.length() && linestring.charAt(a) == '+') a++;
          }
        }

        // Text after the skipped field is passed over up to the next field start.
        if (a < linestring.length())
        {
          while (a < linestring.length() &&
                 linestring.charAt(a) != '!' && linestring.charAt(a) != '\\' && linestring.charAt(a) != '&' &&
                 linestring.charAt(a) != '#' && linestring.charAt(a) != '*'  && linestring.charAt(a) != '+' && linestring.charAt(a) != '$')
          {
                 if (a+1 < linestring.length() && linestring.charAt(a) == '_') a = a + 2;
            else                                                               a++;
          }
        }

        // A wrap after the trailing text also restarts at the start of the mask.
        if (a == linestring.length()) a = 0;
      }

      // aStart is where the literal text in front of the selected field begins; the text is copied
      // from here later.
      aStart = a;

      /* Stellen ermitteln */

      /* Startzeichen ermitteln */
      while (a < linestring.length() &&
             linestring.charAt(a) != '.' && linestring.charAt(a) != '#' && linestring.charAt(a) != '*' &&
             linestring.charAt(a) != '+' && linestring.charAt(a) != '$')
      {
        // The scan moves up to the first numeric character, stepping over '_' escapes.
        if (a+1 < linestring.length() && linestring.charAt(a) == '_') a = a + 2;
        else                                                          a++;
      }
      // If no numeric character exists, the scan starts again at 0.
      if (a == linestring.length()) a = 0;

      // A field that starts with '.', such as ".##", has no integer places at all.
      if (a < linestring.length() && linestring.charAt(a) == '.')
      {
        hasKomma = true;
        a++;
      }

      if (hasKomma == false)
      {
        /* Vorzeichen ermitteln */
        if (a < linestring.length() && linestring.charAt(a) == '+') {hasPlus = true; a++; anzahlStellen++;}

        /* Linke Stellen zählen */
        boolean schleife = true;
        while (schleife)
        {
          schleife = false;

          // "**" at the start makes leading fill characters '*' and counts as two places, and
          // "**$" counts three places and also sets the dollar flag. Neither is recognised after
          // other places.
          if (a+1 < linestring.length() && linestring.charAt(a) == '*' && linestring.charAt(a+1) == '*')
          {
            if (a+2 < linestring.length() && linestring.charAt(a+2) == '$')
            {
              if (anzahlStellen == 0) {anzahlStellen = 3; isStern = true; isDollar = true; a = a + 3; schleife = true;}
            }
            else if (anzahlStellen == 0) {anzahlStellen = 2; isStern = true; a = a + 2; schleife = true;}
          }

          // "$$" adds two places and puts a floating '$' in front of the first digit.
          if (schleife == false && a+1 < linestring.length() && linestring.charAt(a) == '$' && linestring.charAt(a+1) == '$') {anzahlStellen = anzahlStellen + 2; isDollar = true; a = a + 2; schleife = true;}

          // Each further '#', '$' or '*' adds one place. For example, "+###" gives hasPlus and
          // anzahlStellen 4, the sign's place included.
          if (schleife == false && a < linestring.length() &&
              (linestring.charAt(a) == '#' || linestring.charAt(a) == '$' || linestring.charAt(a) == '*')) {anzahlStellen = anzahlStellen + 1; a = a + 1; schleife = true;}
        }

        /* Tausendertrennzeichen mit Komma ? */
        if (a+1 < linestring.length() &&
            linestring.charAt(a) == ',' && linestring.charAt(a+1) == '.')
        {
          // ",." marks grouped thousands plus a decimal point, and the comma itself counts as one
          // place. For example, "####,.##" ends with anzahlStellen 7, of which anzahlStellenKomma
          // is 2.
          hasKomma = true;
          anzahlStellen = anzahlStellen + 1;
          a = a + 2;
          tausenderpunkt = true;
        }

        if (a < linestring.length() && hasKomma == false &&
            linestring.charAt(a) == '.')
        {
          // A plain '.' starts the decimals with no grouping.
          hasKomma = true;
          a++;
        }
      }

      /* Rechte Stellen bei Komma zählen */
      if (hasKomma == true)
      {
        // Decimal places are counted in both the total and anzahlStellenKomma, so the integer
        // width is the difference of the two.
        while (a < linestring.length() && linestring.charAt(a) == '#') {anzahlStellen = anzahlStellen + 1; a = a + 1; anzahlStellenKomma = anzahlStellenKomma + 1;}
      }

      /* Nachzeichen ermitteln */
      if (a < linestring.length() && linestring.charAt(a) == '+' && hasPlus == false)
      {
        // A trailing '+' prints the sign after the number for both signs; a trailing '-' only
        // marks negatives. Both need the field not to start with '+'.
        hasMinus = true; hasPlus = true;
      }
      else if (a < linestring.length() && linestring.charAt(a) == '-' && hasPlus == false)
      {
        hasMinus = true;
      }
    }

    // Mode 1 checks whether the double holds a whole number and, if so, formats it as an integer.
    // For example, 5.0 becomes 5, while 5.5 stays a double.
    if (isInteger == 1)
    {
      intvalue = (long)linevalue;
      if (linevalue == intvalue) isInteger = 2;          // Double hat Integer-Inhalt
    }

    if (isInteger == 2)
    {
      // Digits only, no decimal point; bSpalte 0 below marks "no point".
      fuerFormat = String.valueOf(intvalue);

      // Non-negative numbers get a blank at index 0 where negatives have '-', so index 0 is always
      // the sign position. For example, 42 gives " 42" and -7 gives "-7".
      if (intvalue >= 0) fuerFormat = " " + fuerFormat;                         // Vorzeichen auf Plus ?

      bSpalte = 0;

      // linevalue is replaced so that the sign tests below use the integer value.
      linevalue = intvalue;
    }
    else if (linevalue == 0)
    {
      // A double zero is written like the integer 0, with no decimals of its own.
      fuerFormat = " 0";

      bSpalte = 0;
    }
    else                                                                // Double
    {
      // String.valueOf gives Java's form, such as "0.5" or "-2.25"; very large or small values
      // come out in exponent form.
      fuerFormat = String.valueOf(linevalue);

      // A leading "0" is dropped, so 0.5 becomes ".5", then " .5" with bSpalte 1.
      if (fuerFormat.length() > 1 && fuerFormat.charAt(0) == '0') fuerFormat = fuerFormat.substring(1);

      if (linevalue >= 0) fuerFormat = " " + fuerFormat;     // Vorzeichen auf Plus

      // bSpalte is the index of the point in fuerFormat, counting the sign position; 0 means no
      // point.
      bSpalte = fuerFormat.indexOf(".");
      if (bSpalte == -1) bSpalte = 0;
    }

    // Wenn kein Linestring angegeben, wird ein blank nach dem Wert mitgeschickt
    if (linestring.length() == 0) line = fuerFormat + " ";

    else
    {
      // Text vor dem Zahlenfeld
      int cSpalte = aStart;
      // With a mask, line is built from the text in front of the field, the sign, the integer
      // places, the decimals, a trailing sign and the text after the field.
      line = "";

      while (cSpalte < linestring.length() &&
             linestring.charAt(cSpalte) != '#' && linestring.charAt(cSpalte) != '*' &&
             linestring.charAt(cSpalte) != '+' && linestring.charAt(cSpalte) != '$' &&
             linestring.charAt(cSpalte) != '.')

      {
        String stelleStr;
        // An underscore is not printed itself; it makes the following character print literally.
        if (cSpalte+1 < linestring.length() && linestring.charAt(cSpalte) == '_') {cSpalte++; stelleStr = linestring.substring(cSpalte,cSpalte+1); cSpalte++;}
        else {stelleStr = linestring.substring(cSpalte,cSpalte+1); cSpalte++;}
        line = line + stelleStr;
      }

      // A leading '+' is not copied; the sign is added below instead.
      if (cSpalte < linestring.length() && linestring.charAt(cSpalte) == '+')
      {
        cSpalte++;
      }

      // Zahlenfeld überspringen
      while (cSpalte < linestring.length() &&
                                (linestring.charAt(cSpalte) == '#' || linestring.charAt(cSpalte) == '*' || linestring.charAt(cSpalte) == '$')) cSpalte++;
      // The mask's ',' and '.' are skipped here; the point is written below only when hasKomma is
      // set.
      if (cSpalte < linestring.length() &&     linestring.charAt(cSpalte)  == ',')                                                             cSpalte++;
      if (cSpalte < linestring.length() &&     linestring.charAt(cSpalte)  == '.')                                                             cSpalte++;
      while (cSpalte < linestring.length() &&  linestring.charAt(cSpalte)  == '#')                                                             cSpalte++;

      // zSpalte, set after these steps, marks the literal text that follows the field.
      if (cSpalte < linestring.length() && linestring.charAt(cSpalte) == '-') cSpalte++;  // Nachzeichen
      else if (cSpalte < linestring.length() && linestring.charAt(cSpalte) == '+') cSpalte++;

      // Stelle nach dem Zahlenfeld
      int zSpalte = cSpalte;

      /* Vorzeichen vor der Zahl */
      if (hasMinus == false)
      {
        // A leading sign takes up one of the counted places, so fewer remain for digits.
        if      (linevalue <  0) {line = line + "-"; anzahlStellen--;}
        else if (linevalue >  0 && hasPlus == true) {line = line + "+"; anzahlStellen--;}
      }

      // l is the full length of fuerFormat, the sign position included.
      int l = fuerFormat.length();

      /* bei eingebautem Tausendertrennzeichen */
      int linkeStellen = anzahlStellen - anzahlStellenKomma;
      int rest = linkeStellen;
      if (tausenderpunkt)
      {
        for (; rest > 3; rest -= 4) linkeStellen--;
      }
      int linkeStellenOhneDollar = linkeStellen - (isDollar ? 1 : 0);

      // Stellen des Wertes vor dem Komma (ohne führendes Blank)
      int vorKomma = bSpalte - 1;
      if (bSpalte == 0) vorKomma = l - 1;
      int vorKommaRest = vorKomma;
      // With grouping, vorKomma grows by one separator per further three digits. For example, 7
      // digits become 9 positions, as in 1,234,567.
      if (tausenderpunkt)
      {
        for (; vorKommaRest > 3; vorKommaRest -= 3) vorKomma++;
      }

      // stelle 1 skips the sign or blank at index 0 of fuerFormat.
      int stelle = 1;  // vorne blank

      for (int z = 1;z <= anzahlStellen-anzahlStellenKomma;z++)
      {
        // If the digits do not fit, every integer place becomes '%' and a leading '-' becomes '%'
        // too. For example, mask "##" with 123 gives "%%".
        if (anzahlStellen-anzahlStellenKomma < vorKomma)                               // Wert passt nicht ins Feld
        {
          line = line + "%";

          if (line.charAt(0) == '-') line = "%" + line.substring(1);
        }
        else if (z > anzahlStellen-anzahlStellenKomma-vorKomma)                       // Stellen innerhalb des Wertes
        {
          // Digits are right-aligned. With grouping, each place whose distance from the right end
          // of the integer part is a multiple of 4 gets thousandChar. For example, "####,.##" with
          // 1234.5 gives "1,234.50".
          int tSpalte = (anzahlStellen-anzahlStellenKomma-z+1)/4;
          // For the three rightmost places the quotient is 0; -1 keeps the test from ever matching
          // there.
          if (tSpalte == 0) tSpalte = -1;
          if ((tSpalte*4) == anzahlStellen-anzahlStellenKomma-z+1 && tausenderpunkt)  line = line + thousandChar;                                   // Tausenderpunkt
          else                                                                        {line = line + fuerFormat.substring(stelle,stelle+1); stelle++;}   // Stelle
        }
        else if (z == anzahlStellen-anzahlStellenKomma-vorKomma && isDollar == true) line = line + "$";                // $-Zeichen vor dem ersten Zeichen

        else if (isStern == true)                                     line = line + "*";

        else line = line + " ";
      }

      if (hasKomma) {
        // If the last integer place is blank (a value below 1, such as .5), it becomes '0', so the
        // result reads "0.5…" rather than " .5…".
        if (line.endsWith(" ")) line = line.substring(0,line.length()-1) + "0";
        line = line + ".";
      }
      else if (bSpalte == 1)
      {
        int lineLen = line.length();
        // The same leading zero is supplied when the mask has no point but the value starts with
        // one.
        if (lineLen > 0) line = line.substring(0,lineLen-1) + "0";
      }

      /* Nachkommastellen */
      int b = bSpalte+1;

      // Decimals are copied from fuerFormat after the point and padded with '0'. Extra digits are
      // cut off, not rounded: 2.256 with "#.##" gives "2.25".
      for (int z = 1;z <= anzahlStellenKomma;z++)
      {
        if (b < l && bSpalte != 0) {line = line + fuerFormat.substring(b,b+1); b++;}
        else                       line = line + "0";
      }

      /* Nachzeichen */
      if (hasMinus == true)
      {
        // A trailing sign prints '-' for negatives, '+' for positives when the mask asked for it,
        // and a blank otherwise, so the field width stays the same.
        if      (linevalue <  0) line = line + "-";
        else if (linevalue >  0 && hasPlus == true) line = line + "+";
        else line = line + " ";
      }

      /* Text nach dem Zahlenfeld */

      a = zSpalte;

      // Literal text after the field is copied up to the next field start.
      while (a < linestring.length() &&
             linestring.charAt(a) != '#' && linestring.charAt(a) != '*'  && linestring.charAt(a) != '+' &&
             linestring.charAt(a) != '!' && linestring.charAt(a) != '\\' && linestring.charAt(a) != '&' &&
             linestring.charAt(a) != '$' && linestring.charAt(a) != '.')
      {
        if (a+1 < linestring.length() && linestring.charAt(a) == '_') {a++; line = line + linestring.substring(a,a+1); a++;}
        else                                                          {line = line + linestring.substring(a,a+1); a++;}
      }

      // Vorzeichen hinter führende Blanks, $ und * schieben
      for (int k = 0;k+1 < line.length() && (line.charAt(k) == '+' || line.charAt(k) == '-');k++)
      {
        // The sign moves right past blanks. For example, "-  12" becomes "  -12". This runs only
        // when the line begins with a sign, that is, when no text precedes the field.
        if (line.charAt(k+1) == ' ')
        {
          line = line.substring(0,k) + " " + line.substring(k,k+1) + line.substring(k+2);
        }
        // In the same way, the sign moves behind a '$' or a '*' so it sits next to the digits.
        if (line.charAt(k+1) == '$')
        {
          line = line.substring(0,k) + "$" + line.substring(k,k+1) + line.substring(k+2);
        }
        if (line.charAt(k+1) == '*')
        {
          line = line.substring(0,k) + "*" + line.substring(k,k+1) + line.substring(k+2);
        }
      }
    }

    // File slots and the character printer are written here; -1 and GDI printing are handled
    // below.
    if (write_mode >= 0)       // Bei -2 passiert es im GDI-Druck
    {
      // Druckerausgabe ggf. konvertieren
      if (fileNr == FILEMAX && main.conv_fl == 0) line = EbusStatic.convertString(main,line);

      // The column counts characters before any byte conversion.
      columns[fileNr] += line.length();

      try
      {
        // With eb_filemode 0, the low byte of each char goes straight to the FileOutputStream and
        // the BufferedWriter is skipped; otherwise the writer encodes with its charset.
        if (main.eb_filemode == 0) outputStreams[fileNr].write(rawBytes(line)); else writer.write(line);
      }
      catch (Exception e)
      {
        main.setErrorText(e);
        main.ok1 = -1;
        return;
      }
    }

    if (write_mode == -1)
    {
      // write_mode -1 hands the text to the interpreter's own print routine, together with dateinr
      // and gsub_or_sub.
      if (main.__print(dateinr,gsub_or_sub,line,0,printFlags) == -1) return;
    }
    else if (write_mode == -2)                                          // Drucker
    {
      // With GDI printing, the text goes to the print job.
      if (main.ebusPrintJob.out(line,0.0,false,false) == -1) return;
    }

  /* PRINT */

    if (columnchar.charAt(0) == ' ')                     // PRINT
    {
      // For a file, a newline resets the column to 1.
      if (write_mode >= 0)
      {
        columns[fileNr] = 1;

        try
        {
          // In byte mode, the line end is a single '\n'; otherwise newLine writes the platform's
          // separator.
          if (main.eb_filemode == 0) outputStreams[fileNr].write(rawBytes("\n")); else writer.newLine();
        }
        catch (Exception e)
        {
          main.setErrorText(e);
          main.ok1 = -1;
          return;
        }
      }

      if (write_mode == -1)
      {
        if (main.__print(dateinr,gsub_or_sub,"",1,printFlags) == -1) return;
      }
      else if (write_mode == -2)                       // Drucker
      {
        // With GDI printing, the line end goes to the print job as well.
        if (main.ebusPrintJob.newLine() == -1) return;
      }

    }

  /* Formatieren: bis zur nächsten Tabulatorposition (alle 14 Spalten) auffüllen */

    if (linestring.length() == 0 && columnchar.charAt(0) == ',')
    {
      // Tab stops are at columns 1, 15, 29 and so on. For example, column 20 reduces to -8, and 9
      // blanks are padded to reach column 29; column 15 reduces to 1 and needs no padding.
      if (write_mode >= 0) a = columns[fileNr];
      // With GDI printing, the column comes from the print job's tab field.
      if (write_mode == -2) a = main.ebusPrintJob.tab;

      // For write_mode -1, a keeps its value 0 here, so exactly one blank is sent.
      for (;a > 1;a -= 14) {}

      if (a != 1)                               // Ausgabeposition nicht erreicht
      {
        line = "";
        while (a++ < 1) line = line + " ";

        if (write_mode >= 0)
        {
          if (fileNr == FILEMAX && main.conv_fl == 0) line = EbusStatic.convertString(main,line);

          // The padding counts toward the column like any other output.
          columns[fileNr] += line.length();

          try
          {
            if (main.eb_filemode == 0) outputStreams[fileNr].write(rawBytes(line)); else writer.write(line);
          }
          catch (Exception e)
          {
            main.setErrorText(e);
            main.ok1 = -1;
            return;
          }
        }

        if (write_mode == -1)
        {
          if (main.__print(dateinr,gsub_or_sub,line,0,printFlags) == -1) return;
        }
        else if (write_mode == -2)                       // Drucker
        {
          if (main.ebusPrintJob.out(line,0.0,false,false) == -1) return;
        }
      }
    }
  }
 /************************************************************************/
 /* Print, WRITE, CWRITE, CPRINT, PRINT, KPRINT (Alphawert)              */
 /* Return value ist kein EbusFile.fileError !                           */
 /* Return error: main.ok1 ungleich 0                                    */
 /* Return ok   : main.ok1 = 0                                           */
 /************************************************************************/
  public void outputAlpha(int dateinr,
                          Object gsub_or_sub,
                          int write_mode,          // File-Nr, -1,-2
                          String linestring,       // Formatmaske
                          int    linecol,          // Stelle
                          String linestringAlpha,  // Auszugebender Wert
                          String columnchar,       // 'T': Spalte, ' ': Zeilenende, ',': Tabulator
                          EbusMain main,int printFlags)
  {
    // Shares its slot checks, printer redirection, mask skipping and line-end handling with
    // outputNumerisch, but formats a string value.
    int  a = 0;
    int  fileNr = 0;
    int  aStart = 0;
    int  ausgabeSpalte = 0;
    String line;
    BufferedWriter  writer = null;
    FileOutputStream fos = null;

    main.ok1 = 0;

    // Dateinr. korrekt ?
    if (write_mode < -2 || write_mode >= FILEMAX-1) {main.ok1 = fileError(2001,"",main); return;}

    // Print
    if (write_mode == -2 && main.ebusPrintJob == null) main.__printcmd(0,"");   // Drucker noch nicht geöffnet
    // Same printer redirection as in outputNumerisch: without GDI, write_mode becomes the slot
    // FILEMAX.
    if (write_mode == -2)
    {
      if (main.gr_gdiprint_fl == 0)
      {
        fileNr = FILEMAX;
        write_mode = fileNr;

        // Aber noch offen machen
        if (streams[fileNr] == null &&
            openOutput(fileNr,main.ebusPrintJob.characterPrinter,main,true) == -1)
        {
          main.__sysmes(main.getString("Fehler bei OPEN Drucker")+": "+main.e_errortext);
          main.ok1 = -1;

          return;
        }

        writer = (BufferedWriter)streams[fileNr];
        // fos is captured so that byte-mode writes go to the raw stream.
        fos    = outputStreams[fileNr];
      }
    }
    else if (write_mode >= 0)
    {
      fileNr = write_mode;
      // Datei offen ?
      if (streams[fileNr] == null) {main.ok1 = fileError(2003,"",main); return;}
      // Datei muss Ausgabe sein
      if (fileModes[fileNr] != 'o') {main.ok1 = fileError(2007,fileNames[fileNr],main); return;}

      writer = (BufferedWriter)streams[fileNr];
      fos    = outputStreams[fileNr];
    }

  /* Spalte (@5) */

    if (columnchar.charAt(0) == 'T')                             // Spalte
    {
      // 'T' positions at column linecol and writes no value. If the output is already past that
      // column, it starts a new line first. For example, column 12 with linecol 5 gives a newline
      // and then 4 blanks.
      if (write_mode >= 0) ausgabeSpalte = columns[fileNr];
      if (write_mode == -2) ausgabeSpalte = main.ebusPrintJob.tab;

      // A column equal to linecol is already in position and triggers neither a newline nor
      // padding.
      if (ausgabeSpalte > linecol)
      {
        if (write_mode >= 0)
        {
          columns[fileNr] = 1;

          try
          {
            if (main.eb_filemode == 0) fos.write(rawBytes("\n"));
            else                       writer.newLine();
          }
          catch (Exception e)
          {
            main.setErrorText(e);
            main.ok1 = -1;
            return;
          }
        }

        if (write_mode == -1)
        {
          if (main.__print(dateinr,gsub_or_sub,"",1,printFlags) == -1) return;
        }
        else if (write_mode == -2)                       // Drucker
        {
          if (main.ebusPrintJob.newLine() == -1) return;
        }
      }

      if (write_mode >= 0) ausgabeSpalte = columns[fileNr];
      if (write_mode == -2) ausgabeSpalte = main.ebusPrintJob.tab;

      // For write_mode -1, ausgabeSpalte stays 0, so linecol blanks are sent.
      if (ausgabeSpalte < linecol)
      {
        line = "";
        for (;ausgabeSpalte < linecol;ausgabeSpalte++)
        {
          line = line + " ";
        }

        if (write_mode >= 0)
        {
          // The padding is converted the same way as other printer text when conv_fl is 0.
          if (fileNr == FILEMAX && main.conv_fl == 0) line = EbusStatic.convertString(main,line);

          columns[fileNr] += line.length();

          try
          {
            if (main.eb_filemode == 0) fos.write(rawBytes(line));
            else                       writer.write(line);
          }
          catch (Exception e)
          {
            main.setErrorText(e);
            main.ok1 = -1;
            return;
          }
        }

        if (write_mode == -1)
        {
          if (main.__print(dateinr,gsub_or_sub,line,0,printFlags) == -1) return;
        }
        else if (write_mode == -2)                       // Drucker
        {
          if (main.ebusPrintJob.out(line,0.0,false,false) == -1) return;
        }
      }

      // 'T' ends the call here; no value, newline or tab handling follows.
      return;
    }

  /* PRINT mit Maske */

    if (linestring.length() > 0)
    {
      /* Bis zum Feld Nr. linecol der Maske vorrücken */

      a = 0;
      // Skips linecol-1 fields exactly as in outputNumerisch, numeric fields included, so string
      // and numeric fields share one numbering.
      for (int z = 1;z < linecol;z++)
      {
        while (a < linestring.length() && linestring.charAt(a) != '#' && linestring.charAt(a) != '*' && linestring.charAt(a) != '+' && linestring.charAt(a) != '$' && linestring.charAt(a) != '!' && linestring.charAt(a) != '\\' && linestring.charAt(a) != '&')
        {
          if (a+1 < linestring.length() && linestring.charAt(a) == '_') a = a + 2;
          else a++;
        }
        if (a == linestring.length()) a = 0;

        if (a < linestring.length())
        {
          if (linestring.charAt(a) == '\\')                                     // String bis zur \ überspringen
          {
            a++;
            while (a < linestring.length() && linestring.charAt(a) != '\\') a++;

            if (a < linestring.length() && linestring.charAt(a) == '\\') a++;
          }
          else if (linestring.charAt(a) == '!' || linestring.charAt(a) == '&') // ein Zeichen überspringen
          {
            a++;
          }
          else
          {
            if (linestring.charAt(a) == '+') a++;

            while (a < linestring.length() &&
                 (linestring.charAt(a) == '#' || linestring.charAt(a) == '*' || linestring.charAt(a) == '$'))
            {
              a++;
            }

            if (a < linestring.length() && linestring.charAt(a) == ',') a++;
            if (a < linestring.length() && linestring.charAt(a) == '.') a++;

            while (a < linestring.length() && linestring.charAt(a) == '#') a++;

            if      (a < linestring.length() && linestring.charAt(a) == '-') a++;
            else if (a < linestring.length() && linestring.charAt(a) == '+') a++;
          }
        }

        if (a < linestring.length())
        {
            while (a < linestring.length() &&
              linestring.charAt(a) != '!' && linestring.charAt(a) != '\\' && linestring.charAt(a) != '&' &&
              linestring.charAt(a) != '#' && linestring.charAt(a) != '*' && linestring.charAt(a) != '+' && linestring.charAt(a) != '$')
            {
              if (a+1 < linestring.length() && linestring.charAt(a) == '_') a = a + 2;
              else                                                          a++;
            }
        }

        if (a == linestring.length()) a = 0;
      }

      // For string output, aStart is where the literal text in front of the selected field begins.
      aStart = a;
    }

    // Wenn kein Linestring angegeben, wird der Wert unverändert ausgegeben
    if (linestring.length() == 0)
    {
      // Without a mask, the string is sent unchanged and, unlike numeric output, no blank is
      // added.
      line = linestringAlpha;
    }
    else
    {
      a = aStart;
      line = "";

      /* Text vor dem Feld */
      while (a < linestring.length() && linestring.charAt(a) != '!' && linestring.charAt(a) != '\\' && linestring.charAt(a) != '&')
      {
        // Here '_' is not an escape; text is copied character by character up to the next string
        // field.
        line = line + linestring.substring(a,a+1);
        a++;
      }
      // If no string field follows, a wraps to 0.
      if (a == linestring.length()) a = 0;

      if (a < linestring.length())
      {
        int k = 0;    // Stelle im Alphawert

        // A "\…\" field is as wide as both backslashes plus everything between them. For example,
        // "\  \" is 4 wide: "abcdef" gives "abcd" and "ab" gives "ab  ".
        if (linestring.charAt(a) == '\\')   // \  \: so viele Zeichen, wie das Feld lang ist
        {
          a++;

          if (k < linestringAlpha.length()) line = line + linestringAlpha.substring(k,k+1);
          else                              {line = line + " "; k--;}
          k++;

          while (a < linestring.length() && linestring.charAt(a) != '\\')
          {
            a++;

            if (k < linestringAlpha.length()) line = line + linestringAlpha.substring(k,k+1);
            else                              {line = line + " "; k--;}
            k++;
          }

          if (k < linestringAlpha.length()) line = line + linestringAlpha.substring(k,k+1);
          else                              {line = line + " "; k--;}
          k++;

          if (a < linestring.length() && linestring.charAt(a) == '\\') a++;
        }
        else if (linestring.charAt(a) == '&')      // Gesamter Alphastring
        {
          // '&' inserts the whole value with no width limit.
          line = line + linestringAlpha;
          a++;
        }
        else if (linestringAlpha.length() > 0)     // Erstes Zeichen
        {
          // '!' inserts only the first character; an empty value inserts nothing, so the line gets
          // shorter.
          line = line + linestringAlpha.substring(0,1);
          a++;
        }
      }

      /* Text nach dem Feld */
      while (a < linestring.length() &&
             linestring.charAt(a) != '#' && linestring.charAt(a) != '*' && linestring.charAt(a) != '+' &&
             linestring.charAt(a) != '!' && linestring.charAt(a) != '\\' &&
             linestring.charAt(a) != '&' &&
             linestring.charAt(a) != '$' && linestring.charAt(a) != '.')
      {
        // Text after the field is copied with '_' escapes, up to the next field start.
        if (a+1 < linestring.length() && linestring.charAt(a) == '_'){a++; line = line + linestring.substring(a,a+1); a++;}
        else {line = line + linestring.substring(a,a+1); a++;}
      }
    }

    if (write_mode >= 0)       // Bei -2 passiert es im GDI-Druck
    {
      // Druckerausgabe ggf. konvertieren
      if (fileNr == FILEMAX && main.conv_fl == 0) line = EbusStatic.convertString(main,line);

      // The column advances by the number of characters sent.
      columns[fileNr] += line.length();

      try
      {
        // Same byte-mode or writer choice as for numeric output.
        if (main.eb_filemode == 0) fos.write(rawBytes(line));
        else                       writer.write(line);
      }
      catch (Exception e)
      {
        main.setErrorText(e);
        main.ok1 = -1;
        return;
      }
    }

    if (write_mode == -1)
    {
      if (main.__print(dateinr,gsub_or_sub,line,0,printFlags) == -1) return;
    }
    else if (write_mode == -2)                       // Drucker
    {
      if (main.ebusPrintJob.out(line,0.0,false,false) == -1) return;
    }

  /* PRINT */

    if (columnchar.charAt(0) == ' ')                     // PRINT
    {
      if (write_mode >= 0)
      {
        columns[fileNr] = 1;

        try
        {
          // The newline resets the column to 1 for files, as in numeric output.
          if (main.eb_filemode == 0) fos.write(rawBytes("\n"));
          else                       writer.newLine();
        }
        catch (Exception e)
        {
          main.setErrorText(e);
          main.ok1 = -1;
          return;
        }
      }

      if (write_mode == -1)
      {
        if (main.__print(dateinr,gsub_or_sub,"",1,printFlags) == -1) return;
      }
      else if (write_mode == -2)                       // Drucker
      {
        if (main.ebusPrintJob.newLine() == -1) return;
      }

    }

  /* Formatieren: bis zur nächsten Tabulatorposition (alle 14 Spalten) auffüllen */

    if (linestring.length() == 0 && columnchar.charAt(0) == ',')
    {
      if (write_mode >= 0) ausgabeSpalte = columns[fileNr];
      if (write_mode == -2) ausgabeSpalte = main.ebusPrintJob.tab;

      // Same 14-column tab-stop arithmetic as in outputNumerisch.
      for (;ausgabeSpalte > 1;ausgabeSpalte -= 14) {}

      if (ausgabeSpalte != 1)                               // Ausgabeposition nicht erreicht
      {
        line = "";
        while (ausgabeSpalte++ < 1) line = line + " ";

        if (write_mode >= 0)
        {
          if (fileNr == FILEMAX && main.conv_fl == 0) line = EbusStatic.convertString(main,line);

          columns[fileNr] += line.length();

          try
          {
            if (main.eb_filemode == 0) fos.write(rawBytes(line));
            else                       writer.write(line);
          }
          catch (Exception e)
          {
            main.setErrorText(e);
            main.ok1 = -1;
            return;
          }
        }

        if (write_mode == -1)
        {
          if (main.__print(dateinr,gsub_or_sub,line,0,printFlags) == -1) return;
        }
        else if (write_mode == -2)                       // Drucker
        {
          if (main.ebusPrintJob.out(line,0.0,false,false) == -1) return;
        }
      }
    }
  }
 /******************************************************************/
 /* Konvertiert String von Char in Byte (untere 8 Bit)             */
 /******************************************************************/
 public static byte[] rawBytes(String dstring)
 {
   // Each char keeps only its low 8 bits, so chars above 255 change. For example, U+20AC becomes
   // the byte 0xAC.
   byte[] bArray = new byte[dstring.length()];
   for (int zz = 0;zz < bArray.length;zz++) bArray[zz] = (byte)(dstring.charAt(zz) & 0xff);
   return bArray;
 }
 /************************************************************************/
 /* CLOSE (OUTPUT)                                                       */
 /* Return:                                                              */
 /*   -1   sonstiger Fehler                                              */
 /*   0    ok                                                            */
 /************************************************************************/
 public int closeOutput(int dateinr,Ebus ebus)
 {
  // Datei existiert nicht mehr
  if (streams[dateinr] == null) return 0;

  // Cast is valid because only output slots reach this method.
  BufferedWriter writer = (BufferedWriter)streams[dateinr];
  if (writer == null) return 0;

  try
  {
    // The lock is released before the writer is closed, because closing the writer closes the
    // stream and its channel.
    if (fileLocks[dateinr] != null)   // Lock freigeben
    {
      fileLocks[dateinr].release();
      fileLocks[dateinr] = null;
    }

    // close flushes the buffered text and closes the FileOutputStream under it.
    writer.close();
  }
  catch (Exception e)
  {
    ebus.setErrorText(e);
    return -1;
  }

  // The slot is freed only after a successful close; a failed close leaves it registered.
  fileNames[dateinr] = null;
  fileModes[dateinr] = ' ';
  streams[ dateinr]  = null;

  return 0;
 }
 /***********************************************************************/
 /* OPEN (RANDOM)                                                       */
 /* Return:                                                              */
 /*   2004 Satzlänge falsch                                              */
 /*   -1   sonstiger Fehler                                              */
 /*   0    ok                                                            */
 /***********************************************************************/
  public int openRandom(int dateinr,String filename,int recordLength,EbusMain main)
  {
    RandomAccessFile   file = null;

    // The record length is checked before anything is opened, so a bad length leaves no file or
    // slot behind.
    if (recordLength < 1 || recordLength > 65535)
    {
      return fileError(2004,"",main);
    }

    try
    {
      // Datei öffnen
      file = new RandomAccessFile(filename,"rw");
    }
    catch (Exception e)
    {
      main.setErrorText(e);
      // Mode "rw" creates the file if it does not exist; failures such as a missing directory end
      // up here.
      return -1;       // sonstiger Fehler
    }

    // Dateiparameter merken
    fileNames[dateinr] = filename;
    fileModes[dateinr] = 'r';
    streams[ dateinr]  = file;
    recordLengths[dateinr] = recordLength;
    // The field list starts empty, so FIELD statements must follow before get or put, which report
    // 2008 otherwise.
    randomFields[dateinr] = new Vector();
    recordBuffers[dateinr] = new byte[recordLength];

    return 0;
  }
 /************************************************************************/
 /* EOF (für random)                                                     */
 /* Return:                                                              */
 /*   1   EOF                                                            */
 /*   0   noch nicht EOF                                                 */
 /************************************************************************/
  public int eofRandom(int dateinr)
  {
    RandomAccessFile file = (RandomAccessFile)streams[dateinr];

    try
    {
      // The file pointer is where the last get or put stopped, so end of file means that pointer
      // has reached the file length.
      if (file.length() > file.getFilePointer()) return 0;
      else                                       return 1;
    }
    catch (Exception e)
    {
      return 1;
    }
  }
 /**********************************************************************/
 /* Field-Anweisung für Random-Zugriff                                 */
 /* Legt ein Feld im Satz fest.                                        */
 /* Return:                                                              */
 /*   Fehlercode   (s. fileError)                                        */
 /*   0   Datei ist nicht RANDOM geöffnet                                */
 /*   1   ok                                                             */
 /**********************************************************************/
  public int field(int dateinr,int laenge,int variablenNr,EbusMain main,Object vmaProg)
  {
    // Dateinr. korrekt ?
    if (dateinr < 1 || dateinr >= FILEMAX - 1) return fileError(2001,"",main);
    // Datei offen ?
    if (streams[dateinr] == null)              return fileError(2003,"",main);

   // A bad field length is both reported as a system message and returned as 2004.
   if (laenge < 1 || laenge > 65535)  {int fe = fileError(2004,"",main); main.__sysmes(main.e_errortext); return fe;}

    if (fileModes[dateinr] != 'r')
    {
      // A slot that is not random returns 0, which differs from both the success value 1 and the
      // error codes.
      main.__sysmes(main.getString("FIELD-Anweisung: Datei ist nicht RANDOM eröffnet. Dateinummer=")+String.valueOf(dateinr)+".");
      return 0;
    }

    // Fields are only ever appended, so repeating FIELD statements extends the layout until
    // closeRandom drops the list.
    randomFields[dateinr].add(new EbusRandomField(variablenNr,laenge,vmaProg));    // laenge: Länge des Feldes im Satz

    /* Das Feld in der Var löschen */

    char[] chars = new char[laenge];

    // Mit Blanks vorbesetzen
    for (int i = 0;i < laenge;i++) chars[i] = ' ';

    // The variable is preset to laenge blanks; vmaProg must be an EbusMain or an EbusProg, since
    // other types fail the cast.
    if (vmaProg instanceof EbusMain) ((EbusMain)vmaProg).setVar(variablenNr,new String(chars));         // String ermitteln und zuweisen
    else                             ((EbusProg)vmaProg).setVar(variablenNr,new String(chars));

    return 1;
  }
 /**********************************************************************/
 /* Get                                                                */
 /* Liest einen Datensatz                                              */
 /* Return:                                                              */
 /*   Fehlercode   (s. fileError)                                        */
 /*   -1  sonstiger Fehler                                               */
 /*   0   ok                                                             */
 /**********************************************************************/
  public int get(int dateinr,long satznr,EbusMain main)
  {
    main.ok2 = 0;

    // Dateinr. korrekt ?
    if (dateinr < 1 || dateinr >= FILEMAX - 1) return fileError(2001,"",main);

    // Datei muss RANDOM offen sein
    if (streams[dateinr] == null || fileModes[dateinr] != 'r') return fileError(2005,fileNames[dateinr],main);
    // A random file with no FIELD layout cannot be read, so error 2008 is returned.
    if (randomFields[dateinr] == null || randomFields[dateinr].size() == 0) return fileError(2008,fileNames[dateinr],main);

    RandomAccessFile file = (RandomAccessFile)streams[dateinr];
    int  recordLength = recordLengths[dateinr];
    // Records are numbered from 1. For example, record 3 with length 100 starts at byte 200.
    long position = (satznr - 1) * recordLength;
    byte[] buffer = recordBuffers[dateinr];
    int bufferi;
    EbusRandomField feld;

    try
    {
      // seek and read are done together while holding the shared EbusMain.seek_sync monitor, so
      // other code synchronised on it cannot move the pointer in between.
      synchronized(EbusMain.seek_sync)
      {
        file.seek(position);
        // read returns -1 at end of file, hence the max with 0; any bytes past the data read
        // become blanks (32).
        bufferi = Math.max(file.read(buffer),0);
        while (bufferi < recordLength) buffer[bufferi++] = (byte)(32);   // Hinter dem Dateiende: Blanks

        bufferi = 0;
      }
    }
    catch(Exception e)
    {
      main.setErrorText(e);
      return -1;
    }

    // Jedes Feld des Satzes auf die Variable mappen
    for (int i = 0;i < randomFields[dateinr].size();i++)
    {
      // Nächstes Feld
      feld = (EbusRandomField)randomFields[dateinr].elementAt(i);

      for (int z = 0;z < feld.laenge;z++)
      {
        if (bufferi < recordLength)
        {
          // Each byte maps to the char of the same value 0..255. A field that extends past
          // recordLength keeps the earlier contents of feld.c in those positions.
          feld.c[z] = (char)(buffer[bufferi++] & 0xff);

          // Outside byte mode, the byte 128 becomes the first character of main.euroString.
          if (feld.c[z] == (char)128 && main.eb_filemode != 0) feld.c[z] = main.euroString.charAt(0);
        }
      }

      // Ins zugehörige Feld
      if (feld.prog instanceof EbusMain) ((EbusMain)feld.prog).setVar(feld.variablenNr,new String(feld.c));         // String ermitteln und zuweisen
      else                               ((EbusProg)feld.prog).setVar(feld.variablenNr,new String(feld.c));
    }

    // Every field's variable was set from the record before returning 0.
    return 0;
  }
 /**********************************************************************/
 /* put                                                                */
 /* Schreibt einen Datensatz                                           */
 /* Return:                                                              */
 /*   Fehlercode   (s. fileError)                                        */
 /*   -1  sonstiger Fehler                                               */
 /*   0   ok                                                             */
 /**********************************************************************/
  public int put(int dateinr,long satznr,EbusMain main)
  {
    String feldstr;
    int feldlaenge;
    int zeichenint;
    RandomAccessFile file;
    EbusRandomField feld;

    main.ok2 = 0;

    // Dateinr. korrekt ?
    if (dateinr < 1 || dateinr >= FILEMAX - 1) return fileError(2001,"",main);

    // Datei muss RANDOM offen sein
    if (streams[dateinr] == null || fileModes[dateinr] != 'r') return fileError(2005,fileNames[dateinr],main);
    // As in get, a file without FIELD layout cannot be written.
    if (randomFields[dateinr] == null || randomFields[dateinr].size() == 0) return fileError(2008,fileNames[dateinr],main);

    file = (RandomAccessFile)streams[dateinr];
    int  recordLength = recordLengths[dateinr];
    long position = (satznr - 1) * recordLength;
    byte[] buffer = recordBuffers[dateinr];
    feldstr = null;
    int bufferi = 0;

    // Für jedes Feld des Satzes den String holen und in den Puffer übernehmen
    for (int i = 0;i < randomFields[dateinr].size();i++)
    {
      // Nächstes Feld
      feld = (EbusRandomField)randomFields[dateinr].elementAt(i);

      // Den String dazu ermitteln
      if (feld.prog instanceof EbusMain) feldstr = (String)((EbusMain)feld.prog).getVar(feld.variablenNr);
      else                               feldstr = (String)((EbusProg)feld.prog).getVar(feld.variablenNr);

      // A variable that holds null is written as blanks.
      if (feldstr == null)
      {
        feldstr = "";
        for (int z = 0;z < feld.laenge;z++) feldstr += " ";
      }

      feldlaenge = feldstr.length();

      // Feldstring in den Buffer übertragen
      for (int z = 0;z < feld.laenge;z++)
      {
        // Fields that reach past recordLength are cut at the record end.
        if (bufferi < recordLength)
        {
          if (z < feldlaenge)
          {
            // Euro-Zeichen als 0x80 schreiben
            if (feldstr.charAt(z) == main.euroString.charAt(0) && main.eb_filemode != 0) zeichenint = (byte)(128);
            else                                                                         zeichenint = (byte)(feldstr.charAt(z) & 0xff);

            // Outside byte mode, the Euro character is stored as 128; every other char keeps its
            // low 8 bits. Values shorter than the field are padded with blanks, and longer ones
            // are cut.
            buffer[bufferi++] = (byte)(zeichenint);
          }
          else buffer[bufferi++] = (byte)(32);
        }
      }
    }

    // Satz schreiben
    try
    {
      synchronized(EbusMain.seek_sync)
      {
        file.seek(position);
        // The whole buffer is written. If the fields cover fewer than recordLength bytes, the rest
        // keeps whatever the last get or put on this slot left there; writing past the end extends
        // the file.
        file.write(buffer);
      }
    }
    catch(Exception e)
    {
      main.setErrorText(e);
      return -1;
    }

    return 0;
  }
 /***********************************************************************/
 /* Close für RandomFile                                                */
 /* Return:                                                              */
 /*   -1           sonstiger Fehler                                      */
 /*   0            ok                                                    */
 /************************************************************************/
 public int closeRandom(int dateinr,EbusMain main)
 {
   // Datei existiert nicht mehr
   if (streams[dateinr] == null) return 0;

   // The null checks make a repeated close return 0.
   RandomAccessFile file = (RandomAccessFile)streams[dateinr];
   if (file == null) return 0;

   try
   {
     file.close();
   }
   catch (Exception e)
   {
     main.setErrorText(e);
     return -1;
   }

   // All random-file state is cleared, the FIELD layout included, so a reopened slot starts with
   // no fields.
   fileNames[dateinr] = null;
   fileModes[dateinr] = ' ';
   streams[ dateinr]  = null;
   randomFields[dateinr] = null;
   recordLengths[dateinr] = 0;
   recordBuffers[dateinr] = null;

   return 0;
 }
 /***********************************************************************/
 /* Liefert einen String aus einer Profildatei                          */
 /* Leere Section: alle Sectionnamen, leerer Key: alle Schlüssel der    */
 /* Section, jeweils durch das Zeichen 1 getrennt.                      */
 /***********************************************************************/
 public static synchronized String getProfileString(EbusMain main,String fileName,String section,String key,int converttoansi)
 {
   // "" is the result for a missing key, a locked file and any error.
   String  ret = "";
   String  sl;
   RandomAccessFile    rfile      = null;
   FileChannel         frchannel  = null;
   FileLock            flock      = null;
   boolean             inSection  = false;
   String              line;
   String              lineLower;
   int                 eq;

   // Ggf. nach OEM konvertieren
   if (converttoansi == 1 && main != null)
   {
     // Section and key are converted to the OEM encoding so that they match the raw bytes of the
     // file.
     section = main.__unicode_to_oem(section);
     key     = main.__unicode_to_oem(key);
   }

   // Names are compared either lowercased or exactly as given after trimming, so matching ignores
   // case.
   String sectionL = "[" + section.trim().toLowerCase() + "]";
   String keyL     = key.trim().toLowerCase();

   String sectionU = "[" + section.trim() + "]";
   String keyU     = key.trim();

   try
   {
     // Mode "rw" creates an empty file if none exists; the read then simply finds nothing.
     rfile = new RandomAccessFile(fileName,"rw");  // "rw", da das Lock einen schreibbaren Kanal braucht
     frchannel = rfile.getChannel();

     // Lock holen
     flock = frchannel.tryLock(0,2000000000,false);
     // tryLock takes an exclusive lock on bytes 0 to 2000000000 and returns null while another
     // process holds an overlapping lock.
     int i = 0;

     // The lock is retried up to 30 times at 200 ms intervals, about 6 seconds in all.
     while (flock == null && i < 30)   // max. 6  Sec.
     {
       if (main != null) main.__sleep(200);
       else                Thread.sleep(200);
       i++;
       flock = frchannel.tryLock(0,2000000000,false);  // 0 bis 2000000000, default sind 0 bis Long.MAX_VALUE
     }

     if (flock == null)                        // Die Datei ist gesperrt
     {
       if (main != null) main.__errmes(0,9,main.getString("Fehler")+" GETPROFILESTRING ("+fileName+","+section+","+key+"): "+main.getString("Die Datei ist gesperrt."),null);
       if (rfile != null) rfile.close();
       // A file that stays locked yields "" after the error message.
       return ret;
     }
    }
    catch (Exception e)
    {
      // FileNotFoundException is not reported; any other failure goes to main.exception if main is
      // given.
      if (main != null && (e instanceof FileNotFoundException) == false) main.exception(e);
      try
      {
        if (flock != null)     flock.release();
        if (rfile != null)    rfile.close();
      }
      catch (Exception e2){}
      return ret;
    }

   // Exceptions beim Lesen werden ignoriert
   try
   {
    String  temps;

    // Datei lesen
    line = rfile.readLine();
    // RandomAccessFile.readLine turns each byte into the char of the same value, so the text is
    // not decoded with a charset.
    while (line != null)
    {
      line = line.trim();
      lineLower = line.toLowerCase();

      // Blank lines are skipped, so charAt(0) below always finds a character.
      if (line.equals("")) {line = rfile.readLine(); continue;}

      // An empty section name collects every header line, brackets included, joined by the char
      // with value 1.
      if (sectionL.equals("[]"))                                      // Alle Sectionnamen
      {
        if (line.charAt(0) == '[')
        {
          if (ret.equals("") == false) ret = ret + new Character((char)1).toString();
          ret = ret + line;
        }
      }
      else
      {
        // Any header ends the current section, and the header compared on the next line may reopen
        // it.
        if (lineLower.charAt(0) == '[') inSection = false;

        if      (lineLower.equals(sectionL) || line.equals(sectionU)) inSection = true;
        else if (lineLower.charAt(0) != '[' && inSection == true)
        {
          // Lines inside the section that contain no '=' are ignored.
          eq = lineLower.indexOf("=");
          if (eq >= 0)
          {
            sl = line.substring(0,eq).trim();

            // An empty key collects every key name in the section, joined by the char with value
            // 1.
            if (keyL.equals(""))       // alle Schlüssel
            {
              if (ret.equals("") == false) ret = ret + new Character((char)1).toString();
              ret = ret + sl.trim();
            }
            else if (sl.equals(keyU) || sl.toLowerCase().equals(keyL))
            {
              // The value is everything after the first '=', trimmed, with one pair of surrounding
              // quotes removed. Later matches overwrite earlier ones, so the last occurrence wins.
              // For example, section "db" with key "HOST" finds `Host = "x"` under "[Db]" and
              // returns "x".
              temps = line.substring(eq+1).trim();
              // Anführungszeichen entfernen
              if (temps.length() >= 2 && temps.charAt(0) == '"' && temps.endsWith("\""))   temps = temps.substring(1,temps.length()-1);
              ret = temps;
            }
          }
        }
      }

      line = rfile.readLine();
    }

    if (converttoansi == 1)
    {
      // The ISO-8859-1 round trip keeps the byte values, and __oem_to_ansi then converts the
      // result; main is used here without a null check.
      ret = main.__oem_to_ansi(new String(ret.getBytes("ISO-8859-1"),"ISO-8859-1"));
    }
   }
   catch (Exception e){}

    try
    {
      // The lock is released before the file is closed.
      if (flock != null) flock.release();
      rfile.close();
    }
    catch (Exception e)
    {
      if (main != null) main.exception(e);
    }

   return ret;
 }
 /***********************************************************************/
 /* Schreibt einen String an eine Profileposition                       */
 /* Section, Schlüssel und Wert werden getrimmt.                        */
 /*   - Leerer Schlüssel: die ganze Section wird gelöscht               */
 /*   - Leerer Wert: der Eintrag wird gelöscht                          */
 /*   - Leerzeilen werden entfernt                                      */
 /* Section und Schlüssel werden ohne Groß-/Kleinschreibung verglichen. */
 /***********************************************************************/
 public static synchronized void writeProfileString(Ebus ebus,String fileName,String section,String key,String value,int converttoansi)
 {
   // Reads the whole file into memory, applies the change and writes everything back, all under
   // one file lock.
   RandomAccessFile    rfile  = null;
   FileChannel         frchannel = null;
   FileLock            flock = null;
   Vector              profil = new Vector(10,10);         // neues Profil
   String              line;
   String              lineLower;
   boolean             inSection = false;
   boolean             istEintragVorhanden = false;
   String              sl;
   String              sectionL;
   String              keyL;
   int                 eq;

   // Nichts machen !
   if (section.trim().equals("")) return;

   if (converttoansi == 1)
   {
     // With converttoansi 1, ebus must be an EbusMain, because of this cast.
     value   = ((EbusMain)ebus).__unicode_to_oem(value);

     section = ((EbusMain)ebus).__unicode_to_oem(section);
     key     = ((EbusMain)ebus).__unicode_to_oem(key);
   }

   // Section and key are matched ignoring case, in the same way as in getProfileString.
   sectionL = "[" + section.trim().toLowerCase() + "]";
   keyL     = key.trim().toLowerCase();

   String sectionU = "[" + section.trim() + "]";
   String keyU     = key.trim();

   try
   {
     // Mode "rw" creates the file if needed, so writing to a missing file produces it.
     rfile = new RandomAccessFile(fileName,"rw");
     frchannel = rfile.getChannel();

     // Lock holen
     flock = frchannel.tryLock(0,2000000000,false);  // 0 bis 2000000000, default sind 0 bis Long.MAX_VALUE
     int i = 0;

     // The lock is retried in the same way as in getProfileString, for about 6 seconds.
     while (flock == null && i < 30)   // max. 6  Sec.
     {
       if (ebus != null) ebus.__sleep(200);
       else                Thread.sleep(200);
       i++;
       flock = frchannel.tryLock(0,2000000000,false);
     }

     if (flock == null)                        // Die Datei ist gesperrt
     {
       // A file that stays locked is reported and left unchanged.
       ebus.__errmes(0,9,ebus.getString("Fehler")+" WRITEPROFILESTRING ("+fileName+","+section+","+key+","+value+": "+ebus.getString("Die Datei ist gesperrt."),null);
       if (rfile != null) rfile.close();
       return;
     }
   }
   catch (Exception e)
   {
     // Unlike getProfileString, every open failure is reported, FileNotFoundException included.
     if (ebus != null) ebus.exception(e);
     try
     {
       if (flock != null)     flock.release();
       if (rfile != null)    rfile.close();
     }
     catch (Exception e2){}
     return;
   }

   try
   {
    // Datei lesen, dabei Profil bilden und evtl. Änderung durchführen
    line = rfile.readLine();
    // profil collects the lines of the new file in order; blank lines are not kept.
    while (line != null)
    {
      line = line.trim();
      lineLower = line.toLowerCase();

      if (line.equals("")) {line = rfile.readLine(); continue;}

      if (lineLower.charAt(0) == '[')   // Neue Section beginnt
      {
        // Eintrag am Ende der gesuchten Section anfügen
        if (inSection == true && istEintragVorhanden == false && key.trim().equals("") == false && value.trim().equals("") == false)
        {
          profil.add(key.trim() + "=" + value.trim());    // neuer Eintrag
          istEintragVorhanden = true;
        }

        inSection = false;
      }

      // The header test comes after the insert above, so the entry lands in the section being
      // left, not in the one starting.
      if (lineLower.equals(sectionL) || line.equals(sectionU)) inSection = true;

      // Section löschen
      if (inSection == true && keyL.equals(""))
      {
        // An empty key drops every line of the section, header included, because inSection is
        // already true for the header line.
        line = rfile.readLine(); continue;
      }

      if (lineLower.charAt(0) != '[' && inSection == true)
      {
        eq = lineLower.indexOf("=");
        if (eq >= 0)
        {
          sl = line.substring(0,eq).trim();

          // Every line matching the key is handled, so duplicate keys are all updated or all
          // removed.
          if (sl.equals(keyU) || sl.toLowerCase().equals(keyL))
          {
            // Eintrag löschen
            if (value.trim().equals(""))
            {
              // An empty value removes the entry.
              line = rfile.readLine(); continue;
            }

            // The key is kept as written up to the '=', and only the value is replaced. For
            // example, "Port = 80" set to "81" becomes "Port =81".
            line = line.substring(0,eq+1) + value.trim();
            istEintragVorhanden = true;
          }
        }
      }

      // Every line that was not removed is kept, the updated ones included.
      profil.add(line);

      line = rfile.readLine();
    }

   }
   catch (Exception e)
   {
     if (ebus != null) ebus.exception(e);
     try
     {
       if (flock != null)     flock.release();
       if (rfile != null)    rfile.close();
     }
     catch (Exception e2){}
     return;
   }

    // The key was not found before the end of the file. If the target section was the last one,
    // only the entry is added; otherwise a new header is added first.
    if (istEintragVorhanden == false && section.trim().equals("") == false && key.trim().equals("") == false && value.trim().equals("") == false)
    {
      if (inSection == false) profil.add("[" + section.trim() + "]");                          // Section neu angelegt

      profil.add(key.trim() + "=" + value.trim());    // neuer Eintrag
    }

   // Alles schreiben
   try
   {
     // The file is cut to zero length and fully rewritten while the lock is still held.
     rfile.setLength(0);

     for (int i = 0;i < profil.size();i++)
     {
       line = (String)profil.elementAt(i);
       // writeBytes writes the low byte of each char, and each line ends with a single '\n'.
       rfile.writeBytes(line + "\n");
     }

     // The lock is released before the file is closed.
     if (flock != null)     flock.release();
     rfile.close();

   }
   catch (Exception e)
   {
     // A write failure is reported and the lock and file are released, so the file may be left cut
     // short.
     if (ebus != null) ebus.exception(e);
     try
     {
       if (flock != null)     flock.release();
       if (rfile != null)    rfile.close();
     }
     catch (Exception e2){}
   }
 }

}
