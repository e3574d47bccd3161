package signin;

import api.Api;
import signinclient.SignInCallbacks;

/**
 * Adds callback registration and disconnect to the Api.Client contract.
 */
public interface SignInClient
  extends Api.Client
{
  void setCallbacks(SignInCallbacks callbacks);
  
  void disconnect();
}
