/*
 * Renders single-line text in a TrueType font read from a stream, optionally painted with a
 * repeating bitmap texture, and confined to a fixed clip rectangle. The constructor copies the
 * stream to a temporary file because Typeface.createFromFile needs a file, then deletes it; an
 * unreadable font quietly becomes the default typeface. layoutText positions text by its top-left
 * corner, converting to the baseline with the font ascent, and returns the box for layout even
 * when nothing is drawn.
 */
package com.beldanix.render;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Draws text in the font read from the given stream, filled with the font's bitmap, clipped to
 * clip. size is in points of the 480 x 800 layout, two pixels each.
 */
public final class BitmapFont {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect clip;

    public BitmapFont(Bitmap bitmap, InputStream font, Rect clip, int size) {
        this.clip = clip;
        paint.setTypeface(readTypeface(font));
        // Layout points become pixels at two per point, then scale to the screen height: size 12
        // is 24 layout pixels, or 48 on a 1600-pixel-high screen.
        paint.setTextSize(ScreenScale.scaleY(size * 2));
        if (bitmap != null) {
            // REPEAT on both axes tiles the bitmap across text of any size; with no bitmap the
            // text is drawn in the paint's default colour.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    private static Typeface readTypeface(InputStream font) {
        try {
            File file = File.createTempFile("font", ".ttf");
            // Listing font in the try-with-resources closes the caller's stream as well.
            try (InputStream in = font; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            Typeface typeface = Typeface.createFromFile(file);
            file.delete();
            return typeface;
        } catch (IOException | RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    /** The box the text takes with its top left corner at (x, y); drawn unless measureOnly. */
    public final Rect layoutText(Canvas canvas, String text, int x, int y, boolean measureOnly) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Height is descent minus ascent, and ascent is negative: with ascent -20 and descent 5
        // the box is 25 pixels high.
        Rect box = new Rect(x, y, x + measure(text), y + metrics.descent - metrics.ascent);
        if (!measureOnly) {
            canvas.save();
            // save and restore bracket the clip so it does not stay on the canvas for later
            // drawing.
            canvas.clipRect(clip);
            // Subtracting the negative ascent moves from the top edge down to the baseline, which
            // is where drawText expects y.
            canvas.drawText(text, x, y - metrics.ascent, paint);
            canvas.restore();
        }
        return box;
    }

    public final void drawText(Canvas canvas, String text, int x, int y) {
        layoutText(canvas, text, x, y, false);
    }

    public final int measure(String text) {
        // Rounded up so the box is never narrower than the drawn text.
        return (int) Math.ceil(paint.measureText(text));
    }
}
