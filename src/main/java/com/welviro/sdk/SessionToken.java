/*
 * Holds a session access token and its expiry. A token comes either from posting client
 * credentials to the token endpoint or from what is stored on a user's alias. requestSessionToken
 * builds the form parameters, and executeTokenRequest sends them as a form-encoded POST on a
 * NovoRestTask. The TokenResponse is then turned into a SessionToken whose expiry is the current
 * time plus expiresIn seconds.
 */
package com.welviro.sdk;

import android.content.Context;

import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import res.Strings;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SessionToken {

	@JsonModel
	public static class TokenResponse {
		private String accessToken;
		private Integer expiresIn;



		public String getAccessToken() {
			return accessToken;
		}

		public Integer getExpiresIn() {
			return expiresIn;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public void setExpiresIn(Integer expiresIn) {
			this.expiresIn = expiresIn;
		}

	}



	/**
	 * Requests a platform session token with client credentials.</br>
	 * The request runs asynchronously; the completion receives either the token or an error.
	 */
	public static void requestSessionToken(final Context context, NovoAccount account, String clientId, String clientSecret, String username, final Completion<SessionToken,Exception> completion) {
		// Sent as form fields, with grant_type fixed to client_credentials.
		Map<String,String> params = new HashMap<String,String>();
		params.put("client_id",     clientId);
		params.put("client_secret", clientSecret);
		params.put("username",      username);
		params.put("grant_type",    "client_credentials");

		executeTokenRequest(context, account, params, completion);
	}



	private static void executeTokenRequest(final Context context, NovoAccount account, Map<String,String> params, final Completion<SessionToken,Exception> completion) {
		// getBytes with no argument uses the platform's default charset.
		byte[] payload = (params != null) ? StringUtils.urlEncodedFormString(params).getBytes() : null;
		NovoRestCall<TokenResponse> request = new NovoRestCall<TokenResponse>(TokenResponse.class);
		request.setRequestMethod("POST");
		request.setRequestContentType("application/x-www-form-urlencoded");
		request.setResourcePath("/security/token");
		request.setRequestData(payload);
		request.setRequestAccount(account);

		new NovoRestTask<TokenResponse>(request).execute(context, new NovoTask.OnTaskCompleteListener() {

			@Override
			public void onTaskComplete(NovoTask task, NovoTaskResult result) {
				TokenResponse response = result.getValue();

				// Each outcome calls completion exactly once. A failed task wraps its error, and a
				// missing or empty access token is an error with no cause. Otherwise a token is
				// built.
				if (result.failed()) {
					Exception error = new Exception(context.getResources().getString(Strings.error_token_request), result.getError());
					completion.onComplete(null, error);
				} else if (StringUtils.isNullOrEmpty(response.getAccessToken())) {
					Exception error = new Exception(context.getResources().getString(Strings.error_token_missing));
					completion.onComplete(null, error);
				} else {
					// Expiry counts from when the response is handled: an expiresIn of 3600 gives
					// now plus one hour, and with no expiresIn the token expires at the current
					// time.
					Calendar expirationDate = Calendar.getInstance();
					if (response.expiresIn != null) {
						expirationDate.add(Calendar.SECOND, response.expiresIn);
					}

					SessionToken session = new SessionToken();
					session.accessToken = response.getAccessToken();
					session.expiresOn = expirationDate.getTime();

					completion.onComplete(session, null);
				}
			}

		});
	}



	/**
	 * Only a null alias gives null. An alias that holds no token still yields a SessionToken, with
	 * null fields.
	 */
	public static SessionToken fromAlias(NovoUser.Alias alias) {
		if (alias == null) {
			return null;
		}

		SessionToken token = new SessionToken();
		token.accessToken = alias.getToken();
		token.expiresOn   = alias.getTokenExpiresOn();
		return token;
	}



	private String accessToken;
	private Date expiresOn;



	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpiresOn() {
		return expiresOn;
	}

}
