/**
 * Checks one field definition string and turns it into the arguments for ebus.__doAddField. There
 * are two input formats. pruefen reads a fixed-column layout and pruefen2 reads a
 * separator-delimited one; each returns 0 on success or a numeric error code at the first problem,
 * and fills the shared fields (kind letter, sizes, flags, text, search field and encoded
 * parameters) as it goes. feldErzeugen reads only that stored state, so one of the two check
 * methods must succeed before it is called. In modes 1 and 2 the definition is also measured
 * against an entry of ebusmain.indexFiles: its field length, decimal places and key count.
 */
public class EbusAddField
{
    private Ebus ebus;
    /**
     * Same object as ebus, cast to EbusMain to reach indexFiles; the constructors fail on the cast
     * if ebus is of another Ebus type.
     */
    private EbusMain ebusmain;
    private String decimalChar;
    /**
     * Raw definition string: fixed columns for pruefen, separator-delimited pieces for pruefen2.
     */
    private String feld;
    /**
     * Modes 1 and 3 turn kind E/F into 'A' and allow only '&' placeholders; modes 2 and 4 turn it
     * into 'N', allow '$', '#' and '^', and count decimal places; only modes 1 and 2 use
     * indexFile.
     */
    private int mode;
    /**
     * In modes 1 and 2 this is the 1-based position of the index file and is copied to suchArt;
     * feldErzeugen sets it to 0 for a system-date field.
     */
    private int index;
    /**
     * Offset into indexFile.feldlaenge and indexFile.feldnks; set to -1 for a system-date field.
     */
    private int feldNo;
    /**
     * Stays null unless mode is 1 or 2, which is why every later access to it is guarded by a mode
     * test.
     */
    private EbusIndexFile indexFile=null;
    private int formNummer;
    private Object formContext;
    /**
     * Left empty by the fixed-column constructor, so calling pruefen2 on such an object returns
     * 6129.
     */
    private String separator="";
    /**
     * Kind letter from the definition, rewritten by the checks (E/F to A or N, A to a) and by
     * feldErzeugen (S to E).
     */
    private char fkz=' ';
    /**
     * Width, height, value and text length; feldB and feldH must be at least 1, and feldW falls
     * back to a default in feldErzeugen when it is 0.
     */
    private double feldB,feldH,feldW,feldL;
    /**
     * Number of input positions; forced to 1 for check boxes and radio buttons.
     */
    private int feldStellen;
    /**
     * Defaults for the four flag characters, used where a check leaves them unset; in order they
     * form the flags string in feldErzeugen.
     */
    private char indexKZ1='J', typ='J', indexKZ2='J', indexKZ3='N';
    /**
     * suchFeld, endFeld and encoded come from the definition, gWert from the constructor, text is
     * the placeholder mask and ptxt the extra text.
     */
    private String suchFeld="",endFeld="",gWert="",text="",encoded="",ptxt="";
    /**
     * Screen row and column, 1-based index-file number (modes 1 and 2 only) and key number.
     */
    private int zeile,spalte,suchArt,keyNr;
    /**
     * Holds pieces 1 to 17 of a separator-delimited definition; slot 0 is never filled.
     */
    private String[] p=new String[18];

    // Konstruktor für das Format mit festen Spalten
    public EbusAddField (Ebus ebus, int fnr, Object fctx, String dcc, String feld, int m, int i, int fn, String wert,
        int zeile, int spalte)
    {
        // Stores the inputs unchanged; all checking is deferred to pruefen.
        this.ebus=ebus;
        formNummer=fnr; formContext=fctx;
        decimalChar=dcc;
        ebusmain = (EbusMain) ebus;
        this.feld=feld; mode=m; index=i; feldNo=fn; gWert=wert;
        this.zeile=zeile; this.spalte=spalte;
        // indexFiles is read with index-1, so index 1 means the first index file, and index must
        // be in range in modes 1 and 2.
        if ((mode == 1) || (mode == 2))
        {
            suchArt=index;
            indexFile=(EbusIndexFile) ebusmain.indexFiles.elementAt(suchArt-1);
        }
    } // Ende Konstruktor EbusAddField (EbusMain)

    // Konstruktor für neuen Befehl mit Separator
    public EbusAddField (Ebus ebus, int fnr, Object fctx, String dcc, String s, String feld, int m,
      int i, int fn, String wert, int zeile, int spalte)
    {
        // Same as the fixed-column constructor except that the separator is kept for pruefen2.
        this.ebus=ebus;
        formNummer=fnr; formContext=fctx;
        decimalChar=dcc;
        ebusmain = (EbusMain) ebus;
        // Only the first character of this is used, and only once pruefen2 runs.
        separator=s;
        this.feld=feld; mode=m; index=i; feldNo=fn; gWert=wert;
        this.zeile=zeile; this.spalte=spalte;

        // Same index-file lookup as the other constructor: 1-based, and only in modes 1 and 2.
        if ((mode==1) || (mode==2))
        {
            suchArt=index;
            indexFile=(EbusIndexFile) ebusmain.indexFiles.elementAt(suchArt-1);
        }
    } // Ende Konstruktor EbusAddField (EbusMain)



    /**
     * Fixed columns: 0 kind, 1-2 width, 3-4 height, 5-6 length, 7 encoded flag, 8 J/N, 10
     * indexKZ1, 12 typ, 13 indexKZ2, 14 key number, 15 indexKZ3, 16-35 search field, 36 onward the
     * mask. Returns 0 when every column is valid.
     */
    public int pruefen()
    {
        // Counts '$' and '#' placeholders after the decimal character, compared with the index
        // file in mode 2.
        int nks=0;

        // Columns 0 to 35 must all exist; a string of exactly 36 characters passes with an empty
        // mask.
        if (feld.length() < 36) return 6117;

        //alle Parameter prüfen und Text + extra Daten sammeln:
        fkz=feld.charAt(0);
        if (!((fkz == 'E') || (fkz == 'S') || (fkz == 'B') ||
            (fkz == 'P') || (fkz == 'R') || (fkz == 'C')))
            return 6101;
        // E is the plain entry field; its stored kind depends on the mode, not on the definition.
        if (fkz == 'E')
        {
            if ((mode == 1) || (mode == 3))
            {
                fkz='A';
            }
            else
            {
                fkz='N';
            }
        }

        // Width and height are two-digit columns parsed with __atoi; a value below 1 is rejected
        // with its own code.
        feldB=ebus.__atoi(feld.substring(1,3));
        if (feldB < 1) return 6102;
        feldH=ebus.__atoi(feld.substring(3,5));
        if (feldH < 1) return 6103;

        int count;
        // Check boxes and radio buttons skip the mask scan and get a one-position '&' mask, so
        // count is 1.
        if ((fkz == 'R') || (fkz == 'C'))
        {
            feldL=1;
            text="&";
            feldStellen=1;
            count=1;
        }
        else
        {
            boolean dp_schon=false;
            char x;
            // Starts one before column 36 because the loop increments first; the scan covers
            // column 36 to the end.
            int i=35;
            count=0;
            text=feld.substring(36);
            // Position count and length are the mask length including separators, so "$$$,$$"
            // gives 6 while count later becomes 5.
            feldStellen=text.length();
            feldL=text.length();
            // x keeps the first placeholder seen; it fixes the placeholder class that the rest of
            // the mask must follow.
            x=' ';
            while(i+1 < feld.length())
            {
                i++;
                if ((feld.charAt(i) == '&') || (feld.charAt(i) == '^') ||
                    (feld.charAt(i) == '#') || (feld.charAt(i) == '$'))
                {
                    count++;
                    if (x == ' ') x=feld.charAt(i);
                }

                // Only modes 2 and 4 look for the decimal character; a second one returns 6107.
                if (((mode == 2) || (mode == 4)) &&
                   (feld.charAt(i) == decimalChar.charAt(0)))
                {
                    if (dp_schon)
                    {
                        // Fehler 6107...
                        return 6107;

                    }
                    else dp_schon=true;
                }

                // For "$$$,$$" with ',' as decimal character, count ends at 5 and nks at 2, since
                // the comma itself is not counted.
                if (dp_schon)
                {
                    if ((feld.charAt(i) == '$') || (feld.charAt(i) == '#'))
                    {
                        nks++;
                    }
                }

                // Runs on every character, but x is set once, so it rejects the mask as soon as
                // the first placeholder has the wrong class for the mode.
                if (((mode == 2) || (mode == 4)) && (x == '&'))
                {
                    // Fehler 6126....
                    return 6126;
                }
                if (((mode == 1) || (mode==3)) &&
                   ((x == '$') || (x == '#') || (x == '^')))
                {
                    // 6126
                    return 6126;
                }
            }

            // Die Stellenzahl der Suchfelder prüfen
            for (i=36; i < feld.length(); i++)
            {
                // Placeholders from another class than x are rejected: with x '&', a later '#' in
                // "&&#" returns 6127; '$' and '#' count as one class.
                if ((x == '^') && ((feld.charAt(i) == '#') ||
                   (feld.charAt(i) == '$') || (feld.charAt(i) == '&')))
                   {
                        // 6127
                        return 6127;
                   }

                if (((x == '$') || (x == '#')) && ((feld.charAt(i) == '&') ||
                   (feld.charAt(i) == '^')))
                   {
                        // 6127
                        return 6127;
                   }

                if ((x == '&') && ((feld.charAt(i) == '#') ||
                   (feld.charAt(i) == '$') || (feld.charAt(i) == '^')))
                {
                    // 6127
                    return 6127;
                }
            }

            // A '^' mask must have exactly 6 or 8 carets; feldErzeugen later relies on 6 meaning
            // the short form.
            if ((x == '^') &&
                (EbusStatic.__instcount(text,"^") != 6) &&
                (EbusStatic.__instcount(text,"^") != 8))
            {
                // 6127
                return 6127;
            }
            // Ende Stellenzahl
            // Komma und Punkt tauschen, wenn das Dezimalzeichen kein Punkt ist
            if (!((decimalChar.charAt(0) == '.') || (text.startsWith("^"))))
            {
                // Swaps ',' and '.' one character at a time, so "$.$$$,$$" becomes "$,$$$.$$"; the
                // length never changes, so the index stays valid.
                for (i=0;i<text.length(); i++)
                {
                    if (text.charAt(i) == ',')
                        text=text.substring(0,i)+"."+text.substring(i+1);
                    else if (text.charAt(i) == '.')
                        text=text.substring(0,i)+","+text.substring(i+1);
                }
            }
        }
        // In modes 1 and 2 the placeholder count must equal the index file's field length, else
        // 6104 at the end; modes 3 and 4 skip this and never touch indexFile.
        if (!((mode == 1) || (mode == 2)) ||
            ((count == indexFile.feldlaenge[feldNo])))
        {
            // Mode 2 also needs the decimal places to match the index file.
            if ((mode == 2) &&
                (nks != indexFile.feldnks[feldNo]))
            {
                // 6104
                return 6104;
            }

            // For check boxes and radio buttons, anything past column 37 is the extra text.
            if ((fkz == 'C') || (fkz == 'R'))
            {
                if (feld.length() > 37) ptxt=feld.substring(37);
            }
            // Columns 5-6 are read only in modes 2 and 4. With count 5, a value of 07 returns
            // 6105; in mode 2 it must also equal nks, so a mask with 2 decimal places needs 02.
            if ((mode != 1) && (mode != 3))
            {
                int laenge=ebus.__atoi(feld.substring(5,7));
                if (laenge > count)
                {
                    // 6105
                    return 6105;
                }
                else if ((mode == 2) && (laenge != nks))
                {
                    // 6106
                    return 6106;
                }
            }
            // 07
            String y=feld.toUpperCase().substring(7,8);
            // Column 7 is stored as the encoded flag in modes 2 and 4 and ignored in the others.
            if ((mode == 2) || (mode == 4))
            {
                if (!y.equals("J") && !y.equals("N"))
                {
                    // 6108
                    return 6108;
                }
                else encoded=y;
            }
            // 08
            char x=feld.toUpperCase().charAt(8);
            // Column 8 must be J or N but is not stored.
            if (x != 'J' && x != 'N')
            {
                // 6109
                return 6109;
            }
            // 09
            feld.toUpperCase().charAt(9);
            // 10
            x=feld.toUpperCase().charAt(10);
            if ((x != 'J') && (x != 'N'))
            {
                // 6111
                return 6111;
            }
            // Column 10 becomes the first flag.
            indexKZ1 = x;
            // 11
            feld.toUpperCase().charAt(11);
            // Column 12 becomes typ; only modes 1 and 3 restrict it to G, K or A, other modes
            // store whatever character is there.
            x=feld.toUpperCase().charAt(12);
            if ((mode == 1) || (mode == 3))
            {
                if (! ((x=='G') || (x=='K') || (x=='A')))
                {
                    // 6113
                    return 6113; // Group Key
                }
            }

            typ = x;
            // 12
            x=feld.toUpperCase().charAt(13);
            // Column 13 becomes the third flag.
            if ((x != 'J') && (x != 'N'))
            {
                // 6114
                return 6114;
            }
            indexKZ2 = x;
            // 13
            x=feld.toUpperCase().charAt(14);
            // In modes 1 and 2 column 14 must be a blank or a digit, and the parsed key number
            // must be below the index file's key count; either failure returns 6115.
            if (!((mode == 1) || (mode == 2)) || (x == ' ') || ((x >= '0') && (x <= '9')))
            {
                keyNr=ebus.__atoi(feld.substring(14,15));
                if (!((mode==1) || (mode==2)) || (keyNr < indexFile.anzahl_keys))
                {
                    // Column 15 becomes the last flag.
                    x=feld.toUpperCase().charAt(15);
                    if ((x != 'J') && (x != 'N'))
                    {
                        // 6116
                        return 6116;
                    }
                    indexKZ3 = x;

                    // Columns 16-35 become the search field only if one of them is non-blank; a
                    // radio button instead always takes column 16 alone.
                    if ((mode==1) || (mode==3))
                    {
                        boolean belegt=false;
                        for (int i=16; i < 36; i++)
                        {
                            if (feld.charAt(i) != ' ') belegt=true;
                        }

                        if (belegt) suchFeld = feld.substring(16,36);

                        if (fkz == 'R')
                        {
                             suchFeld = feld.substring(16,17);
                        }
                    }
                }
                else
                {
                    // 6115
                    return 6115;
                }
            }
            else
            {
                // 6115
                return 6115;
            }

        }
        else
        {
            return 6104;

        }

        // Every check passed; the fields now hold what feldErzeugen needs.
        return 0;
    }


    /** Prüfung für das Format mit Separator */
    public int pruefen2()
    {
        // Vars
        int i;
        int ii;
        int count;
        char x;

        // An empty separator returns 6129; only its first character is used, and ';' returns 6135
        // because the encoded parameters below are split on ';'.
        if (separator.equals("")) return 6129;
        separator=separator.substring(0,1);
        if (separator.equals(";")) return 6135;


        // Separieren und p-Array füllen...
        for (i=1;i<18;i++)
        {
            // Pieces are 1-based, so p[1] is the kind letter; p[1] must then be one of F, A, E, B,
            // P, C, R, O, M, L, T or S, else 6101.
            p[i]=EbusStatic.substr(feld,separator,i);
            p[i]=EbusStatic.__noblank(1,p[i]);
        }


        // Code
        if ((p[1].equals("F")==false) &&
            (p[1].equals("A")==false) &&
            (p[1].equals("E")==false) &&
            (p[1].equals("B")==false) &&
            (p[1].equals("P")==false) &&
            (p[1].equals("C")==false) &&
            (p[1].equals("R")==false) &&
            (p[1].equals("O")==false) &&
            (p[1].equals("M")==false) &&
            (p[1].equals("L")==false) &&
            (p[1].equals("T")==false) &&
            (p[1].equals("S")==false))
        {
            // 6101
            return 6101;
        }
        // F is mapped by mode like E in pruefen; a literal A becomes lowercase 'a', so it stays
        // distinct from the 'A' that F produces.
        fkz=p[1].charAt(0);
        if (fkz == 'F')
        {
            if ((mode == 1) || (mode == 3))
            {
                fkz='A';
            }
            else
            {
                fkz='N';
            }
        }
        else if (fkz == 'A') fkz='a';


        // Wert
        feldW=ebus.__atod(p[2]);
        // A zero or negative value is stored as 0, which feldErzeugen later replaces with a
        // default.
        if (feldW <= 0) feldW=0;



        // Stellenzahl..
        if (ebus.__atoi(p[3]) <= 0)
        {
            // With no positive position count in piece 3, the placeholders in the mask are
            // counted, so "$$$.$$" gives "5".
            int stellen=0;
            for (ii=0;ii < p[6].length(); ii++)
            {
                if (
                    (p[6].charAt(ii) == '$') ||
                    (p[6].charAt(ii) == '#') ||
                    (p[6].charAt(ii) == '&') ||
                    (p[6].charAt(ii) == '^') )
                {
                    stellen++;
                }
            }
            p[3]=""+stellen;
        } // Ende Standard Stellenzahl wenn keine Angabe...
        feldStellen=ebus.__atoi(p[3]);
        // Check boxes and radio buttons always have one position, whatever piece 3 says.
        if ((p[1].equals("R")) || (p[1].equals("C")))
        {
            feldStellen=1;
        }
        // Breite...
        feldB=ebus.__atod(p[4]);
        // Width and height are parsed as decimals here, unlike the two-digit integers in pruefen.
        if (feldB < 1) return 6102;

        // Höhe
        feldH=ebus.__atod(p[5]);
        if (feldH < 1) return 6103;

        // Feldtext
        if (p[6].length() < 1) return 6127; // Kein Feldtext
        // Same scan as in pruefen, but ii is the decimal-seen flag and the decimal character is
        // always '.', and only for masks without '^'.
        int nks=0; x=' '; i=-1; count=0; ii=0;
        while(i+1 < p[6].length())
        {
            i++;
            if ((p[6].charAt(i) == '&') || (p[6].charAt(i) == '^') ||
                (p[6].charAt(i) == '#') || (p[6].charAt(i) == '$'))
            {
                count++;
                if (x == ' ') x=p[6].charAt(i);
            }
            if (((mode == 2) || (mode == 4)) &&
               (p[6].charAt(i) == '.') && (p[6].indexOf('^') < 0))
            {
                if (ii == 1)
                {
                    // Fehler 6107...
                    return 6107;
                }
                else
                {
                    ii=1;
                }
            }
            // Counts '$' and '#' after the '.', so "$$$.$$" gives nks 2.
            if (ii==1)
            {
                if ((p[6].charAt(i) == '$') || (p[6].charAt(i) == '#'))
                {
                    nks++;
                }
            }
            // Only the first placeholder decides the class, as in pruefen.
            if (((mode == 2)|| (mode == 4)) && (x == '&'))
            {
                // Fehler 6126....
                return 6126;
            }
            if (((mode == 1)|| (mode == 3)) &&
               (x == '$' || x == '#' || x == '^'))
            {
                // 6126
                return 6126;
            }
        } // Ende Prüfe String auf Konsistenz


        // Die Stellenzahl der Suchfelder prüfen
        for (i=0; i < p[6].length(); i++)
        {
             // Mixing placeholder classes returns 6127, for example "^^#".
             if ((x == '^') && ((p[6].charAt(i) == '#') ||
               (p[6].charAt(i) == '$') || (p[6].charAt(i) == '&')))
                {
                    // 6127
                    return 6127;
                }

             if (((x == '$') || (x == '#')) &&
                ((p[6].charAt(i) == '&') || (p[6].charAt(i) == '^')))
                {
                    // 6127
                    return 6127;
                }

             if ((x == '&') && ((p[6].charAt(i) == '#') ||
               (p[6].charAt(i) == '$') || (p[6].charAt(i) == '^')))
            {
                // 6127
                return 6127;
            }

        } // Ende Stellenzahl Suchfelder


        // Unlike pruefen, a mask with no placeholder at all is rejected.
        if (count < 1)
        {
            // 6127
            return 6127;
        }
        // A '^' mask must have exactly 6 or 8 carets.
        if ((x == '^') && (EbusStatic.__instcount(p[6],"^") != 6) &&
           (EbusStatic.__instcount(p[6],"^") != 8))
        {
            // 6127
            return 6127;
        }
        // A system-date field (S) needs a '^' mask.
        if (p[1].equals("S") && !(x == '^'))
        {
            // 6127
            return 6127;
        }
        // Buttons, check boxes, radio buttons, OCR, lines and overlay text need an '&' mask.
        if (!(x == '&') && ((p[1].equals("B")) || (p[1].equals("P"))
            || (p[1].equals("C")) || (p[1].equals("R")) || (p[1].equals("O"))
            || (p[1].equals("M")) || (p[1].equals("L")) || (p[1].equals("T"))
            ))
        {
            // 6127
            return 6127;
        }

        // In modes 1 and 2 the placeholder count must equal the index file's field length.
        if ((mode == 1) ||(mode == 2))
        {
            if (count != indexFile.feldlaenge[feldNo])
            {
                // 6104
                return 6104;
            }
        }

        // Prüfe Anzahl Nachkommastellen
        if (mode == 2)
        {
            // In mode 2 the decimal places must match the index file.
            if (nks != indexFile.feldnks[feldNo])
            {
                return 6104;
            }
        }

        // Unlike pruefen, the mask is kept as given, with no comma and point swap.
        text=p[6];
        feldL=text.length();

        // Suchart / Länge
        p[7]=p[7].toUpperCase();
        // Each J/N piece accepts Y as J and has its own default when empty; p[7] sets the encoded
        // flag only in modes 2 and 4.
        if (p[7].equals("")) p[7]="N";
        if (p[7].equals("Y")) p[7]="J";
        if (!((p[7].equals("J")) || (p[7].equals("N"))))
        {
            // 6108
            return 6108;
        }
        else
        {
            if (((mode == 2) || (mode == 4))) encoded=p[7];
        }

        // p[8] is checked but not stored.
        p[8]=p[8].toUpperCase();
        if (p[8].equals("")) p[8]="N";
        if (p[8].equals("Y")) p[8]="J";
        if (!((p[8].equals("J")) || (p[8].equals("N"))))
        {
            // 6109
            return 6109;
        }

        p[9]=p[9].toUpperCase();
        // An empty p[9] means J; it becomes the first flag.
        if (p[9].equals("")) p[9]="J";
        if (p[9].equals("Y")) p[9]="J";
        if (!((p[9].equals("J")) || (p[9].equals("N"))))
        {
            // 6111
            return 6111;
        }
        indexKZ1 = p[9].charAt(0);

        // Groupkey Typ
        p[10]=p[10].toUpperCase();
        // typ defaults to A and must be G, K or A in every mode, unlike pruefen where modes 2 and
        // 4 accept any character.
        if (p[10].equals("")) p[10]="A";
        if (!((p[10].equals("G")) || (p[10].equals("K")) || (p[10].equals("A"))))
        {
            // 6113
            return 6113;
        }
        typ = p[10].charAt(0);

        p[11]=p[11].toUpperCase();
        // An empty p[11] means J; it becomes the third flag.
        if (p[11].equals("")) p[11]="J";
        if (p[11].equals("Y")) p[11]="J";
        if (!((p[11].equals("J")) || (p[11].equals("N"))))
        {
            // 6114
            return 6114;
        }
        indexKZ2 = p[11].charAt(0);

        p[12]=p[12].toUpperCase();
        // An empty p[12] means N; it becomes the last flag.
        if (p[12].equals("")) p[12]="N";
        if (p[12].equals("Y")) p[12]="J";
        if (!((p[12].equals("J")) || (p[12].equals("N"))))
        {
            // 6116
            return 6116;
        }
        indexKZ3 = p[12].charAt(0);

        // The key number is bounded by the index file's key count only in modes 1 and 2.
        keyNr=ebus.__atoi(p[13]);
        if ((mode==1) || (mode==2))
        {
            if (!(keyNr < indexFile.anzahl_keys))
            {
                // 6115
                return 6115;
            }
        }


        // Suchfeld
        suchFeld=p[14];
        // A radio button needs a search field; an empty one returns 6133.
        if ((p[1].equals("R")) && (suchFeld.length() < 1)) return 6133;


        // Endfeld
        endFeld=p[15];


        // Encodierter Feldtext
        if ((p[1].equals("B")) || (p[1].equals("P")) || (p[1].equals("C")) ||
           (p[1].equals("R")) || (p[1].equals("E")) || (p[1].equals("O")) ||
           (p[1].equals("T")) || (p[1].equals("L")) || (p[1].equals("M")))
        {
            // For these kinds p[16] replaces the encoded flag. It is upper-cased before the
            // branches below split it on ';', so text sub-parameters come out in capitals too.
            encoded=p[16].toUpperCase();
        }




        /*******************************************************/
        /*                E  BARCODES                          */
        /*******************************************************/

        if (p[1].equals("E"))
        {
            // Barcode: the ';' sub-parameters of p[16] are packed into one fixed-order string.
            String wert=""+feldW;
            String antr="";
            String feldinhalt=EbusStatic.substr(encoded,";",1);
            String fontx=EbusStatic.substr(encoded,";",2);
            String borderx=EbusStatic.substr(encoded,";",3);
            String orix=EbusStatic.substr(encoded,";",4);
            String stylex=EbusStatic.substr(encoded,";",5).toUpperCase();
            String snummer=EbusStatic.substr(encoded,";",6);
            String cai=EbusStatic.substr(encoded,";",7);
            String cziffer=EbusStatic.substr(encoded,";",8);
            String cid=EbusStatic.substr(encoded,";",9);
            String ss=EbusStatic.substr(encoded,";",10);
            String noe=EbusStatic.substr(encoded,";",11);
            String gseb=EbusStatic.substr(encoded,";",12);
            String varr=EbusStatic.substr(encoded,";",13);
            /* Parameter 14 wird nicht verwendet */
            EbusStatic.substr(encoded,";",14);
            String addoptpar=EbusStatic.substr(encoded,";",15);
            String addoptpar1=EbusStatic.substr(encoded,";",16);
            String addoptpar2=EbusStatic.substr(encoded,";",17);


            /* Prüfe Daten */
            int zahl=ebus.__atoi(wert); if (zahl < 1 || zahl > 99) zahl=0; if (zahl < 10) {wert="0"+zahl;} else {wert=""+zahl;}
            // Positions fall back to the mask length, are capped at 99999 and padded to five
            // digits, so 42 becomes "00042".
            int stellen=feldStellen;
            if (stellen==0) stellen=text.length();
            if (stellen > 99999) stellen=99999; antr=""+stellen; while (antr.length() < 5) antr="0"+antr;
            // The default content is cut or padded with spaces to exactly 15 characters.
            if (feldinhalt.length() > 15) feldinhalt=feldinhalt.substring(0,15); else while (feldinhalt.length() < 15) feldinhalt=feldinhalt+" "; // Standard Feldinhalt
            // A font number above 99 becomes 0; below 10 it gets a leading zero, so 7 becomes
            // "07".
            zahl=ebus.__atoi(fontx); if (zahl > 99) zahl=0; if (zahl < 10) fontx="0"+zahl; else fontx=""+zahl;
            /* Konvertiere Optionen Y=J, sonst N */
            borderx=jaNein(borderx);
            // Each option collapses to one J or N character, which keeps the packed string's
            // layout fixed.
            orix=jaNein(orix);
            snummer=jaNein(snummer);
            cai=jaNein(cai);
            cziffer=jaNein(cziffer);
            cid=jaNein(cid);
            ss=jaNein(ss);
            noe=jaNein(noe);
            gseb=jaNein(gseb);
            varr=jaNein(varr);
            addoptpar=jaNein(addoptpar);
            addoptpar1=jaNein(addoptpar1);
            addoptpar2=jaNein(addoptpar2);
            // Alignment must be L, Z or R, else L.
            if (stylex.equals("L")==false && stylex.equals("Z")==false && stylex.equals("R")==false) stylex="L";



            // With a font number from 0 to 99 this packs to 39 characters: 5 positions, 2 value, 8
            // flags, style, "N", 2 font, 2 flags, 15 content and 3 options.
            encoded=antr+wert+snummer+cai+cziffer+cid+ss+noe+gseb+varr+
                stylex+"N"+fontx+borderx+orix+feldinhalt+
                addoptpar+addoptpar1+addoptpar2;
        } // Ende Konvertiere Code E (Barcodes...)

        /*******************************************************/
        /*                O  OCR                               */
        /*******************************************************/
        if (p[1].equals("O"))
        {
            // OCR: the value and four numeric sub-parameters become zero-padded number columns.
            String wert=""+feldW;
            String feldinhalt=EbusStatic.substr(encoded,";",1);
            String fontr=EbusStatic.substr(encoded,";",2);
            String nullen=EbusStatic.substr(encoded,";",3);
            String scope=EbusStatic.substr(encoded,";",4);
            String ref=EbusStatic.substr(encoded,";",5);

            // Orientation must be H or V, else H.
            feldinhalt=feldinhalt.toUpperCase();
            if (   !feldinhalt.equals("H")
                && !feldinhalt.equals("V"))
                feldinhalt="H";

            // The value text is parsed with __atod, scaled by 10 and truncated, capped at 999 and
            // padded to 3 digits, so 2.5 gives "025".
            int zahl=(int)(ebus.__atod(wert) * 10);
				if (zahl > 999) zahl=999; wert=""+zahl; while (wert.length() < 3) wert="0"+wert;


            // Font size is scaled by 10 into 4 digits, so 1.2 gives "0012".
            zahl=(int)(ebus.__atod(fontr) * 10); if (zahl > 9999) zahl=9999;
            fontr=""+zahl;
            while (fontr.length() < 4) fontr="0"+fontr;

            // Capped at 99999 and padded to five digits.
            zahl=ebus.__atoi(nullen); if (zahl > 99999) zahl=99999;
            nullen=""+zahl;
            while (nullen.length() < 5) nullen="0"+nullen;

            // The range end may not be below the padded start value read back from nullen;
            // otherwise 6134 is returned.
            zahl=ebus.__atoi(scope); if (zahl < ebus.__atoi(nullen)) return 6134; // Standard Range Fehler!
            if (zahl > 99999) zahl=99999;
            scope=""+zahl;
            while (scope.length() < 5) scope="0"+scope;

            // The reference must be at least 1, else 6134.
            zahl=ebus.__atoi(ref); if (zahl < 1) return 6134; // Standard Range Fehler!
            if (zahl > 99999) zahl=99999;
            ref=""+zahl;
            while (ref.length() < 5) ref="0"+ref;

            // Packs 1 + 3 + 3 + 5 + 5 + 5 + 4 = 26 characters, with "000" as a fixed filler.
            encoded = feldinhalt + wert + "000" + nullen + scope + ref + fontr;
        } // Ende Konvert SOCR

        /*******************************************************/
        /*                T  OVERLAYED TEXT                    */
        /*******************************************************/
        if (p[1].equals("T"))
        {
            // Overlay text: mostly J/N options plus a few number columns.
            String wert=""+feldW;
            String feldinhalt=EbusStatic.substr(encoded,";",1);
            String fontr=EbusStatic.substr(encoded,";",2);
            String nullen=EbusStatic.substr(encoded,";",3);
            String scope=EbusStatic.substr(encoded,";",4);
            String ref=EbusStatic.substr(encoded,";",5);
            /* Ausrichtung */
            String ausr=EbusStatic.substr(encoded,";",6).toUpperCase();
            String refnks=EbusStatic.substr(encoded,";",7);
            String refnks1=EbusStatic.substr(encoded,";",8);
            String refnks2=EbusStatic.substr(encoded,";",9);
            String feldbr=EbusStatic.substr(encoded,";",10);
            String suchbr=EbusStatic.substr(encoded,";",11);
            String feldanf=EbusStatic.substr(encoded,";",12);
            String endenw=EbusStatic.substr(encoded,";",13);

            // Same value scaling as the OCR branch: scaled by 10, at most 999, three digits.
            int zahl=(int)(ebus.__atod(wert) * 10);
				if (zahl > 999) zahl=999; wert=""+zahl; while (wert.length() < 3) wert="0"+wert;

            // Here ref is scaled by 10 into 4 digits, whereas the OCR branch keeps it as a 5-digit
            // integer.
            zahl=(int)(ebus.__atod(ref) * 10); if (zahl > 9999) zahl=9999;
            ref=""+zahl;
            while (ref.length() < 4) ref="0"+ref;

            // Font number in two digits, with values above 99 reset to 0.
            zahl=ebus.__atoi(fontr);
            if (zahl > 99) zahl=0; if (zahl < 10) fontr="0"+zahl; else fontr=""+zahl;

            // Content cut or padded to 15 characters.
            if (feldinhalt.length() > 15) feldinhalt=feldinhalt.substring(0,15); else while (feldinhalt.length() < 15) feldinhalt=feldinhalt+" ";

            // Alignment must be L, Z or R, else L.
            if (ausr.equals("L")==false && ausr.equals("Z")==false && ausr.equals("R")==false)
                ausr="L";
            refnks=jaNein(refnks);
            refnks1=jaNein(refnks1);
            refnks2=jaNein(refnks2);
            feldbr=jaNein(feldbr);
            suchbr=jaNein(suchbr);
            feldanf=jaNein(feldanf);
            endenw=jaNein(endenw);
            // Here nullen and scope are J/N options, not numbers.
            nullen=jaNein(nullen);
            scope=jaNein(scope);

            // Overlay text always gets N as the first flag, overriding p[9].
            indexKZ1='N';
            // The options are packed in a different order from how they were read: endenw comes
            // before suchbr.
            encoded = wert+"000"+fontr+feldinhalt+ausr+refnks+refnks1+refnks2+
                feldbr+feldanf+endenw+suchbr+nullen+scope+ref;
        } // Ende Konvert T

        /*******************************************************/
        /*                L  LINE/RECTANGLE                    */
        /*******************************************************/
        if (p[1].equals("L") || p[1].equals("M"))
        {
            // Line and rectangle: the sub-parameters become a fixed-width string led by a shape
            // letter.
            String borframe =EbusStatic.substr(encoded,";",1);
            String radius =EbusStatic.substr(encoded,";",2);
            String lbreite=EbusStatic.substr(encoded,";",3);
            String deco=EbusStatic.substr(encoded,";",4);
            String lc=EbusStatic.substr(encoded,";",5);
            String bc=EbusStatic.substr(encoded,";",6);
            String fw=EbusStatic.substr(encoded,";",7);
            String fc=EbusStatic.substr(encoded,";",8);
            /* Entscheidet zwischen M und O */
            String fuellen=EbusStatic.substr(encoded,";",9);

            bc=jaNein(bc);
            int zahl=ebus.__atoi(lc);
            // Line color 1 to 99 in two digits, otherwise "00".
            if (zahl < 1 || zahl > 99) zahl=0;
            if (zahl < 10) lc="0"+zahl; else lc=""+zahl;
            fw=jaNein(fw);
            fc=jaNein(fc);
            // Length like the barcode positions: mask length fallback, five digits.
            int stellen=feldStellen;
            if (stellen==0) stellen=text.length();
            if (stellen > 99999) stellen=99999;
            String laenge=""+stellen;
            while (laenge.length() < 5) laenge="0"+laenge;
            // Radius above 99 becomes 0, then two digits.
            zahl=ebus.__atoi(radius);
            if (zahl > 99) zahl=0;
            if (zahl < 10) radius="0"+zahl; else radius=""+zahl;
            lbreite=jaNein(lbreite);
            deco=jaNein(deco);
            // Frame text cut or padded to 15 characters.
            if (borframe.length() > 15) borframe=borframe.substring(0,15); else while (borframe.length() < 15) borframe=borframe+" ";
            fuellen=jaNein(fuellen);

            // L keeps "L". M becomes "M" only when the fill option is J and "O" otherwise, while
            // fkz itself stays 'M'.
            if (p[1].equals("L")) encoded="L"; else if (fuellen.equals("J")) encoded="M"; else encoded="O";
            encoded=encoded+bc+lc+fw+laenge+"N"+radius+lbreite+deco+borframe+fc;

        } // Parameter


        // Extra Daten für Check, Radio und Linien
        if (p[1].equals("L") || p[1].equals("M") ||
            p[1].equals("C") || p[1].equals("R"))
        {
            // Lines, rectangles, check boxes and radio buttons carry p[17] as extra text.
            this.ptxt = p[17];
        }

        // Every check passed; only the format-dependent fields differ from pruefen's result.
        return 0;
    } // Ende Prüfe Felder Modus 2


    // Normalisiert eine J/N-Angabe: Y gilt als J, alles Ungültige als N
    private String jaNein(String s)
    {
        // Lower case is accepted: "y" gives "J", "n" gives "N", and "" or "x" gives "N".
        String s1=s.toUpperCase();
        if (s1.equals("Y")) s1="J";
        if (!s1.equals("J") && !s1.equals("N")) return "N";
        return s1;
    }


    /**
     * Builds the call to ebus.__doAddField from the stored state, applying the remaining defaults,
     * and returns its result unchanged.
     */
    public int feldErzeugen()
    {
        // Systemdatum je nach Anzahl der ^ lang oder kurz
        if (fkz == 'S')
        {
            // A system-date field becomes a plain E field with no index-file binding (index 0,
            // feldNo -1); the mask's caret count picks which date text goes into ptxt.
            fkz='E'; indexKZ1='N'; typ=' ';
            indexKZ2=' '; indexKZ3='N';
            index=0; feldNo=-1;
            // Long oder SHORT
            if (EbusStatic.__instcount(text,"^") == 6)
                ptxt=ebus.sysdat;
            else ptxt=ebus.sysdat8;
            // gWert is cleared so the date text in ptxt is what the field shows.
            gWert="";
        }

        // The four flag characters in fixed order; the defaults give "JJJN" and a system-date
        // field gives "N  N".
        String flags=
        new Character(indexKZ1).toString()+
        new Character(typ).toString()+
        new Character(indexKZ2).toString()+
        new Character(indexKZ3).toString();

        // Standardwert für Push/Check/Radio übernehmen, wenn nichts gesetzt
        if (fkz=='B' || fkz=='P')
        {
            // B and P share the push default, the second ';' piece of eb_push_name; it is used
            // only when no positive value was given and the default is above 0.
            String name=ebus.eb_push_name;
            double vv=ebus.__atod(EbusStatic.substr(name,";",2));
            if (feldW == 0 && vv > 0)
            {
                feldW=vv;
            }
        }
        if (fkz=='C')
        {
            // Check boxes take their default from the second ';' piece of eb_check_name in the
            // same way.
            String name=ebus.eb_check_name;
            double vv=ebus.__atod(EbusStatic.substr(name,";",2));
            if (feldW == 0 && vv > 0)
            {
                feldW=vv;
            }
        }
        if (fkz=='R')
        {
            // Radio buttons take their default from the second ';' piece of eb_radio_name in the
            // same way.
            String name=ebus.eb_radio_name;
            double vv=ebus.__atod(EbusStatic.substr(name,";",2));
            if (feldW == 0 && vv > 0)
            {
                feldW=vv;
            }
        }
        // Any field still without a value gets 1.
        if (feldW == 0) feldW=1;

        // Two of the leading arguments are passed as null; the index file and field number go
        // last, as suchArt, keyNr, index and feldNo.
        return ebus.__doAddField(
            formNummer,formContext,null,
            null, fkz,feldB,feldH,feldW,feldL,feldStellen,
            flags,
            ptxt,
            gWert,
            text, suchFeld, encoded, endFeld,zeile,spalte,suchArt,keyNr,index,feldNo);

    } // Ende applicate field

}
