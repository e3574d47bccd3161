package com.welviro.sdk.ui;

import android.net.Uri;

import com.welviro.sdk.NovoApplication;
import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.R;
import com.welviro.sdk.rest.RestConfiguration;

/**
 * The SDK's application as the app sets it up (app key, keystore, content authority, the
 * manifest's sign-in options), used while com.welviro.oetouch.OETApplication does not compile yet.
 */
public class SignInTestApplication extends NovoApplication {

    @Override
    protected String getAppKey() {
        return "com.welviro.oetouch";
    }

    @Override
    protected RestConfiguration getRestConfiguration() {
        RestConfiguration config = new RestConfiguration(R.raw.innovo_keystore);
        config.setAppContentAuthority(Uri.parse("content://com.inlinelectric.oetouch.provider.contentProvider"));
        return config;
    }

    @Override
    public NovoSessionOptions getSessionOptions() {
        NovoSessionOptions options = new NovoSessionOptions();
        options.setDomain("login-domain.example");
        options.setAnonymousAllowed(true);
        options.setSignUpAllowed(true);
        options.setUseApiPasswordReset(true);
        return options;
    }

    @Override
    protected void onSessionError(Exception exception) {
    }
}
