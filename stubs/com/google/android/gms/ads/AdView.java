// A plain stand-in for Google's ad view: the ad service is not served here, and MainActivity only
// declares an AdView field.
package com.google.android.gms.ads;

/**
 * An empty class here, unlike the real AdView, a ViewGroup with loadAd.
 */
public class AdView {
}
