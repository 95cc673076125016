// Stand-in for the Android-PickerView library's date picker (not served by any registry): a wheel
// each for the shown fields of year, month, day, hour, minute and second, kept inside the allowed
// range (months and days follow the picked year and month). Submit reports the picked date.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Calendar mStart;
    private final Calendar mEnd;
    /** The date being picked; fields without a wheel keep the first shown date's values. */
    private final Calendar mPicked;
    private final WheelView[] mWheels = new WheelView[6];
    private final List<List<Integer>> mValues = new ArrayList<>();

    public TimePickerView(PickerOptions options) {
        super(options);
        mStart = options.startDate != null ? (Calendar) options.startDate.clone() : yearStart(1900);
        mEnd = options.endDate != null ? (Calendar) options.endDate.clone() : yearStart(2100);
        mPicked = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        clampToRange();
        for (int i = 0; i < 6; i++) {
            mValues.add(new ArrayList<>());
            if (i < options.type.length && options.type[i]) {
                final int column = i;
                mWheels[i] = addWheel(options.timeLabels[i], 0);
                mWheels[i].setOnItemSelectedListener(index -> onPicked(column, index));
            }
        }
        refreshFrom(0);
    }

    private static Calendar yearStart(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.JANUARY, 1);
        return c;
    }

    private void clampToRange() {
        if (mPicked.before(mStart)) {
            mPicked.setTimeInMillis(mStart.getTimeInMillis());
        } else if (mPicked.after(mEnd)) {
            mPicked.setTimeInMillis(mEnd.getTimeInMillis());
        }
    }

    private void onPicked(int column, int index) {
        List<Integer> values = mValues.get(column);
        if (index >= values.size()) {
            return;
        }
        int value = values.get(index);
        if (column == 1) {
            // Keep the day valid in the new month.
            Calendar month = (Calendar) mPicked.clone();
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.set(Calendar.MONTH, value - 1);
            mPicked.set(Calendar.DAY_OF_MONTH, Math.min(mPicked.get(Calendar.DAY_OF_MONTH),
                    month.getActualMaximum(Calendar.DAY_OF_MONTH)));
            mPicked.set(Calendar.MONTH, value - 1);
        } else if (column == 0) {
            int day = mPicked.get(Calendar.DAY_OF_MONTH);
            mPicked.set(Calendar.DAY_OF_MONTH, 1);
            mPicked.set(Calendar.YEAR, value);
            mPicked.set(Calendar.DAY_OF_MONTH, Math.min(day, mPicked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            mPicked.set(FIELDS[column], value);
        }
        clampToRange();
        refreshFrom(column + 1);
    }

    /**
     * Rebuilds the value lists of this column and the ones after it (their ranges depend on the
     * fields before them), then puts every wheel on mPicked's value.
     */
    private void refreshFrom(int first) {
        for (int i = 0; i < 6; i++) {
            List<Integer> values = mValues.get(i);
            if (i >= first) {
                values.clear();
                for (int v = lowest(i); v <= highest(i); v++) {
                    values.add(v);
                }
                if (mWheels[i] != null) {
                    mWheels[i].setItems(values);
                }
            }
            if (mWheels[i] != null) {
                mWheels[i].setCurrentItem(Math.max(0, values.indexOf(shown(i))));
            }
        }
    }

    /** The field's value as shown: months count from 1. */
    private int shown(int column) {
        int value = mPicked.get(FIELDS[column]);
        return column == 1 ? value + 1 : value;
    }

    /** Whether every field before this column is at the range's start (or end). */
    private boolean atBound(int column, Calendar bound) {
        for (int i = 0; i < column; i++) {
            if (mPicked.get(FIELDS[i]) != bound.get(FIELDS[i])) {
                return false;
            }
        }
        return true;
    }

    private int lowest(int column) {
        int min = column == 1 || column == 2 ? 1 : 0;
        if (column == 0) {
            return mStart.get(Calendar.YEAR);
        }
        int bound = mStart.get(FIELDS[column]) + (column == 1 ? 1 : 0);
        return atBound(column, mStart) ? Math.max(min, bound) : min;
    }

    private int highest(int column) {
        int max;
        switch (column) {
            case 0:
                return mEnd.get(Calendar.YEAR);
            case 1:
                max = 12;
                break;
            case 2:
                max = mPicked.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            case 3:
                max = 23;
                break;
            default:
                max = 59;
                break;
        }
        int bound = mEnd.get(FIELDS[column]) + (column == 1 ? 1 : 0);
        return atBound(column, mEnd) ? Math.min(max, bound) : max;
    }

    @Override
    protected void onSubmit(View v) {
        if (mOptions.timeSelectListener != null) {
            mOptions.timeSelectListener.onTimeSelect(mPicked.getTime(), v);
        }
    }
}
