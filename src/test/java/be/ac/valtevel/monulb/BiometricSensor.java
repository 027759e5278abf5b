package be.ac.valtevel.monulb;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's fingerprint sensor for the host: Robolectric's prompt session, which also hands
 * the prompt's CryptoObject back on success, as the device does once the user is recognised.
 */
@Implements(value = BiometricPrompt.class, minSdk = Build.VERSION_CODES.P)
public class BiometricSensor extends ShadowBiometricPrompt {
    /**
     * Static, because recognise() is static: it acts on the last prompt that called authenticate,
     * across all instances.
     */
    private static BiometricPrompt.CryptoObject crypto;
    private static Executor executor;
    private static BiometricPrompt.AuthenticationCallback callback;

    @Implementation
    @Override
    protected void authenticate(
        BiometricPrompt.CryptoObject crypto,
        CancellationSignal cancel,
        Executor executor,
        BiometricPrompt.AuthenticationCallback callback
    ) {
        BiometricSensor.crypto = crypto;
        BiometricSensor.executor = executor;
        BiometricSensor.callback = callback;
        // super keeps Robolectric's session, which cancelByUser needs for
        // authenticateCurrentSessionWithError.
        super.authenticate(crypto, cancel, executor, callback);
    }

    /** The user is recognised: the prompt's callback gets its CryptoObject back. */
    public static void recognise() {
        // AuthenticationResult has no public constructor, so it is built by reflection with the
        // captured CryptoObject.
        BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(
            BiometricPrompt.AuthenticationResult.class,
            ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto),
            ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
        );
        // Runs on the executor the app passed to authenticate, as the device does; calling it
        // before any authenticate fails because executor is still null.
        executor.execute(() -> callback.onAuthenticationSucceeded(result));
    }

    /** The user cancels the prompt. */
    public static void cancelByUser() {
        authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled by the user");
    }
}
