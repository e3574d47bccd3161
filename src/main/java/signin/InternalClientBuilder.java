/*
 * A client builder for the internal sign-in API. Every buildClient call throws NoSuchMethodError,
 * so no client is ever produced through it.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

final class InternalClientBuilder extends Api.AbstractClientBuilder
{
  InternalClientBuilder() {}

  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
    throw new NoSuchMethodError();
  }
}
