/*
 * Declares a sign-in API client that accepts callbacks and can disconnect.
 */
package signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.internal.zad;

public interface SignInClient
  extends Api.Client
{
  void setCallbacks(zad callbacks);
  
  void disconnect();
}
