/*
 * Manages Android Keystore keys for a CommandDispatcher: an EC signing key gated by strong
 * biometrics, EC signing keys by index, and imported HMAC-SHA256 keys by index. Most operations
 * report their result through the dispatcher instead of returning it, and send an empty byte array
 * or list when something fails. Key creation adapts to the device: the constructor enables
 * StrongBox where the hardware reports it, and createKeyPair switches StrongBox and attestation
 * off for the rest of the instance's life when the provider rejects them.
 */
package com.talnono.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.security.keystore.StrongBoxUnavailableException;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.talnono.android.exception.DeviceException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

final class BiometricKeyStore {

	final static String androidKeyStore = "AndroidKeyStore";
	private final static String biometricKeyIdentifier = "talnoNo_biometric";
	//noinspection SpellCheckingInspection
	private final static String hmacPrefixIdentifier = "talnoNo_hmac256_";
	private final static String keyIdentifierPattern = "talnoNo_%d";
	/**
	 * Loaded in the constructor; the signing paths reload it before reading a private key.
	 */
	private final KeyStore keyStore;
	private final CommandDispatcher callback;
	/**
	 * Set only on API 23 and later, while keyPairSpecBuilder is set only below API 23, matching
	 * the two branches in createKeyPair.
	 */
	private BiometricManager biometricManager;
	private KeyPairGeneratorSpec.Builder keyPairSpecBuilder;
	/**
	 * After construction, strongBoxEnabled and attestationEnabled only ever change from true to
	 * false. A single failure therefore makes every later key on this instance be created without
	 * that feature.
	 */
	private boolean strongBoxEnabled = false;
	private boolean attestationEnabled = true;
	private boolean invalidatedByEnrollment = false;

	//方法简述：生成密钥对
	private void createKeyPair(String alias, boolean requireBiometrics, byte[] challenge) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
		//判断系统版本
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The keys are EC keys limited to signing with SHA-256 digests.
			KeyPairGenerator g = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, androidKeyStore);
			KeyGenParameterSpec.Builder b = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
					.setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
					.setDigests(KeyProperties.DIGEST_SHA256);
			if(requireBiometrics) {
				b.setUserAuthenticationRequired(true);
				// A validity of -1 requires a fresh biometric authentication for every use of the
				// key instead of a time window.
				b.setUserAuthenticationValidityDurationSeconds(-1);
				if (invalidatedByEnrollment) {
					b.setInvalidatedByBiometricEnrollment(false);
				}
			}
			// Attestation is requested only from API 24, only while still enabled, and only with a
			// non-empty challenge.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.attestationEnabled && challenge != null && challenge.length > 0) {
				b.setAttestationChallenge(challenge);
			}
			// StrongBox is requested only for keys that need no biometrics.
			if(strongBoxEnabled && !requireBiometrics) {
				b.setIsStrongBoxBacked(true);
			}
			g.initialize(b.build());
			// Trace with both flags on. The first ProviderException turns attestation off and
			// retries in StrongBox. A second one turns StrongBox off, and the retry goes to the
			// plain branch below, where a third failure is thrown because attestation is already
			// off. StrongBoxUnavailableException goes straight to the plain branch.
			if(strongBoxEnabled && !requireBiometrics) {
				try {
					g.generateKeyPair();
				} catch (StrongBoxUnavailableException ignore) {
					strongBoxEnabled = false;
					createKeyPair(alias, false, challenge);
				} catch (ProviderException e) {
					if(this.attestationEnabled) {
						this.attestationEnabled = false;
					} else {
						strongBoxEnabled = false;
					}
					createKeyPair(alias, false, challenge);
				}
			} else {
				try {
					g.generateKeyPair();
				} catch (ProviderException e) {
					// Attestation is turned off and generation is retried; the error is thrown only
					// when attestation was already off.
					if(this.attestationEnabled) {
						this.attestationEnabled = false;
						createKeyPair(alias, requireBiometrics, challenge);
					} else {
						throw e;
					}
				}
			}
		} else {
			KeyPairGenerator g = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, androidKeyStore);
			g.initialize(keyPairSpecBuilder.setAlias(alias).setKeyType(KeyProperties.KEY_ALGORITHM_EC).setKeySize(256).build());
			g.generateKeyPair();
		}
	}

	//方法简述：生成生物密钥对并发送公钥
	final void fetchBiometricPublicKey() {
		// The challenge is the current time in milliseconds as 8 big-endian bytes. It is used for
		// attestation only if a key has to be created.
		ByteBuffer buf = ByteBuffer.allocate(8).putLong(System.currentTimeMillis());
		byte[] challenge = buf.array();
		// The SDK check runs first, so the null biometricManager below API 23 is never touched;
		// devices without strong biometrics get an empty payload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
			try {
				// An existing biometric key is reused, and a new one is created only when the
				// alias is absent.
				byte[] keyBytes = keyStore.containsAlias(biometricKeyIdentifier) ? keyStore.getCertificate(biometricKeyIdentifier).getPublicKey().getEncoded() : null;
				if (null == keyBytes) {
					createKeyPair(biometricKeyIdentifier, true, challenge);
					// If creation returns without the alias appearing, keyBytes stays null and
					// null is what gets sent.
					if (keyStore.containsAlias(biometricKeyIdentifier)) {
						keyBytes = keyStore.getCertificate(biometricKeyIdentifier).getPublicKey().getEncoded();
					}
				}
				callback.sendPayload(keyBytes);
			} catch (Exception ignore) {
				callback.sendPayload(new byte[0]);
			}
		} else {
			callback.sendPayload(new byte[0]);
		}
	}

	//方法简述：创建一个签名对象
	final BiometricPrompt.CryptoObject createSignatureObject() throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
		// Only the three key errors caught below delete the biometric key and request a sync
		// before being rethrown. IO, algorithm and certificate errors propagate and leave the key
		// in place.
		try {
			keyStore.load(null);
			java.security.PrivateKey key = (java.security.PrivateKey)keyStore.getKey(biometricKeyIdentifier, null);
			Signature s = Signature.getInstance("SHA256withECDSA");
			s.initSign(key);
			return new BiometricPrompt.CryptoObject(s);
		} catch (InvalidKeyException | KeyStoreException | UnrecoverableKeyException e) {
			//密钥无法使用时删除密钥并请求同步
			deleteBiometricKey();
			callback.requestSync();
			throw e;
		}
	}

	//方法简述：发送证书链
	final void sendCertificateChain(int index) {
		// Index 2 gives the alias "talnoNo_2".
		String keyAlias = String.format(keyIdentifierPattern, index);
		ArrayList<byte[]> certificates = new ArrayList<>();
		// A missing alias has no chain, and that failure, like any other here, is swallowed. The
		// batch then holds whatever certificates were collected so far, which may be none.
		try {
			java.security.cert.Certificate[] chain = keyStore.getCertificateChain(keyAlias);
			for(java.security.cert.Certificate c : chain) {
				certificates.add(c.getEncoded());
			}
		} catch (Exception ignore) {}
		callback.sendIndexedBatch(index, certificates);
	}

	//方法简述：使用密钥在索引处签名
	final void signWithKey(int index, byte[] challenge) {
		try {
			String alias = String.format(keyIdentifierPattern, index);
			keyStore.load(null);
			java.security.PrivateKey signingKey = (java.security.PrivateKey) keyStore.getKey(alias, null);
			Signature s = Signature.getInstance("SHA256withECDSA");
			// Signs the raw challenge with SHA-256 ECDSA. Any failure, such as no key at that
			// index, sends an empty signature under the same index.
			s.initSign(signingKey);
			s.update(challenge);
			byte[] signature = s.sign();
			callback.sendIndexedPayload(index, signature);
		} catch (Exception ignore) {
			callback.sendIndexedPayload(index, new byte[0]);
		}
	}

	//方法简述：生物证书链发送
	final void sendBiometricCertificateChain() {
		ArrayList<byte[]> certificates = new ArrayList<>();
		try {
			// Uses the same collect-and-swallow rule as sendCertificateChain, but for the
			// biometric key and without an index.
			java.security.cert.Certificate[] certificateChain = keyStore.getCertificateChain(biometricKeyIdentifier);
			for(java.security.cert.Certificate c : certificateChain) {
				certificates.add(c.getEncoded());
			}
		} catch (Exception ignore) {}
		callback.sendPayloadBatch(certificates);
	}

	//方法简述：HMAC计算凭证
	final void computeHmac(int index, byte[] credentials) {
		try {
			// An index of 3 gives the alias "talnoNo_hmac256_3".
			String alias = String.format(hmacPrefixIdentifier + "%d", index);
			// A missing alias or any other failure sends an empty array under the index instead of
			// a MAC.
			SecretKey key = (SecretKey) keyStore.getKey(alias, null);
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(key);
			callback.sendKeyData(index, mac.doFinal(credentials));
		} catch (Exception e) {
			callback.sendKeyData(index, new byte[0]);
		}
	}

	//方法简述：发送密钥索引处的公钥
	final void sendPublicKey(int index) {
		// Follows the same reuse-or-create flow as fetchBiometricPublicKey, but for the indexed
		// key. This key is created without biometrics, so it can be StrongBox-backed, and there is
		// no biometric availability check.
		ByteBuffer buf = ByteBuffer.allocate(8).putLong(System.currentTimeMillis());
		byte[] challenge = buf.array();
		try {
			String alias = String.format(keyIdentifierPattern, index);
			byte[] publicKey = keyStore.containsAlias(alias) ? keyStore.getCertificate(alias).getPublicKey().getEncoded() : null;
			if(null == publicKey) {
				createKeyPair(alias, false, challenge);
				if (keyStore.containsAlias(alias)) {
					publicKey = keyStore.getCertificate(alias).getPublicKey().getEncoded();
				}
			}
			callback.sendData(index, publicKey);
		} catch (Exception e) {
			callback.sendData(index, new byte[0]);
		}
	}

	//方法简述：存储HMAC索引处的密钥
	final void storeHmacKey(int index, byte[] key) {
		try {
			String alias = String.format(hmacPrefixIdentifier + "%d", index);
			// The raw bytes become an HMAC-SHA256 key. An empty array makes SecretKeySpec throw,
			// and that failure, like any import error, is swallowed with nothing sent to the
			// dispatcher.
			KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(new SecretKeySpec(key, "HmacSHA256"));
			KeyProtection paramSpec = null;
			// On API 23 and later the imported key is limited to the sign purpose; earlier
			// versions import it with no protection parameters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				paramSpec = new KeyProtection.Builder(KeyProperties.PURPOSE_SIGN).build();
			}
			keyStore.setEntry(alias, secretKeyEntry, paramSpec);
		} catch (Exception ignore) {}
	}

	//方法简述：构造函数
	BiometricKeyStore(CommandDispatcher callback, Context context) throws DeviceException {
		this.callback = callback;
		// Load failures are wrapped in DeviceException, so a constructed instance always holds a
		// loaded keystore.
		try {
			keyStore = KeyStore.getInstance(androidKeyStore);
			keyStore.load(null);
		} catch (Exception err) {
			throw new DeviceException(err);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			biometricManager = BiometricManager.from(context);
		} else {
			keyPairSpecBuilder = new KeyPairGeneratorSpec.Builder(context);
		}
		// StrongBox is enabled only from API 28 and only when the device reports the StrongBox
		// keystore feature.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)) {
			strongBoxEnabled = true;
		}
	}

	final void setInvalidatedByEnrollment(boolean invalidate) {
		invalidatedByEnrollment = invalidate;
	}

	final void deleteKeyIfNotInvalidated() {
		// When the flag is set, the biometric key is kept and no sync is requested.
		if(!invalidatedByEnrollment) {
			deleteBiometricKey();
			callback.requestSync();
		}
	}

	final void deleteBiometricKey() {
		// A failed delete is ignored, so callers such as createSignatureObject still go on to
		// request a sync.
		try {
			keyStore.deleteEntry(biometricKeyIdentifier);
		} catch (KeyStoreException ignored) {

		}
	}

}
