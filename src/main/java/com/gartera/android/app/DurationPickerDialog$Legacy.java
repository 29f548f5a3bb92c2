/*
 * Duration picker for platforms below API 11, built on the app's own NumberPicker widget with
 * hours from 0 to 9999 and minutes from 0 to 59 shown with its two-digit formatter. Wheel changes
 * only retitle the dialog. The listener hears the duration only when the positive button is
 * pressed, and the negative button cancels.
 */
package com.gartera.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.gartera.android.widget.NumberPicker;
import com.gartera.android.widget.OnValueChangeListener;
import com.gartera.android.widget.ValueFormatter;
import com.gartera.timesheet.DrawableResources;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;

public class DurationPickerDialog$Legacy extends DurationPickerDialog
        implements OnValueChangeListener {

    private static final ValueFormatter legacyMinuteFormatter = new WidgetFourDigitFormatter();
    
    /**
     * These are assigned inside initPickers during the base constructor, so they must keep having
     * no field initializer or they would be reset to null afterwards.
     */
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    
    public DurationPickerDialog$Legacy(
            Context context, OnDurationSelectedListener listener, int hour, int minute) {
        super(context, listener, hour, minute);
        setIcon(DrawableResources.ic_dialog_time);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(ResourceIds.dialog_set), this);
        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(ResourceIds.dialog_cancel), this);
    }

    @Override
    int getHour() {
        return hourPicker.getCurrent();
    }
    
    @Override
    public void setTime(int hour, int minute) {
        // Values are clamped to the pickers' ranges, so setTime(-5, 30) gives 0 hours and 30
        // minutes. No listener call is made here, so a restored state is reported only when the
        // positive button is pressed.
        hour = DurationPickerDialog.clampValue(hour, 0, 9999);
        minute = DurationPickerDialog.clampValue(minute, 0, 59);
        updateTitle(hour, minute);
        hourPicker.setCurrent(hour);
        minutePicker.setCurrent(minute);
    }

    @Override
    void initPickers(View view, int hour, int minute) {
        hourPicker = (NumberPicker)view.findViewById(ViewIds.hour);
        hourPicker.setRange(0, 9999);
        hourPicker.setCurrent(DurationPickerDialog.clampValue(hour, 0, 9999));
        hourPicker.setOnChangeListener(this);

        minutePicker = (NumberPicker)view.findViewById(ViewIds.minute);
        minutePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        minutePicker.setRange(0, 59);
        minutePicker.setCurrent(DurationPickerDialog.clampValue(minute, 0, 59));
        minutePicker.setOnChangeListener(this);
    }

    @Override
    public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
        updateTitle(getHour(), getMinute());
    }

    @Override
    int getMinute() {
        return minutePicker.getCurrent();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                cancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Focus is cleared before notifyListener reads getHour and getMinute, so the
                // values are read after any editing in the pickers has ended.
                hourPicker.clearFocus();
                minutePicker.clearFocus();
                notifyListener();
                break;
        }
    }
}
