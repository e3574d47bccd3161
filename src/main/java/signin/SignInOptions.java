/*
 * Holds sign-in options as read-only values. Every field is fixed by its initializer, so each
 * getter returns null or false whatever the constructor was given, and defaultOptions is the only
 * instance created here.
 */
package signin;

import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Api;

public final class SignInOptions implements Api.ApiOptions{
	
	 static {
	   // This runs before defaultOptions is assigned and creates a Builder that has no members and
	   // is not kept.
	   new Builder();
	 }
	 /**
	  * The flags passed here have no effect; this instance reports the same values as any other.
	  */
	 public static final SignInOptions defaultOptions = new SignInOptions(false, false, null, false, null, false, null, null); 
	 private final String serverClientId = null;
	 private final String accountName = null;
	 private final Long timeoutMillis = null;
	 private final Long maxAgeSeconds = null;
	 private final boolean forceCodeForRefreshToken= false;
	 private final boolean profileRequested= false;
	 private final boolean serverAuthRequested= false;
	 private final boolean idTokenRequested= false;
	 // The arguments are not stored; every option keeps its default value.
	 private SignInOptions(boolean serverAuthRequested, boolean idTokenRequested, String serverClientId, boolean forceCodeForRefreshToken, String accountName, boolean profileRequested, Long timeoutMillis, Long maxAgeSeconds)
	 	{
	     
	 	}
	 
	 @Nullable
	 public final Long getTimeoutMillis()
	 	{
	   return this.timeoutMillis;
	   }
	 	
	 	@Nullable
	 public final String getAccountName()
	 {
	   return this.accountName;
	 }
	 	
	 @Nullable
	 public final Long getMaxAgeSeconds()
	 {
	   return this.maxAgeSeconds;
	 }
	 
	 public final String getServerClientId()
	 {
	   return this.serverClientId;
	 }
	 	
	 	public final boolean isForceCodeForRefreshToken()
	 {
	   return this.forceCodeForRefreshToken;
	   }
	 	
	 	public final boolean isIdTokenRequested()
	 {
	   return this.idTokenRequested;
	  }
	 	
	 	public final boolean isServerAuthRequested()
	 {
	   return this.serverAuthRequested;
	  }
	 	
	 		public final boolean isProfileRequested()
	 			{
	  				 return this.profileRequested; 
	  				 }
	 			/**
	 			 * The Builder has no fields or methods, so it cannot set any option.
	 			 */
	 			public static final class Builder {}}
