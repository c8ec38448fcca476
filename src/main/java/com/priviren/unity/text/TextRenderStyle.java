/*
 * Holds the paints and spacing settings for one text look, and uses them to draw strings onto an
 * Android Canvas. Each draw layers up to three paints: an optional stroke paint that carries the
 * shadow and is drawn several times, then an optional thin black outline, then the fill. The fill
 * is always drawn last, so it lands on top. The fill paint also drives text measuring and
 * StaticLayout wrapping, and em() is the unit for the tracking and word-spacing widths that
 * TextRun reads. setFontSize keeps the text size of every existing paint in step.
 */
package com.priviren.unity.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextRenderStyle
{
  /**
   * Fill paint used for drawing, measuring and layout. Every constructor except the no-argument
   * one creates it, and every method below reads it.
   */
  private TextPaint _textPaint;
  /**
   * Stays null unless the outline width, shadow offset or shadow radius is positive. When it is
   * null, the stroke passes are skipped.
   */
  private Paint _strokePaint;
  private Paint _outlinePaint;
  /**
   * Only the boolean constructor sets this flag. Once set, the drawText passes draw the outline
   * paint under the fill.
   */
  private boolean _shouldOutline;
  private int _highlightColor;
  private int _fontSize;
  private Paint.Align _textAlign = Paint.Align.LEFT;
  private float _tracking; 
  private float _wordSpacing;
  /**
   * Number of times the stroke paint is drawn per call. Repeating the pass builds up its
   * anti-aliased and shadowed edges.
   */
  private int _strokeOverdraw = 3; 

  public TextRenderStyle() { }

  public TextRenderStyle(Typeface tf) {
    _tracking = 0f;
    _wordSpacing = 0f;
    _textPaint = new TextPaint();
    _textPaint.setStyle(Paint.Style.FILL);
    _textPaint.setColor(Color.WHITE);
    _textPaint.setTypeface(tf);
    _textPaint.setTextSize(16);
    _textPaint.setAntiAlias(true);
  }
  
  public TextRenderStyle(
      Typeface tf, int fontSize, Paint.Align align, int fontColor, int highlightColor, 
      int outlineColor, float outlineWidth, 
      float shadowRadius, float shadowOffset, float trackingPercent, float spacingPercent)
  {  
    _textAlign = align;
    // The percentages are offsets from 1, so a trackingPercent of 0.5 makes trackingWidth() return
    // 1.5 em.
    _tracking = 1f + trackingPercent;
    _wordSpacing = 1f + spacingPercent;
    _highlightColor = highlightColor;

    _textPaint = new TextPaint();
    _textPaint.setStyle(Paint.Style.FILL);
    _textPaint.setColor(fontColor);
    _textPaint.setTypeface(tf);
    _fontSize = fontSize;
    _textPaint.setTextSize(fontSize);
    _textPaint.setAntiAlias(true);
    
    _outlinePaint = new Paint();
    _outlinePaint.setStyle(Paint.Style.STROKE);
    _outlinePaint.setStrokeJoin(Paint.Join.ROUND);
    _outlinePaint.setStrokeCap(Paint.Cap.ROUND);
    _outlinePaint.setStrokeWidth(outlineWidth);
    _outlinePaint.setColor(Color.BLACK);
    _outlinePaint.setTypeface(tf);  
    _outlinePaint.setTextSize(fontSize);
    _outlinePaint.setAntiAlias(true);
    _outlinePaint.setShadowLayer(1.0f, 0, 0, Color.BLACK);    

    // A shadow with no outline still needs this paint, because the shadow layer is attached to it.
    // In that case it strokes with width 0.
    if (outlineWidth > 0 || shadowOffset > 0 || shadowRadius > 0) {
      _strokePaint = new Paint();
      _strokePaint.setStyle(Paint.Style.STROKE);
      _strokePaint.setStrokeJoin(Paint.Join.ROUND);
      _strokePaint.setStrokeCap(Paint.Cap.ROUND);
      _strokePaint.setStrokeWidth(outlineWidth);
      _strokePaint.setColor(outlineColor);
      _strokePaint.setTypeface(tf);  
      _strokePaint.setTextSize(fontSize);
      _strokePaint.setAntiAlias(true);
      _strokePaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, outlineColor);    
    }
    // A real outline is stroked three times to thicken it, while a shadow-only stroke is drawn
    // once.
    _strokeOverdraw = outlineWidth > 0 ? 3 : 1;
  }
  
  public TextRenderStyle(boolean boldText)
  {  
    _tracking = 0f;
    _wordSpacing = 0f;

    _textPaint = new TextPaint();
    _textPaint.setStyle(Paint.Style.FILL);
    _textPaint.setColor(Color.WHITE);
    _shouldOutline = true;
    if (boldText) {
      _textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }
    _textPaint.setTextSize(16);
    _textPaint.setAntiAlias(true);
    
    _outlinePaint = new Paint();
    _outlinePaint.setStyle(Paint.Style.STROKE);
    _outlinePaint.setStrokeJoin(Paint.Join.ROUND);
    _outlinePaint.setStrokeCap(Paint.Cap.ROUND);
    _outlinePaint.setStrokeWidth(1);

    _outlinePaint.setColor(Color.BLACK);
    if (boldText) {
      _outlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
    }
    _outlinePaint.setAntiAlias(true);
    _outlinePaint.setShadowLayer(1.0f, 0, 0, Color.BLACK);    
  }
  
  /**
   * Updates every paint that exists, so measuring, stroke and outline all stay the same size as
   * the fill.
   */
  protected void setFontSize(int fontSize) {
    _textPaint.setTextSize(fontSize);
    _fontSize = fontSize;
    if (_strokePaint != null) _strokePaint.setTextSize(fontSize);    
    if (_outlinePaint != null) _outlinePaint.setTextSize(fontSize);    
  }

  protected Paint.Align getAlign() { return _textAlign; }

  protected int getFontSpacing() {
    return (int) _textPaint.getFontSpacing();
  }

  protected int getFontDescent() {
    return _textPaint.getFontMetricsInt().descent;
  }

  protected float measureText(String text) {
    return _textPaint.measureText(text);
  }  

  /**
   * Width of one space in the fill paint. It is the unit that trackingWidth and spacingWidth
   * scale.
   */
  public float em() {
    return _textPaint.measureText(" ");
  }

  public float trackingWidth() {
    return em() * _tracking;
  }

  public float spacingWidth() {
    return em() * _wordSpacing;
  }
  
  public StaticLayout  layoutText(String text, int width)  {
    Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
    // RIGHT maps to ALIGN_OPPOSITE, which is the right edge for left-to-right text. Any other
    // Align value keeps ALIGN_NORMAL.
    switch (_textAlign) {
      case LEFT:
        layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        break;
      case CENTER:
        layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        break;
      case RIGHT:
        layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        break;

    }
    return new StaticLayout(text, _textPaint, width, layoutAlignment, 1.0f, 0.0f, false);
  }

  public int[] measureText(String text, float maxWidth) 
  {
    float maxLineWidth = measureText(text);
    // The layout is no wider than a single line of the text, so short text is not padded out to
    // maxWidth. Measuring 80.6 against a maxWidth of 200 gives 81.
    StaticLayout staticLayout = new StaticLayout(text, _textPaint, Math.min((int) Math.ceil(maxLineWidth), (int) maxWidth), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0f, false);
    // Width and height in pixels. The height grows with each line the layout wraps onto.
    return new int[]{ staticLayout.getWidth(), staticLayout.getHeight()};
  }


   /**
    * Puts the layout's top-left corner at x,y and wraps the text at maxWidth. Only the fill paint
    * is used, so no stroke or outline is drawn.
    */
   public void drawText(Canvas canvas, String text, int x, int y, int maxWidth)
   {
     canvas.save();
       canvas.translate(x, y);
       StaticLayout layout = layoutText(text, maxWidth);
       layout.draw(canvas);
     canvas.restore();
   }
  
  public void drawText(Canvas canvas, String text, int x, int y) {
     canvas.save();
     // Ascent is negative, so y ends up as the top of the text rather than its baseline. For
     // example, with an ascent of -15 and y = 10, the baseline lands at 10 + 15 - 3 = 22.
     canvas.translate(x, y - _textPaint.getFontMetricsInt().ascent - 3);
      if (_strokePaint != null) {
        for (int i=0; i<_strokeOverdraw; i++) {
          canvas.drawText(text, 0, 0, _strokePaint);
        }
      }
      if (_shouldOutline) {
        canvas.drawText(text, 0, 0, _outlinePaint);
      }
      canvas.drawText(text, 0, 0, _textPaint);
    canvas.restore();
  }

  public void drawText(Canvas canvas, String text, boolean highlight, int x, int y, int offsetX, int offsetY) {
    
    // Empty text returns before the canvas is saved, so nothing is drawn.
    if (text.length() == 0) return;

    canvas.save();
      canvas.translate(offsetX, offsetY);
      if (_strokePaint != null) {
        for (int i=0; i<_strokeOverdraw; i++) {
          canvas.drawText(text, x, y, _strokePaint);
        }
        // Highlight adds the outline over the stroke, but only when a stroke paint exists.
        if (highlight) {
          canvas.drawText(text, x, y, _outlinePaint);
        }        
      }
      if (_shouldOutline) {
        canvas.drawText(text, x, y, _outlinePaint);
      }
      // The fill paint is shared by every caller, so its colour is put back afterwards. Otherwise
      // the highlight colour would stay on for later draws.
      int cachedColor = _textPaint.getColor(); 
      if (highlight)  _textPaint.setColor(_highlightColor); 
        canvas.drawText(text, x, y, _textPaint);
      _textPaint.setColor(cachedColor);
    canvas.restore();
  }
}
