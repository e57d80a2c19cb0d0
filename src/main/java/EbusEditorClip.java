/*
 * Pairs a Swing text AttributeSet with an integer offset as a serializable value.
 */
import java.io.Serializable;

import javax.swing.text.AttributeSet;


public class EbusEditorClip implements Serializable {

  AttributeSet attributes;
  int offset;

  public EbusEditorClip(AttributeSet attributes, int offset) {
    this.attributes = attributes;
    this.offset = offset;
  }

}
