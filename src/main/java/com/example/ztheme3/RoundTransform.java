/*
 * Picasso transformation that redraws a bitmap inset by a 2 dp margin with only its top corners
 * rounded to an 8 dp radius. Every instance compares equal and shares one cache key, so Picasso
 * treats them all as the same transformation.
 */
package com.example.ztheme3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundTransform implements Transformation {
    private int mRadius;
    private int mDiameter;
    private int mMargin;

    public RoundTransform(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Converted from dp to pixels; at density 2 the radius is 16 px, diameter 32 px and margin
        // 4 px.
        mRadius = (int) (8 * scale);
        mDiameter = mRadius * 2;
        mMargin = (int) (2 * scale);
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the pixel values, matching the constant key().
        return o instanceof RoundTransform;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmapResize = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapResize);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        // Rounded top corners, then a plain rectangle covering the rest
        canvas.drawRoundRect(new RectF(mMargin, mMargin, width - mMargin, mMargin + mDiameter),
                mRadius, mRadius, paint);
        // At density 2 the round rect covers y 4 to 36 and this rect y 20 to height-4, hiding the
        // round rect's bottom corners so only the top two stay rounded.
        canvas.drawRect(new RectF(mMargin, mMargin + mRadius, width - mMargin, height - mMargin), paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return bitmapResize;
    }

    @Override
    public String key() {
        // Constant key, so results are cached the same for every instance.
        return "picasso_rounded_transform";
    }
}
