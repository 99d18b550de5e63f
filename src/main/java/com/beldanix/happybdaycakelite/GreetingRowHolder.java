package com.beldanix.happybdaycakelite;

import android.view.View;
import android.widget.TextView;

/**
 * Row holder for the greeting list view.
 * Caches the text views of a row so they are
 * looked up only once.
 */
final class GreetingRowHolder {
    // Root view of current row
    private View rootView;

    // TextView that holds sender
    private TextView senderView = null;

    // TextView that holds sent date
    private TextView dateView = null;

    // TextView that holds occasion
    private TextView occasionView = null;

    final HappyBirthdayCakeLite owner;

    /**
     * One holder per inflated row; the cached views belong to that root view for its whole
     * lifetime.
     */
    public GreetingRowHolder(HappyBirthdayCakeLite activity, View root) {
        owner = activity;
        rootView = root;
    }

    /**
     * Lazy created fast TextView lookup to
     * view that holds sender
     */
    public final TextView getSenderView() {
        // A null lookup result is not cached, so a missing id is searched again on every call.
        if (senderView == null) {
            senderView = (TextView) rootView.findViewById(R.id.sender_name);
        }

        return senderView;
    }

    /**
     * Lazy created fast lookup to
     * TextView that holds date sent
     */
    public final TextView getDateView() {
        if (dateView == null) {
            dateView = (TextView) rootView.findViewById(R.id.date_time);
        }

        return dateView;
    }

    /**
     * Lazy created fast lookup to
     * TextView that holds occasion
     */
    public final TextView getOccasionView() {
        if (occasionView == null) {
            occasionView = (TextView) rootView.findViewById(R.id.occasion_type);
        }

        return (occasionView);
    }
}
