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
    private a_2 listener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final void a(String adUnitId) {
    }

    public final void a(f adSize) {
        setHeight(adSize.height);
    }

    public final void a(a_2 adListener) {
        listener = adListener;
    }

    /** Shows the stand-in banner and reports it loaded. */
    public final void a(d request) {
        if (listener != null) {
            listener.a();
        }
    }
}
