/*
 * Records the checked occasion radio button as savedOccasion; the choice takes effect only when
 * the dialog's button handler applies it.
 */
package com.beldanix.happybdaycakelite;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

final class RadioSelectionListener implements View.OnClickListener {
    final HappyBirthdayCakeLite owner;
    final RadioGroup group;

    RadioSelectionListener(HappyBirthdayCakeLite self, RadioGroup g) {
        owner = self;
        group = g;
    }

    @Override
    public final void onClick(View view) {
        RadioButton button = (RadioButton) view.findViewById(group.getCheckedRadioButtonId());
        // The checked button's tag must be an Integer index into OccasionType.values().
        owner.savedOccasion = OccasionType.values()[(Integer) button.getTag()];
    }
}
