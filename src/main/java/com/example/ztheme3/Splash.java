/*
 * Layout container for a splash screen that starts with its logo and title hidden, then plays an
 * entrance animation when it is attached to a window. The child views are found after inflation,
 * so the layout must hold views with ids name and logo.
 */
package com.example.ztheme3;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class Splash extends FrameLayout {
    private TextView tvtitle;
    private ImageView imLogo;

    public Splash(Context context) {
        super(context);
    }

    public Splash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Splash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Splash(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvtitle = findViewById(R.id.name);
        // Title starts transparent and squeezed to zero width, logo transparent; anim() brings
        // both to full.
        tvtitle.setAlpha(0);
        tvtitle.setScaleX(0);
        imLogo = findViewById(R.id.logo);
        imLogo.setAlpha(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Any exception from the animation is swallowed so the splash still shows.
            anim();
        } catch (Exception e) {
        }
    }

    /**
     * Timings from start: logo fades in over 500 to 1000 ms, title fades in over 900 to 1400 ms,
     * and the title widens from zero over 1200 to 1700 ms.
     */
    private void anim() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alphaLogo = ObjectAnimator.ofFloat(imLogo, View.ALPHA, 0f, 1f);
        alphaLogo.setStartDelay(500);
        alphaLogo.setDuration(500);
        ObjectAnimator alphaText = ObjectAnimator.ofFloat(tvtitle, View.ALPHA, 0f, 1f);
        alphaText.setStartDelay(900);
        alphaText.setDuration(500);
        ObjectAnimator scaleText = ObjectAnimator.ofFloat(tvtitle, View.SCALE_X, 0f, 1f);
        scaleText.setDuration(500);
        scaleText.setStartDelay(1200);
        set.playTogether(alphaLogo, alphaText, scaleText);
        set.start();
    }
}
