package com.welviro.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.welviro.sdk.rest.RestConfiguration;
import com.welviro.sdk.ui.LoginActivity;

public abstract class NovoApplication extends Application {

	public static NovoApplication getApp(Context context) {
		return (NovoApplication) context.getApplicationContext();
	}



	public static interface SessionReadyListener {

		void onReady(Context activityContext);

	}



	/**
	 * Static, so the visible state of the login screen is shared beyond a single activity
	 * instance.
	 */
	private static boolean loginVisible;

	private Activity currentActivity;
	private SessionReadyListener pendingCallback;
	private boolean sessionStarting;



	private void startSession(final Activity activityContext) {
		// Guards against starting a second initialization while one is in flight. The flag is
		// cleared when the listener fires.
		if (!sessionStarting) {
			sessionStarting = true;

			NovoSessionOptions options = getSessionOptions();
			onSessionLoading(true, activityContext);

			NovoSession.initialize(getActivityOrApp(), getAppKey(), options, new NovoSession.SessionListener() {

				@Override
				public void onSessionChanged(NovoSession session, SessionState state, Exception exception) {
					sessionStarting = false;
					// Uses currentActivity at callback time, since the activity that started the
					// session may have gone by now.
					onSessionLoading(false, currentActivity);

					if (exception == null) {
						onSessionReady(session, state);
					} else {
						// On error, the current activity is also dropped, so runWhenActive defers
						// until the next resume.
						session.reopen();
						currentActivity = null;
						onSessionError(exception);
					}
				}

			});
		}
	}



	private boolean isActivityEligible(Activity activity) {
		// The login screen itself and finishing activities never trigger a session start and are
		// never auto-finished.
		return !(activity instanceof LoginActivity) && !activity.isFinishing();
	}



	protected abstract String getAppKey();

	protected abstract RestConfiguration getRestConfiguration();

	protected final Activity getCurrentActivity() {
		return currentActivity;
	}

	protected final Context getActivityOrApp() {
		return (currentActivity != null) ? currentActivity : this;
	}

	protected abstract NovoSessionOptions getSessionOptions();



	@Override
	public void onCreate() {
		super.onCreate();
		NovoSdk.initialize(this, getRestConfiguration());
	}



	public void onActivityDestroyed(Activity activity) {
		if (currentActivity == activity) {
			currentActivity = null;
		}
		// Only a finishing login activity clears the flag; destruction for a configuration change
		// leaves it set.
		if (activity instanceof LoginActivity && activity.isFinishing()) {
			loginVisible = false;
		}
	}



	public void onActivityPaused(Activity activity) {
		// A finishing login activity is paused before the activity under it resumes, so the flag
		// is cleared here too; the activity under it is not finished then.
		if (activity instanceof LoginActivity && activity.isFinishing()) {
			loginVisible = false;
		}
	}



	public void onActivityResumed(Activity activity) {
		currentActivity = activity;

		if (activity instanceof LoginActivity) {
			loginVisible = true;
		}

		// If the login activity is currently visible and this activity is
		// eligible, finish this activity.
		if (isActivityEligible(activity) && loginVisible) {
			activity.finish();
		} else {
			if (NovoSession.isInitialized()) {
				if (shouldRestoreSession(activity)) {
					NovoSession session = NovoSession.getInstance();
					if (session.isSessionValid()) {
						onSessionAvailable(session);
					}
				}
			} else {
				if (isActivityEligible(activity)) {
					startSession(activity);
				}
			}

			// The pending callback is cleared before it is invoked, so a callback that calls
			// runWhenActive again can queue itself once more.
			if (pendingCallback != null) {
				SessionReadyListener listener = pendingCallback;
				pendingCallback = null;
				listener.onReady(currentActivity);
			}
		}
	}



	protected abstract void onSessionError(Exception exception);



	protected void onSessionAvailable(NovoSession session) {}

	protected void onSessionLoading(boolean loading, Activity activity) {}

	protected void onSessionReady(NovoSession session, SessionState state) {}



	/**
	 * Use this method to delay an action that is relevant to an active activity context.
	 * @param callback
	 */
	public final void runWhenActive(SessionReadyListener callback) {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			callback.onReady(currentActivity);
		} else {
			// Only one callback is held; a later call replaces an earlier pending one.
			pendingCallback = callback;
		}
	}



	/**
	 * Told the activity has been resumed, the application now has the ability to decide whether
	 * to try and restore the session, or leave it closed. Note that when this method returns {@code true}
	 * {@link #onSessionAvailable(NovoSession)} is invoked if the initialized session is valid.
	 */
	protected boolean shouldRestoreSession(Activity activity) {
		return false;
	}

}
