/*
 * Creates the sign-in API client. It treats the options object as sign-in options, falls back to
 * the default options when none are given, and passes the context, looper, client settings and
 * both connection listeners on to a SignInClientImpl.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.SignInOptions;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class ClientBuilder
  extends Api.AbstractClientBuilder
{
  ClientBuilder() {}
  
  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener)
  {
    // Options of any other type throw ClassCastException here; null passes the cast and is handled
    // below.
    SignInOptions signInOptions = (SignInOptions)options;
    if (signInOptions == null) {
      signInOptions = SignInOptions.DEFAULT;
    }
    return new SignInClientImpl(context, looper, true, clientSettings, signInOptions, connectionCallbacks, connectionFailedListener);
  }
}
