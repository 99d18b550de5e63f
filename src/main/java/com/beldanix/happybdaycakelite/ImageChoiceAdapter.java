package com.beldanix.happybdaycakelite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter class capable of drawing a combo box dropdown
 * with images and text as its entries.
 */
final class ImageChoiceAdapter extends ArrayAdapter<ImageItem> {
    /**
     * -1 means no item is selected.
     */
    private int selectedIndex = -1;
    private ImageItem[] items;
    final HappyBirthdayCakeLite owner;

    public ImageChoiceAdapter(HappyBirthdayCakeLite activity, Context context, ImageItem[] items) {
        super(context, R.layout.image_list_item, items);
        owner = activity;
        this.items = items;
    }

    /**
     * Sets the currently drawn selected item in the dropdown.
     */
    public final void setSelectedPosition(int position) {
        // Unselect currently selected item
        if (selectedIndex != -1) {
            ImageItem item = getItem(selectedIndex);
            item.selected = false;
        }

        // Update new item to be selected if selection was valid
        if (position != -1) {
            // Passing -1 only clears the old highlight; an out-of-range position throws from
            // getItem.
            ImageItem item = getItem(position);
            item.selected = true;
            selectedIndex = position;
        }

        // Inform adapter to redraw
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.image_list_item, null);
        }

        // Both background colors are set because recycled views may carry the previous row's
        // highlight: opaque blue when selected, transparent otherwise.
        ImageItem the_item = getItem(position);

        // Change background color of selected items
        if (the_item.selected)
            v.setBackgroundColor(Color.BLUE);
        else
            v.setBackgroundColor(Color.TRANSPARENT);


        // Reads the constructor's array directly; the null checks let rows or layouts without
        // these views still render.
        final ImageItem item = items[position];
        if (item != null) {
            ImageView imageView = (ImageView) v.findViewById(R.id.confetti_image_view);
            if (imageView != null) {
                // The drawable is taken from the item's own ImageView and shared with the row.
                imageView.setImageDrawable(item.image.getDrawable());
            }

            TextView textView = (TextView) v.findViewById(R.id.image_title);
            if (textView != null) {
                textView.setText(item.title);
            }
        }

        return v;
    }
}
