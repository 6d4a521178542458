package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: the one report the stand-in AdView makes. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
