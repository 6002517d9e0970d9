// Stand-in for AdMob's com.google.android.gms.ads.AdView (play-services-ads not served): an empty banner view.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
