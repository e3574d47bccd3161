/*
 * Holds the keys and builders for two sign-in APIs. The static block ties each name to its own
 * builder and key: "SignIn.API" to ClientBuilder and "SignIn.INTERNAL_API" to
 * InternalClientBuilder.
 */
package signin;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ShowFirstParty;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.internal.SignInClientImpl;

public final class SignIn
{
  private static final Api.ClientKey<SignInClientImpl> clientKey = new Api.ClientKey<>();
  @ShowFirstParty
  private static final Api.ClientKey<SignInClientImpl> internalClientKey = new Api.ClientKey<>();
  /**
   * The only public member, used for the public API in the static block below.
   */
  public static final Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> clientBuilder = new ClientBuilder();
  private static final Api.AbstractClientBuilder<SignInClientImpl, Object> internalClientBuilder = new InternalClientBuilder();
  static {
	  new Scope("profile");
	  new Scope("email");
	  new Api<>("SignIn.API", clientBuilder, clientKey);
	  new Api("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
	
  }
  
}
