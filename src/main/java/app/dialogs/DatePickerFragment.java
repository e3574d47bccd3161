/*
 * Shows a platform date picker that opens on a given Calendar and reports the chosen day, with a
 * caller-chosen tag, to an OnDateChosenListener. show stores the calendar, tag and listener on a
 * new instance. onActivityCreated fetches the listener back through getTargetListener, and
 * onDateSet forwards the result. The tag and the time in milliseconds go into saved state and are
 * read back in onCreateDialog.
 */
package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import app.dialog.DialogListenerFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogListenerFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateChosenListener {
        void onDateChosen(String tag, Calendar date);
    }

    private Calendar calendar;
    private String tag;
    private OnDateChosenListener listener;

    /**
     * A missing "date_time" key reads as 0, so the calendar keeps the current moment; any stored
     * time of zero or below does the same. With a null bundle nothing changes, and the values set
     * by show remain.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            tag = bundle.getString("date_tag");
            long millis = bundle.getLong("date_time");
            calendar = Calendar.getInstance();
            if (millis > 0L)
                calendar.setTimeInMillis(millis);
        }
    }

    public static void show(FragmentManager sfm, Calendar cal, String tag, OnDateChosenListener listener) {
        DatePickerFragment dpf = new DatePickerFragment();
        dpf.calendar = cal;
        dpf.tag = tag;
        dpf.setTargetListener(listener);
        dpf.show(sfm, tag);
    }

    public static void showForDate(FragmentManager sfm, Date date, String tag, OnDateChosenListener listener) {
        show(sfm, toCalendar(date), tag, listener);
    }

    /**
     * A null date yields the current moment, so showForDate always passes a non-null calendar to
     * show.
     */
    private static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date != null)
            cal.setTime(date);
        return cal;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener = getTargetListener(OnDateChosenListener.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        // Calendar.MONTH is zero-based, like the month the dialog takes and returns, so no offset
        // is applied here or in onDateSet.
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (listener != null) {
            // Only year, month and day are set, so the time of day in the result is the moment the
            // date was set.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            listener.onDateChosen(tag, cal);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tag != null)
            outState.putString("date_tag", tag);
        if (calendar != null)
            outState.putLong("date_time", calendar.getTimeInMillis());
    }
}
