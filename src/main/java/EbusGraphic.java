/*
 * Renders a line, bar or pie chart into a BufferedImage from separator-delimited spec strings.
 * Depending on outputMode, the image is then shown on the active window panel, written to an image
 * file, put on the system clipboard or handed to a print job. The constructor sizes the image and
 * fills the palette and dash patterns. start validates and parses the specs into value arrays,
 * wrapped label variants, tick labels and colors, then calls graphicErzeugen, which branches to
 * diagramm_erzeugen for line and bar charts or to torte_erzeugen for pies. Layout runs measuring
 * passes with drawNow false, which grow a Rect of extra margins or try a smaller size until labels
 * fit, and then a final drawing pass. Nearly all state lives in fields that start writes and the
 * drawing methods read, so start must run first; setFonts sets both the drawing font and
 * currentFont, which every measurement uses.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class EbusGraphic {
  /**
   * Host object supplying grid pixel sizes, number parsing, the active window, print jobs and
   * exception reporting.
   */
  private Ebus ebus;
  
  /**
   * Only 'L' (lines), 'B' (bars) and 'P' (pie) pass the check in start; any other character makes
   * start return 7406.
   */
  private char chartType;
  /**
   * After the constructor this is 0 (paint into the window panel), -1 (write a file), -2 (copy to
   * the clipboard) or 1 (add to the print job); any other input value becomes 1.
   */
  private int outputMode;
  /**
   * Grid position of the chart's top-left cell, passed on for placement in modes 0 and 1. start
   * requires it to be at least 1 in those modes and non-negative in modes -1 and -2.
   */
  private double rowPos;
  private double colPos;
  /**
   * Chart height and width: pixels in modes -1, -2 and 1 at construction, grid cells in mode 0.
   * For mode 1, start recomputes the size from the print job's cell size.
   */
  private double rowCount;
  private double colCount;
  /**
   * Field delimiter for every spec string. start cuts it to one character and rejects characters
   * that also occur inside fields, such as commas, digits and letters.
   */
  private String separator;
  /**
   * Upper-cased at construction. For line charts it carries the line width and three flags; for
   * bar charts it is the 3D flag.
   */
  private String typeSpec;
  private String colorSpec;
  private String fontSpec;
  private String axisSpec;
  private String xLabelSpec;
  private String seriesColorSpec;
  /**
   * Axis specs. Field 1 picks 'T' (text items) or 'V' (numeric values); the remaining fields
   * differ by type and are read in start.
   */
  private String valueSpecA;
  private String valueSpecB;
  /**
   * Item data for valueSpecA and valueSpecB. Each separator field is one item, and on a numeric
   * axis it holds one comma-separated value per series.
   */
  private String dataSpecA;
  private String dataSpecB;
  private String fileName;
  
  /**
   * Target raster. Its pixel type follows outputMode, and start replaces it for print output.
   */
  public BufferedImage image = null;
  private int  imageHeight = 0;
  private int  imageWidth = 0;

  private Graphics2D graphics = null;
  
  /**
   * When set, bars get a 3D depth. drawRows and drawColumns may drop the depth locally when the
   * bars turn out too thin.
   */
  private boolean  boxed = false;
  private int lineWidth = 1;
  private boolean smoothLines = false;
  private boolean showPoints = false;
  private boolean labelsInSeriesColor = false;
  
  /**
   * Number of items (points, bar groups, slices), series and legend entries; every index array
   * below is sized from these.
   */
  private int      itemCount = 0;
  private int      seriesCount = 0;
  private int      legendCount = 0;

  /**
   * One color per legend entry. Bar and marker code indexes it by item when there is a single
   * series, otherwise by series.
   */
  private Color[]  seriesColors = null;
  private int      margin = 10;
  
  /**
   * Default series colors, used modulo paletteSize when seriesColorSpec leaves an entry blank.
   */
  private Color[]  palette = null;
  private int      paletteSize = 0;
  
  /**
   * Dash patterns for grayscale lines, one per series modulo patternCount. In drawPatternLine each
   * 'd' is a long dash and each 'p' a short dot; the empty pattern draws a solid line.
   */
  private String[] patterns = null;
  private int      patternCount = 0;
  
  /**
   * values[series][item] holds the numbers from dataSpecA (x axis) and values2 those from
   * dataSpecB (y axis, also the pie slices). Both stay null for a text axis.
   */
  private double[][] values = null;
  private double[][] values2 = null;
  /**
   * Per-series sums of absolute values, the denominators for percentage labels and pie slice
   * fractions.
   */
  private double[]   valueSums = null;
  private double[]   valueSums2 = null;
  
  private String[] labels1 = null;
  private String[] labels2 = null;
  
  /**
   * One value label per series and item, split into words. It is created only when a show-values
   * flag is set, and its null-ness switches labelling off everywhere else.
   */
  private MultiLine[][] multiLines = null;
  
  private String[] legendLabels = null;
  private Dimension[] legendSizes = null;
  private int tickCount = 0;
  private MultiLine[] tickLines = null;
  private int zeroIndex = -1;
  
  private int tickCount2 = 0;
  private String[] tickLabels = null;
  private int zeroIndex2 = -1;
  
  /**
   * Per-item flag, set for pie charts when the item's value field contains '*'. drawPie offsets
   * such slices outward.
   */
  private boolean[] itemHasMark = null;
  
  /**
   * font is the base label font and rotatedFont the same font turned by -90 degrees for vertical
   * text. currentFont is the unrotated font that measureText uses while graphics may hold a
   * rotated one.
   */
  private Font     font = null;
  private Font     rotatedFont = null;
  private Font     currentFont = null;
  /**
   * Largest size and word count among all value labels (maxLine fields) and among the x tick
   * labels (maxTick fields), measured in the base font.
   */
  private int      maxLineHeight = 0;
  private int      maxLineWidth = 0;
  private int      maxLineCount = 0;
  private int      maxTickHeight = 0;
  private int      maxTickWidth = 0;
  private int      maxTickLines = 0;
  
  /**
   * Indexed by wrap variant k, meaning the label wrapped into k+1 lines. Each entry holds the
   * largest height, width and line count over all value labels; the tickRow arrays hold the same
   * for x tick labels. evaluateNode reads them to score a variant.
   */
  private int[] rowHeights = null;
  private int[] rowWidths  = null;
  private int[] rowLines   = null;

  private int[] tickRowHeights = null;
  private int[] tickRowWidths  = null;
  private int[] tickRowLines   = null;
  
  /**
   * labelLines[k][series][item] is the value label wrapped into at most k+1 lines;
   * tickLabelLines[k][tick] is the same for the x tick labels.
   */
  private MultiLine[][][] labelLines = null;
  private MultiLine[][] tickLabelLines = null;
  
  /**
   * Pixel x and y of the tick whose value is exactly 0, recorded by layoutAxes in its drawing
   * pass. A value of 0 means no zero tick was found, and the bar code then works out the zero line
   * itself.
   */
  private int fixedX = 0;
  private int fixedY = 0;
  
  
  /**
   * Pixel distance between neighbouring y and x grid lines, set by layoutAxes. Text items occupy
   * one step each, centred between grid lines.
   */
  private double rowStep = 0;
  private double colStep = 0;
  
  private double minX = 0;
  private double maxX = 0;
  private double minY = 0;
  private double maxY = 0;
  
  /**
   * Smallest absolute difference between consecutive items of one series, taken over all series:
   * minDelta for values2, minValueDelta for values. On a numeric axis, bar thickness is derived
   * from it.
   */
  private double minDelta = 0;
  private double minValueDelta = 0;
  
  private Color textColor = null;
  private Color labelColor = null;
  
  /**
   * Each flag turns false as soon as any series breaks strict order between consecutive items:
   * ascending and descending for values, increasing and decreasing for values2. Equal neighbours
   * clear both flags of a pair.
   */
  private boolean ascending  = true;
  private boolean descending = true;
  private boolean increasing = true;
  private boolean decreasing = true;
  
  private Color  backgroundColor = null;
  private boolean hasTitle    = false;
  private int    borderWidth = 1;
  private boolean grayscale  = false;
  /**
   * Orientation choice for value labels (A) and x tick labels (B) in findBestFont: 'H' horizontal
   * only, 'V' vertical only, 'A' tries both. The counts preset the number of wrap lines; 0 lets
   * findBestFont try every count.
   */
  private char   legendAlignA = 'A';
  private int    legendCountA = 0;
  private char   legendAlignB = 'A';
  private int    legendCountB = 0;
  private int    fontSize    = 11;
  private Color  borderColor = null;
  private int    fontStyle = 0;
  private String fontName = "";
  private String title = "";
  private int    titleSize = 9;
  private Color  titleColor = null;
  private int    titleStyle = 0;
  private String titleFontName = "";
  private char   xAxisType = 'V';
  private boolean showGrid  = false;
  /**
   * 0 draws no x ticks or labels, 1 draws them below the plot and 2 below and above. axisModeY
   * does the same for the left and right sides.
   */
  private int axisMode = 0;
  private boolean showValuesA = false;
  private String tickSuffixA = "";
  private String tickFormatA = "";
  private double rangeMinA = 0;
  private double rangeMaxA = 0;
  private int rangeSteps = 1;
  private String valueUnitA = "";
  private String valueTailA = "";
  private String valueFormatB = "";
  private String percentSuffixA = "";
  private String percentFormatA = "";
  private char   yAxisType = 'V';
  private boolean showGridY  = false;
  private int axisModeY = 0;
  private boolean showValuesB = false;
  private String yTickSuffix = "";
  private String yTickFormat = "";
  private String yTail = "";
  private String yValueFormat = "";
  private String yUnit = "";
  private boolean showYValues = false;
  private String yLabelSuffix = "";
  private String yLabelFormat = "";
  private boolean showValuesC = false;
  private double yRangeMin = 0;
  private double yRangeMax = 0;
  private int yRangeSteps = 1;
  private EbusPrintJob printJob = null;
  
  /**
   * Width of 'M' in the base font, the unit for legend, axis and label spacing.
   */
  private int charWidthM = 0;
  private final int gridSpacing = 10;
  private final int barGap = 3;
  
  
/**
 * Candidate layout scored in findBestFont. index is the wrap variant and vertical the text
 * orientation; penaltyA and penaltyB are overflow fractions from evaluateNode, and sizeA and sizeB
 * the label extent across and along the text.
 */
private class EvalNode {
    
   int index = 0;
   boolean vertical = false;
   double penaltyA = 0;
   double penaltyB = 0;
   int sizeA = 0;
   int sizeB = 0;
    
   public EvalNode() {
   }
   
   /**
    * findBestFont reuses one node for every candidate, so the best one has to be kept as a copy.
    */
   public EvalNode copy() {
     EvalNode copy = new EvalNode();
     copy.index    = this.index;
     copy.vertical     = this.vertical;
     copy.penaltyA = this.penaltyA;
     copy.penaltyB = this.penaltyB;
     copy.sizeA    = this.sizeA;
     copy.sizeB    = this.sizeB;
     return copy;
   }
}

/**
 * Pending label position and wrapped text for one series, collected for all series of an item
 * before collisions are resolved.
 */
private class LabelInfo {

   int labelX = 0;
   int labelY = 0;
   MultiLine labelLines = null;
  
   public LabelInfo() {
   }
  
}

/**
 * Text broken into words or lines, plus their measured sizes. lineOffsets are the x positions each
 * word would have if all sat on one row, which wrapLines uses to weigh word widths.
 */
private class MultiLine {
  
    int      lineCount;
    String[] lines;
    Dimension[] lineSizes;
    int[]    lineOffsets;
    Dimension size;
    boolean  vertical;

    /**
     * Creates count empty lines; wrapLines fills them and may lower lineCount afterwards.
     */
    public MultiLine(int count) {
      lineCount = count;
      lines = new String[lineCount];
      lineSizes = new Dimension[lineCount];
      lineOffsets = new int[lineCount];
      for (int i=0; i < lineCount; i++) {
         lines[i]   = "";
         lineSizes[i]   = new Dimension(0, 0);
         lineOffsets[i] = 0;
      }
     
    }

    /**
     * The first pass counts breaks: a newline or carriage return, with an optional partner of the
     * other kind, is one break, and a run of spaces is one break. lineCount is the number of
     * breaks plus one. Example: "Jan  12.5\n3%" has one space run and one newline, giving the
     * three lines "Jan", "12.5" and "3%". A leading or trailing space yields an empty line.
     */
    public MultiLine(String str) {
      int count  = 0;
      int spaces = 0;
      int ind = 0;
      while (ind < str.length()) {
         if (str.charAt(ind) == '\n') {
            count++;
            ind++;
            if (ind < str.length()) if (str.charAt(ind) == '\r') ind++;
         }
         else
            if (str.charAt(ind) == '\r') {
               count++;
               ind++;
               if (ind < str.length()) if (str.charAt(ind) == '\n') ind++;
            }
            else
               if (str.charAt(ind) == ' ') {
                  spaces++;
                  ind++;
                  while (ind < str.length() && str.charAt(ind) == ' ') ind++;
               }
               else
                  ind++;
      }
      lineCount = count + spaces + 1;
      
      lines = new String[lineCount];
      lineSizes = new Dimension[lineCount];
      lineOffsets = new int[lineCount];
      for (int i=0; i < lineCount; i++) {
         lines[i]   = "";
         lineSizes[i]   = new Dimension(0, 0);
         lineOffsets[i] = 0;
      }
     
      // With no break the whole string is the only line, so no second pass is needed.
      if (lineCount == 1) {
         lines[0] = str;
         return;
      }
         
      // The second pass cuts the string at each break found above, in the same order, so the lines
      // array is filled exactly up to lineCount-1.
      ind = 0;
      int start = 0;
      while (start < str.length()) {
         if (str.charAt(start) == '\n') {
            lines[ind++] = str.substring(0, start);
            start++;
            if (start < str.length()) if (str.charAt(start) == '\r') start++;
            str = str.substring(start);
            start = 0;
         }
         else
            if (str.charAt(start) == '\r') {
               lines[ind++] = str.substring(0, start);
               start++;
               if (start < str.length()) if (str.charAt(start) == '\n') start++;
               str = str.substring(start);
               start = 0;
            }
            else
               if (str.charAt(start) == ' ') {
                  lines[ind++] = str.substring(0, start);
                  start++;
                  while (start<str.length() && str.charAt(start) == ' ') start++;
                  str = str.substring(start);
                  start = 0;
               }
               else
                  start++;
      }
      // Whatever follows the last break becomes the final line.
      lines[ind] = str;
    }

    public void groesse_berechnen(int spaceWidth) {
      groesse_berechnen(spaceWidth, vertical);
    }

    /**
     * Measures each line with measureText in currentFont. Vertical lines sit side by side, so
     * widths add and the tallest height wins; horizontal lines stack, so heights add and the
     * widest width wins. Only the horizontal branch refreshes lineOffsets, each being the previous
     * offset plus the previous width plus spaceWidth. Example: widths 20 and 30 with spaceWidth 4
     * give offsets 0 and 24.
     */
    public void groesse_berechnen(int spaceWidth, boolean vertical) {
      int spacing = 0;
      size = new Dimension(0, 0);
      lineOffsets[0] = 0;
      spacing = spaceWidth;
      for (int i=0; i < lineCount; i++) {
         lineSizes[i] = measureText(lines[i], vertical);
         if (vertical) {
           if (lineSizes[i].height > size.height) size.height = lineSizes[i].height;
           size.width += lineSizes[i].width;
         }
         else {
           if (lineSizes[i].width > size.width) size.width = lineSizes[i].width;
           size.height += lineSizes[i].height;
           if (i > 0) lineOffsets[i] = lineOffsets[i-1] + lineSizes[i-1].width + spacing;
         }
      }
    }    
}

/**
 * Edge coordinates rather than width and height. Used both as a hit-test box and as the four extra
 * margins (valuePlace) that measuring passes add to.
 */
private class Rect {
	
   int left   = 0;
   int right  = 0;
   int top    = 0;
   int bottom = 0;
	
   public Rect(int left, int right, int top, int bottom) {
      this.left   = left;
      this.right  = right;
      this.top    = top;
      this.bottom = bottom;
   }
}

/**
 * Area already taken by bars, the pie, exploded slice gaps, markers and placed labels. Label
 * placement moves a label until it no longer hits any shape stored here.
 */
private class Region {

   Vector shapes = new Vector(1, 1);
   
   public Region () {
   }
	
   /**
    * True when the rectangle intersects any stored Rectangle, Polygon or Ellipse2D.Double; shapes
    * of other types are not tested.
    */
   public boolean rectInRegion(Rect rect) {
      Rectangle rectangle = new Rectangle(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
      for (int i=0; i < shapes.size(); i++) {
        if (shapes.elementAt(i) instanceof Rectangle) if (((Rectangle)shapes.elementAt(i)).intersects(rectangle)) return true;  
        if (shapes.elementAt(i) instanceof Polygon) if (((Polygon)shapes.elementAt(i)).intersects(rectangle)) return true;  
        if (shapes.elementAt(i) instanceof Ellipse2D.Double) if (((Ellipse2D.Double)shapes.elementAt(i)).intersects(rectangle)) return true;  
      }
      return false;
   }

   /**
    * The same shape test for a single point, used to probe whether a label can step one pixel
    * further in a direction.
    */
   public boolean pointInRegion(int x, int y) {
     for (int i=0; i < shapes.size(); i++) {
        if (shapes.elementAt(i) instanceof Rectangle) if (((Rectangle)shapes.elementAt(i)).contains(x,y)) return true;  
        if (shapes.elementAt(i) instanceof Polygon) if (((Polygon)shapes.elementAt(i)).contains(x,y)) return true;  
        if (shapes.elementAt(i) instanceof Ellipse2D.Double) if (((Ellipse2D.Double)shapes.elementAt(i)).contains(x,y)) return true;  
     }
     return false;
   }

   /**
    * Union of the bounds of every stored shape, the area a pie and its labels actually cover. An
    * empty region gives a zero rectangle at the origin.
    */
   public Rectangle getBox() {
      Rectangle ret = null;
      Rectangle boundsR = null;
      int minX = 0;
      int minY = 0;
      int maxX = 0;
      int maxY = 0;
      
      for (int i=0; i < shapes.size(); i++) {
        if (shapes.elementAt(i) instanceof Rectangle) boundsR = ((Rectangle)shapes.elementAt(i));
        if (shapes.elementAt(i) instanceof Polygon) boundsR = ((Polygon)shapes.elementAt(i)).getBounds();  
        if (shapes.elementAt(i) instanceof Ellipse2D.Double) boundsR = ((Ellipse2D.Double)shapes.elementAt(i)).getBounds();  
        
        if (ret == null) {
           ret = new Rectangle(0, 0, 0, 0);
           minX = boundsR.x;
           minY = boundsR.y;
           maxX = minX + boundsR.width;
           maxY = minY + boundsR.height;
        }
        else {
           if (boundsR.x < minX) minX = boundsR.x;
           if (boundsR.y < minY) minY = boundsR.y;
           if (boundsR.x + boundsR.width > maxX) maxX = boundsR.x + boundsR.width;
           if (boundsR.y + boundsR.height > maxY) maxY = boundsR.y + boundsR.height;
        }
      }
      if (ret == null) ret = new Rectangle(0, 0, 0, 0);
      ret.x = minX;
      ret.y = minY;
      ret.width = maxX-minX;
      ret.height = maxY-minY;
      return ret;
   }
}

/**
 * Result of fontFor and findBestFont. fontA is the font to draw with (rotated for vertical text)
 * and fontB the unrotated font to measure with, plus the chosen orientation and wrap variant
 * index.
 */
private class Retcode {
	
   Font    fontA;
   Font    fontB;
   boolean vertical;
   int     index;
	
   public Retcode(Font fontA, Font fontB, boolean vertical, int index) {
      this.fontA = fontA;
      this.fontB = fontB;
      this.vertical = vertical;
      this.index = index;
   }
}

 /**
  * Stores the raw specs and prepares the image; parsing and validation wait for start.
  */
 public EbusGraphic(Ebus ebus, String chartType, int outputMode, double rowPos, double colPos, double rowCount, double colCount,
                    String separator, String typeSpec, String colorSpec, String fontSpec,
                    String axisSpec, String xLabelSpec, String seriesColorSpec,
                    String valueSpecA, String valueSpecB, String dataSpecA, String dataSpecB, String fileName) {

    this.ebus = ebus;

    // An empty type would make charAt(0) fail. The blank put in its place is later rejected by
    // start with 7406.
    if (chartType.equals("")) chartType = " ";
    this.chartType  = chartType.charAt(0);
    this.outputMode = outputMode;
    if ((this.outputMode != 0) && (this.outputMode != -1) && (this.outputMode != -2)) this.outputMode = 1; 
    this.rowPos     = rowPos;
    this.colPos     = colPos;
    this.rowCount   = rowCount;
    this.colCount   = colCount; 
    this.separator  = separator;
    this.typeSpec   = typeSpec.toUpperCase();
    this.colorSpec  = colorSpec;
    this.fontSpec   = fontSpec;
    this.axisSpec   = axisSpec;
    this.xLabelSpec = xLabelSpec;
    this.seriesColorSpec = seriesColorSpec;
    this.valueSpecA = valueSpecA;
    this.valueSpecB = valueSpecB;
    this.dataSpecA  = dataSpecA;
    this.dataSpecB  = dataSpecB; 
    this.fileName   = fileName;
    
    // Example for mode 0: colCount 40 with ebus.pixel_spalte 8 gives a 320 pixel wide image. Rows
    // also add ebus.zeilen_abstand per row.
    if (this.outputMode == -1 || this.outputMode == -2 || this.outputMode == 1) {
        imageHeight = (int)rowCount;
        imageWidth  = (int)colCount;
    }
    else {
        imageHeight = (int)(rowCount * (ebus.pixel_zeile + ebus.zeilen_abstand));
        imageWidth  = (int)(colCount * ebus.pixel_spalte);
    }
    
    // File and clipboard images use the opaque 3-byte BGR type. The others keep an alpha channel,
    // so unpainted pixels stay transparent. Math.max keeps the size at least 1 by 1, since
    // BufferedImage rejects zero dimensions.
    if (this.outputMode == -1 || this.outputMode == -2) 
         image = new BufferedImage(Math.max(imageWidth, 1), Math.max(imageHeight, 1), BufferedImage.TYPE_3BYTE_BGR);
    else image = new BufferedImage(Math.max(imageWidth, 1), Math.max(imageHeight, 1), BufferedImage.TYPE_4BYTE_ABGR);

    graphics = image.createGraphics();
    
    /* Farbpalette initialisieren */
    
    paletteSize = 21;
    // The array has one slot more than the 21 colors set. Lookups use modulo paletteSize, so the
    // extra slot is never read.
    palette = new Color[paletteSize+1];
    int ind = -1;
    ind++; palette[ind] = new Color(128, 0, 0);
    ind++; palette[ind] = new Color(0, 0, 128);
    ind++; palette[ind] = new Color(0, 128, 0);
    ind++; palette[ind] = new Color(128, 0, 128);
    ind++; palette[ind] = new Color(128, 64, 0);
    ind++; palette[ind] = new Color(0, 128, 128);
    ind++; palette[ind] = new Color(128, 128, 0);
    ind++; palette[ind] = new Color(128, 128, 128);
    ind++; palette[ind] = new Color(255, 128, 0);
    ind++; palette[ind] = new Color(64, 64, 64); 
    ind++; palette[ind] = new Color(255, 128, 128); 
    ind++; palette[ind] = new Color(192, 192, 192); 
    ind++; palette[ind] = new Color(0, 0, 0);
    ind++; palette[ind] = new Color(255, 255, 0); 
    ind++; palette[ind] = new Color(255, 255, 255); 
    ind++; palette[ind] = new Color(255, 0, 0); 
    ind++; palette[ind] = new Color(0, 0, 255); 
    ind++; palette[ind] = new Color(0, 255, 0); 
    ind++; palette[ind] = new Color(255, 0, 255);
    ind++; palette[ind] = new Color(0, 255, 255); 
    ind++; palette[ind] = new Color(128, 128, 255); 

    /* Pattern initialisieren */
    
    patterns = new String[9];
    // Index 0 is the empty pattern, so the first grayscale series draws a solid line.
    patternCount = 9;
    ind = -1;
    ind++; patterns[ind] = "";
    ind++; patterns[ind] = "d";
    ind++; patterns[ind] = "p";
    ind++; patterns[ind] = "dp";
    ind++; patterns[ind] = "dpp";
    ind++; patterns[ind] = "ddp";
    ind++; patterns[ind] = "dppp";
    ind++; patterns[ind] = "ddpp";
    ind++; patterns[ind] = "dddp";
}

/**
 * With nurTesten set, only the separator, axis spec, chart type and file name checks run, and 0 is
 * returned before any parsing. Otherwise the method parses everything, draws and delivers the
 * image. A non-zero result is an error code from these checks, the position check or
 * torte_erzeugen.
 */
public int start(boolean nurTesten) {
    int  retcode = 0;

    // For print output, a client instance shares one lazily created clientEbusPrintJob; a
    // non-client uses ebus.ebusPrintJob, which may still be null here.
    if (outputMode == 1) {
        if (ebus.ist_client) {
            if (ebus.clientEbusPrintJob == null) ebus.clientEbusPrintJob = new EbusPrintJob(ebus, "", false);
            printJob = ebus.clientEbusPrintJob;
        }
        else printJob = ebus.ebusPrintJob;
    }
    
    // An empty separator defaults to ';', and a longer one is cut to its first character.
    if (this.separator.equals("")) this.separator = ";";
    this.separator = this.separator.substring(0,1);
    // The separator must not be a comma, period, plus, minus, asterisk, character 1, line break,
    // letter or digit, since those occur inside fields (numbers, r,g,b triples, '*' marks, flags).
    // Otherwise the whole method returns 7404.
    if ((this.separator.charAt(0) != ',') && (this.separator.charAt(0) != '.') && (this.separator.charAt(0) != '+') &&
        (this.separator.charAt(0) != '-') && (this.separator.charAt(0) != '*') && (this.separator.charAt(0) != (char)1) &&
        (this.separator.charAt(0) != '\n') && (this.separator.charAt(0) != '\r') &&
        (!Character.isLetterOrDigit(this.separator.charAt(0)))) {

      // After __noblank the legend spec must be exactly N (no legend), L, R, B or T, else 7405.
      // Drawing later reads its first character as the legend side.
      this.axisSpec = EbusStatic.__noblank(0, this.axisSpec);
      if (!this.axisSpec.equals("N") && !this.axisSpec.equals("L") && !this.axisSpec.equals("R") && !this.axisSpec.equals("B") && !this.axisSpec.equals("T")) {
        return 7405;
      } 
      if ((chartType != 'L') && (chartType != 'B') && (chartType != 'P')) return 7406;
      // File output needs a non-blank file name, else 7409.
      if ((outputMode == -1) && (ebus.__isspace(fileName) == 1))        return 7409;
      if (nurTesten) return retcode;
      // File and clipboard output allow a zero origin, while window and print output need
      // positions of at least 1. Every mode needs a positive size, else 7410.
      if ((outputMode == -1) || (outputMode == -2)) {
         if ((rowPos < 0) || (colPos < 0) || (rowCount <= 0) || (colCount <= 0)) return 7410; 
      }
      else {
         if ((rowPos <= 0) || (colPos <= 0) || (rowCount <= 0) || (colCount <= 0)) return 7410; 
      } 
      // If no print job exists yet, __printcmd(0, "") is called first and ebus.ebusPrintJob is
      // taken afterwards. The image and its graphics are then rebuilt at cells times the job's
      // pixels per cell.
      if (outputMode == 1) {   /* Drucker: Groesse aus dem Raster des Druckjobs */
         if (printJob == null) {
            ((EbusMain)ebus).__printcmd(0, "");
            printJob = ebus.ebusPrintJob;
         }
         imageHeight = (int)(rowCount * printJob.pixel_pro_zeile);
         imageWidth  = (int)(colCount * printJob.pixel_pro_spalte);
         image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_4BYTE_ABGR);
         graphics = image.createGraphics();
      }

      // Line charts read typeSpec fields: 1 line width (at least 1), 2 smooth spline, 3 point
      // markers, 4 labels in series color. A flag counts as set when it reads J or Y. Bar charts
      // treat the whole typeSpec as the 3D flag.
      switch(chartType) {
      	case 'L':
	  lineWidth = ebus.__atoi(EbusStatic.substr(typeSpec, separator, 1));
	  if (lineWidth < 1) lineWidth = 1;
          String flag = EbusStatic.__noblank(1, EbusStatic.__noblank(0, EbusStatic.substr(typeSpec, separator, 2)));
	  if (flag.equals("J") || flag.equals("Y")) smoothLines = true;
          flag = EbusStatic.__noblank(1, EbusStatic.__noblank(0, EbusStatic.substr(typeSpec, separator, 3)));
	  if (flag.equals("J") || flag.equals("Y")) showPoints = true;
          flag = EbusStatic.__noblank(1, EbusStatic.__noblank(0, EbusStatic.substr(typeSpec, separator, 4)));
	  if (flag.equals("J") || flag.equals("Y")) labelsInSeriesColor = true;
	  break;
      	case 'B':
          typeSpec = EbusStatic.__noblank(0,typeSpec);
          if (this.typeSpec.equals("J") || this.typeSpec.equals("Y")) boxed = true;
	  break;
      }

      // itemCount is one more than the larger __instcount result of the two data strings, and
      // seriesCount one more than that of xLabelSpec. Every per-item and per-series array is sized
      // from them.
      itemCount = Math.max(EbusStatic.__instcount(dataSpecA, separator), EbusStatic.__instcount(dataSpecB, separator))+1;
      seriesCount = EbusStatic.__instcount(xLabelSpec, separator)+1;
      // A gap of 3 points converted to screen pixels, e.g. 4 pixels at 96 dpi. Print output
      // divides it by the job's vertical scale.
      margin = pointsToPixels(3);
      if (outputMode == 1) margin = (int)(margin/printJob.scale_y);
      
      itemHasMark = new boolean[itemCount];

      /* Torte: Textfeld vor Wertefeld einordnen */

      if ((chartType == 'P') && (valueSpecA.length() > 0)) 
           if ((valueSpecA.charAt(0) == 'V') && (valueSpecB.length() > 0)) if (valueSpecB.charAt(0) == 'T') {
              String tempStr = this.valueSpecA;
              this.valueSpecA = valueSpecB;
              valueSpecB = tempStr;
              tempStr = this.dataSpecA;
              this.dataSpecA = dataSpecB;
              dataSpecB = tempStr;
           }

      /* Farben und Zeichensatz initialisieren */

      String tempStr = EbusStatic.__noblank(0, EbusStatic.substr(colorSpec, separator, 1));
      if (!tempStr.equals("") && (EbusStatic.__instcount(tempStr, ",") == 2)) {
      	int p1 = ebus.__atoi(EbusStatic.substr(tempStr, ",", 1)) & 255;
	int p2 = ebus.__atoi(EbusStatic.substr(tempStr, ",", 2)) & 255;
	int p3 = ebus.__atoi(EbusStatic.substr(tempStr, ",", 3)) & 255;
	backgroundColor = new Color(p1,p2,p3);
      }
      
      // When set, drawTitle draws a frame of borderWidth nested rectangles around the client area.
      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(colorSpec, separator, 2).toUpperCase());
      if (tempStr.equals("J") || tempStr.equals("Y")) hasTitle = true;
      
      // Frame and axis line width in pixels, at least 1.
      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(colorSpec, separator, 3));
      borderWidth = ebus.__atoi(tempStr);
      if (borderWidth < 1) borderWidth = 1;
      
      // Field 4 switches grayscale: series colors turn gray, lines use dash patterns, and bar side
      // faces are drawn white.
      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(colorSpec, separator, 4).toUpperCase());
      if ((ebus.__isspace(tempStr) == 1) || (!tempStr.equals("J") && !tempStr.equals("Y")));
      else grayscale  = true;
      
      // Fields 5 to 8 give the orientation ('A', 'H' or 'V') and preset wrap line count, first for
      // value labels, then for x tick labels. Other letters keep 'A'.
      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(colorSpec, separator, 5).toUpperCase());
      if (tempStr.equals("A") || tempStr.equals("H") || tempStr.equals("V")) legendAlignA = tempStr.charAt(0); 
 
      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(colorSpec, separator, 6));
      legendCountA = ebus.__atoi(tempStr);

      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(colorSpec, separator, 7).toUpperCase());
      if (tempStr.equals("A") || tempStr.equals("H") || tempStr.equals("V")) legendAlignB = tempStr.charAt(0); 
 
      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(colorSpec, separator, 8));
      legendCountB = ebus.__atoi(tempStr);

      // Base font size in points; a non-positive field keeps 11.
      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(colorSpec, separator, 9));
      if (ebus.__atoi(tempStr) > 0) fontSize = ebus.__atoi(tempStr);

      // Field 10 gives the frame and label color as r,g,b and defaults to black; graphicErzeugen
      // makes it the label color.
      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(colorSpec, separator, 10));
      if (!tempStr.equals("") && (EbusStatic.__instcount(tempStr, ",") == 2)) {
      	int p1 = ebus.__atoi(EbusStatic.substr(tempStr, ",", 1)) & 255;
	int p2 = ebus.__atoi(EbusStatic.substr(tempStr, ",", 2)) & 255;
	int p3 = ebus.__atoi(EbusStatic.substr(tempStr, ",", 3)) & 255;
	borderColor = new Color(p1,p2,p3);
      }
      else
	borderColor = Color.BLACK;

      // Field 11 reads as bold,italic,third. J or Y in the first two set the style bits; the
      // result read for the third is not kept.
      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(colorSpec, separator, 11));
      if (!tempStr.equals("") && (EbusStatic.__instcount(tempStr, ",") == 2)) {
        String bold = EbusStatic.__noblank(0, EbusStatic.substr(tempStr, ",", 1).toUpperCase());
        if (bold.equals("J") || bold.equals("Y")) fontStyle |= Font.BOLD;
        String italic = EbusStatic.__noblank(0, EbusStatic.substr(tempStr, ",", 2).toUpperCase());
        if (italic.equals("J") || italic.equals("Y")) fontStyle |= Font.ITALIC;
        EbusStatic.__noblank(0, EbusStatic.substr(tempStr, ",", 3).toUpperCase());
      }

      fontName = EbusStatic.substr(colorSpec, separator, 12);
      if (ebus.__isspace(fontName) == 1) fontName = "Helvetica";

      // Print output divides the size by the job's vertical scale, so text keeps its size after
      // scaling.
      if (outputMode == 1) font = new Font(fontName, fontStyle, (int)(fontSize/printJob.scale_y));
      else font = new Font(fontName, fontStyle, fontSize);
      
      // A -90 degree rotation makes text run bottom to top. Measurement keeps using the unrotated
      // font through setFonts.
      AffineTransform transformer = font.getTransform();
      transformer.rotate(Math.toRadians(-90));
      rotatedFont = font.deriveFont(transformer);
      setFonts(font, font);

      // fontSpec fields: 1 title text, 2 size (fontSize when not positive), 3 color (borderColor
      // when not r,g,b), 4 bold,italic, 5 font name.
      title = EbusStatic.substr(fontSpec, separator, 1);
      tempStr = EbusStatic.substr(fontSpec, separator, 2);
      if (ebus.__atoi(tempStr) > 0) titleSize = ebus.__atoi(tempStr);
      else titleSize = fontSize;
      
      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(fontSpec, separator, 3));
      if (!tempStr.equals("") && (EbusStatic.__instcount(tempStr, ",") == 2)) {
      	int p1 = ebus.__atoi(EbusStatic.substr(tempStr, ",", 1)) & 255;
	int p2 = ebus.__atoi(EbusStatic.substr(tempStr, ",", 2)) & 255;
	int p3 = ebus.__atoi(EbusStatic.substr(tempStr, ",", 3)) & 255;
	titleColor = new Color(p1,p2,p3);
      }
      else
	titleColor = borderColor;
      
      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(fontSpec, separator, 4));
      if (!tempStr.equals("") && (EbusStatic.__instcount(tempStr, ",") == 2)) {
        String bold = EbusStatic.__noblank(0, EbusStatic.substr(tempStr, ",", 1).toUpperCase());
        if (bold.equals("J") || bold.equals("Y")) titleStyle |= Font.BOLD;
        String italic = EbusStatic.__noblank(0, EbusStatic.substr(tempStr, ",", 2).toUpperCase());
        if (italic.equals("J") || italic.equals("Y")) titleStyle |= Font.ITALIC;
        EbusStatic.substr(tempStr, ",", 3).toUpperCase();
      }

      titleFontName = EbusStatic.substr(fontSpec, separator, 5);
      
      /* Wertehauptfeld mit Titel */
 
      tempStr = EbusStatic.substr(this.valueSpecA, separator, 1);
      if (tempStr.length() > 0) xAxisType = tempStr.charAt(0);
      if ((xAxisType != 'T') && (xAxisType != 'V')) xAxisType = 'T';

      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(this.valueSpecA, separator, 2).toUpperCase());
      if (tempStr.equals("J") || tempStr.equals("Y")) showGrid = true;
      
      // Values outside 0..2 become 2, i.e. ticks on both sides.
      tempStr = EbusStatic.substr(this.valueSpecA, separator, 3);
      axisMode = ebus.__atoi(tempStr);
      if ((axisMode < 0) || (axisMode > 2)) axisMode = 2;
 
      // Numeric x fields: 4 tick suffix, 5 tick format, 6 and 7 range bounds (blank takes the data
      // extreme), 8 tick steps, 9 show value, 10 value prefix, 11 value suffix, 12 value format,
      // 13 show percent, 14 percent suffix, 15 percent format. formatNumber reads the formats.
      if (xAxisType == 'V') {
         int defaultMinA = 0;
	 int defaultMaxA = 0;
         tickSuffixA = EbusStatic.substr(this.valueSpecA, separator, 4);
         tickFormatA = EbusStatic.substr(this.valueSpecA, separator, 5);

         tempStr = EbusStatic.substr(this.valueSpecA, separator, 6);          	   
	 if (ebus.__isspace(tempStr) == 1) defaultMinA = 1;
	 else rangeMinA = ebus.__atod(tempStr);
          	   
    	 tempStr = EbusStatic.substr(this.valueSpecA, separator, 7);          	   
     	 if (ebus.__isspace(tempStr) == 1) defaultMaxA = 1;
	 else rangeMaxA = ebus.__atod(tempStr);
 
	 // At least one step, so a range always yields at least two ticks.
	 tempStr = EbusStatic.substr(this.valueSpecA, separator, 8);
      	 rangeSteps = ebus.__atoi(tempStr);
      	 if (rangeSteps < 1) rangeSteps = 1;
 
	 tempStr = EbusStatic.__noblank(0, EbusStatic.substr(this.valueSpecA, separator, 9).toUpperCase());
         if (tempStr.equals("J") || tempStr.equals("Y")) showValuesA = true;
         
	 valueUnitA = EbusStatic.substr(this.valueSpecA, separator, 10);
         valueTailA = EbusStatic.substr(this.valueSpecA, separator, 11);
	 valueFormatB = EbusStatic.substr(this.valueSpecA, separator, 12);

	 tempStr = EbusStatic.__noblank(0, EbusStatic.substr(this.valueSpecA, separator, 13).toUpperCase());
         if (tempStr.equals("J") || tempStr.equals("Y")) showValuesB = true;
         
	 percentSuffixA = EbusStatic.substr(this.valueSpecA, separator, 14);
         percentFormatA = EbusStatic.substr(this.valueSpecA, separator, 15);

         double minValue = 0;
	 double maxValue = 0;
	 
	 // values[s][i] comes from comma field s+1 of separator field i+1 of dataSpecA.
	 values = new double[seriesCount][itemCount];
	 valueSums = new double[seriesCount];
	 for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) valueSums[seriesInd] = 0;
	 for (int itemInd=0; itemInd < itemCount; itemInd++) {
	    String tempStr2 = EbusStatic.substr(this.dataSpecA, separator, itemInd+1);
	    for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) {
	      String tempStr3 = EbusStatic.substr(tempStr2, ",", seriesInd+1);
	      double value = ebus.__atod(tempStr3);
	      values[seriesInd][itemInd] = value;
	      valueSums[seriesInd] += Math.abs(value);
	      // The very first value seeds both extremes, so the initial 0 never leaks into min or
	      // max.
	      if (((itemInd == 0) && (seriesInd == 0)) || (value < minValue)) minValue = value;
	      if (((itemInd == 0) && (seriesInd == 0)) || (value > maxValue)) maxValue = value;
              // Each value is compared with the previous item of the same series. minValueDelta is
              // seeded by the first pair of series 0 and then lowered by every smaller gap.
              if (itemInd > 0) {
                 if (values[seriesInd][itemInd-1] >= value) ascending  = false;
                 if (values[seriesInd][itemInd-1] <= value) descending = false;
                 double delta = Math.abs(value - values[seriesInd][itemInd-1]);
                 if (((itemInd == 1) && (seriesInd == 0)) || (delta < minValueDelta)) minValueDelta = delta;
              }
	    }   
	 }

         if (defaultMinA != 0) rangeMinA = minValue;
	 if (defaultMaxA != 0) rangeMaxA = maxValue;
	 
	 // An empty or inverted range falls back to the data range. If all values are equal, the range
	 // is stretched to include 0, or set to 0..1 when all are 0. Example: all values 5 give 0..5,
	 // and all -3 give -3..0.
	 if (rangeMinA >= rangeMaxA) {
	    rangeMinA = minValue;
	    rangeMaxA = maxValue;
	    if (rangeMinA == rangeMaxA) {	/* alle Werte gleich: Bereich bis 0, bei 0 bis 1 */
	       if (rangeMaxA > 0) rangeMinA = 0;
	       else rangeMaxA = (rangeMaxA < 0) ? 0 : 1;
	    }
	 }

      }
      else {
         // A text x axis has only the show flag, in field 4; its items become labels1.
         tempStr = EbusStatic.__noblank(0, EbusStatic.substr(this.valueSpecA, separator, 4).toUpperCase());
         if (tempStr.equals("J") || tempStr.equals("Y")) showValuesA = true;

	 labels1 = new String[itemCount];
	 for (int itemInd=0; itemInd < itemCount; itemInd++) {
	    labels1[itemInd] = EbusStatic.substr(this.dataSpecA, separator, itemInd+1);
	 }
      }
      
      /* Skalierung- und Wertehauptfeld mit Titel */
 
      tempStr = EbusStatic.substr(valueSpecB, separator, 1);
      if (tempStr.length() > 0) yAxisType = tempStr.charAt(0);
      if ((yAxisType != 'T') && (yAxisType != 'V')) yAxisType = 'T';

      tempStr = EbusStatic.__noblank(0, EbusStatic.substr(valueSpecB, separator, 2).toUpperCase());
      if (tempStr.equals("J") || tempStr.equals("Y")) showGridY = true;
      
      tempStr = EbusStatic.substr(valueSpecB, separator, 3);
      axisModeY = ebus.__atoi(tempStr);
      if ((axisModeY < 0) || (axisModeY > 2)) axisModeY = 2;
 
      if (yAxisType == 'V') {
      	 int defaultMinA = 0;
	 int defaultMaxA = 0;
	 yTickSuffix = EbusStatic.substr(valueSpecB, separator, 4);
         yTickFormat = EbusStatic.substr(valueSpecB, separator, 5);
         	  
	 tempStr = EbusStatic.substr(valueSpecB, separator, 6);
         if (ebus.__isspace(tempStr) == 1) defaultMinA = 1;
         else yRangeMin = ebus.__atod(tempStr);
          	   
    	 tempStr = EbusStatic.substr(valueSpecB, separator, 7);
     	 if (ebus.__isspace(tempStr) == 1) defaultMaxA = 1;
	 else yRangeMax = ebus.__atod(tempStr);
	 
	  tempStr = EbusStatic.substr(valueSpecB, separator, 8);
      	 yRangeSteps = ebus.__atoi(tempStr);
      	 if (yRangeSteps < 1) yRangeSteps = 1;
 
	 tempStr = EbusStatic.__noblank(0, EbusStatic.substr(valueSpecB, separator, 9).toUpperCase());
         if (tempStr.equals("J") || tempStr.equals("Y")) showYValues = true;
         
	 yUnit = EbusStatic.substr(valueSpecB, separator, 10);
         yTail = EbusStatic.substr(valueSpecB, separator, 11);
	 yValueFormat = EbusStatic.substr(valueSpecB, separator, 12);

	 tempStr = EbusStatic.__noblank(0, EbusStatic.substr(valueSpecB, separator, 13).toUpperCase());
         if (tempStr.equals("J") || tempStr.equals("Y")) showValuesC = true;
         
	 yLabelSuffix = EbusStatic.substr(valueSpecB, separator, 14);
         yLabelFormat = EbusStatic.substr(valueSpecB, separator, 15);
	 
	 double minValue = 0;
	 double maxValue = 0;
	 
	 values2 = new double[seriesCount][itemCount];
	 valueSums2 = new double[seriesCount];
	 for (int seriesInd=0;seriesInd < seriesCount; seriesInd++) valueSums2[seriesInd] = 0;
	 for (int itemInd=0; itemInd < itemCount; itemInd++) {
	    String tempStr2 = EbusStatic.substr(this.dataSpecB, separator, itemInd+1);
	    for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) {
	      String tempStr3 = EbusStatic.substr(tempStr2, ",", seriesInd+1);
	      double value = ebus.__atod(tempStr3);
	      values2[seriesInd][itemInd] = value;
	      valueSums2[seriesInd] += Math.abs(value);
	      // A '*' anywhere in a pie value field marks that item's slice to be drawn offset
	      // outward.
	      if ((chartType == 'P') && (tempStr3.indexOf('*') >= 0)) itemHasMark[itemInd] = true;
	      if (((itemInd == 0) && (seriesInd == 0)) || (value < minValue)) minValue = value;
	      if (((itemInd == 0) && (seriesInd == 0)) || (value > maxValue)) maxValue = value;
              if (itemInd > 0) {
                 if (values2[seriesInd][itemInd-1] >= value) increasing = false;
                 if (values2[seriesInd][itemInd-1] <= value) decreasing = false;
                 double dist = Math.abs(value - values2[seriesInd][itemInd-1]);
                 if (((itemInd == 1) && (seriesInd == 0)) || (dist < minDelta)) minDelta = dist;
              }
	    }   
	 }

	 if (defaultMinA != 0) yRangeMin = minValue;
	 if (defaultMaxA != 0) yRangeMax = maxValue;
	 
	 if (yRangeMin >= yRangeMax) {
	    yRangeMin = minValue;
	    yRangeMax = maxValue;
	    if (yRangeMin == yRangeMax) {	/* alle Werte gleich: Bereich bis 0, bei 0 bis 1 */
	       if (yRangeMax > 0) yRangeMin = 0;
	       else yRangeMax = (yRangeMax < 0) ? 0 : 1;
	    }
	 }

      }
      else {
         tempStr = EbusStatic.__noblank(0, EbusStatic.substr(valueSpecB, separator, 4).toUpperCase());
         if (tempStr.equals("J") || tempStr.equals("Y")) showYValues = true;
         
	 labels2 = new String[itemCount];
	 for (int itemInd=0; itemInd < itemCount; itemInd++) {
	    labels2[itemInd] = EbusStatic.substr(dataSpecB, separator, itemInd+1);
	 }
      }

      // A pie or a single-series bar chart gets one legend entry per item, otherwise one per
      // series.
      if ((chartType == 'P') || ((chartType == 'B') && (seriesCount == 1))) legendCount = itemCount;
      else legendCount = seriesCount;

      /* Labels fuer Wertemarken ermitteln */
      
      if (showValuesA || showValuesB || showValuesC || showYValues) {
         
	 // Each label is assembled from text items, then values (unit before, tail after), then
	 // percents. A space separates parts only when the previous part did not end with a tail, and
	 // each axis writes its unit once. Example: text "Jan", y value 12.5 with format "1", and y
	 // percent 25 with an empty format, with no units or tails, gives "Jan 12.5 25%".
	 multiLines = new MultiLine[seriesCount][itemCount];
	 for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) {
	   for (int itemInd=0; itemInd < itemCount; itemInd++) {
	     String labelStr = "";
	     
	     /* Ebene 1 */

	     if ((xAxisType == 'T') && showValuesA) labelStr = labels1[itemInd];
	     if ((yAxisType == 'T') && showYValues) {
	        if (!labelStr.equals("")) labelStr = labelStr + " ";
               labelStr = labelStr + labels2[itemInd];
	     }
	     
	     /* Ebene 2 */
	     
	     boolean delimA = true;
	     boolean delimB = false;
	     boolean delimC = false;

	     if (xAxisType == 'V') if (showValuesA) {
	        if (valueUnitA.length() > 0) {
		   labelStr = labelStr + valueUnitA;
		   delimB = true;
	        }
	        else {
	           if (!labelStr.equals("")) labelStr = labelStr + " ";
	        }
	       
  	        labelStr = labelStr + formatNumber(values[seriesInd][itemInd], valueFormatB);
                if (valueTailA.length() > 0) {
		   labelStr = labelStr + valueTailA;
		   delimA = false;		
		}
	     }

	     if (yAxisType == 'V') if (showYValues) {
	       if (this.yUnit.length() > 0) {
		   labelStr = labelStr + this.yUnit;
		   delimC = true;
	        }
	        else {
	           if (!labelStr.equals("") && delimA) labelStr = labelStr + " ";
	        }

  		labelStr = labelStr + formatNumber(values2[seriesInd][itemInd], this.yValueFormat);
                if (this.yTail.length() > 0) {
		   labelStr = labelStr + this.yTail;
		   delimA = false;		
		}
	        else delimA = true;
	     }
	     
	     if (xAxisType == 'V') if (showValuesB) {
	        if ((valueUnitA.length() > 0) && !delimB) labelStr = labelStr + valueUnitA;
	        else
		   if ((labelStr.length() > 0) && delimA) labelStr = labelStr + " ";
		   
		labelStr = labelStr + formatPercent(values[seriesInd][itemInd], valueSums[seriesInd], percentFormatA);
                if (percentSuffixA.length() > 0) {
		   labelStr = labelStr + percentSuffixA;
                   delimA = false;		
		}
		else delimA = true;
	     }
	     
	     if (yAxisType == 'V') if (showValuesC) {
	        if ((this.yUnit.length() > 0) && !delimC) labelStr = labelStr + this.yUnit;
	        else
		   if ((labelStr.length() > 0) && delimA) labelStr = labelStr + " ";
		   
		labelStr = labelStr + formatPercent(values2[seriesInd][itemInd], valueSums2[seriesInd], this.yLabelFormat);
                if (this.yLabelSuffix.length() > 0) labelStr = labelStr + this.yLabelSuffix;
	     }
	     // Splitting at spaces turns each word into a wrap unit for wrapLines.
	     multiLines[seriesInd][itemInd] = new MultiLine(labelStr);
	   }   
	 }
      }  
      
      /* optionale Legende vorbereiten */

      if (axisSpec.charAt(0) == 'N') {}
      else {
	 // Legend texts for per-item legends come from the x text items, else the y text items, else
	 // the raw x number; otherwise they are the series names from xLabelSpec. Sizes are measured
	 // in the base font.
	 legendLabels = new String[legendCount];
	 legendSizes = new Dimension[legendCount];
	 if ((chartType == 'P') || ((chartType == 'B') && (seriesCount == 1))) {
	    for (int itemInd=0; itemInd < itemCount; itemInd++) {
	       if (xAxisType == 'T') legendLabels[itemInd] = labels1[itemInd];
	       else
	       	  if (yAxisType == 'T') legendLabels[itemInd] = labels2[itemInd];
	       	  else legendLabels[itemInd] = (""+values[0][itemInd]);
	       legendSizes[itemInd] = measureText(legendLabels[itemInd], false);
	    }
	 }
	 else
	    for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) {
	       legendLabels[seriesInd] = EbusStatic.substr(xLabelSpec, separator, seriesInd+1);
	       legendSizes[seriesInd] = measureText(legendLabels[seriesInd], false);
	    }
      }


      // graphics still holds the base font set by setFonts above.
      charWidthM = graphics.getFontMetrics().charWidth('M');

      /* Labels fuer Skalenruecken ermitteln */

      if (chartType != 'P') {
      	 // A text x axis gets one tick label per item; a numeric one gets rangeSteps+1 evenly
      	 // spaced values. Example: range 0..100 with 4 steps gives 0, 25, 50, 75 and 100, and
      	 // zeroIndex becomes 0.
      	 if (xAxisType == 'T') tickCount = itemCount;
      	 else tickCount = rangeSteps+1;

	 tickLines = new MultiLine[tickCount];
	 MultiLine tickLine = null;

	 for (int itemInd=0; itemInd < tickCount; itemInd++) {
	    if (xAxisType == 'T') tickLine = new MultiLine(labels1[itemInd]);
	    else {
               double value = rangeMinA+itemInd*(rangeMaxA-rangeMinA)/rangeSteps;
               // Only an exact 0 is recorded. Example: the range -1..2 in 4 steps gives ticks -1,
               // -0.25, 0.5, 1.25 and 2, so there is no zero tick and the bar code works out its
               // zero line itself.
               if (value == 0) zeroIndex = itemInd;
               String valueStr = formatNumber(value, tickFormatA) + tickSuffixA;
	       tickLine = new MultiLine(valueStr);
	    }
	    tickLines[itemInd] = tickLine;
        }
      }
      
      // Y tick labels stay plain strings; layoutAxes measures and draws each on one line.
      if (chartType != 'P') {
       	 if (yAxisType == 'T') {
	    tickCount2 = itemCount;

	    tickLabels = new String[tickCount2];
	    for (int itemInd=0; itemInd < tickCount2; itemInd++) {
	       tickLabels[itemInd] = labels2[itemInd];
	    }
        }
        else {
	    tickCount2 = yRangeSteps+1;
	    tickLabels = new String[tickCount2];
	    for (int itemInd=0; itemInd < tickCount2; itemInd++) {
               double value = yRangeMin+itemInd*(yRangeMax-yRangeMin)/yRangeSteps;
               if (value == 0) zeroIndex2 = itemInd;
               String valueStr = formatNumber(value, yTickFormat) + yTickSuffix;
               tickLabels[itemInd] = valueStr;
	    }
        }
      }
      
      
      // Measures every value label in the base font with one space between words. These maxima
      // bound the number of wrap variants.
      if (multiLines != null) 
         for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) 
	    for (int itemInd=0; itemInd < itemCount; itemInd++) {
	       MultiLine multiLine = multiLines[seriesInd][itemInd];
	       multiLine.vertical = false;
	       multiLine.groesse_berechnen(graphics.getFontMetrics().charWidth(' '));
	       if (multiLine.size.width > maxLineWidth) maxLineWidth = multiLine.size.width;
	       if (multiLine.size.height > maxLineHeight) maxLineHeight = multiLine.size.height;
	       if (multiLine.lineCount > maxLineCount) maxLineCount = multiLine.lineCount;
	    }  

      // Builds wrap variant k (at most k+1 lines) for every label and records per-variant maxima.
      // findBestFont can then pick a variant by table lookup without re-wrapping.
      if (multiLines != null) {
         labelLines = new MultiLine[maxLineCount][seriesCount][itemCount];
	 rowHeights = new int[maxLineCount];
	 rowWidths  = new int[maxLineCount];
	 rowLines   = new int[maxLineCount];
	 
        for (int lineCount=0; lineCount < maxLineCount; lineCount++) 
	    for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) 
	       for (int itemInd=0; itemInd < itemCount; itemInd++) {
	          MultiLine newMultiLine = wrapLines(multiLines[seriesInd][itemInd], lineCount+1);
	          labelLines[lineCount][seriesInd][itemInd] = newMultiLine;
		  if (newMultiLine.size.width > rowWidths[lineCount]) rowWidths[lineCount] = newMultiLine.size.width;
		  if (newMultiLine.size.height > rowHeights[lineCount]) rowHeights[lineCount] = newMultiLine.size.height;
		  if (newMultiLine.lineCount > rowLines[lineCount]) rowLines[lineCount] = newMultiLine.lineCount;
	       }
      }
      
      // The same wrap table for x tick labels; tickLines is null for pies.
      if (tickLines != null) {
        for (int itemInd=0; itemInd < tickCount; itemInd++) {
	       MultiLine multiLine = tickLines[itemInd];
	       multiLine.groesse_berechnen(graphics.getFontMetrics().charWidth(' '));
	       if (multiLine.size.width > maxTickWidth) maxTickWidth = multiLine.size.width;
	       if (multiLine.size.height > maxTickHeight) maxTickHeight = multiLine.size.height;
	       if (multiLine.lineCount > maxTickLines) maxTickLines = multiLine.lineCount;
	    }  

        tickLabelLines = new MultiLine[maxTickLines][tickCount];
	tickRowHeights = new int[maxTickLines];
	tickRowWidths  = new int[maxTickLines];
	tickRowLines   = new int[maxTickLines];
	 
        for (int lineCount=0; lineCount < maxTickLines; lineCount++) 
	    for (int itemInd=0; itemInd < tickCount; itemInd++) {
	       MultiLine newMultiLine = wrapLines(tickLines[itemInd], lineCount+1);
	       tickLabelLines[lineCount][itemInd] = newMultiLine;
	       if (newMultiLine.size.width > tickRowWidths[lineCount]) tickRowWidths[lineCount] = newMultiLine.size.width;
	       if (newMultiLine.size.height > tickRowHeights[lineCount]) tickRowHeights[lineCount] = newMultiLine.size.height;
	       if (newMultiLine.lineCount > tickRowLines[lineCount]) tickRowLines[lineCount] = newMultiLine.lineCount;
	    }
      }
      
      /* Farben initialisieren */

      seriesColors = new Color[legendCount];
      // A blank color entry takes a gray ramp in grayscale mode and the palette otherwise. In
      // grayscale mode, a given r,g,b that is not already gray is converted.
      for (int seriesInd=0; seriesInd < legendCount; seriesInd++) {
          String tempStr2 = EbusStatic.substr(seriesColorSpec, separator, seriesInd+1);
	  if (ebus.__isspace(tempStr2) == 1) {
	     if (grayscale) {
		// Evenly spread grays from dark to light, e.g. legendCount 4 gives 0, 64, 128 and 192.
		int value = ((256 / legendCount) * seriesInd) & 255; 
	        seriesColors[seriesInd] = new Color(value,value,value);
	     }
	     else
	     	seriesColors[seriesInd] = palette[(seriesInd % paletteSize)];
	  }
	  else {
	     int p1 = ebus.__atoi(EbusStatic.substr(tempStr2, ",", 1)) & 255;
             int p2 = ebus.__atoi(EbusStatic.substr(tempStr2, ",", 2)) & 255;
	     int p3 = ebus.__atoi(EbusStatic.substr(tempStr2, ",", 3)) & 255;
	     if (!grayscale || ((p1 == p2) && (p1 == p3) && (p2 == p3)))
	     	seriesColors[seriesInd] = new Color(p1,p2,p3);
	     else {
	     	// Weighted gray (3R + 2G + B) / 6, e.g. pure red 255,0,0 becomes 127.
	     	int gray_value = (3*p1 + 2*p2 + p3) / 6;
     	     	gray_value = gray_value & 255;
             	seriesColors[seriesInd] = new Color(gray_value,gray_value,gray_value);
	     }
	  }
      }      
      
      /* Diagrammtyp ermitteln und zeichnen */
      
      retcode = graphicErzeugen();
      // A drawing error stops here, before any output is delivered.
      if (retcode != 0) return retcode;
      
      // Window output registers a paint object for the image on the active window, bound to the
      // current mask panel of a tab control or else to the focus panel. It is placed at the pixel
      // position of the 1-based grid cell, and that area is repainted.
      if (outputMode == 0) {
	 EbusWindow win = ebus.getAktWindow();
	 JPanel panel = null;
	 if (win.getObject() instanceof EbusTabControl) {
	    EbusTabControl tabCtl = (EbusTabControl)win.getObject();
	    panel = ((EbusMask)tabCtl.masken.elementAt(tabCtl.aktuelle_maske)).panel;
	 }
	 else
	    panel = win.focus_panel;
         int line = (int)((rowPos-1) * (ebus.pixel_zeile + ebus.zeilen_abstand));
	 int column = (int)((colPos-1) * ebus.pixel_spalte);
	       
         EbusPaintObject obj = new EbusPaintObject(ebus, panel, rowPos, colPos, line, column, image);
         win.paintObjects.add(obj);
         panel.repaint(obj.paintrect);
      }
      if (outputMode == -1) {
         try {
	   File fil = new File(fileName);
	   String imgType = "jpeg";
	   // The format is the text after the last dot, lower-cased, with jpg mapped to jpeg; a name
	   // without a dot uses jpeg. Example: "chart.PNG" gives png.
	   int ind = fileName.length();
	   while (ind > 0) {
	      ind--;
	      if (fileName.charAt(ind) == '.') {
	      	 imgType = fileName.substring(ind+1).toLowerCase();
	      	 if (imgType.equals("jpg")) imgType = "jpeg";
	      	 break;	
	      }
	   }
	   // ImageIO.write returns false when no writer exists for the format. That case becomes an
	   // exception and is reported through ebus.exception like any other write failure.
	   if (!ImageIO.write(image, imgType, fil)) throw new java.io.IOException("kein Writer fuer " + imgType);
        }
        catch (Exception e) {ebus.exception(e);}
      }
      // Clipboard failures are reported through ebus.exception and do not change the return code.
      if (outputMode == -2) {
         try {
            Toolkit kit = Toolkit.getDefaultToolkit();
   	    Clipboard systemClipboard = kit.getSystemClipboard(); 
	    EbusImageSelection selection = new EbusImageSelection(ebus, image);
	    systemClipboard.setContents(selection, null);
        }
        catch (Exception e) {ebus.exception(e);}
      }
      // Only print jobs with gdiprint_fl 1 receive the image, together with its row and column
      // position.
      if (outputMode == 1 && printJob.gdiprint_fl == 1) /* auf die laufende Seite an Zeile/Spalte */
         printJob.druckzeilen.add(new EbusPaintObject(ebus, null, rowPos, colPos, 0, 0, image));
    }
    else
      return 7404;
    
    return retcode;


}

/**
 * Picks text and label colors from the background brightness, then draws.
 */
public int graphicErzeugen() {

    if (backgroundColor == null && (outputMode == -1 || outputMode == -2)) backgroundColor = Color.WHITE; /* Bild ohne Alphakanal: weiss statt schwarz */
    Color backColor = backgroundColor;
    if (backColor == null) backColor = Color.WHITE;
    // Brightness is (2R + 4G + B) / 7; below 70 text is white, otherwise black. Example: navy
    // 0,0,128 gives 18, so white text. A null background counts as white and so gets black text.
    int val = backColor.getRed() * 2;
    val += backColor.getGreen() * 4;
    val += backColor.getBlue();
    val = val / 7;
    if (val < 70) textColor = Color.WHITE;
    else textColor = Color.BLACK;
    
    if (borderColor != null) labelColor = borderColor;
    else labelColor = textColor;
 
    // Only the pie path can fail; line and bar charts report 0.
    if (chartType == 'P') return torte_erzeugen();
    else diagramm_erzeugen();
    return 0;

}

/**
 * Lays out the title, legend, axes and chart body inside the image and draws them in that order,
 * with the legend last.
 */
public int diagramm_erzeugen() {

  int  topBottom = 0;
  boolean legendFound = false;
  Rect fillPlace1 = new Rect(0,0,0,0);
  Rectangle  graphRect = new Rectangle(0,0,0,0);
  Rectangle  legendRect = new Rectangle(0,0,0,0);
  Rectangle  contentRect = new Rectangle(0,0,0,0);
  Rectangle  arrangeRect = new Rectangle(0, 0, imageWidth, imageHeight);
  Rectangle clientRect = new Rectangle(0, 0, imageWidth, imageHeight);

  // Keeps half a grid cell free on each side, using the print job's (or its preview's) cell size
  // for print output.
  int offsetY = 0;
  int offsetX = 0;
  if (outputMode == 1) {
     if (printJob.preview) {
        offsetY = printJob.preview_pixel_pro_zeile / 2;
        offsetX = (int)(printJob.preview_pixel_pro_spalte / 2.0);
     }
     else {
       offsetY = printJob.pixel_pro_zeile / 2;
       offsetX = (int)(printJob.pixel_pro_spalte / 2.0);
     }
  }
  else {
     offsetY = ebus.pixel_zeile / 2;
     offsetX = ebus.pixel_spalte / 2;
  }
  
  clientRect.y += offsetY; clientRect.x += offsetX; 
  clientRect.height -= 2*offsetY; clientRect.width -= 2*offsetX;

  boolean preFitted = false;
  // drawTitle paints the background and title and returns the area left below them.
  graphRect = drawTitle(clientRect, arrangeRect);
  
  if (!axisSpec.equals("N")) 
      legendFound = layoutLegend(graphRect, legendRect, contentRect);
  else contentRect = graphRect;
  
  // Bar charts first run measuring passes. Each pass lays out the axes with the current extra
  // margins, then asks drawChartBody whether the labels fit, which grows fillPlace1 when they do
  // not. At most 10 passes run.
  if (chartType != 'L') {
     int retry = 0;
     while (!preFitted && (retry < 10)) {
        Rectangle contentRect2 = layoutAxes(false, contentRect, fillPlace1);
        preFitted = drawChartBody(contentRect2, false, fillPlace1);
        // Margins may not take more than half of the plot; the excess is taken back in proportion
        // and the passes stop. Example: left 60 and right 40 in a 160 pixel plot exceed 80 by 20,
        // so left gives back 12 and right 8, leaving 48 and 32.
        if (fillPlace1.left + fillPlace1.right > contentRect2.width / 2) {
           int newSpace = (fillPlace1.left + fillPlace1.right) - (contentRect2.width / 2);
           double factor = ((double)fillPlace1.left) / (double)(fillPlace1.left + fillPlace1.right);
           fillPlace1.left  = (int)(fillPlace1.left - (factor * newSpace));
           fillPlace1.right = (int)(fillPlace1.right - ((1 - factor) * newSpace));
           break;
        }
        if (fillPlace1.top + fillPlace1.bottom > contentRect2.height / 2) {
           int newSpace = (fillPlace1.top + fillPlace1.bottom) - (contentRect2.height / 2);
           double factor = ((double)fillPlace1.top) / (double)(fillPlace1.top + fillPlace1.bottom);
           fillPlace1.top  = (int)(fillPlace1.top - (factor * newSpace));
           fillPlace1.bottom = (int)(fillPlace1.bottom - ((1 - factor) * newSpace));
           break;
        }
        retry++;
     }
     // Axes are clipped to the content area. The bars are then clipped one pixel inside the axis
     // rectangle, so they do not paint over the frame.
     graphics.setClip(contentRect.x, contentRect.y, contentRect.width, contentRect.height);
     Rectangle axisRect = layoutAxes(true, contentRect, fillPlace1);
     Rectangle boundsR = inflateRect(axisRect, -1);
     graphics.setClip(boundsR.x, boundsR.y, boundsR.width, boundsR.height);
     drawChartBody(axisRect, true, fillPlace1);
  }
  else {
     // Line charts skip the measuring passes. A single item is shown as a marker, since a line
     // needs two points.
     Rectangle boundsR = layoutAxes(true, contentRect, fillPlace1);     
     if (itemCount == 1) drawMarkers(boundsR);
     else drawSplineLines(boundsR);
  }
     
  // The legend is clipped to the area below the title, which also holds the reserved legend strip.
  if (legendFound) {
    graphics.setClip(graphRect.x, graphRect.y, graphRect.width, graphRect.height);
    legendLayout(true, legendRect);
  }
  graphics.setClip(0, 0, imageWidth, imageHeight); 
  
  return 0;
    
}

/**
 * Returns 7402 when both specs are text, since a pie needs numbers, and 7401 when the image is
 * under 10 pixels in either direction; otherwise 0.
 */
public int torte_erzeugen() {
    
  int retcode = 0;
  boolean legendFound = false;
  boolean vertical = false;
  int labelIndex = 0;
  Rectangle region2 = new Rectangle(0,0,0,0);
  Rectangle  pieBounds = new Rectangle(0,0,0,0);
  Rectangle  contentRect = new Rectangle(0,0,0,0);
  Rectangle  legendRect = new Rectangle(0,0,0,0);
  Rectangle  arrangeRect = new Rectangle(0, 0, imageWidth, imageHeight);
  Rectangle  clientRect = new Rectangle(0, 0, imageWidth, imageHeight);

  if ((xAxisType == 'T') && (yAxisType == 'T')) return 7402;
      
  if ((clientRect.width < 10) || (clientRect.height < 10)) 
     retcode=7401; 
  else {
     int offsetY = 0;
     int offsetX = 0;
     if (outputMode == 1) {
        if (printJob.preview) {
           offsetY = printJob.preview_pixel_pro_zeile / 2;
           offsetX = (int)(printJob.preview_pixel_pro_spalte / 2.0);
        }
        else {
           offsetY = printJob.pixel_pro_zeile / 2;
           offsetX = (int)(printJob.pixel_pro_spalte / 2.0);
        }
     }
     else {
       offsetY = ebus.pixel_zeile / 2;
       offsetX = ebus.pixel_spalte / 2;
     }
     
     clientRect.y += offsetY; clientRect.x += offsetX; 
     clientRect.height -= 2*offsetY; clientRect.width -= 2*offsetX;


     Rectangle graph_region = drawTitle(clientRect, arrangeRect);
     
     if (!axisSpec.equals("N")) 
        legendFound = layoutLegend(graph_region, legendRect, contentRect);
     else
        contentRect = graph_region;
     // One font and wrap variant is chosen for all slice labels before sizing, so every trial size
     // uses the same labels.
     if (multiLines != null) {
        Retcode retcode2 = findBestFont(false, 0, 0, false, true);
        vertical  = retcode2.vertical;
	labelIndex = retcode2.index;
        setFonts(retcode2.fontA, retcode2.fontB);
     }

     /* groesste passende Tortengroesse durch Intervallhalbierung suchen */

     int region_width = 10;
     // Binary search for the largest pie. region_width is the largest size known to fit,
     // pie_extend the smallest known not to, and each trial is their midpoint. Example: a 200
     // pixel square area starts at 105; if pie and labels fit, the next trial is 152. The loop
     // ends when the midpoint stops changing.
     int pie_extend = Math.min(contentRect.width, contentRect.height);
     int newStep = region_width + (pie_extend - region_width) / 2;
     region2.x = contentRect.x;
     region2.y = contentRect.y;
     region2.width  = newStep;
     region2.height = newStep; 
      
     int resizePhase = 0;
     // drawPie measures without drawing and returns the box of pie plus labels. It may also shrink
     // region2 by a pixel to make the diameter odd.
     while (resizePhase != newStep) {	 
        resizePhase = newStep;
        pieBounds = drawPie(false, region2, vertical, labelIndex);
        if (pieBounds.width <= contentRect.width && pieBounds.height <= contentRect.height) region_width = newStep;
        else pie_extend = newStep;
        newStep = region_width + (pie_extend - region_width) / 2;
        region2.width  = newStep;
        region2.height = newStep;
     }
     
     // When the final box fits, the pie is shifted so that the box, not the bare pie, is centred
     // in the content area. Otherwise the pie takes the largest square and is centred without
     // counting its labels.
     if (pieBounds.width <= graph_region.width && pieBounds.height <= graph_region.height) {
     	region2.x = contentRect.x + region2.x - pieBounds.x + (contentRect.width - pieBounds.width) / 2;
     	region2.y = contentRect.y + region2.y - pieBounds.y + (contentRect.height - pieBounds.height) / 2;
     }
     else {
        region2.width = region2.height = Math.min(contentRect.width, contentRect.height);
     	region2.x = contentRect.x + (contentRect.width - region2.width) / 2;
     	region2.y = contentRect.y + (contentRect.height - region2.height) / 2;
     }
     
     // The drawing pass uses the same size and label choice as the last measuring pass.
     drawPie(true, region2, vertical, labelIndex);
     setFonts(this.font, this.font);
     if (legendFound) {
       graphics.setClip(graph_region.x, graph_region.y, graph_region.width, graph_region.height);
       legendLayout(true, legendRect);
     }
     graphics.setClip(0, 0, imageWidth, imageHeight);
  }
  
  return retcode;
    
}

/**
 * Marks the gaps beside an exploded slice. For each edge angle it adds a rectangle, stored as a
 * polygon, whose long side is the diameter along that edge, extended 10 pixels past the rim, and
 * which lies on the side away from the slice. Labels are then pushed out of these gaps.
 */
private void addSliceShapes(Region region, Rectangle pie_area, double proz_abstand, double proz_count) {
  Point pointsA[] = new Point[4];
  Point pieMid = new Point(0, 0);
	
  int offset = 10;
  for (int i=0; i < 4; i++) pointsA[i] = new Point(0, 0);

  // Angles are fractions of a turn clockwise from the top, so x uses the sine and y the negative
  // cosine; fraction 0.25, for example, points right.
  double dx = ((pie_area.width / 2) + offset) * Math.sin((proz_abstand * 2 * Math.PI));
  double dy = ((pie_area.width / 2) + offset) * Math.cos((proz_abstand * 2 * Math.PI));
  pieMid.x = pie_area.x + (pie_area.width / 2);
  pieMid.y = pie_area.y + (pie_area.height / 2);
  pointsA[0].x = (int)(pieMid.x + dx);
  pointsA[0].y = (int)(pieMid.y - dy);
  pointsA[3].x = (int)(pieMid.x - dx);
  pointsA[3].y = (int)(pieMid.y + dy);
  // Offsetting both diameter ends by the perpendicular vector (-dy, -dx) of the same length turns
  // the diameter into a rectangle on the counter-clockwise side of the start edge.
  pointsA[1].x = (int)(pointsA[0].x - dy);
  pointsA[1].y = (int)(pointsA[0].y - dx);
  pointsA[2].x = (int)(pointsA[3].x - dy);
  pointsA[2].y = (int)(pointsA[3].y - dx);
  
  Polygon p1 = new Polygon();
  p1.addPoint(pointsA[0].x, pointsA[0].y);
  p1.addPoint(pointsA[1].x, pointsA[1].y);
  p1.addPoint(pointsA[2].x, pointsA[2].y);
  p1.addPoint(pointsA[3].x, pointsA[3].y);
  region.shapes.add(p1);

  // The end edge uses the opposite perpendicular (+dy, +dx), covering the clockwise side beyond
  // the slice.
  dx = ((pie_area.width / 2) + offset) * Math.sin((proz_count * 2 * Math.PI));
  dy = ((pie_area.width / 2) + offset) * Math.cos((proz_count * 2 * Math.PI));
  pointsA[0].x = (int)(pieMid.x + dx);
  pointsA[0].y = (int)(pieMid.y - dy);
  pointsA[3].x = (int)(pieMid.x - dx);
  pointsA[3].y = (int)(pieMid.y + dy);
  pointsA[1].x = (int)(pointsA[0].x + dy);
  pointsA[1].y = (int)(pointsA[0].y + dx);
  pointsA[2].x = (int)(pointsA[3].x + dy);
  pointsA[2].y = (int)(pointsA[3].y + dx);
  
  Polygon p2 = new Polygon();
  p2.addPoint(pointsA[0].x, pointsA[0].y);
  p2.addPoint(pointsA[1].x, pointsA[1].y);
  p2.addPoint(pointsA[2].x, pointsA[2].y);
  p2.addPoint(pointsA[3].x, pointsA[3].y);
  region.shapes.add(p2);

}

/* Winkel von point1 nach point2 als Bruchteil einer Umdrehung, im Uhrzeigersinn ab oben */

private double angleFraction(Point point1, Point point2) {
  // Screen y grows downward, so directionY is flipped to make up positive. Axis-aligned cases
  // return quarter turns directly; otherwise atan(|dx|/|dy|) is the angle from vertical, mapped
  // into its quadrant. Example: point2 up and right by equal amounts gives 0.125, and down and
  // left gives 0.625.
  int directionX = point2.x - point1.x;
  int directionY = point1.y - point2.y;
  double angle;

  if (directionX == 0) {
     if (directionY > 0) return 0;
     else  return 0.5;
  }
  else {
     if (directionY == 0) {
        if (directionX > 0) return 0.25;
	else  return 0.75;
     }
     else {
        angle = Math.atan(Math.abs((double)directionX) / Math.abs((double)directionY)) / (2 * Math.PI);
	if ((directionX > 0) && (directionY > 0)) return angle;
	else 
	   if ((directionX > 0) && (directionY < 0)) return (0.5 - angle);
	   else 
	      if ((directionX < 0) && (directionY < 0)) return (0.5 + angle);
	      else return (1 - angle);
     }
  }       	    
}

/**
 * Chooses the bar direction. A text x axis with a numeric y axis gives vertical bars (drawRows),
 * and a numeric x with a text y gives horizontal bars (drawColumns). With both numeric, vertical
 * bars need x strictly monotonic and horizontal bars y, otherwise only markers are drawn; two text
 * axes also give markers. Marker paths always report fitted.
 */
private boolean drawChartBody(Rectangle boundsR, boolean drawNow, Rect valuePlace) {
  boolean localFitted = true;
		 
  if ((xAxisType == 'T') && (yAxisType == 'V')) localFitted = drawRows(boundsR, drawNow, valuePlace);
  else 
	if ((xAxisType == 'V') && (yAxisType == 'T')) localFitted = drawColumns(boundsR, drawNow, valuePlace);
	else {
		if ((xAxisType == 'V') && (yAxisType == 'V')) {
		  if (ascending || descending) localFitted = drawRows(boundsR, drawNow, valuePlace);
		  else 
		  	if (increasing || decreasing) localFitted = drawColumns(boundsR, drawNow, valuePlace);
		  	else {
		  		if (drawNow) drawMarkers(boundsR);
		  	}
		} 
		else {				
		    if (drawNow) drawMarkers(boundsR);
		}
	}
		
  return localFitted;	
	
}

/**
 * Draws or measures horizontal bars. Returns true when every bar and label fits; otherwise it
 * grows valuePlace by the overflow and returns false, so the caller can lay out the axes again.
 */
private boolean drawColumns(Rectangle boundsR, boolean drawNow, Rect valuePlace) {
  Rect extendance = new Rect(0,0,0,0);
  int depth = 0;
  int labelIndex = 0;
  int columnBase = 0;
  int columnHeight = 0;
  double columnStepLine = 0;
  double columnStep = 0;
  double scalingX = 0;
  double scalingY = 0;
  boolean vertical = false;
  boolean boxed_local = boxed;
  LabelInfo infos[] = null;
  
  maxY = yRangeMax; minY = yRangeMin;
  maxX = rangeMaxA; minX = rangeMinA;
  
  infos = new LabelInfo[seriesCount];
  for (int i=0; i < seriesCount; i++) infos[i] = new LabelInfo();
  
  // Bar thickness and 3D depth. On a text y axis, each item band of rowStep less two margins is
  // shared by all series; on a numeric axis, thickness is the smallest y gap in pixels less one
  // margin, at least 4. Example: rowStep 40, margin 4 and two boxed series give 32 available,
  // depth 6 and thickness 13 each. A boxed bar that is too thin (depth under 2 or thickness under
  // 4) drops the 3D look and is recomputed.
  boolean retry = true;
  while (retry) {
     retry = false;
     double available = 0;

     if (yAxisType == 'T') {
        available = rowStep - 2 * this.margin;
        columnStepLine = available / seriesCount;
        depth  = (int)(available / (seriesCount * 2 + 1));
     }
     else {
        scalingY = (boundsR.height - valuePlace.top - valuePlace.bottom) / (maxY - minY);
	available = (minDelta * scalingY) - this.margin;
	if (available < 4) available = 4;
	columnStepLine = available;
        depth = (int)(available / 3.0);
     }
     
     if (boxed_local) {
        if (yAxisType == 'T') columnStepLine = (available - depth) / seriesCount;
        else columnStepLine = available - depth;
        if ((depth < 2) || (columnStepLine < 4)) {
           boxed_local = false;
           retry = true;
        }
     }
     else depth = 0;
  }
     
  // Pixels per x unit over the plot width less the extra margins.
  scalingX = (boundsR.width - valuePlace.left - valuePlace.right) / (maxX - minX);
    
  // A single boxed series may place labels over the full thickness plus the depth.
  if (!boxed_local || (seriesCount > 1)) columnHeight = (int)columnStepLine;
  else columnHeight = (int)(columnStepLine + depth);

  if (multiLines != null) {
    Retcode retcodeN = findBestFont(false, columnHeight, 0, false, true);
    vertical = retcodeN.vertical;
    labelIndex = retcodeN.index;
    setFonts(retcodeN.fontA, retcodeN.fontB);
  }
    
  int columnOffsetX = 0;
  // columnCoord is the distance in pixels from the zero value to maxX. The zero line is the
  // recorded zero tick when layoutAxes found one, else it is measured back from the right edge.
  int columnCoord = (int)((maxX) * scalingX);  
  
  if (fixedX != 0) columnOffsetX = fixedX;
  else columnOffsetX = boundsR.x + boundsR.width - valuePlace.right - columnCoord;
  
  // In 3D mode a darkened floor strip is drawn along the zero line before the bars.
  if (drawNow && depth != 0) {
    Point skewPolygon[] = new Point[4];
    skewPolygon[0] = new Point(columnOffsetX, boundsR.y);
    skewPolygon[1] = new Point(columnOffsetX + depth, boundsR.y + depth);
    skewPolygon[2] = new Point(columnOffsetX + depth, boundsR.y + boundsR.height);
    skewPolygon[3] = new Point(columnOffsetX, boundsR.y + boundsR.height);
    Polygon skewP = new Polygon();
    skewP.addPoint(skewPolygon[0].x, skewPolygon[0].y);
    skewP.addPoint(skewPolygon[1].x, skewPolygon[1].y);
    skewP.addPoint(skewPolygon[2].x, skewPolygon[2].y);
    skewP.addPoint(skewPolygon[3].x, skewPolygon[3].y);

    graphics.setColor(darkenColor(backgroundColor));
    graphics.fillPolygon(skewP);
    graphics.setColor(textColor);
    graphics.drawPolygon(skewP);
  }

  Rectangle ra1 = new Rectangle(0, 0, 0, 0);  
  ra1.height = (int)columnStepLine;
  for (int itemInd = 0; itemInd < itemCount; itemInd++) {
    Region region = new Region();
    Rect value1 = new Rect(0, 0, 0, 0);
		
    if (yAxisType == 'T') {
      columnStep = boundsR.y + valuePlace.top + (rowStep * itemInd) + this.margin;
      columnBase = (int)columnStep;
    }
			
    for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) { 
      double value = values[seriesInd][itemInd];
				
      // Three cases: an all-positive range grows bars from the left edge, an all-negative range
      // from the right edge, and a mixed range from the zero line in both directions. The +1
      // counts the start pixel, so a zero value still draws one pixel.
      if ((minX >= 0) && (maxX >= 0)) {
         ra1.width = (int)(((value - minX) * scalingX) + 1);
	 ra1.x = boundsR.x + valuePlace.left - 1;
      }
      else 
        if ((minX <= 0) && (maxX <= 0)) {
	  ra1.width = (int)(((maxX - value) * scalingX) + 1);
          ra1.x = boundsR.x + boundsR.width - valuePlace.right - ra1.width;
	}
	else {
	   if (value >= 0) {
              ra1.width = (int)((value / maxX) * columnCoord + 1);
              ra1.x = columnOffsetX;
	   }
	   else {
	      ra1.width = (int)((value / minX) * ((boundsR.width - valuePlace.left - valuePlace.right) - columnCoord) + 1);
              ra1.x = columnOffsetX - ra1.width + 1;
	   }
	}

	// On a text axis, the series bars of one item stack downward in the band, each starting where
	// the previous one ends. On a numeric axis, each bar is centred on its y value.
	if (yAxisType == 'T') {
          columnStep = columnStep + columnStepLine; 
          int columnBottom = (int)(columnStep);
          ra1.y = columnBase; 
          ra1.height = columnBottom - columnBase + 1;
          columnBase = columnBottom;
        }
        else {
          double baseCoordY = values2[seriesInd][itemInd];
	  ra1.y = (int)(boundsR.y + boundsR.height - valuePlace.bottom - ((baseCoordY - minY) * scalingY) - (ra1.height / 2));
        }
				       
        if (ra1.width < 0) ra1.width = 0;
				
        Color backColor = null;
	Color foreColor = null;
        // With one series, colors follow the items, matching the per-item legend.
        if (seriesCount == 1) {
           backColor = seriesColors[itemInd];
	   foreColor = seriesColors[itemInd];
        }
        else {
           backColor = seriesColors[seriesInd];
	   foreColor = seriesColors[seriesInd];
	}
	drawBar(ra1, drawNow, grayscale, depth, (value < 0), true, region, textColor, backColor, foreColor);  
				    
	// In a measuring pass, the 3D face of a positive bar that reaches past the right edge asks for
	// more right margin.
	if (!drawNow && value >= 0) {
	   int offsetLine = ra1.x + ra1.width + depth;
	   if ((offsetLine > boundsR.x + boundsR.width) && (ra1.x + ra1.width - 2 <= boundsR.x + boundsR.width)) {
              int newSpace = offsetLine - (boundsR.x + boundsR.width);
	      if (newSpace > extendance.right) extendance.right = newSpace;
	   }
	}
				    
        // Labels go 3 pixels beyond the bar end (past the depth for positive values) and are
        // centred across the bar. Boxed single-series labels are centred over thickness plus
        // depth.
        if (multiLines != null) {
	   LabelInfo info = infos[seriesInd];
	   info.labelLines = labelLines[labelIndex][seriesInd][itemInd];
	   info.labelLines.groesse_berechnen(0, vertical);
	   if (boxed_local && (seriesCount == 1)) info.labelY = ra1.y + (columnHeight - info.labelLines.size.height) / 2;
	   else {
	      int spaceWidth = ra1.height - info.labelLines.size.height;
	      info.labelY = ra1.y + (spaceWidth / 2) + (spaceWidth % 2);
	      if (value >= 0) info.labelY += depth;
	   }
	      	
	   if ( value >= 0) info.labelX = (ra1.x + 3) + ra1.width + depth;
	   else info.labelX = (ra1.x - 3) - info.labelLines.size.width;
	}
    }
			
    // Labels are placed only after all bars of the item exist, so each label can avoid every bar
    // of its group.
    if (multiLines != null) {
       for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) {
          LabelInfo info = infos[seriesInd];
	  double value = values[seriesInd][itemInd];
          ra1.x = info.labelX; ra1.y = info.labelY;
	  ra1.width = info.labelLines.size.width; ra1.height = info.labelLines.size.height;
			    
	  int yLine = -999;
	  boolean bool = true;
			    
	  while (bool) {
      	     bool = false;	
	     value1.left = ra1.x; value1.top = ra1.y;
	     value1.right = ra1.x + ra1.width; value1.bottom = ra1.y + ra1.height; 
	     // Only boxed bars resolve overlaps. A label moves up a pixel if both top corners are
	     // free, else down if both bottom corners are free and that does not undo the previous
	     // step, else one pixel outward (right for positive values, left for negative). yLine
	     // remembers the last vertical step to stop up-down oscillation.
	     if ((boxed_local) && (region.shapes.size() > 0) && (region.rectInRegion(value1))) {
	        if ( value >= 0) {
	           if (!region.pointInRegion(ra1.x, ra1.y - 1) && !region.pointInRegion(ra1.x + ra1.width, ra1.y - 1)) 
	     		{yLine = ra1.y; ra1.y --; }
	     		else 
			   if (!region.pointInRegion(ra1.x, ra1.y + ra1.height) && !region.pointInRegion(ra1.x + ra1.width, ra1.y + ra1.height) && ((ra1.y + 1) != yLine)) 
			      {yLine = ra1.y; ra1.y ++; }
			   else 
			      {yLine = -999; ra1.x ++; } 
		}
		else {
	           if (!region.pointInRegion(ra1.x, ra1.y - 1) && !region.pointInRegion(ra1.x + ra1.width, ra1.y - 1)) 
			{yLine = ra1.y; ra1.y --; }
	     		else 
			   if (!region.pointInRegion(ra1.x, ra1.y + ra1.height) && !region.pointInRegion(ra1.x + ra1.width, ra1.y + ra1.height) && ((ra1.y + 1) != yLine)) 
			     {yLine = ra1.y; ra1.y ++; }
			   else 
			      {yLine = -999; ra1.x --; } 
		}
				
		bool = true;
	     }
	  }
			    
	  // A measuring pass records how far a label, with 5 pixels slack, sticks out to the left or
	  // right of the plot.
	  if (drawNow) {
             drawMultiLine(info.labelLines, ra1.x, ra1.y, backgroundColor);
	  }
	  else {
	     if (value >= 0) {
	        int newSpace = ra1.x + info.labelLines.size.width + 5;
	        if ((newSpace > boundsR.x + boundsR.width) && (ra1.x - depth < boundsR.x + boundsR.width)) {
              	   newSpace = newSpace - (boundsR.x + boundsR.width);
		   if (newSpace > extendance.right) extendance.right = newSpace;
	        }
             }
             else {
                int newSpace = ra1.x - 5;
                if ((newSpace < boundsR.x) && (ra1.x + info.labelLines.size.width + depth > boundsR.x)) {
	           newSpace = boundsR.x - newSpace;
		   if (newSpace > extendance.left) extendance.left = newSpace;
	        }
             }
          }
			    
          // A placed label becomes an obstacle for the labels of later series in the same item.
          if (boxed_local) region.shapes.add(new Rectangle(ra1));
       }
     }
  }
			
  // Overflow only ever adds to the margins, so repeated passes grow them until nothing sticks out.
  valuePlace.top = valuePlace.top + extendance.top;
  valuePlace.bottom = valuePlace.bottom + extendance.bottom;
  valuePlace.left   = valuePlace.left + extendance.left;
  valuePlace.right  = valuePlace.right + extendance.right;
  setFonts(this.font, this.font);
  
  // Fitted means no overflow in any direction.
  if (((extendance.top + extendance.bottom) + (extendance.left + extendance.right)) == 0) return true;
  else return false;
}

/**
 * Draws each point as a filled circle of radius 5, with its label 3 pixels to the right and
 * vertically centred. Text axes place items at the centre of their step, e.g. item 2 with colStep
 * 50 at x + 125; numeric axes scale linearly over the whole rectangle.
 */
private void drawMarkers(Rectangle boundsR) {
	
  int xCoord = 0;
  int yCoord = 0;
  int labelIndex = 0;
  int pointRadius = 5; 
  MultiLine multiLine = null;
  
  maxY = yRangeMax; minY = yRangeMin;
  maxX = rangeMaxA; minX = rangeMinA;
  
  if (multiLines != null) {
    Retcode retcodeN = findBestFont(false, 0, 0, false, false);
    labelIndex = retcodeN.index;
    setFonts(retcodeN.fontA, retcodeN.fontB);
  }

  for (int itemInd = 0; itemInd < itemCount; itemInd++) {
     for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) {
        if (xAxisType == 'T') xCoord = (int)(boundsR.x + (colStep * itemInd) + colStep / 2.0);
	else xCoord = (int)(boundsR.x + ((values[seriesInd][itemInd] - minX) / (maxX - minX)) * boundsR.width);
        if (yAxisType == 'T') yCoord = (int)(boundsR.y + (rowStep * itemInd) + rowStep / 2.0);
        else yCoord = (int)(boundsR.y + boundsR.height - ((values2[seriesInd][itemInd] - minY) / (maxY - minY)) * boundsR.height);
    				 
	Color backColor = null;
	if (seriesCount == 1) backColor = seriesColors[itemInd];
	else backColor = seriesColors[seriesInd];
					
	yCoord = yCoord - pointRadius;
	xCoord = xCoord - pointRadius;
					    
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(backColor);
        graphics.setStroke( new BasicStroke(1));
        graphics.fillOval(xCoord, yCoord, 2 * pointRadius, 2 * pointRadius);
	    	
	if (multiLines != null) {
	   multiLine = labelLines[labelIndex][seriesInd][itemInd];
	   // Labels use the variant findBestFont picked with no size limits, which scores the smallest
	   // label block best.
	   drawMultiLine(multiLine, xCoord+pointRadius+3, yCoord-(multiLine.size.height / 2) - 1, backgroundColor);
	}
     }
  }
	
  setFonts(this.font, this.font);
	
}

/**
 * Draws or measures vertical bars, mirroring drawColumns with the axes exchanged. Returns true
 * when everything fits, else adds the overflow to valuePlace and returns false.
 */
private boolean drawRows(Rectangle boundsR, boolean drawNow, Rect valuePlace) {
  Rect extendance = new Rect(0,0,0,0);
  int depth = 0;
  int labelIndex = 0;
  int rowBase = 0;
  int rowLength = 0;
  double rowStepLine = 0;
  double rowStart = 0;
  double scalingX = 0;
  double scalingY = 0;
  boolean vertical = false;
  boolean boxed_local = boxed;
  LabelInfo infos[] = null;
  
  maxY = yRangeMax; minY = yRangeMin;
  maxX = rangeMaxA; minX = rangeMinA;
	
  infos = new LabelInfo[seriesCount];
  for (int i=0; i < seriesCount; i++) infos[i] = new LabelInfo();

  // Thickness and depth work as in drawColumns, but across x. On a text x axis, each colStep less
  // two margins is shared by the series; on a numeric axis, thickness is the smallest x gap in
  // pixels less one margin, at least 4.
  boolean retry = true;
  while (retry) {
     retry = false;
     double available = 0;

     if (xAxisType == 'T') {
        available = colStep - 2 * this.margin;
        rowStepLine = available / seriesCount;
        depth  = (int)(available / (seriesCount * 2 + 1));
     }
     else {
        scalingX = (boundsR.width - valuePlace.left - valuePlace.right) / (maxX - minX);
	available = (minValueDelta * scalingX) - this.margin;
	if (available < 4) available = 4;
	rowStepLine = available;
        depth = (int)(available / 3.0);
     }
     
     if (boxed_local) {
        if (xAxisType == 'T') rowStepLine = (available - depth) / seriesCount;
        else rowStepLine = available - depth;
        if ((depth < 2) || (rowStepLine < 4)) {
           boxed_local = false;
           retry = true;
        }
     }
     else depth = 0;
  }
     
    // Pixels per y unit over the plot height less the extra margins.
    scalingY = (boundsR.height - valuePlace.top - valuePlace.bottom) / (maxY - minY);
    
    if (!boxed_local || (seriesCount > 1)) rowLength = (int)rowStepLine;
    else rowLength = (int)(rowStepLine + depth);

    if (multiLines != null) {
       Retcode retcodeN = findBestFont(false, rowLength, 0, vertical, false);
       vertical = retcodeN.vertical;
       labelIndex = retcodeN.index;
       setFonts(retcodeN.fontA, retcodeN.fontB);
    }
    
    // rowCoordX is the pixel distance from maxY down to zero. The zero line is the recorded zero
    // tick, or else the top edge plus that distance.
    int zeroLineY = 0;
    int rowCoordX = (int)((maxY) * scalingY);  
    
    if (fixedY != 0) zeroLineY = fixedY;
    else zeroLineY = boundsR.y + valuePlace.top + rowCoordX;
    
    if (drawNow && depth != 0) {
	Point skewPolygon[] = new Point[4];
	skewPolygon[0] = new Point(boundsR.x, zeroLineY);
	skewPolygon[1] = new Point(boundsR.x + depth, zeroLineY - depth);
	skewPolygon[2] = new Point(boundsR.x + boundsR.width - 1, zeroLineY - depth);
	skewPolygon[3] = new Point(boundsR.x + boundsR.width - 1, zeroLineY);
	Polygon skewP = new Polygon();
	skewP.addPoint(skewPolygon[0].x, skewPolygon[0].y);
	skewP.addPoint(skewPolygon[1].x, skewPolygon[1].y);
	skewP.addPoint(skewPolygon[2].x, skewPolygon[2].y);
	skewP.addPoint(skewPolygon[3].x, skewPolygon[3].y);
				
        graphics.setColor(darkenColor(backgroundColor));
	graphics.fillPolygon(skewP);
	graphics.setColor(textColor);
	graphics.drawPolygon(skewP);
    }
	    
    for (int itemInd = 0; itemInd < itemCount; itemInd++) {
       Region region = new Region();
       Rectangle ra1 = new Rectangle(0, 0, 0, 0);
       Rect value1 = new Rect(0, 0, 0, 0);
       
       if (xAxisType == 'T') {
    	  rowStart = boundsR.x + valuePlace.left + (colStep * itemInd) + this.margin;
	  rowBase = (int)rowStart;
       }
		    
       for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) {
          double value = values2[seriesInd][itemInd];
	  			
          // An all-positive range grows bars up from the bottom edge, an all-negative range hangs
          // them from the top edge, and a mixed range grows both ways from the zero line.
          if ((minY >= 0) && (maxY >= 0)) {
             ra1.height = (int)(((value - minY) * scalingY) + 1);
	     ra1.y = boundsR.y + boundsR.height - ra1.height - valuePlace.bottom;
          }
          else 
           if ((minY <= 0) && (maxY <= 0)) {
              ra1.height = (int)(((maxY - value) * scalingY));
              ra1.y = boundsR.y + valuePlace.top;
           }
           else {
             if (value >= 0) {
                ra1.height = (int)((value / maxY) * rowCoordX + 1);
                ra1.y = zeroLineY - ra1.height + 1;
	     }
	     else {
                ra1.height = (int)((value / minY) * ((boundsR.height - valuePlace.top - valuePlace.bottom) - rowCoordX));
                ra1.y = zeroLineY;
	     }
          }
						
	  // On a text x axis, the series of one item sit side by side within the item's slot. On a
	  // numeric axis, each bar is centred on its x value.
	  if (xAxisType == 'T') {
             rowStart = rowStart + rowStepLine; 
             int rowRight = (int)(rowStart);
             ra1.x = rowBase; 
             ra1.width = rowRight - rowBase + 1;
             rowBase = rowRight;
          }
          else {
             double baseCoordX = values[seriesInd][itemInd];
	     ra1.width = (int)(rowStepLine);
	     ra1.x = (int)((boundsR.x + valuePlace.left + ((baseCoordX - minX) * scalingX)) - ra1.width / 2);
          }
				       
          if (ra1.height < 0) ra1.height = 0;

	  Color backColor = null;
	  Color foreColor = null;
	  if (seriesCount == 1) {
	     backColor = seriesColors[itemInd];
	     foreColor = seriesColors[itemInd];
          }
	  else {
             backColor = seriesColors[seriesInd];
	     foreColor = seriesColors[seriesInd];
	  }

	  drawBar(ra1, drawNow, grayscale, depth, (value < 0), false, region, textColor, backColor, foreColor);  
					
	  // In a measuring pass, the top face of a positive 3D bar that rises above the plot asks for
	  // more top margin.
	  if (!drawNow && value >= 0) {
             int offsetLine = ra1.y - depth;
             if ((offsetLine < boundsR.y) && (ra1.y + 2 >= boundsR.y)) {
                int newSpace = boundsR.y - offsetLine;
                if (newSpace > extendance.top) extendance.top = newSpace;
	     }
	  }
									
          // Labels sit 3 pixels above positive bars (above the depth) and 3 pixels below negative
          // ones, centred across the bar.
          if (multiLines != null) {
	     LabelInfo info = infos[seriesInd];
	     info.labelLines = labelLines[labelIndex][seriesInd][itemInd];
	     info.labelLines.groesse_berechnen(0, vertical);
			    
	     if (boxed_local && (seriesCount == 1)) info.labelX = ra1.x + (rowLength - info.labelLines.size.width) / 2;
	     else {
	        int spaceWidth = ra1.width - info.labelLines.size.width;
	        info.labelX = ra1.x + (spaceWidth / 2) + (spaceWidth % 2);
	        if (value >= 0) info.labelX += depth;
	     }
				    	   
	     if (value >= 0) info.labelY = (ra1.y - 3) - info.labelLines.size.height - depth;
	     else info.labelY = (ra1.y + ra1.height) + 3;
	  }
       }
		    		    
       if (multiLines != null) {
          for (int seriesInd=0; seriesInd < seriesCount; seriesInd++) {
	     LabelInfo info = infos[seriesInd];
	     double value = values2[seriesInd][itemInd];
	     ra1.x = info.labelX; ra1.y = info.labelY;
	     ra1.width = info.labelLines.size.width; ra1.height = info.labelLines.size.height;
			    
	     int xLine = -999;
	     boolean bool = true;

	     while (bool) {
		bool = false;	
	        
                value1.left = ra1.x; value1.top = ra1.y;
                value1.right  = ra1.x + ra1.width; value1.bottom = ra1.y + ra1.height; 
	        // Overlap resolution for boxed bars tries one pixel right, then one pixel left unless
	        // that undoes the last step, else one pixel outward vertically (up for positive
	        // values, down for negative). xLine stops right-left oscillation.
	        if ((boxed_local) && (region.shapes.size() > 0) && (region.rectInRegion(value1))) {
	           if ( value >= 0) {
	              if (!region.pointInRegion(ra1.x + ra1.width, ra1.y) && !region.pointInRegion(ra1.x + ra1.width, ra1.y + ra1.height)) 
	     		{xLine = ra1.x; ra1.x ++; }
	     		else 
			   if (!region.pointInRegion(ra1.x - 1, ra1.y) && !region.pointInRegion(ra1.x - 1, ra1.y + ra1.height) && ((ra1.x - 1) != xLine)) 
			    {xLine = ra1.x; ra1.x --; }
			   else 
			    {xLine = -999; ra1.y --; } 
                   }
		   else {
	              if (!region.pointInRegion(ra1.x + ra1.width, ra1.y) && !region.pointInRegion(ra1.x + ra1.width, ra1.y + ra1.height)) 
			{xLine = ra1.x; ra1.x ++; }
	     		else 
			   if (!region.pointInRegion(ra1.x - 1, ra1.y) && !region.pointInRegion(ra1.x - 1, ra1.y + ra1.height) && ((ra1.x - 1) != xLine)) 
			     {xLine = ra1.x; ra1.x --; }
			   else 
			     {xLine = -999; ra1.y ++; } 
		   }
		   bool = true;
                }
	     }

	     // A measuring pass records how far labels, with 5 pixels slack, stick out above or below
	     // the plot.
	     if (drawNow) {
                drawMultiLine(info.labelLines, ra1.x, ra1.y, backgroundColor);
             }
	     else {
		if (value >= 0) {
	   	   int newSpace = ra1.y - 5;
	   	   if ((newSpace < boundsR.y) && (ra1.y + depth + info.labelLines.size.height > boundsR.y)) {
              	      newSpace = boundsR.y - newSpace;
		      if (newSpace > extendance.top) extendance.top = newSpace;
	   	   }
                }
                else {
                   int newSpace = ra1.y + info.labelLines.size.height + 5;
                   if (((newSpace) > (boundsR.y + boundsR.height)) && (ra1.y < boundsR.y + boundsR.height)) {
	              newSpace = newSpace - (boundsR.y + boundsR.height);
		      if (newSpace > extendance.bottom) extendance.bottom = newSpace;
		   }
                }
             }
				    
             // Placed labels become obstacles for later series labels of the same item.
             if (boxed_local) region.shapes.add(new Rectangle(ra1));
	  }
       }
    }
			
    valuePlace.top = valuePlace.top + extendance.top;
    valuePlace.bottom = valuePlace.bottom + extendance.bottom;
    valuePlace.left   = valuePlace.left + extendance.left;
    valuePlace.right  = valuePlace.right + extendance.right;
    setFonts(this.font, this.font);
  
    if (((extendance.top + extendance.bottom) + (extendance.left + extendance.right)) == 0) return true;
    else return false;
}

/**
 * Point on the rim of the ellipse inscribed in pie_area, at a turn fraction measured clockwise
 * from the top, pushed abstand pixels outward. Example: fraction 0.25 with abstand 0 is the middle
 * of the right edge.
 */
private Point pointOnCircle(Rectangle pie_area, double prozent_abstand, int abstand) {
  Point help2 = new Point(0, 0);
  help2.x = (int)(pie_area.x + (pie_area.width/2) + ((pie_area.width / 2) + abstand) * Math.sin((prozent_abstand * 2 * Math.PI)));
  help2.y = (int)(pie_area.y + (pie_area.height/2) - ((pie_area.height / 2) + abstand) * Math.cos((prozent_abstand * 2 * Math.PI)));
  return help2;
}

/**
 * Maps findBestFont penalties to fonts. No penalty, or a penaltyA overflow, keeps the base font
 * (rotated if asked); a penaltyB alone shrinks the font by that fraction. Example: size 11 and
 * penaltyB 0.3 give 11 - 3.3, truncated to 7. fontB stays unrotated for measuring.
 */
private Retcode fontFor(double proportion, double index, boolean rotated) {
    
  if ((proportion == 0) && (index == 0)) {
      if (rotated) return new Retcode(rotatedFont, font, false, 0);
      else return new Retcode(font, font, false, 0);
  }
  else {
     if (proportion != 0) {
       if (rotated) return new Retcode(rotatedFont, font, false, 0);
       else return new Retcode(font, font, false, 0);
    }
    else {
       int smallSize = (int)(fontSize - (fontSize * index)); 

       Font smallBasic = null;
       if (outputMode == 1) smallBasic = new Font(fontName, fontStyle, (int)(smallSize/printJob.scale_y));
       else smallBasic = new Font(fontName, fontStyle, smallSize);
       Font basicFont = smallBasic;
       if (rotated) {
    	  AffineTransform transformer = smallBasic.getTransform();
          transformer.rotate(Math.toRadians(-90));
          smallBasic = smallBasic.deriveFont(transformer);
       }
       return new Retcode(smallBasic, basicFont, false, 0);
    }
  }

}

/**
 * Scales each channel to 75 percent, truncated; null counts as white and gives 191,191,191. Used
 * for 3D faces and floor strips.
 */
private Color darkenColor(Color aColor) {
   if (aColor == null) aColor = Color.WHITE;
   double colorFactor = 0.75;   
   int R = (int)((aColor.getRed()) * colorFactor);
   int G = (int)((aColor.getGreen()) * colorFactor);
   int B = (int)((aColor.getBlue()) * colorFactor);
   return new Color(R, G, B);
}

  /**
   * Computes cubic spline coefficients through the points a[0..numSegments-1], whose x must
   * strictly increase because neighbouring x differences are divisors. On return, segment i is y =
   * a[i].y + b[i]t + c[i]t^2 + d[i]t^3, with t the distance from a[i].x, as evalCubic evaluates
   * it. The system is tridiagonal and is solved by forward elimination and back substitution.
   */
  private void computeSpline(int numSegments, Point[] a, double[] b, double[] c, double[] d)
  {
    // Fewer than three points leave the arrays untouched; drawSplineLines only calls this with at
    // least five.
    if (numSegments < 3) return;
    d[0] = a[1].x - a[0].x;
    c[1] = (a[1].y - a[0].y) / d[0];
    for (int i=1; i < numSegments-1; i++)
    {
      d[i] = a[i + 1].x - a[i].x;
      b[i] = 2.0 * (d[i - 1] + d[i]);
      c[i + 1] = (a[i + 1].y - a[i].y) / d[i];
      c[i] = c[i + 1] - c[i];
    }

    b[0] = -d[0];
    b[numSegments - 1] = -d[numSegments - 2];
    c[0] = 0.0;
    c[numSegments - 1] = 0.0;
    // With more than three points, the end conditions come from third divided differences of the
    // first four and last four points; with exactly three they stay 0.
    if (numSegments != 3)
    {
      c[0] = c[2] / (a[3].x - a[1].x) - c[1] / (a[2].x - a[0].x);
      c[numSegments - 1] = c[numSegments - 2] / (a[numSegments - 1].x - a[numSegments - 3].x) - c[numSegments - 3] / (a[numSegments - 2].x - a[numSegments - 4].x);
      c[0] = c[0] * d[0] * d[0] / (a[3].x - a[0].x);
      c[numSegments - 1] = -c[numSegments - 1] * d[numSegments - 2] * d[numSegments - 2] / (a[numSegments - 1].x - a[numSegments - 4].x);
    }
    // Forward elimination of the tridiagonal system, with b holding the diagonal and c the
    // right-hand side.
    for (int i=1; i < numSegments; i++)
    {
      double t = d[i - 1] / b[i - 1];
      b[i] = b[i] - t * d[i - 1];
      c[i] = c[i] - t * c[i - 1];
    }

    c[numSegments - 1] = c[numSegments - 1] / b[numSegments - 1];
    for (int i=numSegments-2; i >= 0; i--)
      c[i] = (c[i] - d[i] * c[i + 1]) / b[i];

    // Turns the solved values into the final per-segment linear, quadratic and cubic coefficients.
    b[numSegments - 1] = (a[numSegments - 1].y - a[numSegments - 2].y) / d[numSegments - 2] + d[numSegments - 2] * (c[numSegments - 2] + 2.0 * c[numSegments - 1]);
    for (int i=0; i < numSegments-1; i++)
    {
      b[i] = (a[(i + 1)].y - a[i].y) / d[i] - d[i] * (c[i + 1] + 2.0 * c[i]);
      d[i] = (c[i + 1] - c[i]) / d[i];
      c[i] = 3.0 * c[i];
    }

    c[numSegments - 1] = 3.0 * c[numSegments - 1];
    d[numSegments - 1] = d[numSegments - 2];
  }

/**
 * Draws one bar front as a bevelled rectangle. With depth it also draws two darker parallelogram
 * faces: right and bottom for horizontal bars (cols), top and right for vertical bars. Every face
 * is also added to region, as a copy shifted outward by a pixel at some corners, so labels keep
 * clear of the drawn outline.
 */
private void drawBar(Rectangle ra, boolean drawNow, boolean gray, int depth, boolean negative, boolean cols, Region region, Color textC, Color backColor, Color foreColor) {

  Point[] lines = new Point[4];
  lines[0] = new Point(0, 0); 
  lines[1] = new Point(0, 0); 
  lines[2] = new Point(0, 0); 
  lines[3] = new Point(0, 0); 
  int[] modX = new int[4];
  int[] modY = new int[4];			
  Color  foreBar2 = null;

  // Without depth, a bar under 2 pixels high is drawn as a plain line so a tiny value stays
  // visible, and it adds no region shape.
  if ((depth == 0) && (ra.height < 2) && drawNow) graphics.drawLine(ra.x, ra.y, ra.x + ra.width, ra.y);
  if (ra.height > 1) {
     if (drawNow) {
        if (gray) drawBevelRect(1, ra, textC, Color.WHITE);
        drawBevelRect(1, ra, textC, backColor);
     }
     region.shapes.add(new Rectangle(ra));
  }
			        	       
  // Flat bars end here; the faces below need depth.
  if (depth == 0) return;
		       
  if (drawNow) {
     if (gray) foreBar2 = Color.WHITE;
     else {
        foreBar2 = darkenColor(foreColor);
     }
  }

  if (cols) {
     lines[0].x = ra.x + ra.width - 1; 
     lines[0].y = ra.y; 
     modX[0] = 0; modY[0] = 0;
     lines[1].x = ra.x + depth + ra.width - 1; 
     lines[1].y = ra.y + depth; 
     modX[1] = 1; modY[1] = 0;
     lines[2].x = ra.x + depth + ra.width - 1; 
     lines[2].y = ra.y + depth + ra.height - 1;
     modX[2] = 1; modY[2] = 1;
     lines[3].x = ra.x + ra.width - 1; 
     lines[3].y =  ra.y + ra.height - 1;
     modX[3] = 0; modY[3] = 1;
			
  }
  else {
     lines[0].x = ra.x; 
     lines[0].y = ra.y; 
     modX[0] = 0; modY[0] = 0;
     lines[1].x = ra.x + depth; 
     lines[1].y = ra.y - depth; 
     modX[1] = 0; modY[1] = 0;
     lines[2].x = ra.x + depth + ra.width - 1; 
     lines[2].y = ra.y - depth;
     modX[2] = 1; modY[2] = 0;
     lines[3].x = ra.x + ra.width - 1; 
     lines[3].y =  ra.y;
     modX[3] = 1; modY[3] = 0;
  }
    
  Polygon p1 = new Polygon();
  p1.addPoint(lines[0].x + modX[0], lines[0].y + modY[0]);
  p1.addPoint(lines[1].x + modX[1], lines[1].y + modY[1]);
  p1.addPoint(lines[2].x + modX[2], lines[2].y + modY[2]);
  p1.addPoint(lines[3].x + modX[3], lines[3].y + modY[3]);
  region.shapes.add(p1); 
  
  Polygon p2 = new Polygon();
  p2.addPoint(lines[0].x, lines[0].y);
  p2.addPoint(lines[1].x, lines[1].y);
  p2.addPoint(lines[2].x, lines[2].y);
  p2.addPoint(lines[3].x, lines[3].y);
			
  if (drawNow) {
	graphics.setColor(foreBar2);
	graphics.fillPolygon(p2);
     	graphics.setColor(textC);
	graphics.drawPolygon(p2);
  }  
			        
  if (cols) {
     lines[0].x = ra.x; 
     lines[0].y = ra.y + ra.height - 1; 
     modX[0] = 0; modY[0] = 0;
     lines[1].x = ra.x + depth; 
     lines[1].y = ra.y + ra.height + depth - 1; 
     modX[1] = 0; modY[1] = 1;
     lines[2].x = ra.x + depth + ra.width - 1; 
     lines[2].y = ra.y + ra.height + depth - 1;
     modX[2] = 1; modY[2] = 1;
     lines[3].x = ra.x + ra.width - 1; 
     lines[3].y =  ra.y + ra.height - 1;
     modX[3] = 1; modY[3] = 0;
		
  }
  else {
     lines[0].x = ra.x + ra.width - 1; 
     lines[0].y = ra.y; 
     modX[0] = 0; modY[0] = 0;
     lines[1].x = ra.x + depth + ra.width - 1; 
     lines[1].y = ra.y - depth; 
     modX[1] = 1; modY[1] = 0;
     lines[2].x = ra.x + depth + ra.width - 1; 
     lines[2].y = ra.y - depth + ra.height - 1;
     modX[2] = 1; modY[2] = 0;
     lines[3].x = ra.x + ra.width - 1; 
     lines[3].y =  ra.y + ra.height - 1;
     modX[3] = 0; modY[3] = 0;
  }

  p1 = new Polygon();
  p1.addPoint(lines[0].x + modX[0], lines[0].y + modY[0]);
  p1.addPoint(lines[1].x + modX[1], lines[1].y + modY[1]);
  p1.addPoint(lines[2].x + modX[2], lines[2].y + modY[2]);
  p1.addPoint(lines[3].x + modX[3], lines[3].y + modY[3]);
  region.shapes.add(p1); 
  
  p2 = new Polygon();
  p2.addPoint(lines[0].x, lines[0].y);
  p2.addPoint(lines[1].x, lines[1].y);
  p2.addPoint(lines[2].x, lines[2].y);
  p2.addPoint(lines[3].x, lines[3].y);

  if (drawNow) {
	graphics.setColor(foreBar2);
	graphics.fillPolygon(p2);
        graphics.setColor(textC);
	graphics.drawPolygon(p2);

  }  
			       
}

/**
 * Fills the rectangle, then draws breite nested one-pixel frames, each inset by one pixel.
 * Antialiasing is switched off so edges stay crisp.
 */
private void drawBevelRect(int breite, Rectangle ra, Color foreColor, Color backColor) {
    graphics.setColor(backColor);
    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    graphics.fillRect(ra.x, ra.y, ra.width, ra.height);
    graphics.setColor(foreColor);
    while (breite > 0) {
        graphics.drawLine(ra.x, ra.y, ra.x + ra.width - 1, ra.y);
        graphics.drawLine(ra.x + ra.width - 1, ra.y, ra.x + ra.width - 1, ra.y + ra.height - 1);
        graphics.drawLine(ra.x + ra.width - 1, ra.y + ra.height - 1, ra.x, ra.y + ra.height - 1);
        graphics.drawLine(ra.x, ra.y + ra.height - 1, ra.x, ra.y);
        breite--;
        ra = inflateRect(ra, -1);
    }
}

/**
 * Draws one line segment as dashes that follow the pattern tables, starting at pattern_offset. It
 * returns the offset where the pattern stopped, so the next segment of a polyline continues the
 * same rhythm.
 */
private double drawDashedLine(Point anfang, Point ziel, int lengthPattern[], int widthPattern[], boolean draw[], int darkCount, int pattern_len, double pattern_offset) {
  long helpX = ziel.x - anfang.x; long helpY = ziel.y - anfang.y;
  double distance = (helpX * helpX) + (helpY * helpY);
  double xCoord1 = anfang.x;
  double yCoord1 = anfang.y;
  double lineLength = Math.sqrt(distance);
  int yStart = (int)yCoord1; int xStart = (int)xCoord1;
  if (lineWidth > 1) graphics.setStroke( new BasicStroke(lineWidth));

  double residuum = lineLength;
  // Each step runs to the end of the current pattern slot or to the end of the line, whichever
  // comes first, so residuum reaches exactly 0 on the last step.
  while (residuum != 0)	{
    int pattern_pos = findSegment(lengthPattern, widthPattern, draw, darkCount, pattern_offset);
    double helpPy = lengthPattern[pattern_pos] + widthPattern[pattern_pos] - pattern_offset;
    if (helpPy > residuum) helpPy = residuum;
    xCoord1 += (helpPy / lineLength) * helpX;
    yCoord1 += (helpPy / lineLength) * helpY;
    if (draw[pattern_pos]) graphics.drawLine(xStart, yStart, (int)xCoord1, (int)yCoord1);
    yStart = (int)yCoord1; xStart = (int)xCoord1;
    residuum = residuum - helpPy;
    pattern_offset += helpPy;
    // The offset wraps modulo the pattern period.
    if (pattern_offset >= pattern_len) pattern_offset = (pattern_offset - pattern_len);
  }
  graphics.setStroke( new BasicStroke(1));
  return pattern_offset;
}

private double evalCubic(double xcoord, double a, double b, double c, double d) {
  return (a + b * xcoord + c * xcoord * xcoord + d * xcoord * xcoord * xcoord);
}

/**
 * Scores a candidate: 100, minus 300 times penaltyA, minus 90 times penaltyB, minus 5 for vertical
 * text. Where a direction has no limit, size in points also costs 0.4 per point along the text or
 * 0.6 per point across it. Example: horizontal, no penalty, widthD 40, heightD 0 and a 28 pixel
 * tall block at 96 dpi: 21 points cost 12.6, giving 87.
 */
private int scoreNode(EvalNode node, int widthD, int heightD) {
  int score = (int)(100 - ((300.0 * node.penaltyA) + (90.0 * node.penaltyB)));
  if (node.vertical) score -= 5;

  if (widthD == 0) score -= (0.4 * pixelsToPoints(node.sizeB));
  if (heightD == 0) score -= (0.6 * pixelsToPoints(node.sizeA));
		 
  return score;
}

/**
 * Tries every allowed wrap variant and orientation, scores each with scoreNode and keeps the
 * highest. Ties keep the earlier candidate, which means fewer lines and horizontal text. The
 * winner's penalties then pick the fonts through fontFor. axisX selects the x tick settings,
 * otherwise the value label settings are used.
 */
private Retcode findBestFont(boolean axisX, int widthD, int heightD, boolean vertical, boolean horizontalOnly) {
   EvalNode node = new EvalNode();
   EvalNode bestNode = new EvalNode();
   boolean found = false;
   int  score = 0;
   int bestScore = 0;
   char align;
   int  countLoc = 0;
   int maxLines = 0;
		
   if (axisX) {
      align =  legendAlignB;
      countLoc = legendCountB;
      maxLines = maxTickLines;
   }
   else {
      align =  legendAlignA;
      countLoc = legendCountA;
      maxLines = maxLineCount;
   }
   // A preset line count beyond the longest label's word count is clamped to it.
   if (countLoc > maxLines) countLoc = maxLines;
   
   int minAlignATest = 0;
   int maxAlignATest = 0;
   switch (align) {
      case 'H' :
         minAlignATest = 0;
         maxAlignATest = 0;
         break;
      case 'V' :
         minAlignATest = 1;
         maxAlignATest = 1;
         break;
      default :
         minAlignATest = 0;
         maxAlignATest = 1;
   }
   int minFind = 0;
   int maxFind = 0;
    
   // Count 0 searches all variants; a preset count tests only that one.
   if (countLoc == 0) {
      minFind = 0;
      maxFind = maxLines - 1;					
   }
   else {
      minFind = countLoc - 1;
      maxFind = countLoc - 1;
   }
	
   node.index = minFind;
   while (node.index <= maxFind) { 
      for (int i = minAlignATest; i <= maxAlignATest; i++) {
         // With horizontalOnly, both orientation passes evaluate horizontal text.
         if (horizontalOnly) node.vertical = false;
         else
        	 if (i == 0) node.vertical = false;
        	 else node.vertical = true;
         evaluateNode(axisX, widthD, heightD, node, horizontalOnly);		 
         				
	 if (!found) {
	    bestNode = node.copy();
	    bestScore = scoreNode(bestNode, widthD, heightD);
	    found = true;
	 }
	 else {
  	    score = scoreNode(node, widthD, heightD);
            if (score > bestScore) {
 	       bestNode = node.copy();
	       bestScore = score;
	    }
	 }
      }
      node.index++;	
   }
				 	
   // fontFor only sees the penalties, so orientation and index are filled in afterwards.
   Retcode retcode = fontFor(bestNode.penaltyA, bestNode.penaltyB, bestNode.vertical);
   if (bestNode.index > maxFind) bestNode.index = maxFind;
   retcode.vertical  = bestNode.vertical;
   retcode.index = bestNode.index;	
   return retcode;
}

/**
 * Height comes from the font's line height and width from the summed character widths, both in
 * currentFont; vertical text swaps them.
 */
private Dimension measureText(String text, boolean vertical) {
  int x = graphics.getFontMetrics(currentFont).getHeight();
  int y = graphics.getFontMetrics(currentFont).charsWidth(text.toCharArray(), 0, text.length());
  Dimension pos = new Dimension(0, 0);
	
  if (vertical) {
      pos.height = y;
      pos.width = x;
  }
  else {
      pos.height = x;
      pos.width = y;
  }
			
  return pos;
}
    
/**
 * Paints the background, the optional frame and the centred title, and returns the client
 * rectangle shrunk below them. It leaves graphics on the base font and labelColor, which the
 * following frame and tick lines use without setting a color.
 */
private Rectangle drawTitle(Rectangle clientRect, Rectangle arrangeRect) {

  if (backgroundColor != null) {
     graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
     graphics.setColor(backgroundColor);
     graphics.fillRect(0, 0, imageWidth, imageHeight);
  }
  
  int lastCount = 0;
  int lastHeight = 0;
  
  // borderWidth nested one-pixel rectangles, each inset by one.
  if (hasTitle) {
     lastCount = borderWidth;
     graphics.setColor(textColor);
     for (int zaehler = 0; zaehler < lastCount; zaehler++) {
        Rectangle ra1 = inflateRect(clientRect, -zaehler);
        graphics.drawRect(ra1.x, ra1.y, ra1.width, ra1.height);
     }
  }
  
  if (ebus.__isspace(title) != 1) {
     Font fontO = null;
     if (outputMode == 1) fontO = new Font(titleFontName, titleStyle, (int)(titleSize/printJob.scale_y));
     else fontO = new Font(titleFontName, titleStyle, titleSize);
     setFonts(fontO, fontO);
     String text = title;
     
     FontMetrics fontMetr = graphics.getFontMetrics();

     // The title is cut one character at a time until it fits the image width, then centred; its
     // baseline is one grid row down.
     while (text.length() > 0 && fontMetr.charsWidth(text.toCharArray(), 0, text.length()) > imageWidth) 
          text = text.substring(0, text.length()-1);

     int offsetX = (imageWidth - fontMetr.charsWidth(text.toCharArray(), 0, text.length())) / 2; 
      
     int baseLine = 0;
     if (outputMode == 1) {
        if (printJob.preview) baseLine = printJob.preview_pixel_pro_zeile;
        else baseLine = printJob.pixel_pro_zeile;
     }
     else baseLine = ebus.pixel_zeile;
     
     graphics.setColor(titleColor);
     graphics.drawString(text, offsetX, baseLine);

     lastHeight = fontMetr.getHeight();
     // The area loses the frame width on each side, then moves down by half the space above plus
     // the title height.
     int yDifference = (((clientRect.y - arrangeRect.y + lastCount) / 2)) + lastHeight; 
     clientRect = inflateRect(clientRect, -lastCount);
     clientRect.y += yDifference;
     clientRect.height -= yDifference;
  }     
  
  setFonts(this.font, this.font);
  graphics.setColor(this.labelColor);
        
  return clientRect;
}

/**
 * Returns the pattern slot whose start..start+width range contains the offset, or the last slot if
 * none does.
 */
private int findSegment(int pattern_lengths[], int pattern_widths[], boolean draw[], int darkCount, double pattern_offset) {
  for(int pattern_pos=0; pattern_pos< darkCount; pattern_pos++)
  	if (pattern_offset >= pattern_lengths[pattern_pos] && pattern_offset < (pattern_lengths[pattern_pos] + pattern_widths[pattern_pos]))
  	  return pattern_pos;
  return (darkCount - 1);
}

/**
 * Joins words start..end with single spaces, rebuilding one wrapped line.
 */
private String joinLines(MultiLine multiLine, int start, int end) {
  String ret = "";
  for (int i=start; i <= end; i++) {
     if (i > start) ret += " ";
     ret += multiLine.lines[i];  		     
  }
  return ret;
		    
}

/**
 * Draws line charts in two passes. Pass 1 draws each series as a polyline, spline or dashed line,
 * plus optional point boxes. Pass 2 runs only when labels exist and places labels around each
 * point so they avoid markers, earlier labels and the plot edge.
 */
private int drawSplineLines(Rectangle boundsR) {
  Point[] splinePoints = null;
  double[] d = null;
  double[] e = null;
  double[] z = null;

  int antialiasCount = 0;
  int yHelp = 0;
  int xHelp = 0;
  int labelIndex = 0;
  
  final int  splineCount = 9;
  // Two extra points flank the data: points2[0] and the last entry are extrapolated mirror points
  // that give the spline its end data. Example: 4 items give 6 points, i.e. 5 segments of 10
  // steps, so 51 spline points.
  int 	pointCount = itemCount + 2;
  int splinePointCount = ((pointCount - 1) * (splineCount + 1)) + 1;
  int pointSize = ((2 * this.lineWidth) + 4) + (this.lineWidth % 2);
  Region region = null;
  Rectangle auxRect = new Rectangle(0, 0, 0, 0);
  boolean  spline = smoothLines;
  boolean splinearcs = false;
  boolean isNeighbored = false;
  boolean vertical = false;
  maxY = yRangeMax; minY = yRangeMin;
  maxX = rangeMaxA; minX = rangeMinA;

  if (outputMode == 1) pointSize = pointsToPixels(pointSize);
  // Grayscale markers are at least 14 pixels, or 15 for odd line widths.
  if (grayscale) if (pointSize < 14) pointSize = 14 + (this.lineWidth % 2);
  // A spline needs at least three items.
  if (itemCount < 3) spline = false;
  
  if (multiLines != null) {
     Retcode retcodeN = findBestFont(false, 0, 0, false, false);
     vertical = retcodeN.vertical;
     labelIndex = retcodeN.index;
     setFonts(retcodeN.fontA, retcodeN.fontB);
  }
  
  // isNeighbored marks x values that are not monotonic; it changes the preset label positions of
  // the first and last point.
  if (!ascending && !descending) isNeighbored = true;
  Point[] points2 = new Point[pointCount];
  for (int i=0; i < pointCount; i++) points2[i] = new Point(0, 0);
  if (spline) {
    d = new double[pointCount];
    e = new double[pointCount];
    z = new double[pointCount];
    splinePoints = new Point[splinePointCount];
    for (int i=0; i < splinePointCount; i++) splinePoints[i] = new Point(0, 0); 
    
  }
  /* Durchgang 1 zeichnet die Linien, Durchgang 2 die Beschriftungen */
  int pass = 1;
  boolean colorDraw = true;
  while (colorDraw)
    {
      colorDraw = false;
      for (int i=0; i < seriesCount; i++) {
        for (int j=0; j < pointCount - 2; j++) {
          // Text axes put item j at the centre of its slot, less one pixel; numeric axes scale
          // into the rectangle, with y measured up from the bottom.
          if (yAxisType == 'T') yHelp = (int)(rowStep * j + rowStep / 2.0 - 1.0);
          else yHelp = (int)(boundsR.height - ((values2[i][j] - minY) / (maxY - minY)) * boundsR.height);
          if (xAxisType == 'T') xHelp = (int)(this.colStep * j + this.colStep / 2.0 - 1.0);
          else xHelp = (int)(((values[i][j] - minX) / (maxX - minX)) * boundsR.width);
          points2[j + 1].x = boundsR.x + xHelp;
          points2[j + 1].y = boundsR.y + yHelp;
        }
        // Mirrors the second point through the first, and likewise at the other end, so the spline
        // has neighbours at both real ends.
        points2[0].x = points2[1].x - (points2[2].x - points2[1].x);
        points2[0].y = points2[1].y - (points2[2].y - points2[1].y);
        points2[pointCount - 1].x = points2[(pointCount - 2)].x + (points2[(pointCount - 2)].x - points2[(pointCount - 3)].x);
        points2[pointCount - 1].y = points2[(pointCount - 2)].y + (points2[(pointCount - 2)].y - points2[(pointCount - 3)].y);
        boolean spline3 = spline;
        // A spline needs at least one monotonic axis to serve as the independent variable.
        if (!ascending && !descending && !increasing && !decreasing) spline3 = false;
        graphics.setColor(seriesColors[i]);
        
        // Labels use the series color when labelsInSeriesColor is set outside grayscale mode;
        // labelColor is swapped here and restored after the series.
        if (pass == 2) {
           Rect valuePlace = new Rect(0,0,0,0);
	   double halfPosition = 0.125;
           double helpAngle = 0.03;
           Color backcolor = null;
           int value3 = 3;
           if (!showPoints) value3--;
           
           if (outputMode == 1) value3 = pointsToPixels(value3);
   	   int rectMargin = 0;
   	   // Labels start just outside the marker box, or just outside the line when markers are off.
   	   if (showPoints) rectMargin = value3 + (pointSize / 2 + (pointSize % 2));
   	   else rectMargin = value3 + (lineWidth / 2 + (lineWidth % 2));
           if (labelsInSeriesColor && !grayscale) {
              backcolor = labelColor;
              labelColor = seriesColors[i];
           }
           for (int m=0; m < itemCount; m++) {
              MultiLine labelLine = labelLines[labelIndex][i][m];
	      Point point = points2[m+1];
              labelLine.groesse_berechnen(0, vertical);              
              
              // Positions are fractions of a turn clockwise from the top, in eighths
              // (halfPosition). End points take preset positions: with monotonic x, the first
              // label goes to 0.75 (left) and the last to 0.25 (right).
              double position = 0;
              if (m == 0) {
		 if (isNeighbored) {
                    if ((yAxisType == 'V') && increasing) position = 0.5;
                    else position = 0;
                 }
                 else position = 6 * halfPosition; 
              }
	      else 
	        if (m == (itemCount - 1)) {
		   if (isNeighbored) {
                      if ((yAxisType == 'V') && increasing) position = 0;
                      else position = 4 * halfPosition;
                   }
                   else position = 2 * halfPosition; 
                }
	   	else {
                   // An interior label goes on the bisector of the angle between its two
                   // neighbours, on the outer side of the bend, snapped to the nearest eighth.
                   // Example: neighbours up-left (0.875) and up-right (0.125) give a mean of 1.0;
                   // the gap is under half a turn, so half a turn is added and the label lands at
                   // 0.5, below the valley. A straight horizontal run gives 0, above the line.
                   double position1  = angleFraction(point, points2[m]);
                   double position2 = angleFraction(point, points2[m + 2]);
		   double position1Arg =  position2;
		   if (position1 > position2) position1Arg += 1.0;
	           double position2Arg =	(((position1 + position1Arg) / 2.0));
		   if ((position1Arg - position1) < 0.5) position2Arg += 0.5;
		   position = position2Arg;
		   if (position >= 1.0) position -= 1.0;
		   if (position >= 1.0) position -= 1.0;
		   // Within 0.03 of an axis direction the exact eighth is taken; otherwise the diagonal
		   // eighth in between.
		   if (position <= helpAngle || position >= 1.0 - helpAngle) position = 0.0;
		   if (position > helpAngle && position < 2 * halfPosition - helpAngle) position = halfPosition;
		   if (position >= 2 * halfPosition - helpAngle && position <= 2 * halfPosition + helpAngle) position = 2 * halfPosition;
		   if (position > 2 * halfPosition + helpAngle && position < 4 * halfPosition - helpAngle) position = 3 * halfPosition;
		   if (position >= 4 * halfPosition - helpAngle && position <= 4 * halfPosition + helpAngle) position = 4 * halfPosition;
		   if (position > 4 * halfPosition + helpAngle && position < 6 * halfPosition - helpAngle) position = 5 * halfPosition;
		   if (position >= 6 * halfPosition - helpAngle && position <= 6 * halfPosition + helpAngle) position = 6 * halfPosition;
		   if (position > 6 * halfPosition + helpAngle) position = 7 * halfPosition;
		 }
       	      // Tries the label at the current position. On a collision, or when the label leaves
       	      // the plot, it turns one eighth further, and after a full turn back to the start it
       	      // moves one pixel further out. It gives up once the distance reaches both the plot
       	      // width and height, keeping the last trial.
       	      boolean increase = true;
              int helpSize = rectMargin;
              
	      double position3 = position;
	      while (increase)  {
                 increase = false;
                 auxRect.x = point.x - helpSize; auxRect.y = point.y - helpSize + 1;
  		 auxRect.width = 2 * helpSize + 2; auxRect.height = 2 * (helpSize - 1);
                 Point rectPoint = pointOnCircle(auxRect, position3, 0);
                 
                 // The label box is anchored to the trial point by its near side: centred
                 // vertically at 0.25 and 0.75, above the point in the upper half, centred
                 // horizontally at 0 and 0.5, and to the left of the point in the left half.
                 if (position3 == 2 * halfPosition || position3 == 6 * halfPosition) 
                    rectPoint.y -= labelLine.size.height / 2;
                 else 
                 if (position3 > 6 * halfPosition || position3 < 2 * halfPosition) 
                    rectPoint.y -= labelLine.size.height;
                    
		 if (position3 == 0 || position3 == 4 * halfPosition) rectPoint.x -= labelLine.size.width / 2;
		 else 
                     if (position3 > 4 * halfPosition) rectPoint.x -= labelLine.size.width;
                 
                 auxRect.x = rectPoint.x;
                 auxRect.y = rectPoint.y;
                 auxRect.width = labelLine.size.width;
                 auxRect.height = labelLine.size.height;

		 valuePlace.left  = auxRect.x;
		 valuePlace.top   = auxRect.y;
		 valuePlace.right  = auxRect.x + auxRect.width;
		 valuePlace.bottom = auxRect.y + auxRect.height;
								         									
		 if ((region != null && region.rectInRegion(valuePlace)) || !containsRect(auxRect, boundsR)) {
                    position3 = position3 + halfPosition;
                    if (position3 >= 1) position3 = 0;
		    if (position3 == position) helpSize++;	
		    if (helpSize < boundsR.width || helpSize < boundsR.height) increase = true; 
                 } 
              }
              
              drawMultiLine(labelLine, auxRect.x, auxRect.y, backgroundColor);

	      // The region persists across series, so later labels avoid the earlier labels and
	      // markers of every series.
	      if (region == null) region = new Region();
	      region.shapes.add(new Rectangle(auxRect));
           }
           
           if (labelsInSeriesColor && !grayscale) labelColor = backcolor;
           
        }
        else {
          // Without a spline, only the real points 1..pointCount-2 are drawn, dashed in grayscale
          // mode.
          if (!spline3) {
             if (grayscale) drawPatternLine(points2, 1, pointCount - 2, lineWidth, patterns[(i % patternCount)]);
	     else drawPolyline(points2, 1, pointCount - 2);
          } 
          else {
             splinearcs = false;
	     
	     // When x is not monotonic, x and y are swapped so the spline runs over y. Points are
	     // reversed where needed so the independent coordinate increases, and both steps are
	     // undone on the result.
	     if (!ascending && !descending) {
                swapXY(points2, 0, pointCount);
                splinearcs = true;
             }
	     
	     if (splinearcs) {
                if (!increasing) reversePoints(points2, pointCount);
             }
             else 
	      	if (!ascending) reversePoints(points2, pointCount);
                    
             computeSpline(pointCount, points2, d, e, z);
             splinePoints[0].x = points2[0].x; splinePoints[0].y = points2[0].y;
             for (int m=0; m < pointCount - 1; m++) {
	        double value2 = 0;
		if (xAxisType == 'T') value2 = this.colStep;
		else value2 = points2[(m + 1)].x - points2[m].x;
		
                // Each segment gets 9 interior points at tenths of its width (colStep on a text
                // axis), evaluated with the segment's cubic; segment ends copy the data points
                // exactly.
                for (int n=1; n <= splineCount; n++) {
                   double help1 = n * value2 / (splineCount + 1);
                   Point points3 = new Point(0, 0);
                   points3.x = (int)(points2[m].x + help1); 
                   points3.y = (int)evalCubic(help1, points2[m].y, d[m], e[m], z[m]);
                   splinePoints[m * (splineCount + 1) + n] = points3;
                }
                splinePoints[(m + 1) * (splineCount + 1)].x = points2[(m + 1)].x;
                splinePoints[(m + 1) * (splineCount + 1)].y = points2[(m + 1)].y;
             }
	     
	     if (splinearcs) {
		if (!increasing) reversePoints(splinePoints, splinePointCount);
                swapXY(splinePoints, 0, splinePointCount); 
             }
             else 
             	if (!ascending) reversePoints(splinePoints, splinePointCount);
                    
             // Skips the first and last segments, which lead to the extrapolated points. Example:
             // 51 spline points give indices 10..40, the 31 points from the first to the last data
             // point.
             antialiasCount = splineCount + 1;
	     if (grayscale) drawPatternLine(splinePoints, antialiasCount, splinePointCount - 2 * antialiasCount, lineWidth, patterns[(i % patternCount)]);
	     else drawPolyline(splinePoints, antialiasCount, splinePointCount - 2 * antialiasCount);
          }
	  		 
          // Markers are bevelled squares of pointSize. region receives the box widened by 3 points
          // sideways and, separately, by 1 point vertically, so labels keep a gap.
          if (showPoints) {
             if (splinearcs) swapXY(points2, 0, pointCount);
             for (int k = 1; k < pointCount - 1; k++) {
                auxRect.x = (points2[k].x - pointSize / 2); 
		auxRect.y = (points2[k].y - pointSize / 2); 
		auxRect.width = pointSize; 
		auxRect.height = pointSize;
		drawBevelRect(1, auxRect, textColor, seriesColors[i]);
		int helpWidth = 3;
	  		    
                if (outputMode == 1) helpWidth = pointsToPixels(helpWidth);
		auxRect.x -= helpWidth; auxRect.width += helpWidth * 2; 
		if (region == null) region = new Region();
		region.shapes.add(new Rectangle(auxRect));
		auxRect.x += helpWidth; auxRect.width -= helpWidth * 2;
		int helpRow = 1;
		
                if (outputMode == 1) helpRow = pointsToPixels(helpRow);
		auxRect.y -= helpRow; auxRect.height += helpRow * 2;
		region.shapes.add(new Rectangle(auxRect));
		auxRect.y += helpRow; auxRect.height -= helpRow * 2; 
             }
          }
        }
      }
      // A second pass runs only when labels exist.
      if (pass == 1 && multiLines != null)
       {
        pass = 2; 
	colorDraw = true;
      }
    }

  setFonts(this.font, this.font);
			
  return 0;
}

/**
 * Pixel width from the left edge of word start to the right edge of word end on a single row,
 * using the offsets recorded by groesse_berechnen. Example: offsets 0 and 24 with widths 20 and 30
 * give 54 for words 0..1.
 */
private int lineWidthRange(MultiLine multiLine, int start, int end) {
  if (multiLine.lineOffsets == null) return 0; 

  return (multiLine.lineOffsets[end] + multiLine.lineSizes[end].width) - multiLine.lineOffsets[start];
}

/**
 * Splits a label's words into at most length lines of balanced width. Each line aims at the
 * remaining width divided by the lines left, ends at the word that reaches that target, and steps
 * back one word if that lands closer; the last line takes all remaining words. Example: widths 20,
 * 30 and 25 with 4 pixel spaces total 83. For two lines the target is 41 and words 0..1 reach 54;
 * 13 over beats 21 under, so the lines are words 0..1 and word 2.
 */
private MultiLine wrapLines(MultiLine valuesMultiLine, int length) {
  int nc = 0;
  int cnt = 0;
  int bestCnt = 0;
  int present = 0;
  int lineNum = length;

  int remaining = lineWidthRange(valuesMultiLine, 0, valuesMultiLine.lineCount - 1);
  MultiLine multiLine = new MultiLine(length);
  int currCol = 0;
  int currRow = 0;
  while (lineNum > 0 && currCol < valuesMultiLine.lineCount) {
    if (lineNum == 1) multiLine.lines[currRow] = joinLines(valuesMultiLine, currCol, valuesMultiLine.lineCount - 1);
    else {
	 nc = remaining / lineNum;
         cnt = currCol;
	 present = lineWidthRange(valuesMultiLine, currCol, cnt);  
         while (present < nc && cnt < valuesMultiLine.lineCount - 1) {
     	    cnt++;
    	    present = lineWidthRange(valuesMultiLine, currCol, cnt); 
         }
         
	 if (cnt > currCol && present > nc) {
     	    bestCnt = lineWidthRange(valuesMultiLine, currCol, cnt - 1); 
     	    if (nc - bestCnt < present - nc) {
        	cnt--;
        	present = bestCnt;
     	    }
	 }
         multiLine.lines[currRow] = joinLines(valuesMultiLine,currCol, cnt);
	 currCol = cnt + 1;
	 remaining = remaining - present;
		
    }
    
    lineNum--;
    currRow++;
    
  }
  
  // With fewer words than lines, later lines stay unused and lineCount drops to the lines actually
  // filled.
  multiLine.lineCount = currRow;
  multiLine.groesse_berechnen(0);
  return multiLine;		

}

/**
 * Each line is centred across the block, horizontally or, for vertical text, vertically. Lines
 * stack downward, or rightward for vertical text.
 */
private void drawMultiLine(MultiLine multiLine, int posX, int posY, Color backcolor) {
  int offsetX = 0;
  int offsetY = 0;

  for (int i=0; i < multiLine.lineCount; i++) {
    Dimension pos = multiLine.lineSizes[i];
    if (multiLine.vertical) offsetY = (multiLine.size.height - pos.height) / 2;
    else offsetX = (multiLine.size.width - pos.width) / 2;
	
    drawTextAt(posX + offsetX, posY + offsetY, multiLine.lines[i], pos, multiLine.vertical, labelColor, backcolor);

    if (multiLine.vertical) offsetX += pos.width; 
    else offsetY += pos.height;
  }
}

/**
 * Draws one line after clearing its box. Horizontal text with an unrotated font puts the baseline
 * one ascent below the top. Vertical text and a rotated graphics font put it at the bottom of the
 * box, the latter also shifting right by the ascent.
 */
private void drawTextAt(int xPos, int yPos, String text, Dimension pos, boolean vertical, Color foreg, Color backg) {
  Rectangle ra1 = new Rectangle(xPos, yPos, pos.width, pos.height);
  int y2 = 0;

  if (vertical) y2 = (yPos + ra1.height);
  else {
     if (graphics.getFont().getTransform().getShearY() == 0) y2 = (yPos + graphics.getFontMetrics().getAscent());
     else {
     	  y2 = (yPos + ra1.height);
  	  xPos += graphics.getFontMetrics(currentFont).getAscent();
     }
  }
			 
  graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
  // Without a background color, each pixel of the box inside the image is set to 0, which on an
  // alpha image is fully transparent.
  if (backg != null) {
     graphics.setColor(backg);
     graphics.fillRect(ra1.x, ra1.y, ra1.width, ra1.height);
  }
  else
     for (int x2 = ra1.x; x2 < ra1.x + ra1.width; x2++) {
           for (int y3 = ra1.y; y3 < ra1.y + ra1.height; y3++) {
		if ((x2 >= 0) && (y3 >= 0) && (x2 < imageWidth) && (y3 < imageHeight)) 
		   image.setRGB(x2, y3, 0);
	   }
     }
   graphics.setColor(foreg);
   graphics.drawString(text, xPos, y2);
}

/**
 * Converts at 72 points per inch using the screen resolution, truncating; e.g. 28 pixels at 96 dpi
 * are 21 points, and pointsToPixels turns 3 points into 4 pixels.
 */
private int pixelsToPoints(int value) {
    
  return ((value * 72) / Toolkit.getDefaultToolkit().getScreenResolution()); 

}



/**
 * Inverse of pixelsToPoints, also truncating.
 */
private int pointsToPixels(int value) {
    
  return ((value * Toolkit.getDefaultToolkit().getScreenResolution()) / 72); 
    
}

/**
 * Draws numPoints points starting at offset with the configured line width, then resets the stroke
 * to 1.
 */
private void drawPolyline(Point[] points, int offset, int numPoints) {
  int[] polyX = new int[numPoints];
  int[] polyY = new int[numPoints];
  for (int i=0; i < numPoints; i++) {
     polyX[i] = points[i+offset].x; 
     polyY[i] = points[i+offset].y;	
  }
  if (lineWidth > 1) graphics.setStroke( new BasicStroke(lineWidth));
  graphics.drawPolyline(polyX, polyY, numPoints);
  graphics.setStroke( new BasicStroke(1));

}

/**
 * A zero sum gives 0 percent instead of a division, and the percent sign is appended after
 * formatNumber. Example: 12.5 of 50 with an empty format gives "25%".
 */
private String formatPercent(double value, double sum, String formatLocal) {

  double result = 0;
  if (sum != 0) result = (value / sum) * 100;
  
  return formatNumber(result, formatLocal) + "%";

}

/**
 * True when ra1 lies entirely within ra2, edges included.
 */
private boolean containsRect(Rectangle ra1, Rectangle ra2) {
	
  boolean flag = false;
	    
  if ((ra1.x >= ra2.x) && (ra1.y >= ra2.y) && 
      ((ra1.x + ra1.width <= ra2.x + ra2.width) && (ra1.y + ra1.height <= ra2.y + ra2.height))) flag = true;
			
  return flag;

}

/**
 * Returns a new rectangle grown by coord on every side; negative values shrink it.
 */
private Rectangle inflateRect(Rectangle ra, int coord) {
  Rectangle ra1 = new Rectangle(0, 0, 0, 0);
  
  ra1.x = ra.x - coord;
  ra1.y = ra.y - coord;
  ra1.width = ra.width + 2 * coord;
  ra1.height = ra.height + 2 * coord;
			
  return ra1;

}

/**
 * graphics draws with fontC, while measureText uses fontB. Passing a rotated fontC with an
 * unrotated fontB keeps measurements in normal orientation.
 */
private void setFonts(Font fontC, Font fontB) {
  currentFont = fontB;
  graphics.setFont(fontC);
}

/**
 * Builds a dash table from the pattern: each letter is a mark ('d' long, 10 + 2w; others short,
 * w/2 + 1) followed by a gap of 6 + 2w. The polyline is then drawn segment by segment, with the
 * pattern offset carried across vertices. Example: "dp" with width 1 gives marks at 0 (12 long)
 * and 20 (1 long), gaps of 8 at 12 and 21, and a period of 29.
 */
private void drawPatternLine(Point[] points, int offset, int numPoints, int width, String pattern) 
{
  int helpWidth = 6 + width * 2;
    
  int patternLen = pattern.length(); 
  int patternCount = patternLen * 2; 
  int lengthPattern[] = new int[patternCount];
  int widthPattern[] = new int[patternCount];
  boolean draw[] = new boolean[patternCount];

  // An empty pattern draws a solid line.
  if (patternLen == 0) {
    drawPolyline(points, offset, numPoints);
    return;
  }

  for (int i=0; i < patternCount; i++)
  {
    if (i == 0) lengthPattern[i] = 0;
    else lengthPattern[i] = lengthPattern[i - 1] + widthPattern[i - 1]; 
    if (i % 2 != 0) {
       widthPattern[i] = helpWidth;
       draw[i] = false;
    }
    else {
       if (pattern.charAt(i / 2) == 'd') widthPattern[i] = 10 + width * 2;
       else widthPattern[i] = width / 2 + 1;
       draw[i] = true;
    }
    
  }
  // Pattern period: start plus width of the last slot.
  int pattern_len = lengthPattern[lengthPattern.length - 1] + widthPattern[widthPattern.length - 1];

  Point a = points[offset];
  double pattern_offset = 0;
  for (int i=1; i < numPoints; i++) {
    Point b = points[(i + offset)];
    pattern_offset = drawDashedLine(a, b, lengthPattern, widthPattern, draw, patternCount, pattern_len, pattern_offset);
    a = b;
  }
}

/**
 * Swaps x and y of numPoints points in place, making y the independent axis for the spline.
 */
private void swapXY(Point[] points, int offset, int numPoints) {
  for (int i=0; i < numPoints; i++) {
     int temp = points[i+offset].x;
     points[i+offset].x = points[i+offset].y;
     points[i+offset].y = temp;
  }
}

/**
 * Reverses the first count points in place.
 */
private void reversePoints(Point[] points, int count)
{
  for (int i=0; i < count/2; i++) {
     Point temp = points[i];
     points[i] = points[count-1-i];
     points[count-1-i] = temp;
  }
}

/**
 * Fills a candidate's sizes from the per-variant maxima and records any overflow against the
 * single limit given, as a fraction of the label size. widthD is used when non-zero, otherwise
 * heightD; with neither there is no penalty. Example: 60 pixel wide horizontal labels against a
 * limit of 45 give penaltyA 0.25 when rotation is allowed.
 */
private void evaluateNode(boolean axisX, int widthD, int heightD, EvalNode node, boolean horizontalOnly) {
  int maxY = 0;
  int maxX = 0;
  
  if (axisX) {
     maxY = tickRowHeights[node.index];
     maxX = tickRowWidths[node.index];
  }
  else {
     maxY = rowHeights[node.index];
     maxX = rowWidths[node.index];
  }

  node.penaltyA = 0;
  node.penaltyB = 0;
  if (node.vertical) {
     node.sizeB = maxY; 
     node.sizeA = maxX;
  }
  else {
      node.sizeB = maxX;
      node.sizeA = maxY;
  }
  

  if (widthD == 0 && heightD == 0) return;
		 
  if (widthD != 0) {
        if (node.sizeB > widthD) {
	  if (!node.vertical && !horizontalOnly) {
             node.penaltyA = (double)(maxX - widthD) / (double)maxX;
	  }
  	  else {
             node.penaltyB = (double)(maxY - widthD) / (double)maxY;
	  }
        }
   }
   else {
        if (node.sizeA > heightD) {
	   if (node.vertical && !horizontalOnly) {
              node.penaltyA = (double)(maxX - heightD) / (double)maxX;
	   }
	   else {
              node.penaltyB = (double)(maxY - heightD) / (double)maxY;
	   }
	}
  }
}

/**
 * Measures the legend and places it on the requested side only if it fits with a gap of one 'M'
 * width plus 10 pixels; the chart area then loses the legend size plus that gap. Left and right
 * legends are centred vertically, top and bottom ones horizontally. When it does not fit, no
 * legend is drawn and the chart keeps the full area.
 */
private boolean layoutLegend(Rectangle previewArea, Rectangle legendPos, Rectangle chartArea) {
  boolean legendFound = false;
  char align = axisSpec.charAt(0);
  chartArea.x = previewArea.x;
  chartArea.y = previewArea.y;
  chartArea.width = previewArea.width;
  chartArea.height = previewArea.height;
  Rectangle ra1 = legendLayout(false, previewArea);
  legendPos.y = ra1.y;
  legendPos.x = ra1.x;
  legendPos.height = ra1.height;
  legendPos.width = ra1.width;
  if ((align == 'R') || (align == 'L')) {
     if (((ra1.width + charWidthM + 10) <= previewArea.width) && (ra1.height <= previewArea.height)) {
  	chartArea.width -= (ra1.width + charWidthM);
        if (align == 'R') legendPos.x = previewArea.x + previewArea.width - ra1.width;
        else {
            chartArea.x += ra1.width + charWidthM; 
            legendPos.x = previewArea.x;
        }
        legendPos.y = previewArea.y + (previewArea.height - ra1.height) / 2;
        legendFound = true;
    } 
  } else {
     if (((ra1.height + charWidthM + 10) <= previewArea.height) && (ra1.width <= previewArea.width)) {
        chartArea.height -= (ra1.height + charWidthM);
        legendPos.x = previewArea.x + (previewArea.width - ra1.width) / 2;
        if (align == 'B') legendPos.y = previewArea.y + previewArea.height - ra1.height;
        else {
           chartArea.y += ra1.height + charWidthM; 
           legendPos.y = previewArea.y;
        }
        legendFound = true;
     } 
  }
  return legendFound;
}

/**
 * Computes the plot rectangle inside contentRect after leaving room for tick labels on the sides
 * chosen by axisMode and axisModeY, and sets colStep and rowStep. In a drawing pass it also draws
 * the frame, grid, ticks and tick labels and records the zero tick pixels in fixedX and fixedY.
 */
private Rectangle layoutAxes(boolean drawNow, Rectangle contentRect, Rect valuePlace) {
  int lineHeight = 1 + borderWidth;
  int lineSpace = charWidthM / 6;

  Rectangle contentRect2 = new Rectangle(0,0,0,0);
  
  boolean complete = false;
  double yLabel = 0;
  double maxHeight2 = 0;
  int rowHelper = 0;

  fixedX = 0;
  fixedY = 0;
  
  // A numeric axis has one grid line per tick value; a text axis has one line more than items,
  // since items sit between lines. Example: 5 text items give 6 lines and a colStep of a fifth of
  // the width.
  int countA = 0;
  if (yAxisType == 'V') countA = tickCount2;
  else countA = tickCount2 + 1;
  Dimension[] lines = new Dimension[tickCount2];
  
  int countB = 0;
  if (xAxisType == 'V') countB = tickCount;
  else countB = tickCount + 1;
  Dimension[] lines2 = new Dimension[tickCount];

  for (int i=0; i < tickCount2; i++) {
     lines[i] = measureText(tickLabels[i], false);
     if ((yLabel < lines[i].width) || (i == 0)) yLabel = lines[i].width;
  }
  
  contentRect2.x = contentRect.x;
  contentRect2.y = contentRect.y;
  contentRect2.width  = contentRect.width;
  contentRect2.height = contentRect.height;
  
  // Room for y labels: widest label, a small gap, tick length and one pixel, taken once for left
  // labels and twice when right labels are drawn too.
  int add_width = (int)(yLabel + lineSpace + lineHeight + 1); 
   
  if (axisModeY != 0) contentRect2.x += add_width;
  contentRect2.width -= (add_width * axisModeY); 
    
  // Each x slot less one margin is the width limit when choosing the tick label font and wrap.
  Retcode retcode01 = findBestFont(true, (int)((double)(contentRect2.width - valuePlace.left - valuePlace.right) / (countB - 1) - margin), 0, complete, false);
  boolean vertical = retcode01.vertical;
  int  labelIndex = retcode01.index;
  setFonts(retcode01.fontA, retcode01.fontB);

  for (int i=0; i < tickCount; i++) {
     MultiLine tickLine = tickLabelLines[labelIndex][i];
     tickLine.groesse_berechnen(0, vertical);
     lines2[i] = tickLine.size;
     if (i == 0 || maxHeight2 < lines2[i].height) maxHeight2 = lines2[i].height;
  }

  int appendedA = 0;
  int appendedB = 0;
  // Numeric x labels are centred on the end ticks, so half of the first and last label is kept
  // inside, less what the y label column and extra margins already provide.
  if (xAxisType == 'V')
     if (axisMode != 0) {
     	int helpHalfSize = lines2[0].width / 2 + 1;
     	if (axisModeY != 0) helpHalfSize -= add_width;
     	helpHalfSize -= valuePlace.left;
     	if (helpHalfSize < 0) helpHalfSize = 0;
     	contentRect2.x += helpHalfSize;
     	contentRect2.width -= helpHalfSize;
     	helpHalfSize = lines2[tickCount - 1].width / 2 + 1;
     	if (axisModeY == 2) helpHalfSize -= add_width;
     	helpHalfSize -= valuePlace.right;
     	if (helpHalfSize < 0) helpHalfSize = 0;
     	contentRect2.width -= helpHalfSize;
     }
    
  // Room for x labels below the plot, and also above when axisMode is 2.
  add_width = (int)(maxHeight2 + lineSpace + lineHeight + 1);
    
  if (axisMode == 2) contentRect2.y += add_width;
  contentRect2.height -= (add_width * axisMode); 
  // Numeric y labels are centred on their ticks, so half the top and bottom label heights are kept
  // free, less what the x tick band already provides. On a numeric x axis, appendedA and appendedB
  // shift the x labels out by the same amount.
  if (yAxisType == 'V') {
     int halfDimension = lines[tickCount2 - 1].height / 2 + 1;
     if (axisMode == 2)
     	if (xAxisType == 'V') halfDimension -= (lineHeight + lineSpace);
     	else halfDimension -= add_width;
     halfDimension -= valuePlace.top;
     halfDimension -= borderWidth;
     if (halfDimension < 0) halfDimension = 0;
     contentRect2.y += halfDimension;
     contentRect2.height -= halfDimension;
       
     appendedA = halfDimension;
     if (xAxisType == 'T') appendedA = 0;

     halfDimension = lines[0].height / 2 + 1;
     if (axisMode != 0)
     	if (xAxisType == 'V') halfDimension -= (lineHeight + lineSpace);
     	else halfDimension -= add_width;
     halfDimension -= valuePlace.bottom;
     halfDimension -= borderWidth;
     if (halfDimension < 0) halfDimension = 0;
     contentRect2.height -= halfDimension;

     appendedB = halfDimension;
     if (xAxisType == 'T') appendedB = 0;
  }
    
  // Thick borders are drawn outward from the plot, so the plot shrinks to keep them inside the
  // content area.
  if (borderWidth > 1) contentRect2 = inflateRect(contentRect2, -borderWidth + 1);
  // Steps divide the plot, less the extra margins, by the number of gaps between grid lines.
  colStep = (double)(contentRect2.width - valuePlace.left - valuePlace.right) / (countB - 1);
  rowStep = (double)(contentRect2.height - valuePlace.top - valuePlace.bottom) / (countA - 1);

  if (drawNow) {
    // Thick lines are drawn as borderWidth parallel one-pixel lines centred on the coordinate,
    // e.g. width 3 at offsets -1, 0 and 1.
    int loopBordBefore = -borderWidth / 2;
    int loopBordUntil = borderWidth / 2 + (borderWidth % 2);
    for (int xI = 0; xI < borderWidth; xI++) {
      Rectangle ra1 = inflateRect(contentRect2, xI);
      this.graphics.drawRect(ra1.x, ra1.y, ra1.width - 1, ra1.height - 1);
    }
    int leftLabels = contentRect2.y + contentRect2.height + lineHeight + lineSpace + appendedB;
    int rightLabels = contentRect2.y - lineHeight - lineSpace - appendedA;
    for (int xI = 0; xI < countB; xI++) {
      int leftCoord = (int)(contentRect2.x + valuePlace.left + colStep * xI);
      // End grid lines snap onto the frame when no extra margin separates them.
      if ((xI == 0) && (valuePlace.left == 0)) leftCoord = contentRect2.x + loopBordBefore + 1 - (borderWidth % 2);
      if ((xI == countB - 1) && (valuePlace.right == 0)) leftCoord = contentRect2.x + contentRect2.width - loopBordBefore - 1;
      // Only the drawing pass records zero positions; every call resets them to 0 at its start.
      if (xI == zeroIndex) fixedX = leftCoord;
      for (int xJ=loopBordBefore; xJ < loopBordUntil; xJ++) {
        if (showGrid) this.graphics.drawLine(leftCoord + xJ, contentRect2.y, leftCoord + xJ, contentRect2.y + contentRect2.height); 
        if (axisMode != 0) this.graphics.drawLine(leftCoord + xJ, contentRect2.y + contentRect2.height + borderWidth - 1, leftCoord + xJ, contentRect2.y + contentRect2.height + borderWidth - 1 + lineHeight);
        if (axisMode == 2) this.graphics.drawLine(leftCoord + xJ, contentRect2.y - borderWidth + 1 - lineHeight, leftCoord + xJ, contentRect2.y - borderWidth + 1);
      }
      // Text x labels are centred in their slot and numeric ones on their tick; the last line of a
      // text axis has no label.
      if (xI < tickCount) if (axisMode != 0) {
	MultiLine multiLine = tickLabelLines[labelIndex][xI];
	int indexB = 0;
        if (xAxisType == 'T') indexB = (int)(leftCoord + (colStep - lines2[xI].width) / 2);
        else indexB = leftCoord - (lines2[xI].width / 2);
        drawMultiLine(multiLine, indexB, leftLabels + borderWidth - 1, backgroundColor);
        if (axisMode == 2) drawMultiLine(multiLine, indexB, rightLabels - lines2[xI].height - borderWidth + 1, backgroundColor);
      }
    }
    setFonts(this.font, this.font);
    // Y lines are counted from the bottom up. Text items are labelled top to bottom, so line xI
    // labels item countA - xI - 1, centred in the slot below it, and the bottom line gets no
    // label.
    for (int xI = 0; xI < countA; xI++) {
      int rowCoord = (int)(contentRect2.y + contentRect2.height - valuePlace.bottom - (rowStep * xI));
      if ((xI == 0) && (valuePlace.bottom == 0)) rowCoord = contentRect2.y + contentRect2.height - loopBordBefore - 1;
      if ((xI == countA - 1) && (valuePlace.top == 0)) rowCoord = contentRect2.y + loopBordBefore + 1 - (borderWidth % 2);
      if (xI == zeroIndex2) fixedY = rowCoord;
      for (int xJ=loopBordBefore; xJ < loopBordUntil; xJ++) {
        if (showGridY) this.graphics.drawLine(contentRect2.x, rowCoord + xJ, contentRect2.x + contentRect2.width, rowCoord + xJ); 
        if (axisModeY != 0) this.graphics.drawLine(contentRect2.x - borderWidth + 1 - lineHeight, rowCoord + xJ, contentRect2.x - borderWidth + 1, rowCoord + xJ);
        if (axisModeY == 2) this.graphics.drawLine(contentRect2.x + contentRect2.width + borderWidth - 1, rowCoord + xJ, contentRect2.x + contentRect2.width + borderWidth - 1 + lineHeight, rowCoord + xJ);
      }
      if (axisModeY != 0) {
        int coord = 0;
        if (yAxisType == 'T') {
           coord = countA - xI - 1;
           if (coord >= tickCount2) continue;
	   rowHelper = (int)(rowCoord + (rowStep - lines[coord].height) / 2);
        }
        else {
           coord = xI;
           rowHelper = rowCoord - (lines[coord].height / 2);
        }
        int helpLeft = contentRect2.x - 1 - lineHeight - lineSpace - lines[coord].width - borderWidth + 1;
	String rowLabel = tickLabels[coord];
	drawTextAt(helpLeft, rowHelper, rowLabel, lines[coord], false, labelColor, backgroundColor);
	if (axisModeY == 2) drawTextAt(contentRect2.x + contentRect2.width + lineHeight + lineSpace + borderWidth - 1, rowHelper, rowLabel, lines[coord], false, labelColor, backgroundColor);
      }
    }
  }
  setFonts(this.font, this.font);
  return contentRect2;
}

/**
 * Computes the legend grid and, when drawNow is set, draws it. Each entry is a square swatch of
 * label height, a gap and the text; every column is as wide as the widest entry.
 */
private Rectangle legendLayout(boolean drawNow, Rectangle area) {
  char align = this.axisSpec.charAt(0);
  int legendHeight = 0;
  int legendWidth  = 0;
  int colSpace = (int)(charWidthM * 1.5);
  int lineSpace = charWidthM / 2;
  int textSpace = charWidthM / 2;
  Rectangle region = new Rectangle(0, 0, 0, 0);
  Rectangle bewegRA = new Rectangle(0, 0, 0, 0);
  
  int countN = this.legendCount;
  
  for (int i2=0; i2 < countN; i2++) {
    if (legendSizes[i2].height > legendHeight) legendHeight = legendSizes[i2].height;
    if (legendSizes[i2].width > legendWidth) legendWidth = legendSizes[i2].width; 
  }
  
  int columnWidth = legendWidth + (legendHeight + textSpace); 
  
  int legendColumns = 0;
  int legendRows = 0;
  // Top and bottom legends use as many columns as fit in the width and add rows as needed; side
  // legends use as many rows as fit in the height. Example: width 300, column width 80 and spacing
  // 15 give 3 columns, and 7 entries then need 3 rows.
  if ((align == 'B') || (align == 'T')) {
     legendColumns = (area.width + colSpace)/ (columnWidth + colSpace);
     if (legendColumns == 0) legendColumns = 1;
     if (legendColumns > countN) legendColumns = countN;
     legendRows = countN / legendColumns;
     if ((countN % legendColumns) > 0) legendRows++;
  }
  else {
     legendRows = (area.height + lineSpace) / (legendHeight + lineSpace);
     if (legendRows == 0) legendRows = 1;
     if (legendRows > countN ) legendRows = countN;
     legendColumns = countN / legendRows;
     if ((countN % legendRows) > 0) legendColumns++;
  }
    
  region.x = area.x;
  region.y = area.y;
  region.width = legendColumns * columnWidth + (legendColumns - 1) * colSpace;
  region.height = legendRows * legendHeight + (legendRows - 1) * lineSpace;
    
  // Measuring only returns the size at the area's origin; layoutLegend positions it.
  if (!drawNow) return region;

  int xI = 0;
  // Entries fill column by column, top to bottom.
  for (int xJ=0; xJ < legendColumns; xJ++) {
    for (int xK=0; xK < legendRows; xK++) {
      bewegRA.x = area.x + (xJ * (columnWidth + colSpace)); 
      bewegRA.y = area.y + (xK * (legendHeight + lineSpace)); 
      bewegRA.height = legendHeight; 
      bewegRA.width = legendHeight;
      // Grayscale line charts without markers show the series dash pattern as a square outline,
      // matching the line; all others show a filled color swatch.
      if (chartType == 'L' && grayscale && !showPoints) {
        Point[] punkte = new Point[5];
        int lineWidth = 1;
        punkte[0] = new Point( bewegRA.x, bewegRA.y);
        punkte[1] = new Point( bewegRA.x + bewegRA.width - 1, bewegRA.y);
        punkte[2] = new Point( bewegRA.x + bewegRA.width - 1, bewegRA.y + bewegRA.height - 1);
        punkte[3] = new Point( bewegRA.x, bewegRA.y + bewegRA.height - 1);
        punkte[4] = new Point( bewegRA.x, bewegRA.y);
        drawPatternLine(punkte, 0, 5, lineWidth, patterns[(xI % patternCount)]);
      }
      else drawBevelRect(1, bewegRA, textColor, seriesColors[xI]);
      drawTextAt(bewegRA.x + bewegRA.width + textSpace, bewegRA.y, legendLabels[xI], legendSizes[xI], false, labelColor, backgroundColor);
      if (++xI >= countN) break;
    }
    if (xI >= countN) return region;
  }
    
  return region;
}


/**
 * Lays out and optionally draws a pie in pie_area with labels outside the slices, changing
 * pie_area in place. It returns the bounding box of pie, exploded gaps and labels, which
 * torte_erzeugen fits into the available area.
 */
private Rectangle drawPie(boolean drawNow, Rectangle pie_area, boolean vertical, int labelIndex) {
  double proz_cnt = 0;
  int count = 0;
  int counts = this.itemCount; 
  
  Point pointO = new Point (0,0);
  Point points3 = new Point (0,0);
  Rectangle test2 = new Rectangle(0,0,0,0);
  Rect value1 = new Rect(0,0,0,0);

  double helpWidth = 0.01;
  Point[] pointsG = null;

  
  int expand_radius; 
    
  // An even diameter is reduced by one, so the pie has a centre pixel.
  if (pie_area.width % 2 == 0) {
     pie_area.width--;
     pie_area.height--;
  }
  // Marked slices move outward by a twentieth of the diameter, at least 4 pixels; a 201 pixel pie,
  // for example, moves them 10.
  expand_radius = pie_area.width / 20;
  if (expand_radius < 4) expand_radius = 4;

  // The region starts with the pie disc, so labels are pushed outside it.
  Region region = new Region();
  region.shapes.add(new Ellipse2D.Double(pie_area.x, pie_area.y, pie_area.width, pie_area.height));
  
  if (drawNow) {
      graphics.setColor(textColor);
     
      pointsG = new Point[counts * 2];
      for (int i=0; i < (counts * 2); i++) pointsG[i] = new Point(0, 0);
  }
    
  double proz_abstand = 0;
  for (int i = 0; i < counts; i++) {
    // Zero values get no slice and no label. Slices are cumulative fractions of the absolute-value
    // sum, so negative values are drawn by their size.
    if (values2[0][i] != 0) {
       proz_cnt += Math.abs(values2[0][i]);
       double percent = proz_cnt / valueSums2[0];
       double mid_angle = proz_abstand + ((percent - proz_abstand) / 2);
       Rectangle pie_area2 = new Rectangle(0, 0, 0, 0);
       pie_area2.x = pie_area.x;
       pie_area2.y = pie_area.y;
       pie_area2.width = pie_area.width;
       pie_area2.height = pie_area.height;
			    
       // A marked slice is drawn in a copy of the bounding square moved along its middle angle,
       // and the gaps it leaves are blocked for labels.
       if (itemHasMark[i]) {
 	  pie_area2.x = (int)(pie_area2.x + (expand_radius * Math.sin((mid_angle * 2 * Math.PI))));
    	  pie_area2.y = (int)(pie_area2.y - (expand_radius * Math.cos((mid_angle * 2 * Math.PI))));
          addSliceShapes(region, pie_area2, proz_abstand, percent);
       }

       if (drawNow) {
       	  double mid_test = 0;
	  if (!itemHasMark[i] && (i < (counts - 1)) && !itemHasMark[i + 1]) mid_test = 0;
	  else mid_test = 0;
	  Point pieMid = pointOnCircle(pie_area2, proz_abstand, 0);
	  // Converts clockwise-from-top turn fractions into Java arc degrees, counter-clockwise from 3
	  // o'clock. Example: a slice from 0 to 0.25 starts at 90 degrees with extent -91, a quarter
	  // turn clockwise plus one degree of overlap with the next slice.
	  int helpMid = (-90) + (int)((proz_abstand * 360));
	  Point point2 = pointOnCircle(pie_area2, (percent + mid_test), 0);
	  int helpEnd = (-90) + (int)((percent * 360)) + 1;
	  if (grayscale) {
    	     graphics.setColor(Color.WHITE);
    	     graphics.fillArc(pie_area2.x, pie_area2.y, pie_area2.width, pie_area2.height, 0 - helpMid, helpMid - helpEnd);
          }
          graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	  graphics.setColor(seriesColors[i]);
	  graphics.fillArc(pie_area2.x, pie_area2.y, pie_area2.width, pie_area2.height, 0 - helpMid, helpMid - helpEnd);
       }
			 
       // A label starts 3 pixels beyond the rim on the middle angle and is pushed outward one
       // pixel at a time until its box, with a 1 pixel border, hits nothing in the region.
       if (multiLines != null) {
          MultiLine line1 = labelLines[labelIndex][0][i];
          helpWidth = 0.025;
          line1.groesse_berechnen(0, vertical);
          int helpSize = 3;
          boolean moveOut = true;
	  while (moveOut) {
          	moveOut = false;
          	
          	points3 = pointOnCircle(pie_area2, mid_angle, helpSize);
          	pointO = points3;
          	// The label is anchored by the side facing the pie. Within 0.025 of an axis direction
          	// it is centred on that axis; otherwise its nearest corner touches the point. Example:
          	// a middle angle of 0.1 (upper right) puts the label's bottom-left corner on the
          	// point.
          	if ((mid_angle < helpWidth) || (mid_angle > 1 - helpWidth)) {
              	   points3.x -= line1.size.width / 2;
              	   points3.y -= line1.size.height;
          	}
          	else 
	     	if (mid_angle <= 0.25 - helpWidth) {
              	   points3.y -= line1.size.height;
          	}
          	else 
	     	if (mid_angle < 0.25 + helpWidth) {
              	   points3.y -= line1.size.height / 2;
          	}
          	else 
	     	if (mid_angle <= 0.5 - helpWidth) {
          	}
          	else 
	     	if (mid_angle < 0.5 + helpWidth) {
              	   points3.x -= line1.size.width / 2;
          	}
          	else 
	     	if (mid_angle <= 0.75 - helpWidth) {
              	   points3.x -= line1.size.width;
          	}
          	else 
	     	if (mid_angle < 0.75 + helpWidth) {
              	   points3.x -= line1.size.width;
              	   points3.y -= line1.size.height / 2;
          	}
          	else {
              	   points3.x -= line1.size.width;
              	   points3.y -= line1.size.height;
          	}
          	
          	test2.x = points3.x - 1;
          	test2.y = points3.y - 1;
          	test2.width = line1.size.width + 2;
          	test2.height = line1.size.height + 2;
				
		value1.left   = test2.x;
		value1.top    = test2.y;
		value1.right  = test2.x + test2.width;
		value1.bottom = test2.y + test2.height;
				
          	if (region.rectInRegion(value1)) {
             	   helpSize = helpSize + 1;
	     	   moveOut = true;
	  	}
	  }
			 
	  // The placed label box blocks later labels.
	  region.shapes.add(new Rectangle(test2));
			    
	  if (drawNow) {
	     int helpSize2 = 8;
	     if (itemHasMark[i]) helpSize2 += expand_radius;
             drawMultiLine(line1, points3.x, points3.y, backgroundColor);
             // A label pushed out more than 8 pixels (plus the explode distance) records its rim
             // point and its anchor in pointsG.
             if (helpSize > helpSize2) {
               Point pointer = pointOnCircle(pie_area, mid_angle, 0);
	       pointsG[count * 2] = pointer;
	       pointsG[count * 2 + 1] = pointO;
	       count++;
	     }
	  }
       }
			    
       proz_abstand = percent;
    }
  }
			 
  if (count != 0) {
     for (int i = 0; i < count; i++) {}
  }
 
  setFonts(this.font, this.font);

  // The union of all region shapes is what must fit; the caller compares it with the available
  // area.
  return region.getBox();
}

    
/**
 * Formats a number by a spec: a leading '+' prints a plus before positive values, and the rest,
 * read by __atoi, gives the number of decimals. Example: 3.14159 with "+2" gives "+3.14", and an
 * empty spec rounds to a whole number. DecimalFormat rounds half-even and uses the default
 * locale's decimal symbol.
 */
private String formatNumber(double a, String formatLocal) {
  String result = "";
  String pattern = "0";
  int decimals = 0;
  int xI = 0;  
  if (formatLocal.length() > 0) {
      if (formatLocal.charAt(0) == '+') {
             if (a > 0) result += "+";
    	     formatLocal = formatLocal.substring(1);
      }
      
      decimals = ebus.__atoi(formatLocal);
      if (decimals > 0) {
               pattern += ".";
               xI = 1;
               while (xI <= decimals) {
      	    	pattern += "0";
      	        xI++;
    	       }
      }
  }
  DecimalFormat decimalFormat = new DecimalFormat(pattern);
  result += decimalFormat.format(a);
  
  return result;
}

/**
 * Evaluates at x the polynomial through all given points by summing each y times its Lagrange
 * basis factor; x values must be distinct. Example: points (0,0), (1,1) and (2,4) at x 3 give 9.
 */
public double LagrangianInterpolation(Point[] points, int x) {
    double sum = 0;
    for (int i=0; i < points.length; i++) {
      double factor = 1.0;
      for (int j=0; j < points.length; j++) {
        if (j != i) factor = factor * (x - points[j].x) / (points[i].x - points[j].x);
      }
      sum += factor * points[i].y;
    }
    return sum;
}

}
