/*
 * Builds and loads an adaptive anchored banner ad. getAdSize converts the screen width to
 * density-independent pixels and asks the ads library for a banner size that fits the current
 * orientation. loadBanner puts a new AdView into the given container, requests an ad at that size,
 * and shows or hides the container depending on whether loading succeeds or fails.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

public class AdBannerHelper {
    public static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Dividing pixels by density gives dp, which the adaptive size API expects; for example,
        // 1080 px at density 2.75 is 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static void loadBanner(FragmentActivity activity, FrameLayout adContainer){
        BaseAdView mAdView = new AdView(activity);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adContainer.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The unit id and the size both have to be set before loadAd, because the ads library
        // rejects a load request that lacks them.
        mAdView.setAdSize(AdBannerHelper.getAdSize(activity));
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only this callback and the failure callback change anything, so the container
                // keeps its layout-defined visibility until one of them fires.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }
}
