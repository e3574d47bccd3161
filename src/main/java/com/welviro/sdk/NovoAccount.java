/*
 * Describes a platform account (host, port, scheme, extra HTTP headers) and looks accounts up
 * through asynchronous GET calls on /accounts, each result going to a Completion callback.
 * fetchAccountOrDefault picks the lookup: by id when an account id is given, otherwise by
 * subDomain with a fallback to the account flagged default, otherwise straight to the default.
 * Errors and empty results pass through toAccountException, so callers get one "No Account exists"
 * IOException unless the error already carries that message. A chosen account can be cached in the
 * session store and read back with getCurrentAccount, and the URL getters build base addresses
 * from its fields.
 */
package com.welviro.sdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.rest.RestResultType;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

@JsonModel
public class NovoAccount {
    private String accountId;
    private String host;
    private Map<String, String> httpHeaders;
    private String name;
    private String notificationList;
    private int port;
    private boolean secure;
    private String subDomain;
    private boolean defaultAccount;

    /**
     * Appends the id as a path segment, e.g. id "abc" requests /accounts/abc. toAccountException
     * is called with throwMissingAcctException false, so a successful call keeps a null error and
     * the account passes through unchanged.
     */
    private static void fetchAccountById(final Context context, String id, final Completion<NovoAccount, Exception> completion) {
        PlatformCall.executeAsync(context, ObjectRequest.GET("/accounts", NovoAccount.class).appendPathComponent(id), new Completion<NovoAccount, Exception>() {
            @Override
            public void onComplete(NovoAccount novoAccount, Exception err) {
                completion.onComplete(novoAccount, NovoAccount.toAccountException(err, false));
            }
        });
    }

    private static void fetchAccountByParam(Context context, String param, String value, final Completion<NovoAccount, Exception> completion) {
        // Sends one query parameter, maps the array response, and uses only its first element. A
        // null or empty list is reported as an error even when the call succeeded, because
        // toAccountException is called with throwMissingAcctException true.
        PlatformCall.executeAsync(context, new ObjectRequest(ObjectRequest.HttpMethod.GET, "/accounts", RestResultType.arrayMapping(NovoAccount.class)).addQueryParam(param, value), new Completion<List<NovoAccount>, Exception>() {
            @Override
            public void onComplete(List<NovoAccount> accounts, Exception err) {
                NovoAccount account;
                Exception exception;
                if (CollectionUtils.hasItems(accounts)) {
                    exception = null;
                    account = accounts.get(0);
                } else {
                    exception = NovoAccount.toAccountException(err, true);
                    account = null;
                }
                completion.onComplete(account, exception);
            }
        });
    }

    static NovoAccount getCurrentAccount() {
        return NovoSdk.getSessionStore().get(NovoAccount.class);
    }

    /**
     * Returns null only when there is no error and a missing account is not to be reported. An
     * error whose message already starts with "No Account exists" is passed on as is. Anything
     * else, including the no-error case with the flag set, becomes a new IOException that keeps
     * the original error as its cause.
     */
    private static Exception toAccountException(Exception exception, boolean throwMissingAcctException) {
        Exception accountException = null;
        if (exception != null || throwMissingAcctException) {
            // A non-null error with a null message is wrapped like any other error.
            if (exception == null || exception.getMessage() == null || !exception.getMessage().startsWith("No Account exists")) {
                accountException = new IOException("No Account exists for your subscription. Please contact support@sdk-vendor.example", exception);
            } else {
                accountException = exception;
            }
        }
        return accountException;
    }

    public static void fetchAccountOrDefault(final Context context, String accountId, String subDomain, final Completion<NovoAccount, Exception> completion) {
        if (StringUtils.isNullOrEmpty(accountId)) {
            if (StringUtils.isNullOrEmpty(subDomain)) {
                fetchAccountByParam(context, "default", "true", completion);
            } else {
                // When the subDomain lookup yields no account, its error is dropped and the
                // default account is fetched with the caller's own completion, so the caller is
                // called back once.
                fetchAccountByParam(context, "subDomain", subDomain, new Completion<NovoAccount, Exception>() {
                    @Override
                    public void onComplete(NovoAccount account, Exception err) {
                        if (account == null) {
                            NovoAccount.fetchAccountByParam(context, "default", "true", completion);
                        } else {
                            completion.onComplete(account, err);
                        }
                    }
                });
            }
        } else {
            fetchAccountById(context, accountId, completion);
        }
    }

    public static void getAvailableAccounts(Context context, Completion<List<NovoAccount>, Exception> completion) {
        PlatformCall.executeAsync(context, new ObjectRequest(ObjectRequest.HttpMethod.GET, "/accounts", RestResultType.arrayMapping(NovoAccount.class)), completion);
    }

    /**
     * Returns an account with no fields set: host null, port 0, secure false, no headers.
     */
    public static NovoAccount getPlatformAccount() {
        return new NovoAccount();
    }

    public void cache() {
        NovoSdk.getSessionStore().put(this);
    }

    public String getAccountId() {
        return this.accountId;
    }

    @SuppressLint("DefaultLocale")
    @JsonIgnore
    public String getActiveBaseURL() {
        return String.format("%s://%s:%d/innovo/api", isSecure() ? "https" : "http", getHost(), Integer.valueOf(getPort()));
    }

    @SuppressLint("DefaultLocale")
    @JsonIgnore
    public String getActiveRootURL() {
        return String.format("%s://%s:%d", isSecure() ? "https" : "http", getHost(), Integer.valueOf(getPort()));
    }

    public String getHost() {
        return this.host;
    }

    public Map<String, String> getHttpHeaders() {
        return this.httpHeaders;
    }

    public String getName() {
        return this.name;
    }

    public String getNotificationList() {
        return this.notificationList;
    }

    public int getPort() {
        return this.port;
    }

    public String getSubDomain() {
        return this.subDomain;
    }

    public boolean isDefaultAccount() {
        return this.defaultAccount;
    }

    public boolean isSecure() {
        return this.secure;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setDefaultAccount(boolean defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationList(String notificationList) {
        this.notificationList = notificationList;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }
}
