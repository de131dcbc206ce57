/*
 * Creates a standard-size banner view, gives it the ad unit id from string resources, adds it to
 * the container and requests an ad.
 */
package app.util;

import android.content.Context;
import android.widget.FrameLayout;

import com.dallavan.audiobooks.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts a banner ad into the given container and loads it.
 */
public class AdBannerHelper {
    public final Context context;
    public final FrameLayout container;

    public AdBannerHelper(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    public void loadBanner() {
        // Each call builds and adds a new view, so calling twice shows two banners.
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.adsBannerID));
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
