/*
 * Shows one or two NumberPicker wheels whose positions index into caller lists, and labels each
 * position with the item's String.valueOf text. setPicker must run before returnData, because
 * setPicker creates the wheels. With a second list, moving the first wheel switches the second
 * wheel's range and labels to the chosen item's sub-list. returnData sends the listener wheel
 * positions, not items.
 */
package com.dalterio.framework.view.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Picks one item from a list, or an item and then one of its sub-items (the second wheel follows
 * the first). returnData reports the chosen positions.
 */
public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final boolean[] cyclic;
    private final int[] selectOptions;
    private NumberPicker wheel1;
    private NumberPicker wheel2;

    private OptionsPickerView(Builder builder) {
        super(builder);
        listener = builder.listener;
        // The view keeps the Builder's arrays themselves, so setCyclic or setSelectOptions on the
        // same Builder after build still change what a later setPicker uses.
        cyclic = builder.cyclic;
        selectOptions = builder.selectOptions;
    }

    public void setPicker(List<?> options1Items) {
        setPicker(options1Items, null);
    }

    /** options2Items.get(i) holds the sub-items of options1Items.get(i). */
    public void setPicker(List<?> options1Items, final List<? extends List<?>> options2Items) {
        // A list of n items gives the range 0..n-1. An empty list still gets position 0, which
        // names() labels as an empty string.
        wheel1 = addWheel(0, Math.max(options1Items.size() - 1, 0), selectOptions[0], cyclic[0], names(options1Items));
        if (options2Items != null) {
            // The starting sub-list is the one at the first wheel's current position, so
            // options2Items needs an entry for every index the first wheel can reach.
            final List<?> items = options2Items.get(wheel1.getValue());
            wheel2 = addWheel(0, Math.max(items.size() - 1, 0), selectOptions[1], cyclic[1], names(items));
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    List<?> subItems = options2Items.get(newVal);
                    // Passes 0 where addWheel takes the start position, so the second wheel goes
                    // back to the first sub-item; e.g. an item with 4 sub-items gives the range
                    // 0..3.
                    setRange(wheel2, 0, Math.max(subItems.size() - 1, 0), 0, names(subItems));
                }
            });
        }
    }

    private static NumberPicker.Formatter names(final List<?> items) {
        return new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value < items.size() ? String.valueOf(items.get(value)) : "";
            }
        };
    }

    @Override
    public void returnData() {
        // Without a second wheel the second position is reported as 0; the third position is
        // always 0.
        listener.onOptionsSelect(wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(), 0, rootView);
    }

    public static class Builder extends BaseBuilder<Builder> {
        private final OnOptionsSelectListener listener;
        private final boolean[] cyclic = new boolean[2];
        private final int[] selectOptions = new int[2];

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            cyclic[0] = cyclic1;
            cyclic[1] = cyclic2;
            return this;
        }

        public Builder setSelectOptions(int option1) {
            selectOptions[0] = option1;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            selectOptions[0] = option1;
            selectOptions[1] = option2;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
