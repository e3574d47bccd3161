/*
 * Carries options for a login session: which sign-in modes are allowed (alias, anonymous,
 * cross-domain, sign-up, remember me), a domain, a sign-up URL, whether password reset goes
 * through the API, and Android resource ids for the colors and logo of the login, sign-up and
 * password reset screens. It extends JsonParcelable and exposes a CREATOR built by creatorFor, so
 * Android can rebuild it from a Parcel, while as a JsonModel its fields map to JSON. Each field is
 * a plain value with one getter and one setter; nothing here checks or links the options to one
 * another.
 */
package com.welviro.sdk;

import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;

import org.codehaus.jackson.annotate.JsonIgnore;

@JsonModel
public class NovoSessionOptions extends JsonParcelable {
    /**
     * Android's Parcelable contract requires a public static CREATOR to unparcel instances;
     * JsonIgnore keeps it out of the JSON form.
     */
    @JsonIgnore
    public static final Parcelable.Creator<NovoSessionOptions> CREATOR = creatorFor(NovoSessionOptions.class);
    
    private boolean aliasAllowed;
    private boolean anonymousAllowed;
    private boolean crossDomainAllowed;
    private String domain;
    /**
     * The int color fields hold color resource ids, not ARGB values, as the ColorRes annotations
     * on their accessors state. A field never set stays 0, which is not a valid Android resource
     * id.
     */
    private int loginButtonColor;
    private int loginForgotPwdBtnColor;
    private int loginGuestBtnColor;
    private int loginPageColor;
    private int loginSignUpBtnColor;
    private int loginSignUpPromptColor;
    /**
     * Holds a drawable resource id for the logo, marked DrawableRes on its accessors; it also
     * defaults to 0 when never set.
     */
    private int logoResourceId;
    private int pwdResetBtnColor;
    private int pwdResetPageColor;
    private boolean rememberMe;
    private boolean signUpAddlRequired;
    private boolean signUpAllowed;
    private String signUpUrl;
    private int signupButtonColor;
    private int signupPageColor;
    /**
     * Read through useApiPasswordReset() rather than a get- or is-prefixed getter, while the
     * setter is setUseApiPasswordReset.
     */
    private boolean useApiPasswordReset;

    public String getDomain() {
        return this.domain;
    }

    @ColorRes
    public int getLoginButtonColor() {
        return this.loginButtonColor;
    }

    @ColorRes
    public int getLoginForgotPwdBtnColor() {
        return this.loginForgotPwdBtnColor;
    }

    @ColorRes
    public int getLoginGuestBtnColor() {
        return this.loginGuestBtnColor;
    }

    @ColorRes
    public int getLoginPageColor() {
        return this.loginPageColor;
    }

    @ColorRes
    public int getLoginSignUpBtnColor() {
        return this.loginSignUpBtnColor;
    }

    @ColorRes
    public int getLoginSignUpPromptColor() {
        return this.loginSignUpPromptColor;
    }

    @DrawableRes
    public int getLogoResourceId() {
        return this.logoResourceId;
    }

    @ColorRes
    public int getPwdResetBtnColor() {
        return this.pwdResetBtnColor;
    }

    @ColorRes
    public int getPwdResetPageColor() {
        return this.pwdResetPageColor;
    }

    public String getSignUpUrl() {
        return this.signUpUrl;
    }

    @ColorRes
    public int getSignupButtonColor() {
        return this.signupButtonColor;
    }

    @ColorRes
    public int getSignupPageColor() {
        return this.signupPageColor;
    }

    public boolean isAliasAllowed() {
        return this.aliasAllowed;
    }

    public boolean isAnonymousAllowed() {
        return this.anonymousAllowed;
    }

    public boolean isCrossDomainAllowed() {
        return this.crossDomainAllowed;
    }

    public boolean isSignUpAddlRequired() {
        return this.signUpAddlRequired;
    }

    public boolean isSignUpAllowed() {
        return this.signUpAllowed;
    }

    /**
     * Unlike the other boolean options, this getter has no is prefix; the matching setter is
     * setRememberMe.
     */
    public boolean rememberMe() {
        return this.rememberMe;
    }

    public void setAliasAllowed(boolean aliasAllowed) {
        this.aliasAllowed = aliasAllowed;
    }

    public void setAnonymousAllowed(boolean anonymousAllowed) {
        this.anonymousAllowed = anonymousAllowed;
    }

    public void setCrossDomainAllowed(boolean crossDomainAllowed) {
        this.crossDomainAllowed = crossDomainAllowed;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * ColorRes on the parameter lets Android lint flag callers that pass a raw color value instead
     * of an R.color id; the same holds for each color setter below.
     */
    public void setLoginButtonColor(@ColorRes int loginButtonColor) {
        this.loginButtonColor = loginButtonColor;
    }

    public void setLoginForgotPwdBtnColor(@ColorRes int loginForgotPwdBtnColor) {
        this.loginForgotPwdBtnColor = loginForgotPwdBtnColor;
    }

    public void setLoginGuestBtnColor(@ColorRes int loginGuestBtnColor) {
        this.loginGuestBtnColor = loginGuestBtnColor;
    }

    public void setLoginPageColor(@ColorRes int loginPageColor) {
        this.loginPageColor = loginPageColor;
    }

    public void setLoginSignUpBtnColor(@ColorRes int loginSignUpBtnColor) {
        this.loginSignUpBtnColor = loginSignUpBtnColor;
    }

    public void setLoginSignUpPromptColor(@ColorRes int loginSignUpPromptColor) {
        this.loginSignUpPromptColor = loginSignUpPromptColor;
    }

    /**
     * DrawableRes lets lint flag arguments that are not drawable resource ids.
     */
    public void setLogoResourceId(@DrawableRes int logoResourceId) {
        this.logoResourceId = logoResourceId;
    }

    public void setPwdResetBtnColor(@ColorRes int pwdResetBtnColor) {
        this.pwdResetBtnColor = pwdResetBtnColor;
    }

    public void setPwdResetPageColor(@ColorRes int pwdResetPageColor) {
        this.pwdResetPageColor = pwdResetPageColor;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public void setSignUpAddlRequired(boolean signUpAddlRequired) {
        this.signUpAddlRequired = signUpAddlRequired;
    }

    public void setSignUpAllowed(boolean signUpAllowed) {
        this.signUpAllowed = signUpAllowed;
    }

    public void setSignUpUrl(String signUpUrl) {
        this.signUpUrl = signUpUrl;
    }

    public void setSignupButtonColor(@ColorRes int signupButtonColor) {
        this.signupButtonColor = signupButtonColor;
    }

    public void setSignupPageColor(@ColorRes int signupPageColor) {
        this.signupPageColor = signupPageColor;
    }

    public void setUseApiPasswordReset(boolean useApiPasswordReset) {
        this.useApiPasswordReset = useApiPasswordReset;
    }

    public boolean useApiPasswordReset() {
        return this.useApiPasswordReset;
    }
}
