// Stand-in for Google Mobile Ads (play-services-ads), which is not served here: no ad is ever served,
// so no event is ever reported.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
