package signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ConnectionCallbacks;
import api.OnConnectionFailedListener;
import app.auth.common.ClientSettings;
import signinclient.SignInClientImpl;

final class ClientBuilder
  extends Api.AbstractClientBuilder
{
  ClientBuilder() {}
  
  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener)
  {
    // A non-null object of another type throws ClassCastException here, while null falls back to
    // the shared default options.
    SignInOptions signInOptions = (SignInOptions)options;
    if (signInOptions == null) {
      signInOptions = SignInOptions.defaultOptions;
    }
    return new SignInClientImpl(context, looper, true, clientSettings, signInOptions, connectionCallbacks, connectionFailedListener);
  }
}
