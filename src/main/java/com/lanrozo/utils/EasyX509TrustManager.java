package com.lanrozo.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Accepts any certificate chain (self-signed ones of reverse proxies and gateways) as long as its
 * certificates are within their validity dates. The issuers offered are those of the key store
 * given, or of the system when it is null.
 */
public class EasyX509TrustManager implements X509TrustManager {

	private X509TrustManager standardTrustManager;

	public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keystore);
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				standardTrustManager = (X509TrustManager) tm;
				break;
			}
		}
		if (standardTrustManager == null) {
			throw new NoSuchAlgorithmException("no X509 trust manager found");
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkDates(chain);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkDates(chain);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return standardTrustManager.getAcceptedIssuers();
	}

	private static void checkDates(X509Certificate[] chain) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException("empty certificate chain");
		}
		for (X509Certificate cert : chain) {
			cert.checkValidity();
		}
	}
}
