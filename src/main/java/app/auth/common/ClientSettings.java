/*
 * Holds the settings an API client is built with: an optional account, required and per-API
 * optional scopes, package and sign-in account names, and sign-in options. The constructor turns
 * null scope inputs into empty collections and computes, once, the union of all scopes. The nested
 * Builder collects values through chained setters and hands them to that constructor in build.
 * Only the session id can change after construction.
 */
package app.auth.common;

import android.accounts.Account;
import android.view.View;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.util.VisibleForTesting;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Api;
import android.support.v4.util.ArraySet;
import signin.SignInOptions;

/**
 * Settings for an API client: the account, the required and optional scopes,
 * the calling package name and the sign-in account name.
 */

@KeepForSdk
@VisibleForTesting
public final class ClientSettings {

    /**
     * Wraps the scopes one optional API asks for; the constructor reads scopes from every bundle
     * in the map, so it must not be null there.
     */
    public static final class ScopeBundle {
        public Set<Scope> scopes;
    }

    private final Account account;

    private final Set<Scope> requiredScopes;

    private final Set<Scope> allRequestedScopes;

    private final Map<Api<?>, ScopeBundle> optionalScopes;

    private final String callingPackageName;
    private final String signInAccountName;
    private final SignInOptions clientOptions;

    /**
     * The only mutable field: null until setSessionId is called, and never set by the constructor
     * or the Builder.
     */
    private Integer sessionId;

    public ClientSettings(Account account, Set<Scope> requiredScopes, Map<Api<?>, ScopeBundle> optionalScopes, int flags, View view, String callingPackageName, String signInAccountName, SignInOptions clientOptions) {
        this.account = account;
        // A null set becomes the shared empty set; otherwise a read-only wrapper around the
        // caller's set is kept.
        this.requiredScopes = requiredScopes == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(requiredScopes);
        this.optionalScopes = optionalScopes == null ? Collections.EMPTY_MAP : optionalScopes;
        this.callingPackageName = callingPackageName;
        this.signInAccountName = signInAccountName;
        this.clientOptions = clientOptions;
        // The union starts from the required scopes and adds each bundle's scopes, and the set
        // drops duplicates, so required {A, B} plus a bundle {B, C} gives {A, B, C};
        // getAllRequestedScopes then just returns it.
        Set<Scope> hashSet = new HashSet(this.requiredScopes);
        for (ScopeBundle scopeBundle : this.optionalScopes.values()) {
            hashSet.addAll(scopeBundle.scopes);
        }
        this.allRequestedScopes = Collections.unmodifiableSet(hashSet);
    }

    @Nullable
    @KeepForSdk
    public final Account getAccount() {
        return this.account;
    }

    /**
     * Returns the account, or a placeholder account when none was set.
     */
    @KeepForSdk
    public final Account getAccountOrDefault() {
        if (this.account != null) {
            return this.account;
        }
        // A new placeholder is built on every call and never stored, so getAccount still returns
        // null afterwards.
        return new Account("<<default account>>", "com.google");
    }

    @KeepForSdk
    public final Set<Scope> getAllRequestedScopes() {
        return this.allRequestedScopes;
    }

    @Nullable
    public final Integer getSessionId() {
        return this.sessionId;
    }

    @Nullable
    public final String getSignInAccountName() {
        return this.signInAccountName;
    }

    @Nullable
    @KeepForSdk
    public final String getCallingPackageName() {
        return this.callingPackageName;
    }

    @KeepForSdk
    public final Set<Scope> getRequiredScopes() {
        return this.requiredScopes;
    }

    @Nullable
    public final SignInOptions getClientOptions() {
        return this.clientOptions;
    }

    public final void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Fields that are never set stay null, flags stays 0 and the options default to
     * SignInOptions.defaultOptions.
     */
    @KeepForSdk
    public static final class Builder {
        private Account account;
        private ArraySet<Scope> scopes;
        private int flags = 0;
        private Map<Api<?>, ScopeBundle> scopeMap;
        private View view;
        private String packageName;
        private String accountName;
        private SignInOptions clientOptions = SignInOptions.defaultOptions;

        /**
         * Sets which account should be used during signIn
         */
        public final Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        /**
         * Adds required scopes to this request
         *
         * @param requiredScopes Scopes that should be requested for this client
         */
        public final Builder addScopes(Collection<Scope> requiredScopes) {
            // The set is created on first use, so repeated calls accumulate scopes, and a builder
            // with no call leaves it null.
            if (scopes == null) {
                scopes = new ArraySet();
            }
            scopes.addAll(requiredScopes);
            return this;
        }

        /**
         * Sets the name of the account used for sign-in.
         *
         * @param currentlySelectedAccountName An account name
         */
        public final Builder setAccountName(String currentlySelectedAccountName) {
            this.accountName = currentlySelectedAccountName;
            return this;
        }

        /**
         * Sets the package name of the components using the client
         *
         * @param callingPackageName package name
         */
        @KeepForSdk
        public final Builder setPackageName(String callingPackageName) {
            this.packageName = callingPackageName;
            return this;
        }

        /**
         * Builds a ClientSettings.Builder instance into a ClientSettings object
         */
        @KeepForSdk
        public final ClientSettings build() {
            // Nothing here assigns scopeMap or view, so both reach the constructor as null; the
            // null map becomes empty, making the requested scopes equal the required ones.
            return new ClientSettings(this.account, this.scopes, this.scopeMap, this.flags, this.view, this.packageName, this.accountName, this.clientOptions);
        }
    }
}
