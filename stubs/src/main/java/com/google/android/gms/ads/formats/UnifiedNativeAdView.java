// Stand-in for Google Mobile Ads' UnifiedNativeAdView: a plain FrameLayout that can be the root of
// a layout. No ad is ever loaded here, so it only holds its child views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
