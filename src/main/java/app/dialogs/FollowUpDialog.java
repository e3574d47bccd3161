/*
 * Asks whether to schedule a follow-up, using a date button and a notes field, and reports either
 * onSchedule with the date and notes or onDontSchedule to a FollowUpListener. Tapping the date
 * button opens DatePickerFragment with this dialog as its listener, and onDateChosen writes the
 * picked day back into date and the button label. Notes are copied on every edit through
 * afterTextChanged. So the fields always hold what the buttons report and what onSaveInstanceState
 * stores, and onCreateDialog restores both before it builds the view.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import app.dialog.DialogListenerFragment;
import app.util.AllCapsFilter;
import app.util.NumberFormats;

import com.welviro.oetouch.ui.views.RuledEditText;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.Calendar;
import java.util.Date;

public class FollowUpDialog extends DialogListenerFragment implements View.OnClickListener,
        TextWatcher, DatePickerFragment.OnDateChosenListener {

    public interface FollowUpListener {
        void onDontSchedule();
        void onSchedule(Date date, String notes);
    }

    @UIOutlet(R.id.date_btn)
    private Button dateButton;
    @UIOutlet(R.id.notes_input)
    private RuledEditText notesInput;

    private Date date;
    private String notes;
    private FollowUpListener listener;

    private void notifyDontSchedule() {
         if (listener != null)
             listener.onDontSchedule();
    }

    private void notifySchedule() {
        if (listener != null)
            listener.onSchedule(date, notes);
    }

    /**
     * A date is restored only for a stored time above zero; otherwise the value from show stays.
     * Notes are replaced by whatever the bundle holds, which is null when the key is absent.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            long millis = savedInstanceState.getLong("followup_date", 0L);
            if (millis > 0L)
                date = new Date(millis);
            notes = savedInstanceState.getString("followup_notes");
        }
    }

    public static void show(FragmentManager sfm, Date date, String notes, FollowUpListener listener) {
        FollowUpDialog fud = new FollowUpDialog();
        fud.date = date;
        fud.notes = notes;
        fud.setTargetListener(listener);
        fud.show(sfm, "followup_dt_dialog");
    }

    @Override
    public void afterTextChanged(Editable s) {
        notes = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener = getTargetListener(FollowUpListener.class);
    }

    @Override
    public void onClick(View v) {
        // Passes the current date so the picker opens on the day already chosen; the result comes
        // back through onDateChosen.
        DatePickerFragment.showForDate(getFragmentManager(), date, "date_dialog", this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        Activity act = getActivity();
        LayoutInflater inf = act.getLayoutInflater();
        View body = inf.inflate(R.layout.view_followup_dialog, null);
        // Fills the @UIOutlet fields from body, so it must run before dateButton and notesInput
        // are used below.
        UIUtils.connectUIOutlets(body, this);
        // With no date from show or saved state, the current moment is used, and onSchedule
        // reports it if the user never picks another day.
        if (date == null)
            date = new Date(); // today
        dateButton.setText(NumberFormats.formatDate(date));
        dateButton.setOnClickListener(this);
        notesInput.setText(notes);
        // The text is set before the watcher is attached, so the initial fill does not pass
        // through afterTextChanged.
        notesInput.addTextChangedListener(this);
        AllCapsFilter.applyAllCaps(act, notesInput);
        AlertDialog.Builder dlg = new AlertDialog.Builder(act);
        dlg.setTitle(R.string.title_followup_prompt)
                .setView(body)
                .setPositiveButton(R.string.label_schedule, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifySchedule();
                    }
                })
                .setNegativeButton(R.string.label_dont_schedule, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyDontSchedule();
                    }
                });
        return dlg.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (date != null)
            outState.putLong("followup_date", date.getTime());
        if (notes != null)
            outState.putString("followup_notes", notes);
    }

    @Override
    public void onDateChosen(String tag, Calendar c) {
        if (c != null) {
            date = c.getTime();
            dateButton.setText(NumberFormats.formatDate(date));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
