package com.obvizo.v2.core.common.utils.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public final class UiUtils
{
    private UiUtils()
    {
    }

    /**
     * Returns a new bitmap of the source's size and shape (its alpha), filled with the texture when
     * one is given, else with the colour.
     */
    public static Bitmap createTexturedOrColoredBitmap(Bitmap source, Bitmap texture, int color)
    {
        // ARGB_8888 gives the result an alpha channel, so the source's shape can carry over.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (texture != null)
        {
            // REPEAT tiles a texture that is smaller than the source.
            paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        else
        {
            paint.setColor(color);
        }
        // extractAlpha gives a mask of the source's alpha only. The paint fills that shape, so
        // pixels that were transparent stay transparent.
        new Canvas(result).drawBitmap(source.extractAlpha(), 0, 0, paint);
        return result;
    }
}
