package signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ConnectionCallbacks;
import api.OnConnectionFailedListener;
import app.auth.common.ClientSettings;

final class InternalClientBuilder extends Api.AbstractClientBuilder
{
  InternalClientBuilder() {}

  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
    // Building a client through the internal API always fails, whatever options are passed.
    throw new NoSuchMethodError();
  }
}
