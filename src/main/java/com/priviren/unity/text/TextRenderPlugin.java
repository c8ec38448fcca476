/*
 * Lays out words into wrapped, aligned lines of text runs, draws them onto an ARGB bitmap through
 * a flipped canvas, and uploads that bitmap into an OpenGL texture for a Unity player. A caller
 * creates an instance, which binds a shared bitmap slot and a canvas. It then calls
 * setupTextRenderStyle, builds the run list with AddTextLines or AddAnnotatedLines, paints it with
 * drawLines, and pushes the pixels to the GPU with updateTexture. touchDetect maps a point back to
 * a run index, and HighlightWord marks that run for the next drawLines. Bitmaps and loaded
 * typefaces live in static tables shared by every instance.
 */
package com.priviren.unity.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TextRenderPlugin {

    /**
     * Ten slots shared by all instances; once a slot holds a bitmap it is kept, so a later
     * instance on the same slot draws on the same pixels and its size arguments are ignored.
     */
    private static Bitmap bitmaps[] = new Bitmap[10];
    /**
     * Created by the first constructor. Only fonts loaded from assets or files are stored, keyed
     * by file path; the system fallback never is.
     */
    private static HashMap<String, Typeface> fontTable;

    Bitmap                  _bitmap = null;
    Canvas                  _canvas = null;
    private TextRenderStyle _defaultStyle = null;
    private TextRenderStyle _annotationStyle = null;
    private TextRenderStyle _currentStyle = null;

    /**
     * Size of the laid-out block, rebuilt by each layout call; touchDetect rejects points outside
     * it.
     */
    private float           lineAreaWidth = 0f;
    private float           lineAreaHeight = 0f;
    ArrayList<TextRun>      words = null;
    /**
     * Index into words of the highlighted run, or -1; it survives relayout so AddTextLines can
     * reapply it.
     */
    private int             currentWordIndex = -1;

    /**
     * Margin in pixels on both axes, baked into the canvas transform by createBitmap.
     */
    private float           shadowOffset = 40f;

    private boolean         enableLog = true;
    private boolean         enableTextBounds = false;
    private boolean         enableWordBounds = false;
    private boolean         enableTextureBounds = false;

    /**
     * Last measureText result, width then height; drawLines uses it only for a debug outline.
     */
    int[] measures = null;

	public TextRenderPlugin(int texID, int bitmapWidth, int bitmapHeight, int noticeableOffset) {
        PluginLog("plugin creation w:" + bitmapWidth + " h:" + bitmapHeight + " s:" + noticeableOffset);
        // Must be set before createBitmap, which reads it when building the canvas transform.
        shadowOffset = noticeableOffset;

        createBitmap(texID, bitmapWidth, bitmapHeight);
        
        // The font table must exist before lookupFont runs.
        if (fontTable == null)
            fontTable = new HashMap<String, Typeface>(10);

        // renderStyle falls back to this style for spacing and descent until setupTextRenderStyle
        // runs.
        _defaultStyle = new TextRenderStyle(lookupFont("system", true));

		// Starts from a transparent bitmap, which also matters when a slot's bitmap is reused.
		clear();
	}

	/**
	 * Logs under the tag plugin only while enableLog is true; the static loadFont logs directly
	 * and ignores this switch.
	 */
	private void PluginLog(String msg)
	{
        if (enableLog) {
            Log.d("plugin", msg);
        }
	}

	/**
	 * Reads the app's private data directory from the current Unity activity's package info; a
	 * failed lookup throws, and loadFont catches it.
	 */
	private static String getDataDir() throws Exception
	{
		Context context = UnityPlayer.currentActivity;
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
	}
	
	/**
	 * System fonts return SANS_SERIF uncached. Otherwise it tries the asset Fonts/<path>, then
	 * <dataDir>/files/Fonts/<path>, and if that file is absent, Fonts/<path> under the external
	 * files dir. A successful load is cached under filePath.
	 */
	private static Typeface loadFont(String filePath, boolean isSystem) {
		Typeface newFont;
		
		if (isSystem) {
			newFont = Typeface.SANS_SERIF;
		} else {
            Context context = UnityPlayer.currentActivity;
			
			AssetManager assets = context.getAssets();
			
			try {
				newFont = Typeface.createFromAsset(assets, "Fonts/" + filePath);
			} catch (Exception e) {
				Log.e("font", "font -" + filePath + "- could not be loaded from assets. Loading from file system instead");
				
				try {
					File baseDir = new File(getDataDir());
					File subDir = new File(baseDir, "files");
					File fontsDir = new File(subDir, "Fonts");
					
					File fontFile = new File(fontsDir, filePath);
					Log.e("font", "Path: " + fontFile.getPath());
					if (fontFile.exists()) {
					    Log.e("font", "File exists at path: " + fontFile);
					} else {
					    Log.e("font", "File does not exist at path: " + fontFile);
						// createFromFile below uses whichever path was chosen last, whether or not
						// it exists.
						baseDir = context.getExternalFilesDir(null);
						subDir = new File(baseDir, "Fonts");
						
						fontFile = new File(subDir, filePath);
						
						if (fontFile.exists())
						    Log.e("font", "File exists at path: " + fontFile);
						else
							Log.e("font", "File does not exist at path: " + fontFile);
					}
					newFont = Typeface.createFromFile(fontFile);
				} catch (Exception e2) {
					Log.e("font", "font -" + filePath + "- could not be loaded from path.");
						
					e2.printStackTrace();
					newFont = Typeface.SANS_SERIF;
					// Returning here keeps the fallback face out of the cache, so the next lookup
					// retries the load.
					return newFont;
				}
			}
			
			fontTable.put(filePath, newFont);
            Log.d("plugin", "loaded font " + filePath + " now holding " + fontTable.size());
		}
		
		return newFont;
	}
	
	/**
	 * A cache hit returns the stored face whatever isSystem says; a miss goes to loadFont.
	 */
	private Typeface lookupFont(String filePath, boolean isSystem) {
		Typeface font;
		
		PluginLog("lookup font " + filePath);
		
		if (fontTable.containsKey(filePath)) {
			PluginLog("found font " + filePath);
		    font = fontTable.get(filePath);
		} else {
			font = loadFont(filePath, isSystem);
		}
		
		return font;
	}


	/**
	 * The id is shifted down by one to index the bitmap slots, so only ids 1 to 10 map into the
	 * ten slots.
	 */
	public static TextRenderPlugin instance(int texID, int bitmapWidth, int bitmapHeight, int noticeableOffset) {
        return new TextRenderPlugin(texID - 1, bitmapWidth, bitmapHeight, noticeableOffset);
    }

    @Override
	protected void finalize() {
		PluginLog("plugin finalize");
        tearDown();
	}

    /**
     * Drops only the canvas; the bitmap stays in its static slot for later instances.
     */
    public void tearDown() {
        PluginLog("plugin tear down");
        _canvas = null;
    }

    /**
     * Returns early if this instance already has a bitmap. Otherwise it takes the slot's bitmap,
     * creating one at width by height only when the slot is empty. It then builds a canvas whose
     * transform makes drawing coordinates run bottom-up from the shadow margin.
     */
    private void createBitmap(int texID, int width, int height) {
        PluginLog("create bitmap");
        if (_bitmap != null) {
            PluginLog("bitmap exists");
            return;
        }

        if (bitmaps[texID] != null)
        {
            PluginLog("reusing bitmap");
            _bitmap = bitmaps[texID];
        }
        else
        {
            PluginLog("creating bitmap");
            _bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmaps[texID] = _bitmap;
        }

        PluginLog("creating canvas");
        _canvas = new Canvas(_bitmap);
        // flip y so drawing coordinates go bottom-up, then shift by the shadow margin
        _canvas.scale(1f, -1f);
        // Together with the flip above, a drawing point (x, y) lands at bitmap column x +
        // shadowOffset and row height - y - shadowOffset, where height is the bitmap's. For example,
        // with height 256 and offset 40, y = 10 lands on row 206. Every draw call relies on this
        // transform.
        _canvas.translate(0, -1f * _bitmap.getHeight());
        _canvas.translate(shadowOffset, shadowOffset);
    }

    /**
     * The annotation style gets 70 percent of font_size, truncated, so 30 becomes 21; everything
     * else is shared. align 0, 1, 2 selects LEFT, CENTER, RIGHT. isAndroid is passed as the system
     * flag, so true selects the sans-serif face.
     */
    public void setupTextRenderStyle(String font_name, boolean isAndroid, String annotation_font_name, boolean isAnnotationSystem, int align, int text_r, int text_g, int text_b, int highlight_r, int highlight_g, int highlight_b, int font_size, int stroke_r, int stroke_g, int stroke_b, float stroke_size, float shadowRadius, float offset_y, float tracking, float word_spacing) {
        PluginLog("setup text style");

        // The default style only follows the size and keeps its face.
        _defaultStyle.setFontSize(font_size);

        Paint.Align[] aligns = {Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT};
        _currentStyle = new TextRenderStyle(
                lookupFont(font_name, isAndroid),
                font_size,
                aligns[align],
                Color.rgb(text_r, text_g, text_b),
                Color.rgb(highlight_r, highlight_g, highlight_b),
                Color.rgb(stroke_r, stroke_g, stroke_b),
                stroke_size,
                shadowRadius,
                offset_y,
                tracking,
                word_spacing);

        _annotationStyle = new TextRenderStyle(
                lookupFont(annotation_font_name, isAnnotationSystem),
                (int)(font_size * 0.7),
                aligns[align],
                Color.rgb(text_r, text_g, text_b),
                Color.rgb(highlight_r, highlight_g, highlight_b),
                Color.rgb(stroke_r, stroke_g, stroke_b),
                stroke_size,
                shadowRadius,
                offset_y,
                tracking,
                word_spacing);
    }

    /**
     * Only the metric helpers below use this fallback. Measuring, drawing and layout read
     * _currentStyle directly, so they need setupTextRenderStyle first.
     */
    private TextRenderStyle renderStyle() {
        if (_currentStyle == null) {
            PluginLog("default style");
            return _defaultStyle;
        }
        return _currentStyle;
    }

    private int getFontSpacing()
    {
        return renderStyle().getFontSpacing();
    }

    private int getFontDescent()
    {
        return renderStyle().getFontDescent();
    }

    /**
     * Gets width and height from the current style for the wrap width and keeps them for
     * drawLines' debug outline.
     */
    public int[] measureText(String text, float max_width) {
        measures = _currentStyle.measureText(text, max_width);
        PluginLog("measure text -" + text + "- w:" + measures[0] + " h:" + measures[1]);
        return measures;
    }

    /**
     * Draws straight onto the canvas without clearing, adding to what the bitmap holds; the debug
     * outline uses a fixed height of 50.
     */
    public void drawText(String text, int start_x, int start_y, float max_width) {
        PluginLog("draw text -" + text + "- in " + max_width);
        if (enableTextBounds)
            drawRectangle(255, 255, 255, start_x, start_y, (int)max_width, 50);
        _currentStyle.drawText(_canvas, text, start_x, start_y, (int)max_width);
    }

	public void drawText(String text, int start_x, int start_y) {
		PluginLog("draw text -" + text + "-");
		if (enableTextBounds)
		    drawRectangle(255, 0, 255, start_x, start_y, 500, 50);
	    _currentStyle.drawText(_canvas, text, start_x, start_y);
	}

    /**
     * Returns the index in words of the first run whose containsPoint accepts the point, or -1.
     * Points use the same layout space as the run positions. Before any layout the area is 0 by 0,
     * and an empty Rect contains nothing, so words is not read. Overlaps resolve to the earlier
     * run.
     */
    public int touchDetect(int x, int y)
    {
        Rect r = new Rect(0, 0, (int)lineAreaWidth, (int)lineAreaHeight);
        PluginLog("detect " + x + "x" + y + " in " + r);

        if (r.contains(x,y))
        {
            int i = 0;
            for (TextRun run : words) {
                if (run.containsPoint(x, y))
                {
                    PluginLog("touched " + i);
                    return i;
                }
                i++;
            }
        } else {
            PluginLog("outside box ");
        }
        return -1;
    }

    private boolean checkWordIndex(int wordIndex)
    {
        // Rejects the state before any layout and indices from an older, longer layout.
        return words != null && wordIndex >= 0 && wordIndex < words.size();
    }

    /**
     * The index is stored even when out of range, so -1 clears the highlight. Nothing is drawn
     * here; the change shows after drawLines. In annotated layouts the index counts head, word,
     * tail and annotation runs alike.
     */
    public void HighlightWord(int wordIndex) {
        PluginLog("Highlight word " + wordIndex + " old " + currentWordIndex);
        if (checkWordIndex(currentWordIndex)) {
            TextRun old = words.get(currentWordIndex);
            old.setHighlight(false);
        }
        if (checkWordIndex(wordIndex)) {
            TextRun new_run = words.get(wordIndex);
            new_run.setHighlight(true);
		}
        currentWordIndex = wordIndex;
    }
        
    /**
     * The margin shift is undone for this call and then restored, so the outline ignores the
     * shadow margin. A point (x, y) lands at bitmap row height - y, and the box is w - 2 by h - 2
     * with a 3 pixel stroke.
     */
    public void drawRectangle(int r, int g, int b, int x, int y, int w, int h) {
        _canvas.translate(-shadowOffset, -shadowOffset);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(r, g, b));
        Rect rect = new Rect(x, y, x + w - 2, y + h - 2);
        _canvas.drawRect(rect, paint);
        _canvas.translate(shadowOffset, shadowOffset);
    }

    /**
     * Clears the bitmap, draws optional debug outlines, then has each run draw itself at its
     * stored position with no extra offset; does nothing before a layout exists.
     */
    public void drawLines() 
	{
        if (words == null) {
            PluginLog("don't draw lines");
        }
        else {
            clear();
            PluginLog("draw lines");
            if (enableTextBounds)
            {
                drawRectangle(255, 255, 0, 0, 0, (int) lineAreaWidth, (int) lineAreaHeight);
                if (measures != null)
                    drawRectangle(255, 0, 255, 2, 2, measures[0] - 2, measures[1]-2);
            }
            for (TextRun t : words) {
                if (enableWordBounds)
                {
                    Rect b = t.wordBounds();
                    drawRectangle(0, 0, 255, b.left, b.top, b.width(), b.height());
                }
                t.drawOn(_canvas, 0, 0);
            }
		}
	}

    /**
     * RIGHT shifts runs by all of the free space, CENTER by half, and LEFT leaves them alone. With
     * an area of 300 and a line of 200, RIGHT moves by 100 and CENTER by 50. Callers pass the
     * widest line's width, so that line never moves.
     */
    private void adjustLine(ArrayList<TextRun> line, float lineWidth, float areaMaxWidth) {
        int leftOffset = 0;

        // justification
        switch (_currentStyle.getAlign()) {
            case RIGHT:
                leftOffset = (int)(areaMaxWidth - lineWidth);
                break;
            case CENTER:
                leftOffset = (int)((areaMaxWidth - lineWidth) / 2f);
                break;
            default:
                return;
        }

        for (TextRun t:line) {
            t.translate(leftOffset, 0);
        }
    }

    /**
     * Only the connector and other punctuation categories count, such as underscore, period and
     * comma; dashes and brackets do not.
     */
    private boolean isPunctuation(Character ch) {
        int type = Character.getType(ch);
        return type == Character.CONNECTOR_PUNCTUATION || type == Character.OTHER_PUNCTUATION;
    }

    /**
     * Null counts as empty; both layout methods treat an empty word as a line-break marker.
     */
    private boolean isEmptyString(String word) {
        return (word == null || word.length() == 0);
    }

    /**
     * Each index forms a group: an optional head, the word, an optional annotation in the smaller
     * style, and an optional tail. The annotation sits on baseline y and the word on y plus one
     * spacing, so each line takes two spacings. head and tails are read at every index, so they
     * must be at least as long as wordStrings. An empty word always breaks, and the highlight is
     * not reapplied.
     */
    public void AddAnnotatedLines(String[] wordStrings, String[] annotationStrings, String[] head, String[] tails, float areaMaxWidth) {
        PluginLog("add annotated lines in " + areaMaxWidth);

        if (wordStrings.length != annotationStrings.length) {
            Log.d("plugin", "list lengths not matching");
            return;
        }

        lineAreaWidth = 0f;
        lineAreaHeight = getFontDescent();

        words = new ArrayList<TextRun>(20);

        ArrayList<TextRun> line = new ArrayList<TextRun>(10);

        float x = 0;
        float line_width = 0;
        float group_width = 0;

        ArrayList<ArrayList<TextRun>> allLines = new ArrayList<ArrayList<TextRun>>(4);
        ArrayList<Float> lineWidths = new ArrayList<Float>(4);
        float space_width = _currentStyle.spacingWidth();
        // With spacing 20 and descent 5, the first line's baselines are 15 and 35 and the next
        // line's are 55 and 75.
        float y = (getFontSpacing() - getFontDescent());

        for (int i = 0; i < wordStrings.length; i++) {
            String word = wordStrings[i];
            PluginLog("add word " + word);

            String head_word = head[i];
            TextRun head_run = null;
            int head_width = 0;
            if (!isEmptyString(head_word)) {
                head_run = new TextRun(head_word, _currentStyle,
                        new Point((int) x, (int) (y + getFontSpacing())));
                head_width = (int)head_run.GetWidth();
            }

            TextRun run_text = new TextRun(word, _currentStyle, new Point((int) x + head_width, (int) (y + getFontSpacing())));
            // Widths include one trailing space; closing a line removes the last one.
            float run_width = run_text.GetWidth() + space_width;

            String annotation_text = annotationStrings[i];
            TextRun run_annotation = null;
            if (!isEmptyString(annotation_text)) {
                run_annotation = new TextRun(annotation_text, _annotationStyle, new Point((int) x + head_width, (int)y));
            }

            String tail_word = tails[i];
            TextRun tail_run = null;
            if (!isEmptyString(tail_word)) {
                tail_run = new TextRun(tail_word, _currentStyle, new Point(0, 0));
            }

            float annotation_width = 0f;
            if (run_annotation != null) {
                annotation_width = run_annotation.GetWidth() + space_width;
            }

            // used to detect line runs
            group_width = Math.max(run_width, annotation_width);
            // The narrower of word and annotation is centred over the wider. A word of 60 + 5 = 65
            // and an annotation of 40 + 5 = 45 give an offset of 10, so the annotation moves right
            // by 10.
            float offset = Math.abs(annotation_width - run_width) / 2f;
            if (run_width > annotation_width)
            {
                if (run_annotation != null) run_annotation.translate((int)(offset), 0);
            }
            else {
                run_text.translate((int)(offset), 0);
            }


            // Head and tail widths count toward the wrap test; the space after the tail is added
            // only after placement.
            if (head_run != null) group_width += head_run.GetWidth();
            if (tail_run != null) group_width += tail_run.GetWidth();

            // A first group is always kept, even when it is wider than the area.
            if (isEmptyString(word) || (!line.isEmpty() && line_width + group_width > areaMaxWidth)) {
                // remove last space in this line
                allLines.add(line);
                line_width -= space_width;
                lineWidths.add(line_width);
                lineAreaWidth = Math.max(line_width, lineAreaWidth);
                lineAreaHeight += getFontSpacing() * 2;

                // move run to next line
                line_width = 0f;

                // The runs were placed on the old line. They are moved back to the origin and then
                // to the start of the line two spacings on. The tail is placed later and needs no
                // move.
                if (run_annotation != null) run_annotation.translate((int)(-x), (int)(-y));
                run_text.translate((int)(-x), (int)(-y));
                if (head_run != null) head_run.translate((int)(-x), (int)(-y));

                line = new ArrayList<TextRun>(10);
                x = 0;
                y += getFontSpacing() * 2;

                if (run_annotation != null) run_annotation.translate((int)x, (int)y);
                run_text.translate((int) x, (int) y);
                if (head_run != null) head_run.translate((int) x, (int) y);
            }

            if (!isEmptyString(word)) {
                if (head_run != null) {
                    // The add order of head, word, tail, annotation fixes the indices that
                    // touchDetect returns and HighlightWord takes.
                    words.add(head_run);
                    line.add(head_run);
                }

                words.add(run_text);

                line.add(run_text);

                if (tail_run != null) {
                    // The tail goes after the head and the wider of word and annotation; x 100,
                    // head 20, word 65 and annotation 45 put it at 185 on the word row.
                    float extra_x = x;
                    if (run_width > annotation_width) {
                        extra_x += run_width;
                    } else {
                        extra_x += annotation_width;
                    }
                    extra_x += head_width;
                    tail_run.translate((int)extra_x, (int)(y + getFontSpacing()));
                    words.add(tail_run);
                    line.add(tail_run);
                    group_width += space_width;
                }

                if (run_annotation != null) {
                    words.add(run_annotation);
                    line.add(run_annotation);
                }

                line_width += group_width;
                x += group_width;
            }
        }

        // The last line is always closed, even when empty.
        line_width            -= space_width;
        allLines.add(line);
        lineWidths.add(line_width);
        lineAreaHeight += getFontSpacing() * 2;

        lineAreaWidth = Math.max(line_width, lineAreaWidth);

        // shift lines for center/right alignment
        for (int i = 0; i < allLines.size(); i++) {
            ArrayList<TextRun> l = allLines.get(i);
            adjustLine(l, lineWidths.get(i), lineAreaWidth);
        }
    }

    /**
     * Repeats AddTextLines' width arithmetic without creating runs, treating empty words as line
     * resets. With area 100, space 5 and words 40, 50 and 30 wide, the checks give 40, 95 and then
     * 130, so it returns true. A lone word wider than the area also returns true.
     */
    private boolean DoLinesOverrunMaxWidth(String[] wordStrings, float areaMaxWidth)
    {
        float line_width = 0;
        float space_width = _currentStyle.spacingWidth();
        // detect what lines will be (this is another measure run, performance hit!)
        for (int i = 0; i < wordStrings.length; i++)
        {
            String word = wordStrings[i];

            float run_width = _currentStyle.measureText(word) + space_width;

            if (isEmptyString(word)) {
                line_width = 0;
            }

            if (line_width + run_width - space_width > areaMaxWidth) {
                return true;
            }

            // spaces are only added inside a line
            if (!isEmptyString(word)) {
                line_width += run_width;
            }
        }

        return false;
    }

    /**
     * Wraps plain words by width, one spacing per line, with empty words as explicit breaks. If
     * the pre-pass finds any overflow, all explicit breaks are ignored and only width wrapping
     * applies.
     */
    public void AddTextLines(String[] wordStrings, float areaMaxWidth) {
        PluginLog("add lines");

        boolean ignoreLineBreaks = DoLinesOverrunMaxWidth(wordStrings, areaMaxWidth);

        lineAreaWidth = 0f;
        // Height gains one spacing per line, so spacing 20 and descent 5 give 45 for two lines.
        lineAreaHeight = getFontDescent();

        words = new ArrayList<TextRun>(20);

        ArrayList<TextRun> line = new ArrayList<TextRun>(10);

        float x = 0;        // x-advance in current tex
        float line_width = 0;

        ArrayList<ArrayList<TextRun>> allLines = new ArrayList<ArrayList<TextRun>>(4);
        ArrayList<Float> lineWidths = new ArrayList<Float>(4);
        float space_width = _currentStyle.spacingWidth();
        float y = (getFontSpacing() - getFontDescent());

        PluginLog("line height " + getFontSpacing());

        for (int i = 0; i < wordStrings.length; i++)
        {
            String word = wordStrings[i];
            PluginLog("word " + word);
            TextRun run = new TextRun(word, _currentStyle, new Point((int) x, (int) y));
            float run_width = run.GetWidth() + space_width;

            // The trailing space is left out of the overflow test. An empty word on an empty line
            // still closes it, so consecutive breaks make blank lines.
            if ((isEmptyString(word) && !ignoreLineBreaks) || (!line.isEmpty() && line_width + run_width - space_width > areaMaxWidth)) {
                allLines.add(line);

                line_width -= space_width;
                lineWidths.add(line_width);
                lineAreaWidth = Math.max(line_width, lineAreaWidth);
                lineAreaHeight += getFontSpacing();

                line_width = 0f;

                // The run was built at the old x and y; this moves it to x 0 on the next baseline.
                run.translate((int)(-x), (int)(-y));
                x = 0;
                line = new ArrayList<TextRun>(10);
                y += getFontSpacing();
                run.translate((int)x, (int)y);

            }
        
            // spaces are only added inside a line
            if (!isEmptyString(word))
            {
                // Empty words never enter words, so they cannot be touched or highlighted.
                words.add(run);
                line.add(run);
                line_width += run_width;
                x += run_width;
            }
        }

        line_width -= space_width;
        allLines.add(line);
        lineWidths.add(line_width);
        lineAreaHeight += getFontSpacing();
        lineAreaWidth = Math.max(line_width, lineAreaWidth);
        PluginLog("area width " + lineAreaWidth + " height " + lineAreaHeight);

        // shift lines for center/right alignment
        for (int i = 0; i < allLines.size(); i++) {
            ArrayList<TextRun> l = allLines.get(i);
            adjustLine(l, lineWidths.get(i), lineAreaWidth);
        }

        // The old runs were discarded, so the flag is set again on whichever run now has this
        // index.
        if (currentWordIndex > -1)
            HighlightWord(currentWordIndex);
    }

    /**
     * Truncated to whole pixels; 0 until a layout has run.
     */
    public int LineAreaHeight() {
		return (int)lineAreaHeight;
	}

	public int LineAreaWidth() {
        return (int)lineAreaWidth;
    }

	/**
	 * The CLEAR mode erases every pixel in the canvas clip to transparent, which drawLines relies
	 * on before repainting. With texture bounds enabled, it then outlines the bitmap in red.
	 */
	public void clear() 
	{
        PluginLog("plugin clear");
		// clear bitmap for incremental draw
	    _canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        _canvas.drawColor(Color.argb(0, 255, 255, 255));

        if (enableTextureBounds) {
            drawRectangle(255, 0, 0, 1, 1, _bitmap.getWidth() - 2, _bitmap.getHeight() - 2);
        }
	}

	/**
	 * Uploads the bitmap as level 0 of the texture and leaves it bound; needs a current OpenGL
	 * context on the calling thread. The first glGetError separates earlier GL errors from those
	 * of the bind and upload.
	 */
	public void updateTexture(int textureId) 
	{
        PluginLog("binding texture " + textureId);

        int errorCode = GLES10.glGetError();
        Log.d("RMS", "pre-bind error code " + errorCode);

		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureId);

        errorCode = GLES10.glGetError();
        Log.d("RMS", "bind error code " + errorCode);

        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, _bitmap, 0);

        errorCode = GLES10.glGetError();
        Log.d("RMS", "tex error code " + errorCode);
	}

    /**
     * lines enables per-run outlines, overall the text-area and measure outlines, and textureSize
     * the border drawn by clear; each takes effect on the next draw.
     */
    public void enableDebug(boolean logging, boolean lines, boolean overall, boolean textureSize) {
        Log.d("Unity-Android", "enable logging");
        enableLog = logging;
        if (enableLog)
            Log.d("Unity-Android", "logging enabled");
        enableWordBounds = lines;
        enableTextBounds = overall;
        enableTextureBounds = textureSize;
    }
}
