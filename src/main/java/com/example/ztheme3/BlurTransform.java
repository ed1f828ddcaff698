/*
 * Picasso transformation that shrinks an image to a quarter of its width and height and blurs it
 * with RenderScript's intrinsic blur, returning that small bitmap. All instances compare equal and
 * share one key, so Picasso treats them as the same transformation when caching.
 */
package com.example.ztheme3;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurTransform implements Transformation {

    /**
     * For example, 1080×1920 becomes 270×480; blurring the smaller bitmap costs less and widens
     * the blur relative to the image.
     */
    private static final float BITMAP_SCALE = 0.25f;

    /**
     * Created once per instance in the constructor and reused by every transform call.
     */
    private RenderScript renderscript;
    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts.
     */
    private int radius = 25;
    public BlurTransform(Context c) {
        renderscript = RenderScript.create(c);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransform;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int scaledWidth = Math.round(width * BITMAP_SCALE);
        int scaledHeight = Math.round(height * BITMAP_SCALE);

        // ARGB_8888 matches the U8_4 element the blur script is created with.
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(mutableBitmap, scaledWidth, scaledHeight, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(renderscript, Element.U8_4(renderscript));
        Allocation tmpIn = Allocation.createFromBitmap(renderscript, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderscript, outputBitmap);
        intrinsicBlur.setRadius(radius);
        intrinsicBlur.setInput(tmpIn);
        intrinsicBlur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);

        intrinsicBlur.destroy();
        tmpIn.destroy();
        tmpOut.destroy();
        // Picasso requires the source to be recycled when a new bitmap is returned, so the caller
        // must not use it afterwards.
        bitmap.recycle();
        mutableBitmap.recycle();
        inputBitmap.recycle();

        return outputBitmap;
    }

    @Override
    public String key() {
        return "picasso_blur_transform";
    }

}
