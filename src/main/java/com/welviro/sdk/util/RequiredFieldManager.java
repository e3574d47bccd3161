/*
 * Keeps a set of EditTexts that must not be empty. Every text change in any tracked field
 * revalidates all of them, sets or clears each field's error message, and notifies listeners only
 * when the "some field is empty" state flips. Fields and listeners are held weakly and dropped
 * once collected. A listener added later is told the current state immediately.
 */
package com.welviro.sdk.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class RequiredFieldManager {
    /**
     * Held weakly: the caller must keep its own reference to a listener for it to keep receiving
     * updates.
     */
    private final List<WeakReference<OnRequiredFieldStatusChangedListener>> listeners;
    private final Context context;
    /**
     * A format string resource with one argument, which validateFields fills with the field's
     * title.
     */
    private final int messageResId;
    private boolean hasEmptyFields;
    /**
     * Maps each field to its title. Insertion order is kept, so getFirstEmptyField returns the
     * earliest added empty field. WeakReference keys compare by identity, so adding the same
     * EditText twice creates two entries and two watchers.
     */
    private final Map<WeakReference<EditText>, String> fieldErrors;

    private class RequiredFieldWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            validateFields();
        }
    }

    public interface OnRequiredFieldStatusChangedListener {
        void onRequiredFieldStatusChanged(boolean areEmptyFields);
    }

    public RequiredFieldManager(Context context, int messageResId) {
        this.context = context;
        this.messageResId = messageResId;

        fieldErrors = new LinkedHashMap<>();
        listeners = new ArrayList<>();
        hasEmptyFields = false;
    }

    public void add(EditText editText, @StringRes int titleResId) {
        add(editText, context.getResources().getString(titleResId));
    }

    /**
     * A null field is ignored. Otherwise validation runs at once, so the new field's error marker
     * appears straight away.
     */
    public void add(EditText editText, String title) {
        if (editText == null)
            return;

        fieldErrors.put(watchField(editText), title);
        validateFields();
    }

    private WeakReference<EditText> watchField(EditText editText) {
        editText.addTextChangedListener(new RequiredFieldWatcher());
        return new WeakReference<>(editText);
    }

    /**
     * Returns the empty fields in insertion order. Collected fields are pruned after the loop so
     * the map is not changed while it is being iterated. Example: fields A "" and B "x" give [A],
     * mark A with an error and clear B's. If the previous state had no empty fields, listeners get
     * true.
     */
    private List<EditText> validateFields() {
        final List<EditText> emptyFields = new ArrayList<>();
        final List<WeakReference<EditText>> toRemove = new ArrayList<>();

        for (Map.Entry<WeakReference<EditText>, String> e : fieldErrors.entrySet()) {
            EditText editText = e.getKey().get();
            if (editText == null)
                toRemove.add(e.getKey());
            else if (StringUtils.isNullOrEmpty(editText.getText().toString())) {
                editText.setError(context.getResources().getString(messageResId, e.getValue()));
                emptyFields.add(editText);
            }
            else
                editText.setError(null);
        }

        for (WeakReference<EditText> k : toRemove)
            fieldErrors.remove(k);

        boolean newAreEmptyFields = emptyFields.size() > 0;
        if (newAreEmptyFields != hasEmptyFields) {
            hasEmptyFields = newAreEmptyFields;
            notifyListeners();
        }

        return emptyFields;
    }

    /**
     * Notifies with the current hasEmptyFields and drops references whose listener has been
     * collected.
     */
    private void notifyListeners() {
        final List<WeakReference<OnRequiredFieldStatusChangedListener>> toRemove = new ArrayList<>();

        for (WeakReference<OnRequiredFieldStatusChangedListener> r : listeners) {
            OnRequiredFieldStatusChangedListener listener = r.get();
            if (listener == null)
                toRemove.add(r);
            else
                listener.onRequiredFieldStatusChanged(hasEmptyFields);
        }

        listeners.removeAll(toRemove);
    }

    public void addListener(OnRequiredFieldStatusChangedListener listener) {
        if (listener == null)
            return;
        listeners.add(new WeakReference<>(listener));
        // The new listener is called immediately with the current state, even though nothing has
        // changed.
        listener.onRequiredFieldStatusChanged(hasEmptyFields);
    }

    /**
     * Revalidates first, so calling this also refreshes error markers and can notify listeners.
     */
    public boolean areEmptyFields() {
        validateFields();
        return hasEmptyFields;
    }

    public EditText getFirstEmptyField() {
        List<EditText> empty = validateFields();
        return empty.size() > 0 ? empty.get(0) : null;
    }
}
