/*
 * Fetches the signed-in user's authorizations from /users/{id}/authorizations and returns them.
 * When no user is signed in or the call reports an error, it returns a locally built object that
 * denies login instead.
 */
package app.data;

import android.content.Context;

import com.welviro.oetouch.model.UserAuthorizations;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.rest.NovoRestCall;
import com.welviro.sdk.rest.ObjectRequest;

public class AuthorizationLoader {
    public static UserAuthorizations loadAuthorizations(Context context) {
        NovoUser user = NovoUser.getCurrentUser();
        if (user == null) {
            return defaultAuthorizations();
        }

        // The alias is preferred as the path id; a null or empty alias falls back to the identity.
        String userId = user.getAlias();
        if (userId == null || userId.isEmpty()) {
            userId = user.getIdentity();
        }

        ObjectRequest<UserAuthorizations> request = ObjectRequest.GET("/users",
                UserAuthorizations.class)
            .appendPathComponent(userId)
            .appendPathComponent("authorizations");

        NovoRestCall.Response<UserAuthorizations> response = new NovoRestCall<>(request).execute(context);
        // Only a null error counts as success; any error yields the login-denied defaults rather
        // than an exception.
        if (response.error == null) {
            return response.result;
        } else {
            return defaultAuthorizations();
        }
    }

    private static UserAuthorizations defaultAuthorizations() {
        UserAuthorizations authDefaults = new UserAuthorizations();
        // login is denied by default
        authDefaults.setAuthorizedForLogin(false);
        return authDefaults;
    }
}
