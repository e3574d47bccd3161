package com.welviro.oetouch.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.DialogListenerFragment;
import app.util.AllCapsFilter;

import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

/** Simple dialog that asks user for a Text Input. */
public class TextInputDialog extends DialogListenerFragment implements DialogInterface.OnShowListener, TextView.OnEditorActionListener {
    /**
     * Configuration is set by newInstance before show and kept only through onSaveInstanceState,
     * not fragment arguments.
     */
    private int inputTitle;
    private InputMode mode;
    private String text;
    private String tag;
    
    private EditText editText;
    private Bundle extra;
    
    // holds the call back notification, if any
    private TextInputListener listener;

    /** Type of input to display */
    public enum InputMode { SINGLE_LINE, MULTI_LINE };

    /** Input listener */
    public interface TextInputListener {
        void onTextEntered(TextInputDialog dialog, String tag, String text);
    }

    /**
     * Utility method for creating a key input view.
     *
     * @param activity
     *          Owner of the view.
     * @return Newly created key view, and edit text to submit.
     */
    @SuppressLint("InflateParams")
    private Pair<View, EditText> createInputView( Activity activity ) {
	    EditText editText;
	    View view;
	    
        if ( mode == InputMode.SINGLE_LINE ) {
	        // Single-line input uses a bare EditText whose keyboard action submits the dialog
	        // through onEditorAction.
	        view = editText = new EditText( activity );
	        editText.setSingleLine( true );
	        editText.setOnEditorActionListener( this );
        } else {
	        LayoutInflater inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	        view =  inflater.inflate( R.layout.view_textpad_dialog, null );
	        // The multi-line layout must contain an EditText with id android.R.id.text1, or the
	        // cast or later calls fail.
	        editText = (EditText) view.findViewById( android.R.id.text1 );
        }
        
	    // apply initial text
        if ( text != null ) {
            editText.setText( text );
        }
        
        // force the user to write all caps
	    AllCapsFilter.applyAllCaps(activity, editText);
	    
	    // return view to caller
	    return Pair.create( view, editText );
    }
    
    /**
     * Method for restoring the text input state from a saved bundle.
     *
     * @param savedInstanceState
     *          Instance state to restore, or null.
     */
    private void restoreState( Bundle savedInstanceState ) {
        // A fresh dialog has no bundle and keeps the values set by newInstance.
        if ( savedInstanceState != null ) {
            inputTitle = savedInstanceState.getInt( "textinput_title" );
            // mode was saved with toString(), which for this enum equals name(), so valueOf gets
            // it back.
            mode = InputMode.valueOf( savedInstanceState.getString( "textinput_mode" ) );
            text = savedInstanceState.getString( "textinput_text" );
            tag = savedInstanceState.getString( "textinput_tag" );
            extra = savedInstanceState.getBundle( "textinput_extra");
        }
    }
    
    /**
     * Method for creating an instance of the dialog with custom properties.
     *
     * @param manager
     *          Owner of the dialog.
     * @param titleRes
     *          Text input dialog title resource.
     * @param mode
     *          Type of input to display.
     * @param text
     *          Default text to display, can be null.
     * @param tag
     *          Tag used by dialog callback.
     * @param listener
     *          Text input listener.
     * @return Newly creates dialog.
     */
    public static TextInputDialog newInstance(FragmentManager manager, int titleRes, InputMode mode, String text, String tag, TextInputListener listener) {
        TextInputDialog instance = new TextInputDialog();
        instance.inputTitle = titleRes;
        instance.mode = mode;
        instance.text = text;
        instance.tag = tag;
        instance.setTargetListener(listener);
        // Shows immediately under the tag, which is also passed back to the listener to identify
        // which input was answered.
        instance.show(manager, tag);
        return instance;
    }

    /**
     * Method for retrieving extra data that can be set by callers.
     *
     * @return Extra data to persist.
     */
    public Bundle getExtraData() {
        // Created lazily so callers can attach data that is persisted with the dialog and read
        // back after recreation.
        if ( extra == null ) {
            extra = new Bundle();
        }
        return extra;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up after attach so the callback reconnects once the dialog is recreated.
        listener = getTargetListener(TextInputListener.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        // Must run before createInputView, which reads mode and text.
        restoreState( savedInstanceState );
        Pair<View, EditText> pair = createInputView( getActivity() );
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle( inputTitle )
                .setView( pair.first )
                .setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // pulling data from view
                        UIUtils.clearFocus( pair.second, getContext() );
                        
                        // notify caller
                        if ( listener != null ) {
                            listener.onTextEntered(TextInputDialog.this, tag, pair.second.getText().toString());
                        }
                    }
                })
                .setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIUtils.clearFocus( pair.second, getContext() );
                    }
                });

        Dialog dialog = builder.create();
        dialog.setOnShowListener( this );

        // Kept so onShow can focus it and onSaveInstanceState can save the current contents.
        editText = pair.second;
        return dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // allow user to use the software keyboard to pulg data in dialog
        AlertDialog dialog = (AlertDialog)getDialog();
        // Any editor action, including Enter, takes the same path as tapping OK so the listener is
        // notified once.
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.performClick();
        return true;
    }

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt( "textinput_title", inputTitle );
	    savedInstanceState.putString( "textinput_mode", mode.toString() );
	    // Saves the live field contents rather than the initial text, so edits survive recreation.
	    savedInstanceState.putString( "textinput_text", editText.getText().toString() );
	    savedInstanceState.putString( "textinput_tag", tag );
	    if ( extra != null ) {
            savedInstanceState.putBundle( "textinput_extra", extra );
        }
    }

	@Override
    public void onShow( DialogInterface dialog ) {
        // Focus is requested only after the window is shown, so the keyboard can open for it.
        UIUtils.requestFocus(editText, getContext());
    }
}
