/*
 * Picks a platform X509 trust manager once, in the constructor, and forwards all three checks to
 * it. The delegate is backed either by a keystore filled from the PEM stream or, when the stream
 * is null, by the default trust store, and it never changes afterwards.
 */
package com.alibaba.wsf.client.android.util;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates in the given PEM stream; with no stream, the platform's trusted roots.
 */
public class WSFTrustManager implements X509TrustManager {

	private final X509TrustManager delegate;

	public WSFTrustManager(InputStream pemStream) throws Exception {
		KeyStore keyStore = null;
		if (pemStream != null) {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and null password creates an empty keystore, which the
			// loop below then fills.
			keyStore.load(null, null);
			int i = 0;
			for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(pemStream)) {
				// The aliases "wsf0", "wsf1" and so on keep each certificate from the stream as a
				// separate entry.
				keyStore.setCertificateEntry("wsf" + (i++), certificate);
			}
		}
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Passing a null keystore makes the factory use the platform's default trust store.
		factory.init(keyStore);
		X509TrustManager found = null;
		for (TrustManager trustManager : factory.getTrustManagers()) {
			if (trustManager instanceof X509TrustManager) {
				// If the factory returns more than one X509 manager, the last one in the array is
				// kept.
				found = (X509TrustManager) trustManager;
			}
		}
		delegate = found;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		delegate.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
