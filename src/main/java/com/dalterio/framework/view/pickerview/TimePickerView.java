/*
 * Builds up to six NumberPicker wheels, one per Calendar field in FIELDS order. Each wheel starts
 * at that field of the set date and wraps around at its ends. When a day wheel exists, changes on
 * the year or month wheel recompute its maximum from picked(false). returnData rebuilds a Calendar
 * from a copy of the date plus the wheel values, clamps it to the range bounds and gives its Date
 * to the listener.
 */
package com.dalterio.framework.view.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Picks a date and time with one wheel per field chosen by setType (year, month, day, hour,
 * minute, second). Fields without a wheel keep the value of setDate, and returnData keeps the
 * result within setRangDate.
 */
public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final Calendar date;
    private final Calendar startDate;
    private final Calendar endDate;
    private final NumberPicker[] wheels = new NumberPicker[6];

    private TimePickerView(Builder builder) {
        super(builder);
        listener = builder.listener;
        date = builder.date != null ? builder.date : Calendar.getInstance();
        startDate = builder.startDate;
        endDate = builder.endDate;
        // Only the year range follows the range bounds: it uses their years, or 1900 and 2100
        // without them. The other fields use fixed Calendar limits, with months as 0..11.
        int[] min = {startDate != null ? startDate.get(Calendar.YEAR) : 1900, 0, 1, 0, 0, 0};
        // The first day maximum comes from the set date's own month, e.g. 28 for a date in
        // February 2023; dayRange corrects it once the year or month wheel moves.
        int[] max = {endDate != null ? endDate.get(Calendar.YEAR) : 2100, 11, date.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        for (int i = 0; i < FIELDS.length; i++) {
            // builder.type needs at least six entries, one per FIELDS slot; a false entry leaves
            // that slot of wheels null.
            if (builder.type[i]) {
                // Calendar counts months from 0; the wheel shows them from 1.
                wheels[i] = addWheel(min[i], max[i], date.get(FIELDS[i]), true, label(i == 1 ? 1 : 0, builder.label[i]));
            }
        }
        if (wheels[2] != null) {
            NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    wheels[2].setMaxValue(picked(false).getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            };
            // Indexes 0 and 1 are the year and month wheels, the only fields that change how many
            // days a month has.
            for (int i = 0; i < 2; i++) {
                if (wheels[i] != null) {
                    wheels[i].setOnValueChangedListener(dayRange);
                }
            }
        }
    }

    private static NumberPicker.Formatter label(final int shift, final String label) {
        return new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return (value + shift) + (label == null ? "" : label);
            }
        };
    }

    /** The date on the wheels, with or without the day wheel's value. */
    private Calendar picked(boolean withDay) {
        Calendar calendar = (Calendar) date.clone();
        // The wheels count years AD, also when setDate was before year 1 (an unset 0-0-0).
        calendar.set(Calendar.ERA, GregorianCalendar.AD);
        // Day 1 is set before the wheel values so a change of month can't roll over: without it,
        // January 31 moved to February would become early March on a lenient calendar.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null && (withDay || i != 2)) {
                calendar.set(FIELDS[i], wheels[i].getValue());
            }
        }
        // picked(false) only serves the day range, so it stops here, before the day and the bounds
        // are applied.
        if (!withDay) {
            return calendar;
        }
        if (wheels[2] == null) {
            // With no day wheel the set date's day is kept but capped at the picked month's
            // length, e.g. day 31 with February 2023 picked gives 28.
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(date.get(Calendar.DAY_OF_MONTH), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        // A result outside the range returns the bound Calendar itself, not a copy; returnData
        // only reads its time.
        if (startDate != null && calendar.before(startDate)) {
            return startDate;
        }
        if (endDate != null && calendar.after(endDate)) {
            return endDate;
        }
        return calendar;
    }

    @Override
    public void returnData() {
        listener.onTimeSelect(picked(true).getTime(), rootView);
    }

    public static class Builder extends BaseBuilder<Builder> {
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] label = new String[6];

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /** Which of year, month, day, hour, minute and second get a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            label = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
