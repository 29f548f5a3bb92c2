/*
 * Base AlertDialog for choosing a duration in hours and minutes and reporting it to an optional
 * OnDurationSelectedListener. createDialog chooses the Legacy or Honeycomb subclass by API level.
 * The constructor inflates the shared layout and lets the subclass build its pickers, then sets
 * the title. Subclasses supply the picker access, while title text, listener calls and saved state
 * live here.
 */
package com.gartera.android.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;

import java.lang.reflect.InvocationTargetException;

public abstract class DurationPickerDialog extends AlertDialog 
        implements DialogInterface.OnClickListener {

    private final OnDurationSelectedListener listener;

    @SuppressLint("InflateParams")
    protected DurationPickerDialog(Context context, OnDurationSelectedListener listener, int hour, int minute) {
        super(context);
        this.listener = listener;

        // initPickers is a virtual call made from the constructor, so it runs before the
        // subclass's constructor body and field initializers.
        View view = LayoutInflater.from(context).inflate(LayoutIds.duration_picker_dialog, null);
        initPickers(view, hour, minute);
        updateTitle(hour, minute);

        setView(view);
    }
    
    public static final DurationPickerDialog createDialog(
            Context context, OnDurationSelectedListener listener, int hour, int minute) {
        // Loading the subclass by name means the Honeycomb class, which uses the API 11
        // NumberPicker, is never loaded on older platforms. Both subclasses need a public
        // constructor taking exactly (Context, OnDurationSelectedListener, int, int), otherwise
        // the lookup fails with a wrapped exception.
        String className = "com.gartera.android.app.DurationPickerDialog$" +
            (Build.VERSION.SDK_INT < 11 ?  "Legacy" : "Honeycomb");
        
        try {
            return (DurationPickerDialog)Class.forName(className)
                    .getConstructor(Context.class, OnDurationSelectedListener.class,
                    int.class, int.class).newInstance(context, listener, hour, minute);
            
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
            
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
            
        } catch (InvocationTargetException e) {
            // A RuntimeException thrown by the subclass constructor is rethrown as it is rather
            // than wrapped.
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException)
                throw (RuntimeException)t;
            throw new RuntimeException(e);
            
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
            
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * This assumes min <= max. For example, clampValue(75, 0, 59) is 59, clampValue(-3, 0, 59) is
     * 0, and clampValue(30, 0, 59) is 30.
     */
    static final int clampValue(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }
    
    abstract int getHour();
    
    public abstract void setTime(int hour, int minute);
    
    abstract void initPickers(View view, int hour, int minute);
    
    abstract int getMinute();

    void updateTitle(int hour, int minute) {
        setTitle(getContext().getString(ResourceIds.format_duration_medium,
                hour, minute));
    }
    
    void notifyListener() {
        // A null listener is allowed and simply means changes are not reported.
        if (listener != null)
            listener.onDurationSelected(this, getHour(), getMinute());
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Restoring goes through setTime, so saved values are clamped again, and on Honeycomb the
        // listener is notified as well.
        setTime(state.getInt("hour"), state.getInt("minute"));
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("hour", getHour());
        state.putInt("minute", getMinute());
        return state;
    }
}
