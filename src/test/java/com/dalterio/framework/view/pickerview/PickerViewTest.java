package com.dalterio.framework.view.pickerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile pickers (area, sex, birthday) report what the wheels show. */
@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout decor = new FrameLayout(activity);

    @Test
    public void optionsPickerStartsOnTheSavedPositionsAndReportsTheWheels() {
        final int[] picked = new int[2];
        OptionsPickerView picker = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                picked[0] = options1;
                picked[1] = options2;
            }
        }).setDecorView(decor).isDialog(false).setSelectOptions(1, 1).build();
        picker.setPicker(Arrays.asList("广东", "浙江"),
                Arrays.asList(Arrays.asList("广州"), Arrays.asList("杭州", "宁波", "温州")));
        picker.show();

        List<NumberPicker> wheels = wheels(decor);
        assertEquals(2, wheels.size());
        // The city wheel holds the cities of the saved province.
        assertEquals(2, wheels.get(1).getMaxValue());
        wheels.get(1).setValue(2);
        picker.returnData();
        assertEquals(1, picked[0]);
        assertEquals(2, picked[1]);

        picker.dismiss();
        assertEquals(0, decor.getChildCount());
    }

    @Test
    public void timePickerReportsTheDateOnItsWheelsWithinTheRange() {
        final Date[] picked = new Date[1];
        Calendar start = Calendar.getInstance();
        start.set(1950, 0, 1);
        Calendar end = Calendar.getInstance();
        Calendar saved = Calendar.getInstance();
        saved.set(1990, 2, 15);
        TimePickerView picker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                picked[0] = date;
            }
        }).setDecorView(decor).isDialog(false).setDate(saved).setRangDate(start, end)
                .setType(new boolean[]{true, true, true, false, false, false}).build();
        picker.show();

        List<NumberPicker> wheels = wheels(decor);
        assertEquals(3, wheels.size());
        wheels.get(2).setValue(20);
        picker.returnData();
        Calendar result = Calendar.getInstance();
        result.setTime(picked[0]);
        assertEquals(1990, result.get(Calendar.YEAR));
        assertEquals(2, result.get(Calendar.MONTH));
        assertEquals(20, result.get(Calendar.DAY_OF_MONTH));

        // A day past the end of the range comes back as the range's end.
        wheels.get(0).setValue(end.get(Calendar.YEAR));
        wheels.get(1).setValue(11);
        wheels.get(2).setValue(31);
        picker.returnData();
        assertEquals(end.getTime(), picked[0]);
    }

    private static List<NumberPicker> wheels(View view) {
        List<NumberPicker> found = new ArrayList<NumberPicker>();
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(wheels(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
