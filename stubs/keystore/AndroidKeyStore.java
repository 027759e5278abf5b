/*
 * Registers, at most once per JVM, a provider named AndroidKeyStore whose KeyStore, EC
 * KeyPairGenerator and AES KeyGenerator services share one static in-memory map from alias to key
 * and certificate, so a key made by a generator is visible to every store instance.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * STAND-IN for the device's Android key store, which a host JVM (and Robolectric) lacks: a
 * security provider named "AndroidKeyStore" over keys kept in memory. It takes the
 * KeyGenParameterSpec and KeyProtection that the SDK passes, makes EC key pairs (secp256r1) and
 * AES keys with the JVM's own providers, and stores secret key entries such as HMAC keys. The
 * "certificate" of a key pair only carries its public key. User authentication, attestation and
 * StrongBox are the device's and are not modelled. Installed by the host run and the tests.
 */
public final class AndroidKeyStore extends Provider {
    private static final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    private AndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the device key store");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyPairGenerator", "EC", PairGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new PairGenerator();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", SecretGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new SecretGenerator();
            }
        });
    }

    /** Installs the provider once, as the device has it. */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStore());
        }
    }

    /** The certificate of a key pair: its public key, and the key's encoding as its own. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override
        public byte[] getEncoded() {
            return key.getEncoded();
        }

        /**
         * verify here accepts any key, whereas a device key-pair certificate is checked against
         * the given key.
         */
        @Override
        public void verify(PublicKey key) {}

        @Override
        public void verify(PublicKey key, String provider) {}

        @Override
        public String toString() {
            return "KeyCertificate " + key;
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Object[] entry = entries.get(alias);
            return entry == null ? null : (Key) entry[0];
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Object[] entry = entries.get(alias);
            return entry == null || entry[1] == null ? null : new Certificate[] {(Certificate) entry[1]};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Object[] entry = entries.get(alias);
            return entry == null ? null : (Certificate) entry[1];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Gives the current time on each call rather than the time the entry was made, as the
            // device store does.
            return entries.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            entries.put(alias, new Object[] {key, chain != null && chain.length > 0 ? chain[0] : null});
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("encoded keys are not taken");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            entries.put(alias, new Object[] {null, cert});
        }

        /** Stores secret keys (HMAC keys) with the device's own protection parameters (KeyProtection). */
        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection) {
            if (entry instanceof KeyStore.SecretKeyEntry) {
                entries.put(alias, new Object[] {((KeyStore.SecretKeyEntry) entry).getSecretKey(), null});
            } else {
                throw new UnsupportedOperationException("entry " + entry);
            }
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Object[] entry = entries.get(alias);
            return entry != null && entry[0] != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Object[] entry = entries.get(alias);
            return entry != null && entry[0] == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Object[]> entry : entries.entrySet()) {
                if (cert.equals(entry.getValue()[1])) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {}

        @Override
        public void engineLoad(InputStream stream, char[] password) {}
    }

    /** Makes an EC key pair for the alias of the KeyGenParameterSpec and stores it. */
    public static final class PairGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
                // Only the curve in the spec is read, and its key size is ignored, unlike on the
                // device.
                generator.initialize(curve != null ? curve : new ECGenParameterSpec("secp256r1"));
                KeyPair pair = generator.generateKeyPair();
                // The private key comes from the JVM's provider, so getEncoded gives its bytes,
                // whereas device keys do not hand out their material.
                entries.put(spec.getKeystoreAlias(), new Object[] {pair.getPrivate(), new KeyCertificate(pair.getPublic())});
                return pair;
            } catch (java.security.GeneralSecurityException ex) {
                throw new java.security.ProviderException(ex);
            }
        }
    }

    /** Makes an AES key for the alias of the KeyGenParameterSpec and stores it. */
    public static final class SecretGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                // The key is always 256 bits, whatever key size the spec asks for, unlike on the
                // device.
                generator.init(256);
                SecretKey key = generator.generateKey();
                entries.put(spec.getKeystoreAlias(), new Object[] {key, null});
                return key;
            } catch (java.security.GeneralSecurityException ex) {
                throw new java.security.ProviderException(ex);
            }
        }
    }
}
