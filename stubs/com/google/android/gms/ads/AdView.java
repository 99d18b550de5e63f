package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner: a plain grey band that says "Ad". It loads nothing.
 */
public final class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void setAdUnitId(String adUnitId) {
    }

    public final void setAdSize(AdSize adSize) {
        setHeight(adSize.height);
    }

    public final void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** Shows the stand-in banner and reports it loaded. */
    public final void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }
}
