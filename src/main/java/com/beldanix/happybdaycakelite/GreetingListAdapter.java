package com.beldanix.happybdaycakelite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Special array adapter which holds greeting objects.
 * This adapter works by (re)binding greeting details
 * to the row based on the current position/scroll.
 */
final class GreetingListAdapter extends ArrayAdapter<GreetingRecord> {
    final HappyBirthdayCakeLite owner;

    public GreetingListAdapter(HappyBirthdayCakeLite activity, Context context, List<GreetingRecord> list) {
        // date_time is the TextView the base adapter would fill; getView below does all the
        // binding itself.
        super(context, R.layout.row_data_layout, R.id.date_time, list);
        owner = activity;
    }

    /**
     * Populates the row view with the greeting details.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // Fetch the details of the current row
        GreetingRecord current = getItem(position);

        // Fetch data view
        if (convertView == null) {
            view = owner.inflater.inflate(R.layout.row_data_layout, null);
            // The holder is attached only to rows inflated here, so every recycled convertView
            // must come from this adapter.
            view.setTag(new GreetingRowHolder(owner, view));
        } else {
            view = convertView;
        }

        // Fetch the row holder from the view representing current greeting
        GreetingRowHolder holder = (GreetingRowHolder) view.getTag();

        // Bind greeting details to the view
        holder.getDateView().setText("Received: " + current.sentDate);
        // The occasion text comes from the shared converter, so list labels match the rest of the
        // activity.
        holder.getOccasionView().setText(HappyBirthdayCakeLite.occasionTypeToString(current.occasion));
        holder.getSenderView().setText(current.sender);

        return (view);
    }
}
