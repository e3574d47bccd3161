/*
 * Filter driven by an EditText. It listens to text changes and the editor action, turns the text
 * into a query, and passes that query with each item to the subclass's matchesItem. Each query
 * update calls notifyChanged, so an attached ItemAdapter refilters as the user types.
 */
package app.ui.list;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.welviro.sdk.util.UIUtils;

public abstract class TextFilter<T> extends ItemFilter<T> implements TextWatcher, TextView.OnEditorActionListener {
    // config
    private boolean liveFilter;
    private boolean upperCase;
    private boolean clearFocusOnAction;

    // internal state
    private String query;
    private EditText editText;

    public TextFilter(EditText editText) {
        this.editText = editText;

        editText.addTextChangedListener(this);
        this.editText.setOnEditorActionListener(this);
        liveFilter = true;
        upperCase = true;
        clearFocusOnAction = true;

        // Runs before any listener can be set, so the initial query is computed without notifying
        // anyone.
        updateQuery();
    }

    private void updateQuery() {
        String newQuery = null;

        Editable content = editText.getText();
        // Empty text gives a null query, which matches every item. Otherwise, typing "ab" yields
        // "AB" while upperCase is set, so matchesItem receives upper-case text.
        if( content != null && content.length() > 0 ) {
            if( upperCase ) {
                newQuery = content.toString().toUpperCase();
            } else {
                newQuery = content.toString();
            }
        }

        query = newQuery;
        notifyChanged();
    }

    @Override
    public boolean matches(T item) {
        return query == null || matchesItem(query, item);
    }

    protected abstract boolean matchesItem(String query, T item);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if( liveFilter ) {
            updateQuery();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if( !liveFilter )
            updateQuery();

        if( clearFocusOnAction ) {
            Context context = editText.getContext();
            if( context != null ) {
                UIUtils.clearFocus(editText, context);
            }
        }

        // Returning true consumes the editor action, so the default handling for that action does
        // not run.
        return true;
    }
}
