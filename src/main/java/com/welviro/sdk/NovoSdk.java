/*
 * Holds SDK-wide static state (a Handler, the session store and the REST configuration), set once
 * by initialize and read back by the static getters. When the configuration names a raw keystore
 * resource, initialize also builds a TLS socket factory and a host name verifier and stores both
 * in that configuration. Both rely on SubjectTrustManager: a lone certificate whose subject
 * matches fixed values and equals one loaded from the keystore skips the platform's chain and host
 * name checks, while every other chain goes to the defaults. initialize must run before
 * getObjectMapper, which throws otherwise.
 */
package com.welviro.sdk;

import android.content.Context;
import android.os.Handler;

import com.welviro.sdk.rest.RestConfiguration;

import internal.SessionStore;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * This class provides a static, high-level configuration hub for the SDK.
 * This configuration is intended for use across the SDK whenever the developer desires
 * to configure something in a common, group-inclusive way.
 *
 */
public class NovoSdk {

	// Accepts a single certificate with the expected subject that is contained in the
	// configured keystore as is; everything else is checked by the platform's default
	// trust manager.
	private static class SubjectTrustManager implements X509TrustManager {
		/**
		 * Platform default trust manager, used for every chain that this class does not accept
		 * itself.
		 */
		private final X509TrustManager defaultTrustManager;
		/**
		 * Splits a distinguished name such as "CN=a, O=b" into pairs: leading whitespace is
		 * skipped, the key runs up to '=' and the value runs up to the next comma.
		 */
		private final Pattern subjectPattern = Pattern.compile("\\s*([^=]+)=([^,]+),?");
		/**
		 * Filled by addRecognizedCertificates and tested with contains, so a match depends on
		 * X509Certificate equality, which compares encoded forms.
		 */
		private final List<X509Certificate> recognizedCertificates = new ArrayList<X509Certificate>();



		/**
		 * Throws GeneralSecurityException if the default trust algorithm is unavailable.
		 */
		public SubjectTrustManager() throws GeneralSecurityException {
			TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(
				TrustManagerFactory.getDefaultAlgorithm()
			);

			// A null keystore makes the factory use the system's default trusted CAs, and the
			// first manager returned is cast to the X.509 type.
			trustFactory.init((KeyStore) null);
			defaultTrustManager = (X509TrustManager) trustFactory.getTrustManagers()[0];
		}



		/**
		 * Takes every X.509 certificate under any alias in the keystore and skips entries of other
		 * certificate types.
		 */
		private void addRecognizedCertificates(KeyStore keyStore) throws KeyStoreException {
			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				Certificate certificate = keyStore.getCertificate(aliases.nextElement());
				if (certificate instanceof X509Certificate) {
					recognizedCertificates.add((X509Certificate) certificate);
				}
			}
		}



		/**
		 * Returns false only when the chain holds exactly one certificate, all six subject fields
		 * match, and that certificate is in recognizedCertificates. Any other chain, including
		 * null, empty or longer ones, returns true and is sent to the default checks.
		 */
		private boolean isUnrecognizedCertificate(X509Certificate[] chain) {
			if (chain != null && chain.length == 1) {
				String dn = chain[0].getSubjectDN().getName();

				// A missing subject name counts as unrecognized.
				if (dn == null) {
					return true;
				}

				Map<String,String> substitutions = new HashMap<String,String>();
				Matcher matcher = subjectPattern.matcher(dn);

				while (matcher.find()) {
					String key   = matcher.group(1);
					String value = matcher.group(2);

					if (key != null && value != null) {
						// A repeated key keeps its last value.
						substitutions.put(key, value);
					}
				}

				String commonName         = substitutions.get("CN");
				String organizationalUnit = substitutions.get("OU");
				String organization       = substitutions.get("O");
				String location           = substitutions.get("L");
				String state              = substitutions.get("ST");
				String country            = substitutions.get("C");

				// A missing field yields null and fails its comparison. The location may be either
				// of two values, and the organization only needs the expected prefix.
				if (
					"Examplecorp".equals(commonName) &&
					"Examplecorp R&D".equals(organizationalUnit) &&
					organization != null && organization.startsWith("Examplecorp") &&
					("Exampleton".equals(location) || "Sampleville".equals(location)) &&
					"CO".equals(state) &&
					"US".equals(country)
				) {
					// A matching subject alone is not enough: the exact certificate must also have
					// been loaded from the keystore.
					return !recognizedCertificates.contains(chain[0]);
				}
			}

			return true;
		}



		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Only unrecognized chains are validated. A recognized one returns without throwing,
			// which accepts it.
			if (isUnrecognizedCertificate(chain)) {
				defaultTrustManager.checkClientTrusted(chain, authType);
			}
		}



		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (isUnrecognizedCertificate(chain)) {
				defaultTrustManager.checkServerTrusted(chain, authType);
			}
		}



		/**
		 * Advertises no acceptable issuers.
		 */
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

	}



	/**
	 * All three fields stay null until initialize sets them.
	 */
	private static SessionStore sessionStore;
	private static RestConfiguration configuration;
	private static Handler handler;



	/**
	 * Created in initialize, so it is bound to the Looper of the thread that made that call.
	 */
	public static Handler getHandler() {
		return handler;
	}

	/**
	 * Unlike the other getters, this one fails fast with IllegalStateException before a
	 * configuration has been stored.
	 */
	public static ObjectMapper getObjectMapper() {
		if (configuration == null) {
			throw new IllegalStateException("NovoSDK has not been initialized!");
		}

		return configuration.getObjectMapper();
	}

	public static RestConfiguration getConfiguration() {
		return configuration;
	}

	public static SessionStore getSessionStore() {
		return sessionStore;
	}



	// Installs the custom trust manager when a keystore resource is configured.
	private static void configureTls(Context context) {
		// A resource id of 0 means no keystore is configured, and the configuration's socket
		// factory and verifier are left untouched.
		if (configuration.getKeystoreResourceId() != 0) {
			try {
				final SubjectTrustManager trustManager = new SubjectTrustManager();

				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				InputStream keyStoreStream = context.getResources().openRawResource(configuration.getKeystoreResourceId());
				try {
					// Loaded with a null password, so the keystore's integrity is not checked.
					keyStore.load(keyStoreStream, null);
				} finally {
					// Closed in finally so the resource stream is released even when loading
					// throws.
					keyStoreStream.close();
				}
				trustManager.addRecognizedCertificates(keyStore);

				TrustManager[] trustManagers = new TrustManager[] {
					trustManager
				};

				// Only the custom trust manager is supplied; the null key managers and null
				// SecureRandom select the provider defaults.
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(null, trustManagers, null);

				configuration.setNovoSocketFactory(ctx.getSocketFactory());
				configuration.setNovoHostNameVerifier(new HostnameVerifier() {

					public boolean verify(String hostname, SSLSession sslSession) {
						// Only the recognized certificate is exempt from the host name check
						try {
							// Throws SSLPeerUnverifiedException when the peer has no verified
							// identity, and that case rejects the host.
							Certificate[] peers = sslSession.getPeerCertificates();
							if (peers.length == 1 && peers[0] instanceof X509Certificate
									&& !trustManager.isUnrecognizedCertificate(new X509Certificate[] {(X509Certificate) peers[0]})) {
								return true;
							}
						} catch (SSLPeerUnverifiedException e) {
							return false;
						}
						// Any other certificate or chain goes through the platform's default host
						// name verifier.
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
					}

				});
			} catch (Exception exception) {
			}
		}
	}



	/**
	 * The configuration is stored before configureTls, which reads it. A second call replaces all
	 * three fields.
	 */
	public static void initialize(Context context, RestConfiguration config) {
		handler      = new Handler();
		sessionStore = SessionStore.getInstance(context);
		configuration = config;

		configureTls(context);
	}

}
