/*
 * Routes the app's entry point. A user already signed in through the client or fixer preference
 * file goes straight to the matching screen with the task cleared. Only a signed-out user sees the
 * animated splash. For that user, onCreate binds the views and startSplashAnimation schedules a
 * 1800 ms timeline of Handler posts on the main looper, each step checking its view first. The
 * last post calls navigateNext, which asks ForceUpdateManager about updates and runs proceedToApp
 * only on the no-update callback. onDestroy clears the handler, so pending steps stop when the
 * activity goes away.
 */
package com.zenrovio.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.zenrovio.app.admin.NativeAdminMainActivity;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.utils.ForceUpdateManager;
import com.zenrovio.app.utils.ThemeHelper;

public class SplashActivity extends AppCompatActivity {

    // ── Total splash duration ─────────────────────────────────────
    private static final int SPLASH_TOTAL_MS = 1800;

    // ── Views ─────────────────────────────────────────────────────
    private View pulseRing1, pulseRing2;
    private View splashLogoContainerView;
    private TextView splashTitleFixer, splashTitlePartners;
    private View splashAccentLine;
    private TextView splashTagline;
    private View splashRatingBadge;
    private View splashProgressBar, splashProgressShimmer;
    private TextView splashLoadingLabel;
    private TextView splashFooter;
    private View splashVersionBadge;

    /**
     * Main-looper handler that owns every timed step of the splash. Because all posts go through
     * this one instance, onDestroy can drop them with a single removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // ── Colour constants ──────────────────────────────────────────
    private static final int COLOR_BLUE_LIGHT = 0xFF7EB9FF;  // accent line (light blue)
    /**
     * These are the colours the accent-line animator passes through, in the order blue, light
     * blue, blue, green, blue. The FF top byte makes each one opaque.
     */
    private static final int COLOR_BLUE = 0xFF007AFF;  // accent line (primary blue)
    private static final int COLOR_GREEN = 0xFF34C759;  // accent line (green)
    private static final int COLOR_WHITE_60 = 0x99FFFFFF;  // white, 60% alpha
    private static final int COLOR_WHITE_30 = 0x4DFFFFFF;  // white, 30% alpha

    // ─────────────────────────────────────────────────────────────
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the first inflation of the activity
        // already uses it.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Client sessions are checked first. If both preference files say logged in, the client
        // route wins.
        SharedPreferences clientPrefs = getSharedPreferences("client_prefs", MODE_PRIVATE);
        if (clientPrefs.getBoolean("is_logged_in", false)) {
            // Client is already logged in — check if they have a saved location
            boolean locationSet = clientPrefs.getBoolean("location_set", false);
            Intent intent;
            // A client with no saved location is sent to the location picker first. Otherwise the
            // client goes straight to the client home.
            if (!locationSet) {
                intent = new Intent(this, LocationPickerActivity.class);
            } else {
                intent = new Intent(this, ClientMainActivity.class);
            }
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the destination does
            // not return here. finish plus return skips the splash layout and the animation
            // entirely.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }

        SharedPreferences prefs = getSharedPreferences("fixer_prefs", MODE_PRIVATE);
        if (prefs.getBoolean("is_logged_in", false)) {
            boolean isAdmin = prefs.getBoolean("is_admin", false);
            // Role flags are tested in the order admin, then dealer. A fixer record marked as both
            // opens the admin screen.
            if (isAdmin) {
                Intent intent = new Intent(this, NativeAdminMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }

            boolean isDealer = prefs.getBoolean("is_dealer", false);
            if (isDealer) {
                Intent intent = new Intent(this, AdminActivity.class);
                // The dealer screen is loaded from the API base URL plus dealer.php, and the role
                // is passed as a second extra.
                intent.putExtra("target_url", ApiClient.BASE_URL + "dealer.php");
                intent.putExtra("role", "dealer");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }

            // Ensure the light theme
            ThemeHelper.setDarkMode(this, false);

            // The default of -1 means no order. Only a positive ID resumes an order, so a stored 0
            // also falls through to MainActivity. For example, a saved 57 opens
            // OrderExecutionActivity with extra_order_id 57.
            int activeOrderId = prefs.getInt("active_order_id", -1);
            if (activeOrderId > 0) {
                Intent intent = new Intent(this, OrderExecutionActivity.class);
                intent.putExtra("extra_order_id", activeOrderId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
            finish();
            return;
        }

        // Install a previously downloaded update, if any
        ForceUpdateManager.checkPendingInstall(this);


        // Only signed-out users reach this point. The window goes full-screen and the content is
        // laid out behind the system bars before setContentView, so the splash fills the display.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        setContentView(R.layout.activity_splash);
        // Views must be bound before the timeline starts, because every scheduled step reads these
        // fields.
        bindViews();
        startSplashAnimation();
    }

    // ── Bind all views ────────────────────────────────────────────
    private void bindViews() {
        // A field is null when the layout lacks that ID. Each animation step checks its view
        // before using it.
        pulseRing1 = findViewById(R.id.pulseRing1);
        pulseRing2 = findViewById(R.id.pulseRing2);
        splashLogoContainerView = findViewById(R.id.splashLogoContainer);
        splashTitleFixer = findViewById(R.id.splashTitleFixer);
        splashTitlePartners = findViewById(R.id.splashTitlePartners);
        splashAccentLine = findViewById(R.id.splashAccentLine);
        splashTagline = findViewById(R.id.splashTagline);
        splashRatingBadge = findViewById(R.id.splashRatingBadge);
        splashProgressBar = findViewById(R.id.splashProgressBar);
        splashProgressShimmer = findViewById(R.id.splashProgressShimmer);
        splashLoadingLabel = findViewById(R.id.splashLoadingLabel);
        splashFooter = findViewById(R.id.splashFooter);
        splashVersionBadge = findViewById(R.id.splashVersionBadge);
    }

    // ── Animation timeline ────────────────────────────────────────
    private void startSplashAnimation() {

        // 0 ms — pulse rings burst outward
        animatePulseRing(pulseRing1, 0, 900);
        // The second ring starts 220 ms later with the same 900 ms burst, so the two rings expand
        // out of step with each other.
        animatePulseRing(pulseRing2, 220, 900);

        // 100 ms — logo pops in
        handler.postDelayed(() -> {
            // The view is checked inside the posted task because the task runs later, on the main
            // thread.
            if (splashLogoContainerView == null)
                return;
            splashLogoContainerView.setVisibility(View.VISIBLE);
            // The start state is set before the animators are built, so the first frame never
            // shows the logo at its laid-out size and position.
            splashLogoContainerView.setAlpha(0f);
            splashLogoContainerView.setScaleX(0.05f);
            splashLogoContainerView.setScaleY(0.05f);
            splashLogoContainerView.setTranslationY(-400f);
            splashLogoContainerView.setRotation(-25f);

            AnimatorSet logoIn = new AnimatorSet();
            logoIn.playTogether(
                    ofFloat(splashLogoContainerView, "alpha", 0f, 1f, 480),
                    ofFloat(splashLogoContainerView, "scaleX", 0.05f, 1f, 540),
                    ofFloat(splashLogoContainerView, "scaleY", 0.05f, 1f, 540),
                    ofFloat(splashLogoContainerView, "translationY", -400f, 0f, 500),
                    ofFloat(splashLogoContainerView, "rotation", -25f, 0f, 480));
            // An overshoot tension of 2.2 on the whole set makes scale, drop and rotation pass
            // their end values and then settle back, which gives the pop. With the 100 ms delay,
            // the set ends at about 640 ms.
            logoIn.setInterpolator(new OvershootInterpolator(2.2f));
            logoIn.start();
        }, 100);

        // 380 ms — "Fixer" slides from LEFT, "Partners" from RIGHT
        handler.postDelayed(() -> {
            // Mirrored offsets of 260 px on each side make the two words meet at their laid-out
            // positions by 740 ms.
            animateTextSlide(splashTitleFixer, -260f, 0f, 360);
            animateTextSlide(splashTitlePartners, 260f, 0f, 360);
        }, 380);

        // 680 ms — accent line draws from the left edge
        handler.postDelayed(() -> {
            if (splashAccentLine == null)
                return;
            splashAccentLine.setVisibility(View.VISIBLE);
            splashAccentLine.setScaleX(0f);
            // A pivot at x 0 makes the line grow from its left edge instead of from its centre.
            splashAccentLine.setPivotX(0f);
            ObjectAnimator lineGrow = ObjectAnimator.ofFloat(
                    splashAccentLine, "scaleX", 0f, 1f);
            lineGrow.setDuration(320);
            lineGrow.setInterpolator(new DecelerateInterpolator(2.5f));
            lineGrow.start();

            // Colour glow pulse on the line
            ValueAnimator colorAnim = ValueAnimator.ofArgb(
                    COLOR_BLUE,
                    COLOR_BLUE_LIGHT,
                    COLOR_BLUE,
                    COLOR_GREEN,
                    COLOR_BLUE);
            // The 900 ms colour cycle starts after a 100 ms delay, so it runs from 780 to 1680 ms.
            // Its five colours sit at even fractions: green is reached at 75% of the run, about
            // 1455 ms.
            colorAnim.setDuration(900);
            colorAnim.setStartDelay(100);
            // ofArgb interpolates each channel separately. Each frame's value is written as a
            // solid background colour on the line.
            colorAnim.addUpdateListener(
                    a -> splashAccentLine.setBackgroundColor((int) a.getAnimatedValue()));
            colorAnim.start();
        }, 680);

        // 820 ms — tagline fades up
        handler.postDelayed(() -> {
            if (splashTagline == null)
                return;
            splashTagline.setVisibility(View.VISIBLE);
            splashTagline.setAlpha(0f);
            // The tagline starts 24 px below its place and rises into position while it fades in,
            // ending at 1200 ms.
            splashTagline.setTranslationY(24f);
            AnimatorSet tagAnim = new AnimatorSet();
            tagAnim.playTogether(
                    ofFloat(splashTagline, "alpha", 0f, 1f, 380),
                    ofFloat(splashTagline, "translationY", 24f, 0f, 380));
            tagAnim.setInterpolator(new FastOutSlowInInterpolator());
            tagAnim.start();
        }, 820);

        // 1020 ms — rating badge pops in
        handler.postDelayed(() -> {
            if (splashRatingBadge == null)
                return;
            splashRatingBadge.setVisibility(View.VISIBLE);
            splashRatingBadge.setAlpha(0f);
            splashRatingBadge.setScaleX(0.85f);
            splashRatingBadge.setScaleY(0.85f);
            AnimatorSet badgeAnim = new AnimatorSet();
            badgeAnim.playTogether(
                    ofFloat(splashRatingBadge, "alpha", 0f, 1f, 300),
                    ofFloat(splashRatingBadge, "scaleX", 0.85f, 1f, 300),
                    ofFloat(splashRatingBadge, "scaleY", 0.85f, 1f, 300));
            // A gentler overshoot of 1.2 than the logo's gives the badge only a slight bounce past
            // full size.
            badgeAnim.setInterpolator(new OvershootInterpolator(1.2f));
            badgeAnim.start();
        }, 1020);

        // 1200 ms — progress bar fills + shimmer sweeps
        handler.postDelayed(() -> {
            if (splashProgressBar == null)
                return;
            splashProgressBar.setVisibility(View.VISIBLE);
            splashProgressBar.setScaleX(0f);
            // The left pivot again makes the bar fill from the left. Its 420 ms fill ends at 1620
            // ms.
            splashProgressBar.setPivotX(0f);
            ObjectAnimator fill = ObjectAnimator.ofFloat(
                    splashProgressBar, "scaleX", 0f, 1f);
            fill.setDuration(420);
            fill.setInterpolator(new AccelerateDecelerateInterpolator());
            fill.start();

            // Shimmer sweeps across
            if (splashProgressShimmer != null) {
                splashProgressShimmer.setVisibility(View.VISIBLE);
                // The sweep is posted to the shimmer view so it runs after layout, when the bar's
                // width is known. getWidth ignores scaleX, so the shimmer crosses the full
                // laid-out bar. For example, a 300 px bar sweeps from -60 to 320.
                splashProgressShimmer.post(() -> {
                    float bw = splashProgressBar.getWidth();
                    ObjectAnimator sweep = ObjectAnimator.ofFloat(
                            splashProgressShimmer, "translationX", -60f, bw + 20f);
                    sweep.setDuration(420);
                    sweep.setInterpolator(new LinearOutSlowInInterpolator());
                    sweep.start();
                });
            }
            // Label fades in
            if (splashLoadingLabel != null) {
                // The label fades only to 70% opacity. Its visibility is not changed here, so it
                // depends on the layout's own visibility.
                ObjectAnimator lbl = ObjectAnimator.ofFloat(splashLoadingLabel, "alpha", 0f, 0.7f);
                lbl.setDuration(300);
                lbl.start();
            }
        }, 1200);

        // 1500 ms — footer + version badge fade in
        handler.postDelayed(() -> {
            if (splashFooter != null) {
                ObjectAnimator fa = ObjectAnimator.ofFloat(splashFooter, "alpha", 0f, 1f);
                fa.setDuration(300);
                fa.start();
            }
            if (splashVersionBadge != null) {
                // The badge starts 20 px above its place and drops in while fading to 90% opacity.
                splashVersionBadge.setTranslationY(-20f);
                AnimatorSet va = new AnimatorSet();
                va.playTogether(
                        ofFloat(splashVersionBadge, "alpha", 0f, 0.9f, 300),
                        ofFloat(splashVersionBadge, "translationY", -20f, 0f, 300));
                va.setInterpolator(new DecelerateInterpolator());
                va.start();
            }

            // ── Attention pop: logo bounce ────────────────────────────
            if (splashLogoContainerView != null) {
                // A three-value animator goes 0, then -12, then 0. The logo hops up 12 px and
                // lands back where the entry animation left it.
                ObjectAnimator up = ObjectAnimator.ofFloat(
                        splashLogoContainerView, "translationY", 0f, -12f, 0f);
                up.setDuration(380);
                up.setInterpolator(new AccelerateDecelerateInterpolator());
                up.start();
            }
            // ── Attention pop: title flicker pulse ───────────────────
            if (splashTitleFixer != null) {
                // Alpha dips to 0.65 and back to 1, so the title flickers once after its slide-in
                // has already ended at 740 ms.
                ObjectAnimator flash = ObjectAnimator.ofFloat(
                        splashTitleFixer, "alpha", 1f, 0.65f, 1f);
                flash.setDuration(460);
                flash.setInterpolator(new AccelerateDecelerateInterpolator());
                flash.start();
            }
        }, 1500);

        // 1800 ms — navigate away
        handler.postDelayed(this::navigateNext, SPLASH_TOTAL_MS);
    }

    // ── Animation helpers ─────────────────────────────────────────

    /** Build an ObjectAnimator quickly. */
    private ObjectAnimator ofFloat(View v, String prop, float from, float to, long dur) {
        // ObjectAnimator resolves the property name to the view's setter, for example "alpha" to
        // setAlpha. The name must match a float property.
        ObjectAnimator a = ObjectAnimator.ofFloat(v, prop, from, to);
        a.setDuration(dur);
        return a;
    }

    /** Slide + fade a TextView from horizontal translationX offset. */
    private void animateTextSlide(TextView tv, float fromX, float toX, long dur) {
        // A missing view skips both the reset and the slide.
        if (tv == null)
            return;
        tv.setVisibility(View.VISIBLE);
        tv.setAlpha(0f);
        tv.setTranslationX(fromX);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ofFloat(tv, "alpha", 0f, 1f, dur),
                ofFloat(tv, "translationX", fromX, toX, dur));
        // An interpolator set on the AnimatorSet is applied to both child animators.
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.start();
    }

    /**
     * Expanding ring pulse — scale outward + fade, followed by one softer echo.
     */
    private void animatePulseRing(View ring, long startDelay, long duration) {
        // A null ring means the layout has no such view, so no pulse is drawn.
        if (ring == null)
            return;
        ring.setVisibility(View.VISIBLE);
        ring.setScaleX(0.5f);
        ring.setScaleY(0.5f);
        ring.setAlpha(0.85f);

        // First burst
        AnimatorSet burst = new AnimatorSet();
        // Each child has its own duration, and the set's start delay holds back the whole burst.
        // For example, ring 2 waits 220 ms, then grows from half size to 2.8 times while fading
        // from 0.85 to transparent by 1120 ms.
        burst.playTogether(
                ObjectAnimator.ofFloat(ring, "scaleX", 0.5f, 2.8f).setDuration(duration),
                ObjectAnimator.ofFloat(ring, "scaleY", 0.5f, 2.8f).setDuration(duration),
                ObjectAnimator.ofFloat(ring, "alpha", 0.85f, 0f).setDuration(duration));
        burst.setStartDelay(startDelay);
        burst.setInterpolator(new AccelerateDecelerateInterpolator());
        burst.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (ring == null)
                    return;
                // Second softer echo ring
                ring.setScaleX(0.5f);
                ring.setScaleY(0.5f);
                ring.setAlpha(0.5f);
                AnimatorSet echo = new AnimatorSet();
                echo.playTogether(
                        ObjectAnimator.ofFloat(ring, "scaleX", 0.5f, 2.0f).setDuration(600),
                        ObjectAnimator.ofFloat(ring, "scaleY", 0.5f, 2.0f).setDuration(600),
                        ObjectAnimator.ofFloat(ring, "alpha", 0.5f, 0f).setDuration(600));
                echo.setInterpolator(new AccelerateDecelerateInterpolator());
                echo.start();
            }
        });
        burst.start();
    }

    // ── Navigation gate ───────────────────────────────────────────
    private void navigateNext() {
        // Continue into the app only when no update is required
        ForceUpdateManager.checkForUpdate(this, new ForceUpdateManager.UpdateCheckCallback() {
            // This is the only path that leaves the splash.
            @Override
            public void onNoUpdateNeeded() {
                proceedToApp();
            }

            // No step is scheduled after this point, so the splash stays on screen.
            @Override
            public void onUpdateRequired() {
                // Stay on splash screen.
            }
        });
    }

    /**
     * Re-reads both preference files at navigation time. It checks the client session first, then
     * admin ahead of the plain fixer home. With neither session flag set, it opens LoginActivity.
     */
    private void proceedToApp() {
        // Check if user is already logged in
        SharedPreferences clientPrefs = getSharedPreferences("client_prefs", MODE_PRIVATE);
        if (clientPrefs.getBoolean("is_logged_in", false)) {
            launchActivity(ClientMainActivity.class);
            return;
        }

        SharedPreferences prefs = getSharedPreferences("fixer_prefs", MODE_PRIVATE);
        if (prefs.getBoolean("is_logged_in", false)) {
            boolean isAdmin = prefs.getBoolean("is_admin", false);
            if (isAdmin) {
                launchActivity(NativeAdminMainActivity.class);
            } else {
                launchActivity(MainActivity.class);
            }
        } else {
            launchActivity(LoginActivity.class);
        }
    }

    /**
     * Uses the same task-clearing flags as the direct routes, plus a fade.
     * overridePendingTransition follows startActivity so that the fade applies to this launch.
     */
    private void launchActivity(Class<?> target) {
        Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The install-permission screen returns here. A matching request code retries installing
        // the downloaded update.
        if (requestCode == ForceUpdateManager.INSTALL_PERMISSION_REQUEST) {
            // Retry the pending update install
            ForceUpdateManager.retryPendingInstall(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending timeline step, including navigateNext, so a destroyed splash never
        // launches another activity.
        handler.removeCallbacksAndMessages(null);
    }
}
