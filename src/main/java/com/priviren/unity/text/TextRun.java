/*
 * Represents one word or fragment drawn at a baseline origin with a shared TextRenderStyle. It
 * caches its measured width, tests points against its bounds for hit testing, and passes its
 * highlight flag to the style when drawn.
 */
package com.priviren.unity.text;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public class TextRun
{
  private TextRenderStyle _style;
  private Point _origin;
  private float _width;
  private String _text;
  private boolean _highlight;

  public TextRun() { }
  public TextRun(String text,  TextRenderStyle style, Point origin)
  {
    _text = text;
    _style = style;
    _origin = origin;
    // -1 marks the width as not yet measured. The first GetWidth call measures it and caches the
    // result.
    _width = -1;
    _highlight = false;
  }

  public float GetWidth() {
    if (_width < 0) {
      _width =_style.measureText(_text);
    }
    return _width;
  }

  public float HalfSpace() {
    return _style.spacingWidth() / 2;
  }

  public void translate(int x, int y) {
    // Replaces the Point instead of changing its fields, so the Point given to the constructor is
    // left as it was.
    _origin = new Point(_origin.x + x, _origin.y + y);
  }

  public void setHighlight(boolean highlight) {
    _highlight = highlight;
  }

  public TextRenderStyle getStyle() {
    return _style;
  }

  /**
   * The origin is the baseline. The box reaches fontSpacing minus descent above it and descent
   * below it, and is widened by half a word space on each side so that neighbouring words' boxes
   * meet. For example, a spacingWidth of 8 adds 4 px on each side.
   */
  public Rect wordBounds() {
    return new Rect(
        _origin.x - (int) HalfSpace(), 
        _origin.y - (_style.getFontSpacing() - _style.getFontDescent()),
        _origin.x + (int) GetWidth() + (int) HalfSpace(), 
        _origin.y + _style.getFontDescent());
  }
  
  public boolean containsPoint(int x, int y) {
    return wordBounds().contains(x,y);
  }
  
  public void drawOn(Canvas canvas, int offsetX, int offsetY) {

    _style.drawText(canvas, _text, _highlight, _origin.x, _origin.y, offsetX, offsetY);
  }
}
