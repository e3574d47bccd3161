/*
 * Shared base for the login screens. On attach it captures the hosting LoginActivity. It offers
 * helpers that apply optional colour resources to views, and it reads the session options and a
 * remembered username from that activity.
 */
package login;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.ui.LoginActivity;

import android.support.v4.content.ContextCompat;
import app.task.SupportFragmentBase;

public class BaseLoginFragment extends SupportFragmentBase {

    /**
     * Stays null when the fragment is hosted by another activity, so subclasses check it before
     * every call.
     */
    protected LoginActivity loginActivity;

    /**
     * A colour of 0 leaves the button's current colour unchanged, and a null listener leaves its
     * click handling unchanged. Missing buttons are skipped silently.
     */
    protected void setupButton(View parent, @IdRes int id, @ColorRes int backgroundColor, @ColorRes int textColor, View.OnClickListener listener) {
        Button button = (Button) parent.findViewById(id);
        if (button != null) {
            applyBackgroundColor(button, backgroundColor);
            // Resolves colours through getActivity, so this must run while the fragment is
            // attached.
            if (textColor != 0) button.setTextColor(ContextCompat.getColor(getActivity(), textColor));
            if (listener != null) button.setOnClickListener(listener);
        }
    }

    protected void styleTextView(View parent, @IdRes int id, @ColorRes int textColor) {
        TextView textView = (TextView) parent.findViewById(id);
        if (textView != null && textColor != 0) textView.setTextColor(ContextCompat.getColor(getActivity(), textColor));
    }

    @NonNull
    protected NovoSessionOptions getSessionOptions() {
        NovoSessionOptions options = loginActivity != null ? loginActivity.getSessionOptions() : null;
        // Falls back to a fresh default options object, so callers never need a null check.
        return  options != null ? options : new NovoSessionOptions();
    }

    @Nullable
    protected String getPrefilledUsername() {
        return loginActivity != null ? loginActivity.getRememberMe() : null;
    }

    protected void applyBackgroundColor(View view, @ColorRes int color) {
        if (view != null && color != 0) view.setBackgroundColor(ContextCompat.getColor(getActivity(), color));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field is only assigned here.
        if (context instanceof LoginActivity)
            loginActivity = (LoginActivity) context;
    }
}
