// Stand-in for the AdMob native-templates com.google.android.ads.nativetemplates.NativeTemplateStyle (never published).
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    private NativeTemplateStyle() {
    }

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
