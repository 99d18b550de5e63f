package com.beldanix.happybdaycakelite;

final class AdStatusListener extends com.google.android.gms.ads.a_2 {
    final StartupAnimationListener owner;

    AdStatusListener(StartupAnimationListener listener) {
        owner = listener;
    }

    /**
     * Both callbacks only delegate to the base class; owner is kept but not read.
     */
    @Override
    public final void a() {
        super.a();
    }

    @Override
    public final void a(int code) {
        super.a(code);
    }
}
