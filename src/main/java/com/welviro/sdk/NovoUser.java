/*
 * Models a platform user and its aliases as a Jackson-mapped object, and keeps one process-wide
 * current user behind synchronized static accessors. Login tasks post credentials as a form body;
 * when a result arrives they mark it as an API user or not and make it the current user. Password
 * reset tasks post a ResetPasswordRequest as the body. getCurrentUser falls back first to the
 * session store and then to an empty user, so it never returns null. The alias chosen by
 * getErpAlias supplies the login name, the identity and the session token.
 */
package com.welviro.sdk;

import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * This class represents a user on the platform.
 */
@JsonModel
public class NovoUser {

	/**
	 * Classifies the user; serialized as its numeric value.
	 */
	public static enum UserType {
		/**
		 * The numeric values are what gets serialized. Guest is 99, not 4, so ordinal() cannot
		 * stand in for getValue().
		 */
		Employee(0),
		Customer(1),
		Developer(2),
		Administrator(3),
		Guest(99);

		private final int value;

		private UserType(int value) {
			this.value = value;
		}

		/**
		 * Linear search over the constants. An unknown number such as 4 throws
		 * IllegalArgumentException rather than returning null.
		 */
		public static UserType fromValue(int value) {
			for (UserType type : UserType.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			throw new IllegalArgumentException("Invalid UserType: " + Integer.toString(value));
		}

		public int getValue() {
			return value;
		}
	}



	public static class UserTypeDeserializer extends JsonDeserializer<UserType> {
		@Override
		public UserType deserialize(JsonParser parser, DeserializationContext context) throws IOException {
			// Reads the current token as an int and maps it through fromValue.
			return UserType.fromValue(parser.getIntValue());
		}
	}

	public static class UserTypeSerializer extends JsonSerializer<UserType> {
		@Override
		public void serialize(UserType value, JsonGenerator generator, SerializerProvider provider) throws IOException {
			// Writes the numeric value, so Guest is written as 99 rather than as its name.
			generator.writeNumber(value.getValue());
		}
	}



	/**
	 * Represents a credential or identification record that the user uses to gain access to the
	 * platform.
	 */
	@JsonModel
	public static class Alias {
		/**
		 * Filled from the JSON "_id" field through setId.
		 */
		private String id;
		private String type;
		private String username;
		private String userId;
		private String token;
		private Date tokenExpiresOn;



		public String getId() {
			return id;
		}

		public String getToken() {
			return token;
		}

		public Date getTokenExpiresOn() {
			return tokenExpiresOn;
		}

		public String getType() {
			return type;
		}

		public String getUserId() {
			return userId;
		}

		public String getUsername() {
			return username;
		}

		@JsonProperty("_id")
		public void setId(String id) {
			this.id = id;
		}

		public void setToken(String token) {
			this.token = token;
		}

		/**
		 * Excluded from JSON mapping; cacheUserAndToken sets the expiry from a SessionToken
		 * instead.
		 */
		@JsonIgnore
		public void setTokenExpiresOn(Date expiresOn) {
			tokenExpiresOn = expiresOn;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setUsername(String username) {
			this.username = username;
		}

	}



	private static class LoginTask extends NovoRestTask<NovoUser> {

		/**
		 * Copied onto the returned user in deliverResult.
		 */
		final boolean apiLogin;



		/**
		 * Builds the request twice. The first ObjectRequest only collects the path and the encoded
		 * query string, which then becomes the body of a new POST to the same path. API logins use
		 * /login/erp and others use /login; the domain parameter is added only when it is
		 * non-empty.
		 */
		private static NovoRestCall<NovoUser> buildLoginRequest(String username, String password, String domain, boolean apiLogin) {
			ObjectRequest<NovoUser> request = ObjectRequest.POST(
				(apiLogin ? "/login/erp" : "/login"), NovoUser.class
			).addQueryParam("username", username)
			 .addQueryParam("password", password);

			if (!StringUtils.isNullOrEmpty(domain)) {
				request.addQueryParam("domain", domain);
			}

			// The parameters travel as a form in the body, so the password never shows in a URL.
			PlatformCall<NovoUser> call = new PlatformCall<NovoUser>(ObjectRequest.POST(request.getResourceUri(), NovoUser.class));
			// The content type has to match the query-string encoding placed in the body.
			call.setRequestContentType("application/x-www-form-urlencoded");
			call.setRequestData(request.getQueryString().getBytes(Charset.forName("UTF-8")));
			return call;
		}



		private LoginTask(String username, String password, String domain, boolean apiLogin) {
			super(buildLoginRequest(username, password, domain, apiLogin));
			this.apiLogin = apiLogin;
		}



		/**
		 * The current user is set before super.deliverResult, so listeners already see it. A null
		 * result clears it, and the next getCurrentUser then reloads from the session store.
		 */
		@Override
		protected void deliverResult(NovoUser result, Exception error) {
			if (result != null) {
				result.setApiUser(apiLogin);
			}
			setCurrentUser(result);

			super.deliverResult(result, error);
		}
	}



	/**
	 * This captures the parameters specified to the password reset request endpoint.
	 */
	@JsonModel
	public static class ResetPasswordRequest {
		/**
		 * Serialized as the reset request body; apiPasswordReset is the only field that differs
		 * between the two reset tasks.
		 */
		private String email;
		private String domain;
		private boolean apiPasswordReset;



		public String getDomain() {
			return domain;
		}

		public String getEmail() {
			return email;
		}

		public boolean isApiPasswordReset() {
			return apiPasswordReset;
		}

		public void setApiPasswordReset(boolean apiPasswordReset) {
			this.apiPasswordReset = apiPasswordReset;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public void setEmail(String email) {
			this.email = email;
		}

	}



	/**
	 * Stores the session token on the user's ERP alias and caches the user in the session store.
	 * @param user
	 * @param token 
	 */
	public static void cacheUserAndToken(NovoUser user, SessionToken token) {
		// The token is written only when the user has at least one alias. findAliasByType falls
		// back to the first alias when none has type "ERP". The user is stored in the session
		// store in either case.
		Alias alias = user.getErpAlias();
		if (alias != null) {
			alias.setToken(token.getAccessToken());
			alias.setTokenExpiresOn(token.getExpiresOn());
		}

		NovoSdk.getSessionStore().put(user);
	}

	/**
	 * The two login factories differ only in the apiLogin flag, which chooses the /login/erp path
	 * and marks the result as an API user.
	 */
	public static NovoTask createApiLoginTask(String alias, String password, String domain) {
		return new LoginTask(alias, password, domain, true);
	}

	public static NovoTask createLoginTask(String alias, String password, String domain) {
		return new LoginTask(alias, password, domain, false);
	}

	/**
	 * Same request as createRequestPasswordResetTask except that apiPasswordReset is true. The
	 * response is typed as Void.
	 */
	public static NovoTask createRequestAPIPasswordResetTask(String email, String domain) {
		ResetPasswordRequest request = new ResetPasswordRequest();
		request.setEmail(email);
		request.setDomain(domain);
		request.setApiPasswordReset(true);

		ObjectRequest<Void> restRequest = ObjectRequest.POST(
			"/requestPasswordReset", Void.class
		).setRequestObject(request);

		return new NovoRestTask<Void>(new PlatformCall<Void>(restRequest));
	}

	public static NovoTask createRequestPasswordResetTask(String email, String domain) {
		ResetPasswordRequest request = new ResetPasswordRequest();
		request.setEmail(email);
		request.setDomain(domain);
		request.setApiPasswordReset(false);

		ObjectRequest<Void> restRequest = ObjectRequest.POST(
			"/requestPasswordReset", Void.class
		).setRequestObject(request);

		return new NovoRestTask<Void>(new PlatformCall<Void>(restRequest));
	}

	/**
	 * Synchronized together with getCurrentUser, so a set cannot interleave with that method's
	 * lazy load.
	 */
	private static synchronized void setCurrentUser(NovoUser user) {
		currentUser = user;
	}

	/**
	 * Loads lazily from the session store on first use or after a null was set. If the store has
	 * no user, an empty NovoUser is cached and returned, and it stays current until setCurrentUser
	 * replaces it.
	 */
	public static synchronized NovoUser getCurrentUser() {
		if (currentUser == null) {
			currentUser = NovoSdk.getSessionStore().get(NovoUser.class);
		}
		if (currentUser == null) {
			currentUser = new NovoUser();
		}

		return currentUser;
	}

	/**
	 * Indicates whether the user is currently logged-in to the SDK.
	 */
	public static boolean isLoggedIn() {
		NovoUser user = getCurrentUser();

		// Logged in means a non-empty userId and a username other than "". The guest from
		// loginAsAnonymous has no userId, so it is never logged in.
		return user != null && user.isValidUser() && !user.isAnonymousUser();
	}

	/**
	 * Clears the current user such that the user is no longer logged-in.
	 */
	public static void logOut() {
		// Removing the user from the store too keeps getCurrentUser from reloading it on its next
		// call.
		setCurrentUser(null);
		NovoSdk.getSessionStore().remove(NovoUser.class);
	}

	/**
	 * Builds a guest in memory only, without touching the session store. Its empty username marks
	 * it anonymous, the domain becomes its subscriberId, and one ERP alias named "guest" supplies
	 * getAlias and getIdentity.
	 */
	public static void loginAsAnonymous(String domain) {
		NovoUser user = new NovoUser();
		user.setUsername("");
		user.setSubscriberId(domain);
		user.setUserType(UserType.Customer);

		Alias alias = new Alias();
		alias.setUsername("guest");
		alias.setUserId("guest");		
		alias.setType("ERP");

		List<Alias> aliases = new ArrayList<NovoUser.Alias>();
		aliases.add(alias);

		user.setAliases(aliases);

		setCurrentUser(user);
	}



	private List<Alias> aliases;
	private String email;
	private String name;
	private boolean passwordResetRequired;
	private String subDomain;
	private String subscriberId;
	private String userId;
	private UserType userType;
	private String username;
	private boolean apiUser;

	// We take care of initializing a default user in an "invalid" state.
	private static NovoUser currentUser = null;



	/**
	 * If aliases is empty or null, return null, else return the first alias of the given type, else return the first alias.
	 */
	private Alias findAliasByType(String type) {
		if (CollectionUtils.isEmpty(aliases)) {
			return null;
		}
		for (Alias a : aliases) {
			// Matching uses equals on the type string, so it is case-sensitive: "erp" does not
			// match "ERP".
			if (a.getType().equals(type)) {
				return a;
			}
		}
		return aliases.get(0);
	}

	private Alias getErpAlias() {
		return findAliasByType("ERP");
	}

	/**
	 * Package-private and excluded from JSON mapping; LoginTask sets it after each login.
	 */
	@JsonIgnore
	void setApiUser(boolean b) {
		apiUser = b;
	}



	/**
	 * This is the login name the user uses to identify themselves.
	 */
	@JsonIgnore
	public String getAlias() {
		Alias a = getErpAlias();
		return (a != null) ? a.getUsername() : null;
	}

	public List<Alias> getAliases() {
		return aliases;
	}



	@JsonIgnore
	public SessionToken getCurrentSessionToken() {
		// Rebuilt from the ERP alias on every call; null when the user has no aliases.
		return SessionToken.fromAlias(getErpAlias());
	}



	public String getEmail() {
		return email;
	}



	/**
	 * The user's identity is generally taken to mean whatever the platform implementation uses
	 * to track a user's data and record actions performed by the user.
	 */
	@JsonIgnore
	public String getIdentity() {
		Alias a = getErpAlias();
		return (a != null) ? a.getUserId() : null;
	}



	public String getName() {
		return name;
	}

	public String getSubDomain() {
		return subDomain;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	@JsonIgnore
	public String getUserClassification() {
		// Returns the constant's name, e.g. "Customer", and needs userType to be set.
		return getUserType().toString();
	}

	public String getUserId() {
		return userId;
	}

	@JsonSerialize(using=UserTypeSerializer.class)
	public UserType getUserType() {
		return userType;
	}

	public String getUsername() {
		return username;
	}



	public boolean isAnonymousUser() {
		// Only the exact empty string counts; a null username is not anonymous.
		return "".equals(username);
	}

	public boolean isApiUser() {
		return apiUser;
	}

	public boolean isPasswordResetRequired() {
		return passwordResetRequired;
	}



	public boolean isReservedUser() {
		// Prefix test on the username, which must be non-null here.
		return (username.startsWith("examplecorp@"));
	}

	public boolean isValidUser() {
		// A null or empty userId, as in the default empty user or the guest, is invalid.
		return !StringUtils.isNullOrEmpty(userId);
	}



	public void setAliases(List<Alias> aliases) {
		this.aliases = aliases;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Filled from the JSON field "resetPassword".
	 */
	@JsonProperty("resetPassword")
	public void setPasswordResetRequired(boolean requiresReset) {
		passwordResetRequired = requiresReset;
	}

	public void setSubDomain(String subDomain) {
		this.subDomain = subDomain;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	/**
	 * Filled from the JSON "_id" field, like Alias.id.
	 */
	@JsonProperty("_id")
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Reads the numeric form through UserTypeDeserializer, matching the serializer on getUserType.
	 */
	@JsonDeserialize(using=UserTypeDeserializer.class)
	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
