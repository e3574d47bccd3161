/*
 * Application class that drives the app's session lifecycle: it supplies session, REST and app-key
 * settings to the NovoApplication base, and starts login when a session opens. As
 * UserSessionManager.SessionListener it toggles the current OETActivity's loading state and,
 * through runWhenActive, opens ship-to or customer screens or shows errors. The sessionReady flag
 * is cleared in onCreate and set only on onError's null-exception path, and isSessionReady reports
 * it.
 */
package com.welviro.oetouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import analytics.tracker.SignInHelper;
import intents.IntentFactory;
import analytics.OrderSubmitNotifier;
import app.scanner.ScannerManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.OETActivity;
import com.welviro.sdk.NovoApplication;
import com.welviro.sdk.NovoSession;
import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.SessionState;
import com.welviro.sdk.rest.RestConfiguration;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.Completion;
import com.inlinelectric.oetouch.R;

import java.util.List;

public class OETApplication extends NovoApplication implements UserSessionManager.SessionListener {
	
	/**
	 * Becomes true once onError runs with a null exception; only onCreate sets it back to false.
	 */
	private boolean sessionReady;

	/**
	 * Casts the application context, so the context passed must belong to this application or a
	 * ClassCastException is thrown.
	 */
	public static boolean isSessionReady(Context context) {
		OETApplication app = (OETApplication)context.getApplicationContext();

		return app.sessionReady;
	}

	@Override
	public void onStart() {
		// Puts the current activity into its loading state; onShipTosAvailable, onNoShipTo and
		// onError each clear it again.
		onSessionLoading(true, getCurrentActivity());
	}

	@Override
	public void onShipTosAvailable(final List<Customer> customers) {
		onSessionLoading(false, getCurrentActivity());
		// The ship-to list is captured by the listener and attached to the intent only when it
		// runs, using whatever Context runWhenActive passes in.
		runWhenActive(new SessionReadyListener() {
			
			@Override
			public void onReady(Context context) {
				Intent intent = IntentFactory.createCommandIntent(IntentFactory.Destination.SelectShipTo, context);
				IntentFactory.putShipToList(intent, customers);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void onNoShipTo() {
		onSessionLoading(false, getCurrentActivity());
		runWhenActive(new SessionReadyListener() {
			
			@Override
			public void onReady(Context context) {
				context.startActivity(IntentFactory.createCommandIntent(IntentFactory.Destination.SelectCustomer, context));
			}
		});
	}

	@Override
	public void onError(Exception e) {
		onSessionLoading(false, getCurrentActivity());

		// A null exception is the non-error path here: the session is marked ready and, unless
		// offline, a sign-in runs whose true result triggers notifying pending order submissions.
		if (e != null) {
			onSessionError(e);
		} else {
			sessionReady = true;
			if (!UserSessionManager.isOffline()) {
				SignInHelper.start(this, new Completion<Boolean, Exception>() {
					@Override
					public void onComplete(Boolean result, Exception exception) {
						if (result) {
							OrderSubmitNotifier.notifyPending(OETApplication.this);
						}
					}
				});
			}
		}
	}

	@Override
	public void onLoginSuccess(UserSessionManager.LoginMode loginMode) {
		Activity activity = getCurrentActivity();
		// Only an OETActivity is told about the user change; any other activity, or none, is
		// skipped.
		if (activity instanceof OETActivity) {
			((OETActivity)activity).onUserChanged(loginMode);
		}
	}

	@Override
	protected NovoSessionOptions getSessionOptions() {
		ApplicationInfo appInfo;
		NovoSessionOptions options;
		// Defaults kept when the manifest has no meta-data bundle or the package lookup fails.
		String domain = "login-domain.example";
		String signUpUrl = "";
		boolean anonymousAllowed = false;
		boolean signUpAllowed = true;
		boolean signUpAddlRequired = false;
		boolean useApiPasswordReset = false;
		boolean crossDomainAllowed = false;

		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// When the bundle exists, every key replaces its default, and Bundle returns false or
			// null for an absent key, so the manifest must declare each key it relies on.
			if (appInfo.metaData != null) {
				domain = appInfo.metaData.getString("com.welviro.oetouch.NovoDomainName");
				anonymousAllowed = appInfo.metaData.getBoolean("com.welviro.oetouch.NovoAnonymousLogin");
				signUpAllowed = appInfo.metaData.getBoolean("com.welviro.oetouch.NovoSignUpAllowed");
				signUpAddlRequired = appInfo.metaData.getBoolean("com.welviro.oetouch.NovoSignUpAddlRequired");
				signUpUrl = appInfo.metaData.getString("com.welviro.oetouch.NovoSignUpUrl");
				useApiPasswordReset = appInfo.metaData.getBoolean("com.welviro.oetouch.NovoUseApiPwdReset");
				crossDomainAllowed = appInfo.metaData.getBoolean("com.welviro.oetouch.NovoCrossDomainAllowed");
			}
		} catch (PackageManager.NameNotFoundException e) { // shouldn't happen...

		}

		options = new NovoSessionOptions();
		options.setAliasAllowed(true);
		options.setAnonymousAllowed(anonymousAllowed);
		options.setSignUpAllowed(signUpAllowed);
		options.setDomain(domain);
		options.setSignUpAddlRequired(signUpAddlRequired);
		options.setSignUpUrl(signUpUrl);
		options.setUseApiPasswordReset(useApiPasswordReset);
		options.setLogoResourceId(R.drawable.ic_drawer_logo);
		options.setRememberMe(true);
		options.setCrossDomainAllowed(crossDomainAllowed);

		// These pass resource ids from R.color, not resolved color values.
		options.setLoginPageColor(R.color.login_bg);
		options.setLoginButtonColor(R.color.login_btn);
		options.setLoginSignUpPromptColor(R.color.login_su_txt);
		options.setLoginSignUpBtnColor(R.color.login_su_btn);
		options.setLoginForgotPwdBtnColor(R.color.login_forgot);
		options.setLoginGuestBtnColor(R.color.login_guest);
		options.setSignupPageColor(R.color.signup_bg);
		options.setSignupButtonColor(R.color.signup_req);
		options.setPwdResetPageColor(R.color.pwd_bg);
		options.setPwdResetBtnColor(R.color.pwd_reset);

		return options;
	}

	@Override
	protected RestConfiguration getRestConfiguration() {
		// The REST client is built from a raw keystore resource, with the app content authority
		// taken from ProviderContract.contentUri.
		RestConfiguration config = new RestConfiguration(R.raw.innovo_keystore);
		config.setAppContentAuthority(ProviderContract.contentUri);
		return config;
	}

	@Override
	protected String getAppKey() {
		return "com.welviro.oetouch";
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Cleared before the scanner is initialised, so isSessionReady reports false until
		// onError's non-error path runs.
		sessionReady = false;

		ScannerManager.init(this);
	}

	@Override
	protected void onSessionError(final Exception e) {
		runWhenActive(new SessionReadyListener() {
			
			@Override
			public void onReady(Context context) {
				// FragmentActivity contexts get the SDK's OptionDialog through the support
				// fragment manager; any other context falls back to a plain AlertDialog showing
				// the exception message with an OK button that only dismisses.
				if (context instanceof FragmentActivity) {
					OptionDialog.showErrorMessage(((FragmentActivity)context).getSupportFragmentManager(), R.string.title_auth_error, e);
					
				} else {
					AlertDialog.Builder b = new AlertDialog.Builder(context);
					b.setTitle(R.string.title_auth_error);
					b.setMessage(e.getMessage());
					b.setPositiveButton(R.string.ok, null);

					AlertDialog d = b.create();
					d.show();
				}
			}
		});
	}

	@Override
	protected void onSessionAvailable(NovoSession session) {
		super.onSessionAvailable(session);
		// After the base class handles the session, authorizations are refreshed for this
		// application.
		UserSessionManager.refreshAuthorizations(this);
	}

	@Override
	protected void onSessionReady(NovoSession session, SessionState sessionState) {
		super.onSessionReady(session, sessionState);

		// Login starts only for open states, with true passed only for SessionState.OpenRecalled;
		// this application is both the context and the listener, so the callbacks above receive
		// the login results.
		if (sessionState.isOpen()) {
			UserSessionManager.startLogin(this, this, sessionState == SessionState.OpenRecalled);
		}
	}

	@Override
	protected void onSessionLoading(boolean isLoading, Activity activity) {
		if (activity instanceof OETActivity) {
			((OETActivity)activity).setLoading(isLoading);
		}
	}

	@Override
	protected boolean shouldRestoreSession(Activity activity) {
		// Only MainActivity triggers a session restore.
		return activity instanceof MainActivity;
	}

}
