/*
 * Holds a note row's type label, text and note button, linked by OutletHolder and cached in the
 * view tag by getNoteHolder. The text view is looked up by the framework id android.R.id.text1,
 * not an app id.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

public class NoteHolder extends OutletHolder {
    @UIOutlet(R.id.cmt_type) public TextView typeView;
    @UIOutlet(android.R.id.text1) public TextView textView;
    @UIOutlet(R.id.note_button) public ImageButton noteButton;

    public NoteHolder(View v) {
        super(v);
    }

    public static NoteHolder getNoteHolder(View v) {
        NoteHolder holder = (NoteHolder) v.getTag();
        if (holder == null) {
            holder = new NoteHolder(v);
            v.setTag(holder);
        }
        return holder;
    }
}
