/*
 * Checks an external report definition file and loads it into an EbusReport, then starts that
 * report. start reads a semicolon-separated header, then the report body: lines starting with 1 to
 * 5 are field lines of the K, D, W, E and F blocks, which are renamed, kept in blockzeilen and
 * passed to the report. A counted set of fixed-width directory records follows, and each one
 * becomes an attribute string. Each record's macro, index file field or auxiliary variable is
 * checked. Any failure writes a message through storeErrorText and returns a nonzero code; only
 * full success starts the report and returns 0.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class EbusExtReport {

  private Ebus ebus;
  private EbusMain ebusMain;
  private int reportMode;
  private String reportName;
  /**
   * Either an EbusMain or an EbusProg: the constructor casts to one of the two, so any other type
   * fails there with a ClassCastException, and storeErrorText writes into the same object.
   */
  private Object context;
  private int reportByte;
  private String fileName;
  private String indexName;
  private int keyIndex;
  /**
   * Target slot for error text: a negative arrayIndex means the plain variable varIndex, otherwise
   * element arrayIndex of a string array.
   */
  private int varIndex;
  private int arrayIndex;
  /**
   * Shared by start and failIncomplete so every error path can close the same open file.
   */
  private BufferedReader reader=null;
  private EbusIndexFile indexFile;
  private String[] macroNames=null;
  private String[] variableDefs=null;

  public EbusExtReport(int reportMode_,String reportName_,String[] macroNames_,String[] variableDefs_,Object context_,int reportByte_,String fileName_,String indexName_,int keyIndex_,int varIndex_,int arrayIndex_) {
    reportMode=reportMode_;
    reportName=reportName_;
    context=context_;
    reportByte=reportByte_;
    fileName=EbusStatic.__noblank(1,fileName_);
    // Uppercased so it can be compared with the dateiname of the entries in ebusMain.indexFiles at
    // the end of start.
    indexName=EbusStatic.__noblank(1,indexName_.toUpperCase());
    keyIndex=keyIndex_;
    varIndex=varIndex_;
    arrayIndex=arrayIndex_;
    if (context instanceof EbusMain) {
      ebus=((EbusMain)context).ebus;
      ebusMain=(EbusMain)context;
    } else {
      ebus=((EbusProg)context).ebus;
      ebusMain=((EbusProg)context).ebusmain;
    }
    macroNames=macroNames_;
    variableDefs=variableDefs_;
  }

  /**
   * Blanks each run of marker characters, together with any punctuation between markers in the
   * run, so only the literal text reaches the report. Example: "ab#.#c" blanks positions 2 to 4
   * and gives "ab   c"; a trailing '.' after the last marker is kept.
   */
  private String clearMarkers(String s) {
    char[] tab=s.toCharArray();
    for (int i1=0;i1<tab.length;i1++) {
      if (tab[i1]=='#' || tab[i1]=='$' || tab[i1]=='^' || tab[i1]=='&') {
        int pos1=i1;
        for (int i2=i1+1;i2<tab.length;i2++) {
          // A run ends at a space, letter, digit, control character or non-ASCII character; pos1
          // tracks the last marker seen before that point.
          if (tab[i2]==' ' || Character.isDigit(tab[i2]) || Character.isLetter(tab[i2]) || tab[i2]<32 || tab[i2]>127) break;
          if (tab[i2]=='#' || tab[i2]=='$' || tab[i2]=='^' || tab[i2]=='&') pos1=i2;
        }
        for (int i2=i1;i2<=pos1;i2++) {
          tab[i2]=' ';
        }
      }
    }
    return EbusStatic.__loeblank(new String(tab));
  }
  
  /**
   * Copies ebus.e_errortext into the caller's variable and passes the code through, so callers can
   * write "return storeErrorText(n)".
   */
  private int storeErrorText(int prog_error) {
    if (context instanceof EbusMain) {
      EbusMain main1=(EbusMain)context;
      if (arrayIndex>=0) {
        String[] string_array1=new String[1];
        string_array1[0]=ebus.e_errortext;
        main1.setStringArray(varIndex,string_array1,arrayIndex);
      } else main1.setVar(varIndex,ebus.e_errortext);
    } else {
      EbusProg prog1=(EbusProg)context;
      if (arrayIndex>=0) {
        String[] string_array1=new String[1];
        string_array1[0]=ebus.e_errortext;
        prog1.setStringArray(varIndex,string_array1,arrayIndex);
      } else prog1.setVar(varIndex,ebus.e_errortext);
    }
    return prog_error;
  }

  /**
   * Used whenever the reader reports no more data before an expected line; returns code 2.
   */
  private int failIncomplete() {
    ebus.e_errortext=ebus.getString("Datei ist unvollst\u00e4ndig")+": "+fileName;
    try { reader.close(); } catch (Exception e) {}
    return storeErrorText(2);
  }

  /**
   * Returns 0 on success, otherwise 1 for no name or an open failure, 2 for too few lines, 3 for
   * any exception, 4 for a bad header, 5 for a missing macro, 6 for a bad attribute, 7 for an
   * unused index file, 8 for a missing index field, 9 for a missing auxiliary variable, 10 for a
   * key out of range, 11 for a dimension mismatch.
   */
  public int start() {
    String s1="";
    int i1=0,i2=0,i3=0,i4=0,i5=0,pointer_counter=0;
    int anzahl_dateizeilen;
    int varblock_anfang_k=999,varblock_anfang_w=999,varblock_anfang_d=999,varblock_anfang_e=999,varblock_anfang_f=999;
    int macro_nr=0;
    Vector blockzeilen=new Vector(10,5);
    // Built before any check, but its start method is called only after every check has passed.
    EbusReport report=new EbusReport(reportName,context,ebus,ebusMain,reportByte,fileName);
    if (fileName.equals("")) {
      ebus.e_errortext=ebus.getString("Kein Dateiname vorhanden");
      return storeErrorText(1);
    }
    try {
      // ISO-8859-1 maps each byte to one char from 0 to 255, which keeps the later oemToAnsi_tab
      // lookup in range.
      reader=new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"ISO-8859-1"));
    } catch (Exception ex) {
      ebus.setErrorText(ex);
      return storeErrorText(1);
    }
    try {
      // Dateikopf einlesen
      if (!reader.ready()) return failIncomplete();
      String kopfzeile=reader.readLine();
      s1=EbusStatic.substr(kopfzeile,";",1);
      // The line count is the first field from its fifth character on; the header's fields 2, 3
      // and 5 must be nonzero, or code 4 follows.
      anzahl_dateizeilen=ebus.__atoi(s1.substring(4));
      s1=EbusStatic.substr(kopfzeile,";",2);
      ebusMain.eb_rep_lg=ebus.__atoi(s1);
      s1=EbusStatic.substr(kopfzeile,";",3);
      ebusMain.e_rep_br=ebus.__atoi(s1);
      s1=EbusStatic.substr(kopfzeile,";",4);
      i1=ebus.__atoi(s1);
      s1=EbusStatic.substr(kopfzeile,";",5);
      int key_zeichenlaenge=ebus.__atoi(s1);
      s1=EbusStatic.substr(kopfzeile,";",6);
      ebus.__atoi(s1);
      s1=EbusStatic.substr(kopfzeile,";",7);
      ebus.__atoi(s1);
      s1=EbusStatic.substr(kopfzeile,";",8);
      ebus.__atoi(s1);
      // ergänzende prüfungen innerhalb der 1. zeile
      if (ebusMain.eb_rep_lg==0 || ebusMain.e_rep_br==0 || key_zeichenlaenge==0) {
         ebus.e_errortext=ebus.getString("1. Zeile ist unvollst\u00e4ndig in Datei")+": "+fileName;
         reader.close();
         return storeErrorText(4);
      }
      int zeilen_nr=0; // Zähler der Kontroll- und Variablenzeilen
      for (int i0=1;i0<=anzahl_dateizeilen;i0++) {
        // Nutzdaten einlesen;
        if (!reader.ready()) return failIncomplete();
        String z1=reader.readLine();
        // Zeichen von OEM nach ANSI umsetzen, Formfeed wird zu Zeichen 6
        String s5="";
        // Control characters are kept as they are, after a form feed becomes char 6; every other
        // character is translated through the OEM-to-ANSI table.
        for (int i5b=0;i5b<z1.length();i5b++) {
          char zeichen=z1.charAt(i5b);
          if (zeichen=='\f') zeichen=(char)6;
          if (zeichen<32) s5+=Character.toString(zeichen);
          else s5+=Character.toString((char)EbusIndexFile.oemToAnsi_tab[zeichen&255]);
        }
        s1=s5;
        // An empty body line makes charAt(0) throw, which ends in code 3.
        switch (s1.charAt(0)) {
          // Control lines count in zeilen_nr but are not stored; they reset the per-block counter.
          case '0': pointer_counter=0; zeilen_nr++; continue; // Kontrollzeile
          case '1': varBlockK: { // KEYS
            pointer_counter++;
            // 999 means the block has not started yet; its start is the zeilen_nr of the line
            // before its first field line. The code character is replaced by letter and counter,
            // so the second K line "1xyz" is stored as "K02xyz".
            zeilen_nr++; if (varblock_anfang_k==999) varblock_anfang_k=zeilen_nr-1; s1="K"+ebusMain.__strnum(pointer_counter,2,0,"","",0,0);
            blockzeilen.add(s1+(s5.substring(1)));
            report.addText(clearMarkers(s1+(s5.substring(1))));
            break;
          } // varblockK
          case '2': varBlockD: { // DIRECTORY-Variablen
            pointer_counter++;
            zeilen_nr++; if (varblock_anfang_d==999) varblock_anfang_d=zeilen_nr-1; s1="D"+ebusMain.__strnum(pointer_counter,2,0,"","",0,0);
            blockzeilen.add(s1+(s5.substring(1)));
            report.addText(clearMarkers(s1+(s5.substring(1))));
            break;
          } // varblockD
          case '3': varBlockW: { // WHERE-Variablen
            pointer_counter++;
            zeilen_nr++; if (varblock_anfang_w==999) varblock_anfang_w=zeilen_nr-1; s1="W"+ebusMain.__strnum(pointer_counter,2,0,"","",0,0);
            blockzeilen.add(s1+(s5.substring(1)));
            report.addText(clearMarkers(s1+(s5.substring(1))));
            break;
          } // varblockW
          case '4': varBlockE: { // EXPORT-Variablen
            pointer_counter++;
            zeilen_nr++; if (varblock_anfang_e==999) varblock_anfang_e=zeilen_nr-1; s1="E"+ebusMain.__strnum(pointer_counter,2,0,"","",0,0);
            blockzeilen.add(s1+(s5.substring(1)));
            report.addText(clearMarkers(s1+(s5.substring(1))));
            break;
          } // varblockE
          case '5':  varBlockF: { // Functionen
            pointer_counter++;
            zeilen_nr++; if (varblock_anfang_f==999) varblock_anfang_f=zeilen_nr-1; s1="F"+ebusMain.__strnum(pointer_counter,2,0,"","",0,0);
            blockzeilen.add(s1+(s5.substring(1)));
            report.addText(clearMarkers(s1+(s5.substring(1))));
            break;
          } // varblockF
          default: pointer_counter=0; continue; // Reportzeile nebensächlich und daher nur Kontrollzeilen beob.
        }
      }
      // weiter im Kopf
      if (!reader.ready()) return failIncomplete();
      s1=reader.readLine();
      // Number of directory field records that follow the body.
      i2=ebus.__atoi(s1);
      for (int i0=1;i0<=i2;i0++) {
        // Directory-Feldzeilen auswerten
        if (!reader.ready()) return failIncomplete();
        String z1=reader.readLine();
        // Fixed columns: 0-1 give the zeilen_nr of the field line, 2-4 the character column in it,
        // and 33-35 the number of attributes.
        i1=ebus.__atoi(z1.substring(0,2));
        i3=ebus.__atoi(z1.substring(2,5));
        i4=ebus.__atoi(z1.substring(33,36)); // Directory-Attributsanzahl
        // feststellen von welchem Feldblock (K,D,W,E,F) aus die Variable stammt aus Zeile i1
        String block_buchstabe=" ";
        int varblock_anfangszeile=0,varblock_anfi=0;
        if (varblock_anfang_k<i1) {
          varblock_anfi++; block_buchstabe="K"; varblock_anfangszeile=varblock_anfang_k;
        }
        if (varblock_anfang_d<i1) {
          varblock_anfi++; block_buchstabe="D"; varblock_anfangszeile=varblock_anfang_d;
        }
        if (varblock_anfang_w<i1) {
          varblock_anfi++; block_buchstabe="W"; varblock_anfangszeile=varblock_anfang_w;
        }
        if (varblock_anfang_e<i1) {
          varblock_anfi++; block_buchstabe="E"; varblock_anfangszeile=varblock_anfang_e;
        }
        if (varblock_anfang_f<i1) {
          varblock_anfi++; block_buchstabe="F"; varblock_anfangszeile=varblock_anfang_f;
        }
        // The fixed parts add up to 2+2+5+2+2+4+1+3+8 = 29 characters.
        s1=ebusMain.__strnum(i1-varblock_anfangszeile,2,0,"","",0,0)+z1.substring(3,5)+z1.substring(33,38)+"NN"+z1.substring(38,40)+"    "+block_buchstabe+z1.substring(2,5)+"        ";
        String macro_name=EbusStatic.__loeblank(z1.substring(42,74));
        if (!macro_name.equals("")) {
          macro_nr=0;
          // Index 0 of macroNames is skipped; the three-digit position found is the macro number,
          // and an empty name gives 000.
          for (i5=1;i5<macroNames.length;i5++) {
            if (macro_name.equals(macroNames[i5])) {
              macro_nr=i5;
              s1=s1+ebusMain.__strnum(i5,3,0,"","",0,0);
              break;
            }
          }
          if (macro_nr==0) {
            ebus.e_errortext=ebus.getString("Macro nicht vorhanden")+": "+macro_name;
            reader.close();
            return storeErrorText(5);
          }
        } else s1=s1+"000";
        // zusätzliche Feldattribute einsetzen, wobei zunächst die Anzahl abgezählt wird, welche es geben müsste
        s1=s1+(z1.substring(77,80));
        // varblock_anfi control lines are not in blockzeilen, so i1-varblock_anfi-1 is the
        // zero-based entry; in the example above 5-2-1=2 picks D01. The stored line is two
        // characters longer than the file line, so i3+2 is column i3 of the original.
        if (blockzeilen.elementAt(i1-varblock_anfi-1).toString().charAt(i3+2)=='&') s1=s1+"A";
        else if (blockzeilen.elementAt(i1-varblock_anfi-1).toString().charAt(i3+2)=='^') s1=s1+"D";
        else s1=s1+"N";
        // 29 + 3 + 3 + 1 + 2 = 38, so the field text from the block line starts at index 38 of s1.
        s1=s1+(z1.substring(40,42))+blockzeilen.elementAt(i1-varblock_anfi-1).toString().substring(i3+2);
        // Anzahl Feldattribute
        i5=0; int i5a=38;
        // Stops just after the i4-th marker from index 38, or at the end of s1, which limits
        // atrib_tab to that field's markers.
        while ((i5<i4) && (i5a<s1.length())) {
          if (s1.charAt(i5a)=='$' || s1.charAt(i5a)=='#' || s1.charAt(i5a)=='&' || s1.charAt(i5a)=='^') i5++;
          i5a++;
        }
        String atrib_tab=s1.substring(0,i5a);
        // The blank value with 00000000N counts as having no range; any other record appends
        // columns 95-103 and then the value in columns 80-94.
        if (!z1.substring(80,104).equals("               00000000N")) {
          atrib_tab=EbusStatic.__loeblank(atrib_tab+" "+z1.substring(95,104) // Vom, Bis oder Unbekannt
                  +z1.substring(80,95)); // Wert
        }
        // The field must begin with a marker at index 38; a string shorter than 39 characters
        // throws here and ends in code 3.
        if (atrib_tab.charAt(38)!='$' && atrib_tab.charAt(38)!='#' && atrib_tab.charAt(38)!='&' && atrib_tab.charAt(38)!='^') {
          ebus.e_errortext=ebus.getString("Feldattribut ist fehlerhaft")+": "+z1;
          reader.close();
          return storeErrorText(6);
        }
        String key_name=EbusStatic.__loeblank(z1.substring(5,13));
        String indexfile_key_name=key_name;
        if (! key_name.equals("")) key_name+="."; // mit Schluesselnamen ergibt sich Trennpunkt
        key_name+=EbusStatic.__loeblank(z1.substring(13,33));
        // Sonderfälle
        if (key_name.equals("PAGE") || key_name.equals("LINES") || key_name.equals("DATE$") || key_name.equals("DATEG$") || key_name.equals("DATEG8$") || key_name.equals("TIME$")) {
          // Puts 'O' at index 11, the character taken from record column 38.
          atrib_tab=atrib_tab.substring(0,11)+Character.toString('O')+atrib_tab.substring(12);
        }
        report.addAttribut(atrib_tab,key_name);
        // überprüfung,ob die angegebene Indexdateifeldbezeichnung vorhanden ist bzw.
        // ob Hilfsfelder vorhanden sind. Die Literale
        // PAGE,LINES,DATE$,DATEG$,DATEG8$,TIME$ werden dabei übersprungen
        if (! indexfile_key_name.equals("")) {
          // An ok1 of -1 after this call is taken to mean the field was not found in that index
          // file.
          ebusMain.__fieldvalueAlpha(indexfile_key_name,EbusStatic.__loeblank(z1.substring(13,33)));
          if (ebusMain.ok1==-1) {
            // feststellen,ob Indexdateiname verwendet wurde
            boolean file_found=false;
            // This loop also sets the indexFile field, which is set again after all records are
            // read.
            for (i5=0;i5<ebusMain.indexFiles.size();i5++) {
              indexFile=(EbusIndexFile) ebusMain.indexFiles.elementAt(i5);
              if (indexfile_key_name.equals(indexFile.dateiname)) {
                file_found=true; break;
              }
            }
            if (! file_found) {
              ebus.e_errortext=ebus.getString("Indexdatei wird im Programm nicht verwendet")+": "+indexfile_key_name;
              reader.close();
              return this.storeErrorText(7);
            }
            ebus.e_errortext=ebus.getString("Indexdateifeld nicht vorhanden")+": "+indexfile_key_name+"."+EbusStatic.__loeblank(z1.substring(13,33));
            reader.close();
            return this.storeErrorText(8);
          }
        } else if (! EbusStatic.__loeblank(z1.substring(13,33)).equals("PAGE")
                && ! EbusStatic.__loeblank(z1.substring(13,33)).equals("LINES")
                && ! EbusStatic.__loeblank(z1.substring(13,33)).equals("DATE$") && ! EbusStatic.__loeblank(z1.substring(13,33)).equals("DATEG$")
                && ! EbusStatic.__loeblank(z1.substring(13,33)).equals("DATEG8$") && ! EbusStatic.__loeblank(z1.substring(13,33)).equals("TIME$")) {
          // überprüfen,ob Hilfsfeld vorhanden ist
          boolean hilfsfeld_gefunden=false;
          key_name=EbusStatic.__loeblank(z1.substring(13,33));
          // A dimension suffix from '(' on is split off before the name is looked up; a '(' at
          // index 0 is not split.
          String ctl_dimension=""; int i6=key_name.indexOf('(');
          if (i6>0) {
            ctl_dimension=key_name.substring(i6);
            key_name=key_name.substring(0,i6);
          }
          // Index 0 of variableDefs is skipped; the name is matched against the first ';' field of
          // each entry.
          for (i5=1; i5<variableDefs.length; i5++) {
            s1=EbusStatic.substr(variableDefs[i5],";",1);
            if (s1.equals(key_name)) {
              hilfsfeld_gefunden=true;
              break;
            }
          }
          // When a dimension was written, the count of '[' in it must equal the count computed
          // from s1, or code 11 follows.
          if (hilfsfeld_gefunden && ! ctl_dimension.equals("")) {
            int ctl_att1=EbusStatic.__instcount(ctl_dimension,"[");
            int ctl_att2=EbusStatic.__instcount(s1,"(")+EbusStatic.__instcount(s1,",");
            if (ctl_att1!=ctl_att2) {
              ebus.e_errortext=ebus.getString("Dimensionierung fehlerhaft bei Variable")+": "+key_name;
              reader.close();
              return this.storeErrorText(11);
            }
          }
          if (! hilfsfeld_gefunden) {
            ebus.e_errortext=ebus.getString("Hilfsvariable nicht vorhanden")+": "+key_name;
            reader.close();
            return storeErrorText(9);
          }
        }
      }
      reader.close();
    } catch (Exception ex) {
      ebus.setErrorText(ex);
      ebus.exception(ex);
      try { reader.close(); } catch (Exception e) {}
      return storeErrorText(3);
    }
    boolean indexfile_vorhanden=false;
    // An empty index name runs the report without an index file.
    if (indexName.equals("")) {
      indexFile=null;
    } else {
      for (i5=0;i5<ebusMain.indexFiles.size();i5++) {
        indexFile=(EbusIndexFile) ebusMain.indexFiles.elementAt(i5);
        if (indexName.equals(indexFile.dateiname)) {
          indexfile_vorhanden=true;
          break;
        }
      }
      if (! indexfile_vorhanden) {
        ebus.e_errortext=ebus.getString("Indexdatei wird im Programm nicht verwendet")+": "+indexName;
        return storeErrorText(7);
      }
      // keyIndex must be below the index file's anzahl_keys.
      if (keyIndex>=indexFile.anzahl_keys) {
        ebus.e_errortext=ebus.getString("Indexdateischl\u00fcssel nicht vorhanden")+": "+keyIndex;
        return storeErrorText(10);
      }
    }
    // Reached only when the file and index checks have all passed.
    report.start("",indexFile,keyIndex,reportMode);
    return 0;
  }

}
