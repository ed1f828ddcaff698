/*
 * Hosts a theme's main screen: a ViewPager of bundled screenshots inside a phone frame, a grid of
 * theme cards, an apply button and a pull-down "more" panel. onCreate wires the views, reads
 * screenshots from Api, starts an asynchronous card load and, when screenshots exist, builds a
 * preview that pages back and forth on its own every 2.5 s. A small pager and a full-screen pager
 * share one adapter and mirror each other's selected page; tapping a page animates between them,
 * and isAnimating keeps the two animations from overlapping. Shared preferences carry the applied
 * flag, apply time and rate count across launches, deciding when the rate dialog appears.
 */
package com.example.ztheme3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.startapp.sdk.ads.splash.SplashConfig;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must supply getAPI() and may replace the pull icon by overriding getPullIcon().
 */
public abstract class MainActivity extends Activity {

    private ViewPager previewPager, fullPreviewPager;
    /**
     * Ratio of the small pager's width to the screen width, set once layout is known; until then
     * 0.8. The full-preview animations use it both as the small-state scale and as the faded
     * alpha.
     */
    private float previewScale = 0.8f;
    /**
     * Half of the small pager's top margin, used as the vertical offset the full-screen pager
     * animates from or to.
     */
    private int translationMarginTop = 0;
    private List<String> screenshots = new ArrayList<>();
    /**
     * Auto-advance direction: 1 forward, -1 backward, 0 stopped.
     */
    private int pageStep = 0;
    private Handler autoPreviewHandler = new Handler();
    private CardAdapter cardAdapter;
    private GridView cardGrid;
    private ImageView imageHangingRope;
    private View scrollable, dragger;
    private ImageView imageBlur;


    /**
     * Passed to the ad SDK's init in onCreate as its id value.
     */
    protected abstract String getAPI();

    protected int getPullIcon() {
        return R.drawable.pull_theme;
    }

    private final Runnable autoPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            // pageStep is the step direction; 0 means auto-advance is stopped (full-screen
            // preview is open), so the runnable ends without rescheduling itself.
            if (pageStep == 0)
                return;
            int size = previewPager.getAdapter().getCount();
            if (size == 0)
                return;
            // Reverses at either end, so pages ping-pong; with 3 pages: at 2 the step becomes -1
            // giving 1, at 1 it stays -1 giving 0, at 0 it becomes 1 giving 1.
            int current = previewPager.getCurrentItem();
            if (current >= (size - 1))
                pageStep = -1;
            else if (current == 0)
                pageStep = 1;
            current += pageStep;
            // The modulo matters only for a single page: current 0 sets step -1, and -1 % 1 is 0
            // in Java, so the pager stays on page 0.
            previewPager.setCurrentItem(current % size, true);
            // Reschedules itself every 2.5 s until pageStep is set to 0 or the callbacks are
            // removed (when the full-screen preview opens or the activity is destroyed).
            autoPreviewHandler.postDelayed(this, 2500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // The SDK is initialised before its splash is requested; the splash uses layout_splash as
        // its custom screen.
        StartAppSDK.init(this, getAPI(), false);
        StartAppAd.showSplash(this, savedInstanceState,
                SplashConfig.getDefaultSplashConfig().
                        setTheme(SplashConfig.Theme.USER_DEFINED)
                        .setCustomScreen(R.layout.layout_splash)
        );
        setContentView(R.layout.activity_main);
        previewPager = findViewById(R.id.screen_preview);
        fullPreviewPager = findViewById(R.id.preview_fullscreen);
        imageBlur = findViewById(R.id.background_blur);
        cardGrid = findViewById(R.id.card_grid);
        // dragger must be looked up before init(), which attaches its click listener.
        dragger = findViewById(R.id.dragger);
        init();
        // Screenshot names are file names under the assets "screen" folder; both the blur
        // background and the preview adapter build their asset paths from them.
        screenshots.addAll(Api.instance().loadScreenShots(getApplicationContext()));
        cardAdapter = new CardAdapter(this);
        cardGrid.setNumColumns(3);
        cardGrid.setAdapter(cardAdapter);
        cardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Api.ThemeItem item = cardAdapter.getItem(position);
                // Tapping a card passes that theme's package name to Api.gotoPlay.
                Api.gotoPlay(MainActivity.this, item.packageName);
            }
        });
        SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        findViewById(R.id.button_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Api._PACKAGENAME != null) {
                    // From Android 11 (API 30) the install check is skipped and the launch is just
                    // attempted; if the launch throws, the catch below offers the download dialog
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ||
                            Api.isPackageInstalled(getApplicationContext(), Api._PACKAGENAME)) {
                        try {
                            startActivity(new Intent(Api._THEMEACTION)
                                    .putExtra("package", getPackageName())
                                    .setPackage(Api._PACKAGENAME));
                            // Marks the theme applied and stamps the time, which a later onCreate
                            // uses to decide whether to ask for a rating.
                            mpref.edit().putBoolean("isThemeApplied", true)
                                    .putLong("ThemeApplyTime", System.currentTimeMillis()).apply();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            downloadLauncher();
                        }
                    } else {
                        downloadLauncher();
                    }
                } else {
                    // A null _PACKAGENAME is handled as a network error, whose retry reruns
                    // load(false).
                    internetError();
                }
            }
        });

        // The rate dialog is asked for only when a theme was applied more than 300000 ms (5
        // minutes) ago and fewer than 5 rate taps are counted. Applied 6 minutes ago with count 2
        // passes; applied 3 minutes ago fails, but the stored flag stays set, so a later launch
        // can still pass.
        boolean applied = mpref.getBoolean("isThemeApplied", false);
        if (applied) {
            long time = mpref.getLong("ThemeApplyTime", 0);
            int count = mpref.getInt("_rate_count", 0);
            boolean waitedFiveMinutes = System.currentTimeMillis() - time > 300000L;
            applied = applied && waitedFiveMinutes && count < 5;
        }
        load(applied);
        // initPreview reads screenshots.get(0), so it runs only when the list is not empty.
        if (screenshots.size() > 0)
            initPreview();
    }

    private void init() {
        scrollable = findViewById(R.id.lin_more);
        imageHangingRope = findViewById(R.id.image_rope);
        // The rope stays invisible until load() receives a non-empty card list.
        imageHangingRope.setImageResource(getPullIcon());
        imageHangingRope.setVisibility(View.INVISIBLE);
        scrollable.setVisibility(View.GONE);
        dragger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMore();
            }
        });
        ImageView imbt_close = findViewById(R.id.imbt_close);
        imbt_close.setColorFilter(0xff333333, PorterDuff.Mode.SRC_ATOP);
        imbt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMore();
            }
        });
        findViewById(R.id.imbt_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert();
            }
        });
        imageHangingRope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel's visibility is the toggle state; clearAnimation stops the rope's
                // swing before the slide-in starts.
                if (scrollable.getVisibility() == View.GONE) {
                    imageHangingRope.clearAnimation();
                    openMore();
                } else {
                    closeMore();
                }
            }
        });
    }

    private void openMore() {
        scrollable.setVisibility(View.VISIBLE);
        // One animation is shared by panel and rope, moving each from one of its own heights above
        // its place down to it over 600 ms.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(600L);
        imageHangingRope.startAnimation(animation);
        scrollable.startAnimation(animation);
    }

    private void closeMore() {
        // Reverse slide; the panel becomes GONE only when the animation ends, so during the 600 ms
        // it still counts as open.
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(600L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollable.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scrollable.startAnimation(animation);
        imageHangingRope.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // Back closes the panel first, then the full-screen preview, and leaves only when neither
        // is visible.
        if (scrollable.getVisibility() == View.VISIBLE)
            closeMore();
        else if (fullPreviewPager.getVisibility() == View.VISIBLE)
            closeFullPreview();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Auto-advance reschedules itself, so it is removed here; otherwise it would keep running
        // after the activity is gone and hold its views.
        autoPreviewHandler.removeCallbacks(autoPreviewRunnable);
        super.onDestroy();
    }

    private void initPreview() {
        final ImageView imagePhone = findViewById(R.id.phone_overlay);
        // The phone overlay's size is known only after layout, so the pager is sized in a one-shot
        // layout listener that removes itself at once.
        imagePhone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                imagePhone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Fractions of the overlay's size, e.g. overlay 500x1000 px gives a 480x936 pager
                // with top margin 63 and translationMarginTop 31.
                int height = (int) (imagePhone.getHeight() * 0.93670887f);
                int width = (int) (imagePhone.getWidth() * 0.96153843f);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.topMargin = (int) (imagePhone.getHeight() * 0.06329114f);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                previewPager.setLayoutParams(layoutParams);
                translationMarginTop = layoutParams.topMargin / 2;
                // With that 480 px pager on a 1080 px wide screen, previewScale is about 0.444.
                previewScale = width * 1.f / metrics.widthPixels;
            }
        });

        // The background is a blurred copy of the first screenshot.
        Picasso.with(this)
                .load("file:///android_asset/screen/" + screenshots.get(0))
                .transform(new BlurTransform(getApplicationContext()))
                .into(imageBlur);
        // One adapter serves both pagers; instantiateItem runs per pager, so each keeps its own
        // page views.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return screenshots.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.preview, container, false);
                final ImageView imageView = view.findViewById(R.id.image);
                Picasso.with(MainActivity.this)
                        .load("file:///android_asset/screen/" + screenshots.get(position))
                        .into(imageView);
                container.addView(view);
                // Tapping a page in either pager toggles the full-screen preview.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fullPreviewPager.getVisibility() == View.VISIBLE) {
                            closeFullPreview();
                        } else {
                            openFullScreenPreview();
                        }
                    }
                });

                return view;
            }
        };
        // Each pager's listener copies its selected page to the other one, keeping the two in
        // step.
        previewPager.addOnPageChangeListener(new PageListener(fullPreviewPager));
        fullPreviewPager.addOnPageChangeListener(new PageListener(previewPager));
        fullPreviewPager.setAdapter(adapter);
        previewPager.setAdapter(adapter);
        // Removing any pending run before posting keeps a single auto-advance loop running.
        autoPreviewHandler.removeCallbacks(autoPreviewRunnable);
        pageStep = 1;
        autoPreviewHandler.postDelayed(autoPreviewRunnable, 2500);
    }

    /**
     * Shrinks and fades the full-screen pager back toward the small preview's scale and position
     * over 200 ms while the page content fades back in.
     */
    private void closeFullPreview() {
        // isAnimating blocks a second animation from starting while one is already running.
        if (isAnimating)
            return;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(findViewById(R.id.theme_content), "alpha", previewScale, 1f);
        ObjectAnimator previewAlpha = ObjectAnimator.ofFloat(fullPreviewPager, "alpha", 1f, previewScale);
        ObjectAnimator previewScaleX = ObjectAnimator.ofFloat(fullPreviewPager, "scaleX", 1.0f, previewScale);
        ObjectAnimator previewScaleY = ObjectAnimator.ofFloat(fullPreviewPager, "scaleY", 1.0f, previewScale);
        ObjectAnimator previewTranslationY = ObjectAnimator.ofFloat(fullPreviewPager, View.TRANSLATION_Y, 0, -translationMarginTop);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(contentAlpha, previewAlpha, previewScaleX, previewScaleY, previewTranslationY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The full pager is hidden only after the shrink finishes, and only then can
                // another open or close start.
                fullPreviewPager.setVisibility(View.GONE);
                isAnimating = false;
            }
        });
        isAnimating = true;
        set.start();
        // Content and frame are shown at the start so they are visible beneath the shrinking
        // pager.
        findViewById(R.id.theme_content).setVisibility(View.VISIBLE);
        findViewById(R.id.frame).setVisibility(View.VISIBLE);
    }

    /**
     * Set while either preview animation runs; shared by openFullScreenPreview and
     * closeFullPreview.
     */
    boolean isAnimating = false;

    /**
     * Stops auto-advance, hides the status bar and grows the full-screen pager from the small
     * preview's scale and offset to full size over 200 ms.
     */
    private void openFullScreenPreview() {
        if (isAnimating)
            return;
        // pageStep 0 plus removing callbacks stops auto-advance, whether the runnable is queued or
        // about to run.
        pageStep = 0;
        autoPreviewHandler.removeCallbacks(autoPreviewRunnable);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        fullPreviewPager.setVisibility(View.VISIBLE);

        ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(findViewById(R.id.theme_content), "alpha", 1f, previewScale);
        ObjectAnimator previewAlpha = ObjectAnimator.ofFloat(fullPreviewPager, "alpha", previewScale, 1f);
        ObjectAnimator previewScaleX = ObjectAnimator.ofFloat(fullPreviewPager, "scaleX", previewScale, 1f);
        ObjectAnimator previewScaleY = ObjectAnimator.ofFloat(fullPreviewPager, "scaleY", previewScale, 1f);
        ObjectAnimator previewTranslationY = ObjectAnimator.ofFloat(fullPreviewPager, View.TRANSLATION_Y, -translationMarginTop, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(contentAlpha, previewAlpha, previewScaleX, previewScaleY, previewTranslationY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
                // Once faded, the content is reset to full alpha and made invisible instead.
                findViewById(R.id.theme_content).setAlpha(1.0f);
                findViewById(R.id.theme_content).setVisibility(View.INVISIBLE);
            }
        });
        isAnimating = true;
        set.start();
        findViewById(R.id.frame).setVisibility(View.INVISIBLE);
    }

    /**
     * Mirrors the selected page of the pager it is attached to onto otherPager.
     */
    private static class PageListener implements ViewPager.OnPageChangeListener {
        private ViewPager otherPager;

        PageListener(ViewPager pager) {
            otherPager = pager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The listener is detached from otherPager around setCurrentItem and reattached
            // afterwards.
            otherPager.removeOnPageChangeListener(this);
            otherPager.setCurrentItem(position);
            otherPager.addOnPageChangeListener(this);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Loads theme cards asynchronously; applied decides whether a successful load shows the rate
     * dialog.
     */
    private void load(final boolean applied) {
        Api.instance().loadCards(getApplicationContext(), new Api.ApiListener() {
            @Override
            public void onSuccess(List<Api.ThemeItem> data) {
                // A list that arrives after the activity is destroyed is dropped: the rate dialog
                // can't be shown on a destroyed activity.
                if (data.size() > 0 && !isDestroyed()) {
                    Button btnApply = findViewById(R.id.button_apply);
                    // Text is appended to the button label when Api.isPackageInstalled reports
                    // _PACKAGENAME missing.
                    btnApply.setText(getResources().getString(R.string.button_apply) +
                            (Api.isPackageInstalled(getApplicationContext(), Api._PACKAGENAME) ? "" : "Ad"));
                    cardAdapter.setThemes(data);
                    imageHangingRope.setVisibility(View.VISIBLE);
                    if (applied)
                        rateDialog();
                    // The rope starts swinging only after cards arrive.
                    animateRope();
                }
            }

            @Override
            public void onFailed() {
                // On failure the rope stays hidden, so the panel can't be opened.
                imageHangingRope.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Swings the rope endlessly between -15 and 15 degrees around its top centre, each half swing
     * 500 ms, reversing direction.
     */
    private void animateRope() {
        imageHangingRope.clearAnimation();
        RotateAnimation animation = new RotateAnimation(-15, 15,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500L);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        imageHangingRope.startAnimation(animation);
    }

    /**
     * Offers to get the package named by _PACKAGENAME when applying the theme failed or was not
     * possible.
     */
    private void downloadLauncher() {
        final AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
                .setTitle(getString(R.string.dialog_download_title) + "(Ad)")
                .setMessage(R.string.dialog_download_message)
                .setPositiveButton(R.string.alert_btn_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // This app's package name goes to the clipboard first; a
                                    // clipboard error is ignored so Api.gotoPlay still runs.
                                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    clip.setPrimaryClip(ClipData.newPlainText("package", getPackageName()));
                                } catch (Exception e) {
                                }
                                Api.gotoPlay(MainActivity.this, Api._PACKAGENAME);
                            }
                        }
                )
                .setNegativeButton(R.string.dialog_btn_no, null)
                .create();
        // Shows the dialog on the UI thread, immediately if already on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * Offers a retry after a failed apply attempt.
     */
    private void internetError() {
        final AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.dialog_network_error_title)
                .setMessage(R.string.dialog_network_error_message)
                .setPositiveButton(R.string.dialog_btn_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry passes false, so a reload from here never shows the rate
                                // dialog.
                                load(false);
                            }
                        }
                )
                .setNegativeButton(R.string.dialog_btn_later, null)
                .create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * Asks the user to rate this app.
     */
    private void rateDialog() {
        final SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The applied flag is cleared and the time reset when the dialog is shown, so one apply
        // yields at most one prompt whatever the answer.
        mpref.edit().putBoolean("isThemeApplied", false)
                .putLong("ThemeApplyTime", System.currentTimeMillis()).apply();
        final AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.dialog_rate_title)
                .setMessage(R.string.dialog_rate_message)
                .setPositiveButton(R.string.dialog_btn_rate,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Api.gotoPlay(MainActivity.this, getPackageName());
                                // Each rate tap raises _rate_count; at 5 onCreate stops asking.
                                int count = mpref.getInt("_rate_count", 0);
                                mpref.edit().putInt("_rate_count", count + 1).apply();
                            }
                        }
                )
                .setNegativeButton(R.string.dialog_btn_no, null)
                .create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * Sends the share message, formatted with this app's package name, through the system chooser;
     * a failure to start it is ignored.
     */
    public void share() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String body = getString(R.string.extra_share_message, getPackageName());
            share.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(share, "Via"));
        } catch (Exception e) {
        }
    }

    /**
     * Builds a title-less dialog from R.layout.dialog with rate, share and policy actions.
     */
    private void showAlert() {
        final SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog, null);
        view.findViewById(R.id.rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Api.gotoPlay(MainActivity.this, getPackageName());
                // Shares _rate_count with rateDialog, so rating from here also counts toward the
                // limit of 5.
                int count = mpref.getInt("_rate_count", 0);
                mpref.edit().putInt("_rate_count", count + 1).apply();
            }
        });
        view.findViewById(R.id.share_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        view.findViewById(R.id.policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the privacy policy link in a viewer; if none can handle it, the
                    // exception is ignored.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy")));
                } catch (Exception exception) {
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
