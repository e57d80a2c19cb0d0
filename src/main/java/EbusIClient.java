/*
 * Declares the remote callback methods that a server reaches over Java RMI. Because the interface
 * extends Remote, a caller holding a stub invokes these methods across the network. Each argument
 * and return value is marshalled by serialization unless it is itself a remote object. Every
 * method declares throws Exception, which meets RMI's rule that remote methods must admit
 * RemoteException and also lets an implementation pass any failure back to the caller. The
 * interface holds no state and imposes no call order; Color, Dimension and Vector serve as
 * serializable carriers.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.rmi.Remote;
import java.util.Vector;

/**
 * RMI-Interface fuer die Ebus-Callback-Methoden
 */
public interface EbusIClient extends Remote 
{

 /**
  * The int result is the only value that reaches a remote caller. The mac array and the events and
  * listen Vectors arrive on the receiving side as copies, so changes an implementation makes to
  * them are not seen by the caller. arg1 is typed Object, so whatever is passed must be
  * serializable or remote at runtime, or the call fails during marshalling.
  */
 public int
 maske(String name, int bitmap, int x, int y, int width, int height,
       int y_pos, double x_coord, double y_coord, String options, int clr, int back_clr,
       int border_width, int border_style, int maskType, int maskNumber,
       boolean internalMask, int loc, int typ, int activateMode, int buttonNumber,
       Object arg1, int encoding, int cursor, double scalex, double scaley,
       int mode, EbusOnKey[] mac, Vector events, Vector listen)
 throws
   Exception;

 /**
  * next_pos is an int array and is copied to the receiver under RMI, so values written into it do
  * not travel back. Since the method returns void, a remote caller learns only whether the call
  * completed or threw.
  */
 public void
 createMainframe(int width, int height,
                 int x, int y, int box_style, int    width_bitmap,
                 String    name, int    is_bitmap,
                 String    text, int    style,
                 int   menue,
                 int[] next_pos, int   menue_debug,
                 int   border_width,
                 String optionen, String defaultbelegung,
                 String printOptions, int    lineWidth,
                 int    lineLen, int    lpColor,
                 int    colors, int    max_icons
                )
 throws
   Exception;

 /**
  * All three parameters are primitives, so marshalling the arguments cannot fail on an
  * unserializable object. A failure reaches the caller as the declared Exception.
  */
 public void
 enableField(int win_offset, int feld, int enab_flag )
 throws
   Exception;

 /**
  * The byte array is sent whole, by value. RMI marshals a null reference as null rather than
  * rejecting it, so an implementation receiving one must handle that case itself.
  */
 public void
 maskeAdd(byte[] bImage)
 throws
   Exception;

 public void
 maskeRepaint(int includeImage)
 throws
   Exception;

 /**
  * obj is declared Object, so its concrete type must implement Serializable or be a remote object.
  * The receiver sees a copy, or a stub in the remote case, never the caller's instance.
  */
 public void
 maskeSetText(int window_nr, int    column,
              Object obj 
             )
 throws
   Exception;

 /**
  * values is a raw Vector, so the compiler checks neither its element types nor their
  * serializability. A single unserializable element makes the whole call fail while marshalling.
  */
 public void
 maskeSendText(int callbackServerNr, Vector    values)
 throws
   Exception;

 /**
  * __mess_cl and __errmes_cl take the same four parameters and differ in their declared result:
  * this one returns void, while __errmes_cl returns an int.
  */
 public void
 __mess_cl(int callbackServerNr, int typ, String text, Vector buttons)
 throws
   Exception;

 /**
  * The int result is the only channel back to the caller. The buttons Vector is a copy on the
  * receiving side, so edits to it are not returned.
  */
 public int
 __errmes_cl(int callbackServerNr, int typ, String text, Vector buttons)
 throws
   Exception;

 public void
 reorgDialog_cl(int cMesboxNr, String titel, String text, String buttonTexte)
 throws
   Exception;

 public void
 __gr_fontheight_cl(int    size)
 throws
   Exception;

 public void
 __ungetchar_cl(int    bytes, String    data, int    params)
 throws
   Exception;

 /**
  * String is serializable, so the result crosses unchanged, and a null result arrives as null. The
  * same holds for the other String-returning methods below.
  */
 public String
 __get_current_lookandfeel_cl()
 throws
   Exception;

 public String
 __get_lookandfeels_cl()
 throws
   Exception;

 public void
 __set_lookandfeel_cl(String    lookandfeel)
 throws
   Exception;

 /**
  * Unlike __set_lookandfeel_cl, which returns void, this setter returns a String, so the caller
  * gets a value back in the same remote round trip.
  */
 public String
 __set_locale_cl(String    language, String    country)
 throws
   Exception;

 public String
 __get_locale_cl()
 throws
   Exception;

 public String
 __cget_cl()
 throws
   Exception;

 public String
 __ink_cl()
 throws
   Exception;

 public void
 exit_cl(int code, boolean an_server_melden)
 throws
   Exception;

 /**
  * Three raw Vectors are mixed with primitives and Strings here, and every Vector element must be
  * serializable. The Strings t1 to t5 may each be null, since RMI marshals null references without
  * complaint.
  */
 public int
 __mesbox_cl(Vector    buttons,
             Vector    icons,
             int       bitmaps, int    flags,
             int timeout,
             String    title,
             String t1, String t2, String t3,
             String t4, String t5,
             int x, int y,
             int xsize,
             double xcoord,
             double ycoord,
             int style,
             int clr, int back_clr, int width,
             int callbackServerNr,
             int fensternummer,
             int activateMode,
             int param1, int param2, int param3,
             Vector    objects
            )
 throws
   Exception;

 /**
  * init_data is a byte array and events is a raw Vector; both are copied to the receiver. The
  * parameters x and y are ints while xsize and ysize are doubles, so callers pass them with
  * different types.
  */
 public int
 __sela_cl(int mode, int style, Vector    texts, Vector    headers,
           int x, int y, int nr_entries,
           int nr_columns, int width, int flags, byte[]    init_data,
           int avoid_recompute,
           String    weite_text, int file_name, String    file,
           String    headline, int alignmentStrings,
           int alignmentColumns, int activateNr,
           String    shadow, int rahmen,
           String    alternate_color, int alternate_step,
           String    ftype, String    digits, String     delimiter,
           double xsize, double ysize,
           int dynamicMode,
           int exclude, Vector    events,
           String     option,
           String     fgOption, String     bgOption, int start,
           int     position, int pos_left
          )
 throws
   Exception;

 public void
 __selrfr_cl(int cWindowNr, int fensternummer)
 throws
   Exception;

 /**
  * headers and strings are copied Vectors, so edits made to them by the receiver do not reach a
  * remote caller. The int result is the only thing returned.
  */
 public int
 __selaedit_cl(int fenster_offset, Vector    headers, Vector    strings,
               int first_column, int new_parno, String    text,
               String    search_text, String    move_cursor, int    start_pos,
               int    row, int    column, int    mode)
 throws
   Exception;

 public String
 __get_selecta_selected_rows_cl()
 throws
   Exception;

 /**
  * The signature uses primitives only, so marshalling its arguments never fails on serialization.
  * The int result is returned by value, as in the other drawing calls that follow.
  */
 public int
 __gr_circle_cl(int fenster_offset, double x_offset, double count,
                double offset, double x_coord, int    color, int    fill_color,
                int    no, int    args, int    line_style)
 throws
   Exception;

 public int
 __gr_fillrect_cl(int fenster_offset, double parno,
                  double offset, double x_coord, double y_coord,
                  int    color, int    args, int    temp,
                  int    hdc)
 throws
   Exception;

 public int
 __gr_fillrect_gradient_cl(int fenster_offset, double len,
                           double parno, double offset, double x_coord,
                           int    color1, int    color2, int    mode,
                           int    dir, int    bytes, int    flButton,
                           int    flags, int    vCount2)
 throws
   Exception;

 public int
 __gr_line_cl(int fenster_offset, double x_offset, double x_sub, double count,
              double offset,
              int    line_width,
              int    color, int    label_txt, int    args,
              int    line_style)
 throws
   Exception;

 public void
 __bell_cl()
 throws
   Exception;

 public void
 __clear_cl()
 throws
   Exception;

 public void
 __cls_cl(int window_nr, int args)
 throws
   Exception;

 /**
  * java.awt.Dimension is serializable, so a remote caller receives an independent copy. Changing
  * its width or height does not affect any object on the implementation side.
  */
 public Dimension
 getMainframeScrollPaneSize_cl()
 throws
   Exception;

 public int
 getMainframeScrollPaneValue_cl()
 throws
   Exception;

 public int
 getPixelZeile_cl()
 throws
   Exception;

 public void
 changeIcon_cl(int cMesboxNr, int buttonNr, int oldButton, String iconString)
 throws
   Exception;

 public int
 __activate_cl(int start_parno, int cWindowNr, String    name, int    mode)
 throws
   Exception;

 public int
 __addmenu_cl(int start_parno, int cWindowNr, String    name,
              String    text, String    options,
              int    active)
 throws
   Exception;

 public int
 __delmenu_cl(int start_parno, int cWindowNr, String    name)
 throws
   Exception;

 /**
  * vMenue and vOption are raw Vectors, so their element types are unchecked at compile time. Any
  * element that is not serializable aborts the call during marshalling.
  */
 public int
 __startmenu_cl(int start_parno, int cWindowNr, double    xcoord, double ycoord, String lpszClass,
		Vector    vMenue, Vector    vOption)
 throws
   Exception;

 /**
  * This method and the two after it share the int desc parameter and differ only in return type:
  * int, double and String. Java cannot overload on return type alone, which is why each has its
  * own name.
  */
 public int
 client_variable_holen_cl(int    desc)
 throws
   Exception;

 public double
 client_variable_holen_double_cl(int    desc)
 throws
   Exception;

 public String
 client_variable_holen_string_cl(int    desc)
 throws
   Exception;

 /**
  * mac is a raw Vector here, unlike the EbusOnKey arrays that other methods take under the same
  * parameter name, so its elements are not type-checked. vEvents and vValues are copied to the
  * receiver in the same way.
  */
 public int
 __tabcon_cl(String    cl_tabcon_name, int    function, int    first_index, int    parno,
             int    par2, int    par3, int    par4, double    par5, double    par6,
             double    par7, double    par8,
             int    par9, String    par10, Vector    mac,
             Vector    vEvents,
             Vector    vValues)
 throws
   Exception;

 public int
 __activateTabcon_cl(int    param1, int    param2, int    mode)
 throws
   Exception;

 /**
  * client_variable is typed Object and must be serializable or remote at runtime. lip_buffer is a
  * byte array that is copied in full for each call.
  */
 public int
 __load_picture_cl(Object client_variable, double lp_width, double lp_width_cm,
                   double rpszTypeName, double lp_height,
                   int    fenst, int    bCompression, String    paketname,
                   int    bitNo, int    param_1, byte[]    lip_buffer)
 throws
   Exception;

 public int
 __play_pictures_cl(int    fenster, int    param_1, double rpszTypeName,
                    double lp_width,
                    double lp_width_cm,
                    double lp_height,
                    int lp_height_cm,
                    String   lpszMenuName,
                    int    rch,
                    int  lpch
                   )
 throws
   Exception;

 public int
 __remove_picture_cl(String    lpszTypeName, double paketname, double par1,
                     int    bitNo)
 throws
   Exception;

 public int
 __move_picture_cl(String    lpBuf, double paketname, double forward_bram,
                   double val,
                   double data,
                   int    couple)
 throws
   Exception;

 public int
 listeAnzeigen_cl(int    cUserNr,
                  int    cWindowNr,
                  int    showFormat)
 throws
   Exception;

 public void
 startMaskenZugriff_cl()
 throws
   Exception;

 public void
 endeMaskenZugriff_cl()
 throws
   Exception;

 public void
 __gr_header_cl(int startingLine, String n_Argument,
                String arg, String startingPixelZeile
               )
 throws
   Exception;

 /**
  * __get_ebus_fenr_cl is overloaded by this String form and the two-int form below. RMI identifies
  * a remote method by its full signature, so both can be invoked remotely. A null literal argument
  * resolves to this form, because it is the only single-parameter overload.
  */
 public int
 __get_ebus_fenr_cl(String  cMenuName)
 throws
   Exception;

 public int
 __get_ebus_fenr_cl(int    init_flag,
                    int    sperrmes)
 throws
   Exception;

 public int
 __get_idletime_cl()
 throws
   Exception;

 public int
 __get_processtime_cl()
 throws
   Exception;

 /**
  * The two Color parameters are serializable AWT values and arrive as copies. A null Color is
  * passed through as null, so an implementation must allow for it.
  */
 public int
 __print_cl(int    fenst,
            String    absBmpDateiName,
            int    first,
            int    last,
            double scale_y,
            int    box,
            Color    cJavaPrintColor,
            Color    cJavaBackgroundPrintColor,
            int    startingPixelSpalte,
            int    endingPixelSpalte,
            int    startingLine,
            int    n_Argument
           )
 throws
   Exception;

 /**
  * red and green are declared double while blue is an int, so callers pass these three with
  * different types.
  */
 public void
 __gr_cursor_cl(int    dont_use, double red,
                double green, int    blue, int    flag)
 throws
   Exception;

 public void
 __gr_fieldfont_cl(int    ul_transparent)
 throws
   Exception;

 public void
 __gr_textfont_cl(int    aufruf_int)
 throws
   Exception;

 public void
 __setColor_cl(int    kontext,
               int    prozentWert,
               int    prozentualerZeitWert)
 throws
   Exception;

 public void
 __gr_rgb_cl(int    bzw,
             int    prozentualerSpeicherWert,
             int    calc,
             int    UserNr)
 throws
   Exception;

 public void
 __setcol_cl(int    color)
 throws
   Exception;

 public void
 __icons_enab_cl(int    cMaskeNr, int    flag)
 throws
   Exception;

 public void
 __blink_frequency_cl(int dontWait)
 throws
   Exception;

 public void
 __gr_create_menue_cl(int activate)
 throws
   Exception;

 public void
 __gr_hide_cl(int    newSemaphor)
 throws
   Exception;

 public void
 __gr_set_windowstyle_cl(int lp)
 throws
   Exception;

 public void
 __gr_size_cl(int len)
 throws
   Exception;

 public void
 __textcolor_cl(int    lp_hdc, int    lp_greenValue,
                int    lp_blueValue, int    lp_fontPt,
                int    lp_ownServerMessageStyle)
 throws
   Exception;

 public void
 __gr_mainsize_cl(int    maximizeWindow,
                  int    mywWindowStyle,
                  int    width,
                  int    height,
                  int    fensternummer,
                  int    wFensternummer)
 throws
   Exception;

 public void
 __gr_maxicons_cl(int dont_use)
 throws
   Exception;

 public void
 __gr_iconmode_cl(int    cdfFeldNr, int    clChangedDatentyp)
 throws
   Exception;

 public void
 __iconhelpfontname_cl(String    dont_use, int    dont_use2)
 throws
   Exception;

 public void
 __chain_cl(String    theApp)
 throws
   Exception;

 public void
 __shell_cl(boolean bRedirectErrorStream, boolean     server,
            String    to)
 throws
   Exception;

 /**
  * The Dimension result is serialized into a copy, as with getMainframeScrollPaneSize_cl.
  * Modifying it on the calling side has no effect on the implementation.
  */
 public Dimension
 __getScreenSize_cl()
 throws
   Exception;

 /**
  * EbusChooseColorRetcode is the declared result. RMI requires it to be serializable or remote
  * when the result is marshalled, or the call fails on return. The same requirement applies to
  * EbusChooseFontRetcode, EbusObject and EbusRetcode below.
  */
 public EbusChooseColorRetcode
 __choosecolor_cl(String    cColorInputString,
                  int    index,
                  int    flag,
                  int mycFsvName)
 throws
   Exception;

 public EbusChooseFontRetcode
 __choosefont_cl(int    windowNumber,
                String    fontName,
                String    fontStyle,
                int    fontSize)
 throws
   Exception;

 /**
  * The many String and primitive parameters serialize directly. Only the EbusObject result depends
  * on a project type being marshallable.
  */
 public EbusObject
 __openfile2_cl(boolean  bLastResult, String  cLastInput,
                String  cInputString, String  cFormat,
                String  cFsvName, String    r,
                int bReturn,
                int    iMaxOutEnd, String  dosName,
                boolean  selectDir,
                boolean  multiSelection,
                String  fileFilter,
                String    absFileName,
                int    controlConrol,
                int    clGr_wStringBaseElement)
 throws
   Exception;

 /**
  * Both parameters are raw Vectors that are copied to the receiver. Alterations to them are not
  * returned, because the method is void.
  */
 public void
 __wclose_cl(Vector     vMacroInput, Vector     parameter)
 throws
   Exception;

 public void
 __wclear_cl()
 throws
   Exception;

 public void
 __mouse_cursor_cl(double   xCoordAt,
                   double   yCoordAt)
 throws
   Exception;

 public void
 __move_window_cl(double     xWindow, double     xCoordAt,
                  double     yWindow, double     yCoordAt)
 throws
   Exception;

 public EbusRetcode
 __gr_get_menue_bitmapsize_cl()
 throws
   Exception;

 public void
 __gr_showdropdown_cl(int    fensternummer)
 throws
   Exception;

 public void
 __gr_set_scrollrange_cl(String    scrollLabel,
                         int    minScroll, int    maxScroll, int    markedValue,
                         int    firstWindowParNo, int    secondWindowParNo)
 throws
   Exception;

 public void
 __workingline_cl(int    callbackServer,
                  int    startingParameterPosition,
                  int    menudebug, int    borderWidth, int    fensternummer,
                  int    workingline)
 throws
   Exception;

 public EbusRetcode
 __gr_get_bitmapsize_client_cl(String    filename, int       previewPictszTypeName,
                               int       totalNumber, int       width_file, int       row_number)
 throws
   Exception;

 /**
  * parameters is a raw Vector copied to the receiver. The other arguments are primitives, apart
  * from the Strings title and leerZeichen.
  */
 public void
 __window_cl(String  title,
             Vector    parameters,
             int tabulatorChrType,
             int flag,
             int cxaNotepad, double numberPotentialDevice, double cWindowNr,
             int activateParameter, double finished, double json_strings,
             int encoding,
             int cLocaleName_,
             String    leerZeichen,
             int    flag3
            )
 throws
   Exception;

 /**
  * __set_wdepth_cl takes a Vector and returns void, while __get_wdepth_cl returns an int from a
  * single int argument. Values are exchanged only through these declared results.
  */
 public void
 __set_wdepth_cl(int cHorizontalRepaint, int nParagraph, Vector repaint)
 throws
   Exception;

 public int
 __get_wdepth_cl(int ccbHorizontalRepaint)
 throws
   Exception;

 public void
 listeDrucken_cl(int    cUserNr,
                 int newMaskeAndWindowCreateInsertStarten,
                 String    fieldEditorMaskAktualisieren)
 throws
   Exception;

 public String
 __gr_get_printernames_cl(String    drucker)
 throws
   Exception;

 public String
 __gr_lpdevicename_cl()
 throws
   Exception;

 public String
 __gr_lppaperboxnames_cl()
 throws
   Exception;

 public void
 __clientPrinter_cl(String    select)
 throws
   Exception;

 public int
 __gr_lppaperboxnumber_cl(String    paperBox)
 throws
   Exception;

 public int
 __callPrintDialog_cl(int    flag1, String    fsvDirectory)
 throws
   Exception;

 /**
  * Returns a double. A remote caller receives it by value, with no loss of precision from
  * marshalling.
  */
 public double
 __gr_lplen_cl(int fensternummer, double len, String dos_name, int dosname,
               int iMaxOutEnd, String help_dos_name, int documentStyle, int maxCustomizedText,
               double flWindowSize)
 throws
   Exception;

 public double
 __gr_len_cl(String txt, int maxCustomizedText, double flWindowSize)
 throws
   Exception;

 public String
 __gr_get_listbox_items_cl(String    txt, int    dont_use2, int    size,
                           String    sep)
 throws
   Exception;

 /**
  * The parameter list is the same as __gr_get_listbox_items_cl. The two differ only by name, so
  * each must be invoked explicitly.
  */
 public String
 __gr_get_listbox_selected_items_cl(String    txt, int    dont_use2, int    size,
                                    String    sep)
 throws
   Exception;

 public int
 __gr_listbox_add_cl(int    start_parno, String   item, int    dont_use3, int    pos,
                     String    set_selection)
 throws
   Exception;

 public int
 __set_tab_stops_cl(String    txt, int    cWindowNr, int    clLesenGespraecheDer, int    fensternummer)
 throws
   Exception;

 public String
 __gr_get_fontnames_cl(int    fontSize, int    fontSize2, String    device)
 throws
   Exception;

 public int
 __get_lpcolor_cl()
 throws
   Exception;

 public int
 __change_bitmap_cl(String    lp, int address, int linestyle,
                    String  graphik)
 throws
   Exception;

 public int
 __gr_playsound_cl(String    wav_file, int    dont_use2, int    min_length)
 throws
   Exception;

 public void
 __enable_window_cl(int    myFenster, int    fensternummer)
 throws
   Exception;

 public void
 __gr_neucursor_cl(int start_parno, String    argument)
 throws
   Exception;

 public void
 __gr_statusline_text_cl(String lp)
 throws
   Exception;

 /**
  * bo is typed Object and must be serializable or remote at runtime. options and red are raw
  * Vectors whose elements are unchecked. blue is declared as a char, so callers must pass a char
  * value for it.
  */
 public int
 __doAddField_cl(int    cWindowNr, Object bo,
                 Vector options,
                 Vector red,
                 char   blue,
                 double green,
                 double boxed,
                 double y_line,
                 double interval,
                 int    x,
                 String token,
                 String ln,
                 String ps,
                 String lp,
                 String aktId,
                 String typ,
                 String mask,
                 int    autoVerstecken,
                 int    autoEditAnfang,
                 int    rand,
                 int    letztesZeichen,
                 int    rahmenbreite,
                 int    offsetVon_IBMGrafik)
 throws
   Exception;

 public int
 __delfield_cl(int cMaskeNr, int start_field, int    last_field)
 throws
   Exception;

 public int
 __startfield_cl()
 throws
   Exception;

 public int
 __listview_change_cl(int    clErgebnisNr, int    param_1, String    txt)
 throws
   Exception;

 public int
 __listview_hilite_cl(int    clErgebnisNr, int    param_1)
 throws
   Exception;

 public String
 __get_clipboard_cl(int    performElse)
 throws
   Exception;

 public int
 __put_clipboard_cl(int    performElse, String    txt)
 throws
   Exception;

 /**
  * xclFseName is a String array and is copied on transfer, together with the raw Vectors ebusList,
  * labels and vNodes. Changes made by the receiver to any of them stay on the receiving side.
  */
 public int
 __treeview_cl(int header, int item,
               Vector    ebusList,
               Vector    labels,
               double scale, double v, int ptType, int width,
               int hdc, String[] xclFseName, int substitutionString, String    zModePtr,
               int zHeaderPtr, String    formName, String    macroName, int    tracem,
               int    d_to3_xb_page2, int    msizeCounter, int    istw_info,
               int   currentOutputs, int    mode,
               Vector vNodes)
 throws
   Exception;

 public int
 __treeview_get_table_cl(int    xclFseName, int    substitutionString, int    zModePtr,
                         int    zHeaderPtr)
 throws
   Exception;

 public int
 __treeview_change_cl(int    xclFseName, String    substitutionString, String  zModePtr)
 throws
   Exception;

 public String
 __treeview_get_path_cl(int    xclFseName)
 throws
   Exception;

 /**
  * Every object parameter is a String, so these arguments serialize directly. Marshalling failures
  * therefore come from the transport rather than from argument types.
  */
 public int
 __gr_graphic_cl(String    substitutionString, int    zModePtr, double zHeaderPtr,
              double formName,
              double macroName,
              double tracem,
              String d_to3_xb_page2,
              String msizeCounter,
              String istw_info,
              String xclFseName,
              String substitutionString2,
              String zModePtr2,
              String zHeaderPtr2,
              String cFileName,
              String extendedFseName2,
              String noPathBlobAbsPictureNumber,
              String paperBox,
              String    outputctext)
 throws
   Exception;

 public int
 __gr_remove_graphic_cl(double    xColumn, double xStringsCount)
 throws
   Exception;

 public void
 __thilf_cl(int start_parno, String    argument)
 throws
   Exception;

 public int
 __prf_cl(int    id, String    arg,
          int cFileNr,
          int sNotFoundReturnCode,
          String preSaveMacro,
          int dataId)
 throws
   Exception;

 /**
  * Every parameter is a primitive, so marshalling the arguments cannot fail on serialization.
  */
 public void
 __gradientcolor_cl(boolean  dont_use1, int    dont_use2,
                    int    dont_use3, int    dont_use4,
                    int    dont_use5, int    dont_use6,
                    int    dont_use7, int    dont_use8,
                    int    dont_use9)
 throws
   Exception;

 public String
 __getenv_cl(String    help_satz_site)
 throws
   Exception;

 public String
 __get_computername_cl()
 throws
   Exception;

 public int
 __show_document_cl(String    cLangName, String    cNaechsteServerId)
 throws
   Exception;

 public String
 __getcodebase_cl()
 throws
   Exception;

 public void
 printScreen_cl()
 throws
   Exception;

 public void
 programmEnde_cl(boolean    parNo)
 throws
   Exception;

 public void
 tastaturPufferAbarbeiten_cl()
 throws
   Exception;

 public void
 tastaturPufferLoeschen_cl()
 throws
   Exception;

 public int
 __append_text_cl(String    cLangName, int    cNaechsteServerId, int    feldlen,
                  String    help_satz_site,
                  int    format)
 throws
   Exception;

 public EbusRetcode
 __editor_function_cl(int    file, String    dos_name, int    editText,
                      int  firstParNo, String    arg,
                      int  secondParNo)
 throws
   Exception;

 public int
 __substitute_image_cl(String    cLangName, String    cNaechsteServerId)
 throws
   Exception;

 public int
 __get_feldmax_cl()
 throws
   Exception;

 public double
 __get_maincoordinate_cl(int    lp)
 throws
   Exception;

 public int
 __get_mainsize_cl(int    lp)
 throws
   Exception;

 public void
 __gr_menuefont_cl(int    mainWindowHwnd)
 throws
   Exception;

 public void
 __gr_menuefontheight_cl(int    height)
 throws
   Exception;

 public void
 __gr_menuefontname_cl(String    fontname)
 throws
   Exception;

 public int
 __get_data_cl(String    substitutionString)
 throws
   Exception;

 public String
 __get_data_string_cl(String    substitutionString)
 throws
   Exception;

 public int
 __split_window_cl(int    parent_win, int    dont_use, double    split)
 throws
   Exception;

 public int
 __remove_split_window_cl(int    window)
 throws
   Exception;

 public double
 __split_window_info_cl(int    window, int    pos, double    position)
 throws
   Exception;

 public int
 selectaGetMaxZeilen_cl(double abz, int    offsetProzess)
 throws
   Exception;

 public void
 __gr_fontwidth_cl(int    ssp1, double ssp2)
 throws
   Exception;

 public String
 __get_property_cl(int    cServer_name, String    name)
 throws
   Exception;

 public void
 __repaint_cl(int    fenster_offset, Vector     values)
 throws
   Exception;

 public int
 __is_window_enabled_cl(int    fenster_offset)
 throws
   Exception;

 public void
 __terminate_server_on_exit_cl(String    ServerName, int    got_id_out)
 throws
   Exception;

 public void
 __setOnEvent_cl(int    handleFileIndex, int    offset, int    csegNo,
                 int    font_size, String    iebDOSBesitzer)
 throws
   Exception;

 public void
 __setSwitch_cl(int    line, int    arg)
 throws
   Exception;

 public int
 __change_fieldsequence_cl(int    mainFenster, int    dlgBU)
 throws
   Exception;

 public String
 __get_username_cl()
 throws
   Exception;

 public String
 __get_varname_cl(String    interrupt_state2, int    art, int min_km)
 throws
   Exception;

 /**
  * client_var_setzen_cl returns an int, while the String counterpart below returns void. Only the
  * int form gives the caller a result.
  */
 public int
 client_var_setzen_cl(int    desc, int    lengthIndex)
 throws
   Exception;

 public void
 client_var_setzen_string_cl(int    desc, String    substitutionString)
 throws
   Exception;

 /**
  * mac is marshalled as a copied array, and EbusOnKey must be serializable for that to work. Since
  * the method returns void, changes the receiver makes to the array or its elements are not seen
  * by a remote caller.
  */
 public void
 __onfu_cl(int    key, int    text, EbusOnKey[]    mac, int  start_index,
           String    macro)
 throws
   Exception;

 /**
  * The int result is the only value returned. As in __onfu_cl, the mac array reaches the receiver
  * as a copy.
  */
 public int
 __putmacros_cl(EbusOnKey[]    mac, int  start_index,
                String    macro, int    staerke_key)
 throws
   Exception;

 public void
 __showOnKeyIcons_cl()
 throws
   Exception;

 public void
 __showOnEventIcons_cl()
 throws
   Exception;

 /**
  * The byte array result is transferred in one reply. Its whole content is therefore held in
  * memory on both sides of the call.
  */
 public byte[]
 __get_file_from_client_cl(String    iebDOSBesitzer, int    file)
 throws
   Exception;

 public int
 __kill_client_cl(String    sc)
 throws
   Exception;

 public void
 __field_color(
   int       fensterOffset,
   int       objektReferenz,
   int       vordergrundFarbe,
   int       hintergrundFarbe,
   int       rand,
   int       kontext,
   int       bReSelect,
   int URL
 )
 throws
   Exception;

 /**
  * Takes the same kind of EbusOnKey array as __putmacros_cl, but returns a String instead of an
  * int.
  */
 public String
 __getmacros_cl(EbusOnKey[]    mac, int    mode)
 throws
   Exception;

 public int
 __copy_file_to_client_cl(String    lpszTypeName, String    ebusContainername)
 throws
   Exception;

 public void
 __setMainSize_cl(int    lPaperBin, int    offset)
 throws
   Exception;

 public void
 messageFromServer_cl(String   TRACE,
		      String    txt)
 throws
   Exception;

 public void
 __reset_select_cl()
 throws
   Exception;

 public void
 __einrueck_cl(int    rendrendaten)
 throws
   Exception;

 public int
 __send_mail_cl(int    glxTypeName, String    PifTypePtr, String    bitmapName, String    iebCountOpen,
                String    myName, String    isNumber,
                int    grayOutMessageCenterOut, String    recall,
                String    option1, String    option2)
 throws
   Exception;

 /**
  * The byte array is copied to the receiver by value. A null array arrives as null.
  */
 public void
 verarbeite_macroretcode_cl(byte[]    bMacroRetcode)
 throws
   Exception;

 public void
 __close_messagebox_cl(int    startingHandle)
 throws
   Exception;

 public void
 __close_select_cl(int    callbackServerNr)
 throws
   Exception;

 public void
 __close_tabcontrol_cl(int    cClientName)
 throws
   Exception;

 public void
 __close_treeview_cl(int    substitutionList)
 throws
   Exception;

 public void
 __close_windowcall_cl(int    lpTopWnd)
 throws
   Exception;

 public int
 __set_selecta_cl(int    datentristatus, int    set)
 throws
   Exception;

 /**
  * The signature is all primitives apart from the String name. The int result is the only value
  * passed back.
  */
 public int
 __gr_polygon_cl(int    id, String    name, int    width, int    farbe,
                 int file_type_mismatch_id2,
                 int  ebusString,
                 int ipcMode,
                 int    length)
 throws
   Exception;

 /**
  * The argument is an Exception, and Throwable is serializable, so its message, cause chain and
  * stack trace travel to the receiver. This works only if every nested cause and any fields added
  * by subclasses are serializable as well.
  */
 public void
 exception_cl(Exception      e)
 throws
   Exception;
}
