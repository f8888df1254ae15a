package app.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * A banner in the given frame of a screen. The frame holds only the banner, as its first child:
 * ActivityMain destroys it from there. The view type names the screen; the ad view serves every
 * screen the same way.
 */
public final class BannerAd {

    private final Activity activity;
    private final FrameLayout frame;

    public BannerAd(Activity activity, FrameLayout frame, ViewType viewType) {
        this.activity = activity;
        this.frame = frame;
    }

    public void loadAd() {
        AdManagerAdView adView = new AdManagerAdView(activity);
        frame.removeAllViews();
        frame.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }
}
