/*
 * Converts base64 text and bitmaps to bytes, and draws white bitmaps that can carry centred black
 * text. None of these methods keep state, so they can be called in any order.
 */
package net.dalneza.cbe.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtil
{
    /**
     * Returns null for null, empty or bad base64 text.
     */
    public static byte[] base64Decode(String text)
    {
        if (text == null || text.isEmpty())
            return null;

        try
        {
            // Base64.DEFAULT accepts line breaks in the text; malformed input throws
            // IllegalArgumentException, which the catch turns into null.
            return Base64.decode(text, Base64.DEFAULT);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static byte[] toByteArray(Bitmap bitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the result is the whole encoded
        // PNG file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap createBlankBitmap(int width, int height)
    {
        // ARGB_8888 takes four bytes a pixel; a width or height of zero or less makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    public static Bitmap createTextBitmap(String text, int width, int height)
    {
        Bitmap bitmap = createBlankBitmap(width, height);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The text size of 16 is in raw pixels and is not scaled by screen density.
        paint.setTextSize(16);
        paint.setTextAlign(Paint.Align.CENTER);

        // The y argument is the text baseline, so the glyphs sit just above the true middle. For
        // example, a 100x40 bitmap puts the baseline at (50, 20). Text wider than the bitmap is
        // clipped.
        new Canvas(bitmap).drawText(text, width / 2f, height / 2f, paint);
        return bitmap;
    }
}
