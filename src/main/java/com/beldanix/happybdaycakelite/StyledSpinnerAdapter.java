package com.beldanix.happybdaycakelite;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class StyledSpinnerAdapter<T> extends ArrayAdapter<T> {
    @SuppressWarnings("unchecked")
    public StyledSpinnerAdapter(Context context, T[] data) {
        super(context, android.R.layout.simple_spinner_item, data);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down reuses the plain item view and restyles it.
        View dropDownView = super.getView(position, convertView, parent);

        TextView tv = (TextView) dropDownView.findViewById(android.R.id.text1);

        // Change size of text view to smaller font and higher height
        // for better visual appearance
        tv.setTextColor(Color.WHITE);
        // Sizes scale with screen density: at density 2.0 the row is 120 pixels high. The text
        // size is in scaled pixels, which already follow the density.
        float scale = getContext().getResources().getDisplayMetrics().density;
        tv.setTextSize(15);
        tv.setHeight((int) (60 * scale));
        tv.setPadding((int) (scale*20), (int) (scale*20), (int) (scale*15), (int) (scale*15));
        return dropDownView;
    }
}
