/*
 * Builds a biometric-prompt CryptoObject around an AES/CBC cipher whose key is held in the Android
 * Keystore and needs user authentication. Encrypt mode first generates the key and lets the cipher
 * choose its IV. Decrypt mode reads a 16-byte IV from an app-private file and initialises the
 * cipher with the stored key. Any failure asks the dispatcher to refresh, deletes the two app
 * files and surfaces as InvalidKeyException.
 */
package com.talnono.android;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricPrompt;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

abstract class BiometricCipherHelper {
	
	private final static String keyFile = "a";
	private final static String ivFile = "b";
	private final static String keyIdentifier = "a";
	private final static String cipherTransformation = "AES/CBC/PKCS7Padding";

	//方法简述：生成密钥
	private static void createAesKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
		// The key can be used only after the user authenticates, and its CBC block mode and PKCS7
		// padding must match cipherTransformation, or cipher init fails.
		KeyStore keyStore = KeyStore.getInstance(BiometricKeyStore.androidKeyStore);
		KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, BiometricKeyStore.androidKeyStore);
		keyStore.load(null);
		KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(keyIdentifier, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
				.build();
		keyGenerator.init(keyGenParameterSpec);
		keyGenerator.generateKey();
	}

	//方法简述：创建CryptoObject
	static BiometricPrompt.CryptoObject createCryptoObject(Context context, boolean decryptMode, CommandDispatcher callback) throws InvalidKeyException {
		try {
			// Each encrypt request generates a key under the same alias before loading it, so the
			// cipher below works with the newly generated key.
			if(!decryptMode) {createAesKey();}
			KeyStore keyStore = KeyStore.getInstance(BiometricKeyStore.androidKeyStore);
			keyStore.load(null);
			SecretKey key = (SecretKey) keyStore.getKey(keyIdentifier, null);
			Cipher cipher = Cipher.getInstance(cipherTransformation);
			if(!decryptMode) {
				cipher.init(Cipher.ENCRYPT_MODE, key);
			} else {
				FileInputStream ivInput = context.openFileInput(ivFile);
				// 16 bytes is the AES block size, which is the IV length CBC requires.
				byte[] iv = new byte[16];
				//noinspection ResultOfMethodCallIgnored
				ivInput.read(iv);
				ivInput.close();
				IvParameterSpec spec = new IvParameterSpec(iv);
				cipher.init(Cipher.DECRYPT_MODE, key, spec);
			}
			return new BiometricPrompt.CryptoObject(cipher);
		} catch (Exception e) {
			callback.requestRefresh();
			context.deleteFile(keyFile);
			context.deleteFile(ivFile);
			throw new InvalidKeyException();
		}
	}

}
