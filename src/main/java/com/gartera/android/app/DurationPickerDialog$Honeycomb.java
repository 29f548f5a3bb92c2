/*
 * Duration picker built on the platform NumberPicker, with hours from 0 to 9999 and minutes from 0
 * to 59, both wheels wrapping around. Every wheel change retitles the dialog and reports the new
 * duration to the listener at once. The positive button only clears focus.
 */
package com.gartera.android.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;

@TargetApi(11)
public class DurationPickerDialog$Honeycomb extends DurationPickerDialog
        implements NumberPicker.OnValueChangeListener {
    
    private static final NumberPicker.Formatter minuteFormatter = new TwoDigitFormatter();
    private static final NumberPicker.Formatter hourFormatter = new FourDigitFormatter();
    
    /**
     * These are set by initPickers, which the base constructor calls before this class's
     * constructor body runs. Giving these fields an initializer would reset them to null after
     * that call.
     */
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public DurationPickerDialog$Honeycomb(
            Context context, OnDurationSelectedListener listener, int hour,
            int minute) {
        super(context, listener, hour, minute);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(ResourceIds.dialog_done), this);
    }

    @Override
    int getHour() {
        return hourPicker.getValue();
    }
    
    @Override
    public void setTime(int hour, int minute) {
        // Values are clamped to the pickers' ranges, so setTime(12000, 75) shows 9999 hours and 59
        // minutes. Unlike the legacy dialog, this also notifies the listener.
        hour = DurationPickerDialog.clampValue(hour, 0, 9999);
        minute = DurationPickerDialog.clampValue(minute, 0, 59);
        updateTitle(hour, minute);
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
        notifyListener();
    }

    @Override
    void initPickers(View view, int hour, int minute) {
        hourPicker = (NumberPicker)view.findViewById(ViewIds.hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(9999);
        hourPicker.setValue(DurationPickerDialog.clampValue(hour, 0, 9999));
        hourPicker.setWrapSelectorWheel(true);
        hourPicker.setOnValueChangedListener(this);

        minutePicker = (NumberPicker)view.findViewById(ViewIds.minute);
        minutePicker.setFormatter(minuteFormatter);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(DurationPickerDialog.clampValue(minute, 0, 59));
        minutePicker.setWrapSelectorWheel(true);
        minutePicker.setOnValueChangedListener(this);
    }

    @Override
    int getMinute() {
        return minutePicker.getValue();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                cancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Clearing focus ends any keyboard editing in the pickers before the dialog
                // closes. A value change that results still goes through onValueChange and reaches
                // the listener.
                hourPicker.clearFocus();
                minutePicker.clearFocus();
                break;
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateTitle(getHour(), getMinute());
        notifyListener();
    }
}
