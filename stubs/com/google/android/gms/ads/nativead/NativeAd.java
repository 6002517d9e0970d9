// Stand-in for AdMob's com.google.android.gms.ads.nativead.NativeAd (play-services-ads not served; no native ad is ever loaded).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
