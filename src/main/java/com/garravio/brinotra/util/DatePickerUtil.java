/*
 * Shows the platform date picker with a month counted 1 to 12 and reports the chosen date through
 * the listener, with the month counted the same way.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * 日期选择, 月份为1-12
 */
public class DatePickerUtil {

    public interface OnDateChangedListener {
        void onDateTimeChanged(int year, int month, int monthDay);
    }

    private Activity mActivity;
    private OnDateChangedListener mListener;

    public DatePickerUtil(Activity activity) {
        mActivity = activity;
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        mListener = listener;
    }

    public void showDialog(int year, int month, int day) {
        // DatePickerDialog counts months from 0, so month 3 is shown as 2 and a picked 2 comes
        // back as 3. With no listener set, the choice is dropped.
        new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                if (mListener != null)
                    mListener.onDateTimeChanged(y, m + 1, d);
            }
        }, year, month - 1, day).show();
    }
}
