package com.talnono.android;

import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import app.auth.Payload;
import app.auth.Settings2;

import com.talnono.android.callback.SecondFactor;
import com.talnono.android.exception.InvalidCommandException;
import com.talnono.android.exception.SecondFactorException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Manages the response to Second Factor requests.
 */
public final class SecondFactorManager
{
    private final CommandDispatcher backend;

    private BiometricPrompt.CryptoObject cryptoObject;
    private boolean legacy;
    private final boolean biometricsAvailable;
    private boolean decryptMode;

    /**
     * Maps raw settings onto a SecondFactorInfo. Several fields are copied from settings members
     * whose names differ from the info field they fill; the pairing below is the mapping, so keep
     * it as is when renaming either side.
     */
    static SecondFactor buildSecondFactor(int event, Settings2 settings, Session session, boolean isFinal){
        SecondFactor secondFactor = new SecondFactor();
        SecondFactorInfo info = new SecondFactorInfo();

        SecondFactorInfo.Context context;
        switch(settings.level)
        {
            case 1: // FIRST_SET
                // At level 1, event 10 is reported as VERIFY and any other event as FIRST_SET.
                context = event == 10 ? SecondFactorInfo.Context.VERIFY :
                        SecondFactorInfo.Context.FIRST_SET;
                break;
            case 2: // BIOMETRICS_ADD
                context = SecondFactorInfo.Context.BIOMETRICS_ADD;
                break;
            case 3: // BIOMETRICS_REMOVE
                context = SecondFactorInfo.Context.BIOMETRICS_REMOVE;
                break;
            case 4: // PIN_CHANGE
                // At level 4, event 15 marks the set step of a PIN change; every other event is
                // the verify step.
                context = (event == 15) ?
                        SecondFactorInfo.Context.PIN_CHANGE_SET : SecondFactorInfo.Context.PIN_CHANGE_VERIFY;
                break;
            // Unknown levels fall through to VERIFY instead of leaving context unassigned.
            default:
            case 0: // VERIFY
                context = SecondFactorInfo.Context.VERIFY;
                break;

        }
        info.setContext(context);
        info.setIsBlocked(settings.enabled);
        info.setCanRetry(settings.verbose);
        info.setShowBiometrics(settings.compressed);
        info.setFailedAttempts(settings.retries);
        info.setMaxAttempts(settings.timeoutSeconds);
        SecondFactorInfo.Result result;
        // Result is set only for final callbacks; otherwise it stays null so clients do not act on
        // an intermediate state.
        if(isFinal) {
            switch (settings.priority) {
                case 1:
                    result = SecondFactorInfo.Result.BLOCKED;
                    break;
                case 2:
                    result = SecondFactorInfo.Result.ERROR;
                    break;
                case 3:
                    result = SecondFactorInfo.Result.SUCCESS;
                    break;
                case 4:
                    result = SecondFactorInfo.Result.FAILED;
                    break;
                // Unknown priorities give a null result, the same as priority 0.
                default:
                case 0:
                    result = null;
                    break;
            }
            info.setResult(result);
        }
        info.setPenalisedFor(settings.batchSize);
        info.setIsLegacy(settings.trusted);
        // The source value is in seconds; multiplying by 1000L in long arithmetic avoids int
        // overflow, e.g. 1700000000 becomes 1700000000000 ms.
        info.setPenalisedUntil(settings.createdAt * 1000L);
        secondFactor.secondFactorInfo = info;
        secondFactor.session = session;
        secondFactor.stopped = false;

        return secondFactor;
    }



    final void dispatchResult(int event, Settings2 settings, Session session, boolean isFinal)
    {
        // Both flags are cached here so that later getCryptoObject and sfInput calls choose the
        // legacy path and the cipher direction for this request.
        this.legacy = settings.trusted;
        // Encrypt mode is used only for event 15 at level 1 (first PIN set); event 16 always
        // decrypts. Every other combination decrypts the stored PIN.
        this.decryptMode = (event != 15 || settings.level != 1) && event != 16;

        // a successful biometrics removal discards the stored biometric material
        if (settings.priority == 3 && settings.level == 3) {
            TalnoNo.getTalnoNo().getBiometricKeys().deleteBiometricKey();

            Context ctx = TalnoNo.getTalnoNo().getContext();
            // Files "a" and "b" hold the encrypted PIN and its IV written by biometricResult;
            // deleting them keeps stale legacy material from being decrypted later.
            ctx.deleteFile("a");
            ctx.deleteFile("b");
        }

        // The material is cleared before the callback is dispatched, so a client reacting to the
        // callback sees the removal already applied.
        TalnoNo.getTalnoNo().dispatchCallback(buildSecondFactor(event, settings, session, isFinal));
    }

    SecondFactorManager(CommandDispatcher backend, boolean biometricsAvailable)
    {
        this.backend = backend;
        this.biometricsAvailable = biometricsAvailable;
    }

    /**
     * Returns whether biometrics can be enabled.
     *
     * @param context the current context for the calling Activity
     * @return true: biometrics can be enabled
     */
    public boolean canEnableBiometrics(Context context)
    {
        // Needs both device support and an active backend; canEnableBiometricsAtFirstSet skips the
        // backend check.
        return canEnableBiometricsAtFirstSet(context) && this.backend.isActive();
    }

    /**
     * Returns whether the current device supports biometrics and has configured at least one
     * biometric so that it is available for use.
     *
     * @param context the current context for the calling Activity
     * @return biometrics availability
     */
    public boolean canEnableBiometricsAtFirstSet(Context context)
    {
        BiometricManager mgr = BiometricManager.from(context);
        int state = mgr.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // Only BIOMETRIC_STRONG counts, since the prompt is bound to a CryptoObject.
        return biometricsAvailable && state == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Indicates if PIN change is available
     *
     * @return true: PIN change is available
     */
    public boolean canChangePin()
    {
        return this.backend.checkFlag();
    }

    /**
     * Returns whether the mobile device has enabled biometrics.
     *
     * @return true: biometrics has been enabled
     * @deprecated
     */
    @Deprecated
    public boolean hasEnabledBiometrics()
    {
        return this.backend.readFlag();
    }

    /**
     * Returns whether the mobile device has enabled biometrics.
     *
     * @return true: biometrics has been enabled and configured
     */
    public boolean hasEnabledBiometrics(Context context)
    {
        boolean enabled = this.backend.readFlag();

        if(enabled){
            BiometricManager mgr = BiometricManager.from(context);
            // If the user removed all enrolled biometrics, the stored keys and files can no longer
            // be used, so they are reset and false is reported even though the backend flag is
            // set.
            if(mgr.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED){
                TalnoNo.getTalnoNo().getBiometricKeys().deleteKeyIfNotInvalidated();

                Context ctx = TalnoNo.getTalnoNo().getContext();
                ctx.deleteFile("a");
                ctx.deleteFile("b");

                return false;
            }
        }

        return enabled;
    }

    /**
     * Returns a BiometricsPrompt.CryptoObject instance
     *
     * @return CryptoObject
     * @throws SecondFactorException the biometrics cipher could not be initialised or no biometric is enrolled
     */
    public BiometricPrompt.CryptoObject getCryptoObject()
            throws SecondFactorException
    {
        TalnoNo talnoNo = TalnoNo.getTalnoNo();
        BiometricManager mgr = BiometricManager.from(talnoNo.getContext());
        // Same reset as in hasEnabledBiometrics; the caller gets an error carrying the
        // NONE_ENROLLED code.
        if (mgr.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            talnoNo.getBiometricKeys().deleteKeyIfNotInvalidated();

            Context ctx = talnoNo.getContext();
            ctx.deleteFile("a");
            ctx.deleteFile("b");

            throw new SecondFactorException(TalnoNoError.SecondFactorError.BIOMETRICS, BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        }

        try {
            // The legacy flow builds a Cipher whose direction follows decryptMode; the other flow
            // uses the stored biometric keys.
            return this.legacy ? BiometricCipherHelper.createCryptoObject(talnoNo.getContext(), this.decryptMode, this.backend) :
                    talnoNo.getBiometricKeys().createSignatureObject();
        } catch (Exception e) {
            throw new SecondFactorException(TalnoNoError.SecondFactorError.BIOMETRICS, e);
        }
    }

    /**
     * Returns a BiometricsPrompt.CryptoObject instance
     *
     * @param context the current context for the calling Activity
     * @param decryptMode true: return a CryptoObject for decrypting a PIN. False: return a CryptoObject for encrypting a PIN
     * @return CryptoObject
     * @throws SecondFactorException the biometrics cipher could not be initialised
     * @deprecated
     */
    @Deprecated
    public BiometricPrompt.CryptoObject getCryptoObject(Context context, boolean decryptMode)
            throws SecondFactorException
    {
        try {
            return BiometricCipherHelper.createCryptoObject(context, decryptMode, this.backend);
        } catch (Exception e) {
            throw new SecondFactorException(TalnoNoError.SecondFactorError.BIOMETRICS, e);
        }
    }


    /**
     * Submits the PIN protected by a biometric operation, decrypting the stored PIN or
     * creating and storing a new one
     *
     * @param context the current context for the calling Activity
     * @param cryptoObject the CryptoObject posted by BiometricPrompt.AuthenticationResult
     * @throws SecondFactorException An exception has occurred on the client processing the biometrics payload
     * @throws InvalidCommandException the command carrying the biometrics payload could not be sent
     * @deprecated
     */
    @Deprecated
    public void biometricResult(Context context, BiometricPrompt.CryptoObject cryptoObject)
            throws SecondFactorException, InvalidCommandException
    {
        byte[] pin;

        try {
            if (this.decryptMode) {
                Cipher cipher = cryptoObject.getCipher();
                FileInputStream fis = context.openFileInput("a");
                // The read expects exactly 48 bytes of ciphertext from "a" and ignores the return
                // value of read.
                byte[] b = new byte[48];
                fis.read(b);
                fis.close();
                pin = cipher.doFinal(b);
            } else {
                Cipher cipher = cryptoObject.getCipher();

                // A fresh random 32-byte secret stands in as the PIN and is stored only in
                // encrypted form; its IV goes to "b" so that a later decrypt can rebuild the
                // cipher.
                pin = new byte[32];
                (new SecureRandom()).nextBytes(pin);

                byte[] encrypted = cipher.doFinal(pin);
                FileOutputStream fos = context.openFileOutput("a", 0);
                fos.write(encrypted);
                fos.close();

                byte[] iv = cipher.getIV();
                fos = context.openFileOutput("b", 0);
                fos.write(iv);
                fos.close();
            }
        } catch (Exception e) {
            throw new SecondFactorException(TalnoNoError.SecondFactorError.BIOMETRICS, e);
        }

        try {
            // Only the failure path zeroes pin.
            this.backend.submitPin(null, false, pin, null);
        } catch (InvalidCommandException ice) {
            // Zero the secret before rethrowing so it does not linger in memory. The original
            // exception's detail is not passed on.
            Arrays.fill(pin, (byte) 0);

            throw new InvalidCommandException();
        }
    }

    /**
     * Allows biometric authentication to be enabled
     *
     * @param context the current context for the calling Activity
     * @throws SecondFactorException biometrics are not available or the request was rejected
     */
    public void sfBiometricsAdd(Context context)
            throws SecondFactorException
    {
        int state = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        if (state != BiometricManager.BIOMETRIC_SUCCESS) {
            throw new SecondFactorException(TalnoNoError.SecondFactorError.BIOMETRICS, state);
        }

        Payload resp = this.backend.queryState();

        // Kind 1 denotes a rejection, which the error mapper turns into an exception using
        // resp.mode.
        if ((resp != null) && (resp.kind == 1)) {
            throw TalnoNo.getTalnoNo().getErrorMapper().toSecondFactorException(resp.mode);
        }
    }

    /**
     * Allows a biometrics authentication operation to be performed
     *
     * @param cryptoObject the CryptoObject posted by BiometricPrompt.AuthenticationResult
     * @throws SecondFactorException cryptographic or biometric error
     * @throws InvalidCommandException communications error
     */
    public void sfInput(BiometricPrompt.CryptoObject cryptoObject)
            throws SecondFactorException, InvalidCommandException
    {
        sfInput(cryptoObject, null);
    }

    public void sfInput(BiometricPrompt.CryptoObject cryptoObject, String reference)
            throws SecondFactorException, InvalidCommandException
    {
        if (this.legacy) {
            try {
                biometricResult(TalnoNo.getTalnoNo().getContext(), cryptoObject);
            } catch (Exception e) {
                throw new SecondFactorException(TalnoNoError.SecondFactorError.BIOMETRICS, e);
            }
        } else {

            // Kept so that the server challenge can later be signed in submitSignature, or
            // released in stop.
            this.cryptoObject = cryptoObject;

            try {
                this.backend.submitPin(null, true, null, reference);
            } catch (InvalidCommandException ice) {
                throw new InvalidCommandException();
            }
        }
    }

    /**
     * Allows PIN entry to be submitted to the server for validation. This method
     * is used to complete the account verification, PIN change and pre-biometrics verification
     * scenarios.
     *
     * @param pinContainer container containing PIN characters entered by the user
     * @throws SecondFactorException the PIN is incomplete or zero
     * @throws InvalidCommandException communications issues
     */
    public void sfInput(PinContainer pinContainer)
            throws SecondFactorException, InvalidCommandException
    {
        sfInput(pinContainer, (String) null);
    }

    /**
     * Allows PIN entry to be submitted to the server for validation along with the results
     * from a CryptoObject posted by BiometricPrompt. This method is used to complete the
     * pre-biometrics verification scenario.
     *
     * @param pinContainer container containing PIN characters entered by the user
     * @param cryptoObject the CryptoObject posted by BiometricPrompt.AuthenticationResult
     * @throws SecondFactorException the PIN is incomplete or zero, or an exception was encountered during biometrics processing
     * @throws InvalidCommandException the command could not be sent
     */
    public void sfInput(PinContainer pinContainer, BiometricPrompt.CryptoObject cryptoObject)
            throws SecondFactorException, InvalidCommandException
    {
        // Completeness is checked before zero, so an incomplete all-zero PIN reports
        // PIN_INCOMPLETE.
        if (!pinContainer.isComplete()) {
            throw new SecondFactorException(TalnoNoError.SecondFactorError.PIN_INCOMPLETE);
        }

        if (pinContainer.isZero()){
            throw new SecondFactorException(TalnoNoError.SecondFactorError.PIN_IS_ZERO);
        }

        if (this.legacy) {
            try {
                biometricResult(TalnoNo.getTalnoNo().getContext(), cryptoObject);
            } catch (Exception e) {
                throw new SecondFactorException(TalnoNoError.SecondFactorError.BIOMETRICS, e);
            }
        } else {
            this.cryptoObject = cryptoObject;

            try {
                this.backend.submitPin(pinContainer, true, null, null);
            } catch (InvalidCommandException ice) {
                throw new InvalidCommandException();
            }
        }
    }

    public void sfInput(PinContainer pinContainer, String reference)
            throws SecondFactorException, InvalidCommandException
    {
        if (!pinContainer.isComplete()) {
            throw new SecondFactorException(TalnoNoError.SecondFactorError.PIN_INCOMPLETE);
        }

        if (pinContainer.isZero()){
            throw new SecondFactorException(TalnoNoError.SecondFactorError.PIN_IS_ZERO);
        }

        try {
            // Unlike the overload taking a CryptoObject, this path passes false and does not
            // depend on the legacy flag.
            this.backend.submitPin(pinContainer, false, null, reference);
        } catch (InvalidCommandException ice) {
            throw new InvalidCommandException();
        }
    }

    /**
     * Initiates PIN change process
     *
     * @throws SecondFactorException the request was rejected
     */
    public void sfPinChange()
            throws SecondFactorException
    {
        Payload resp = this.backend.queryVersion();

        if ((resp != null) && (resp.kind == 1)) {
            throw TalnoNo.getTalnoNo().getErrorMapper().toSecondFactorException(resp.mode);
        }
    }

    /**
     * Initiates the 'remove biometrics' workflow
     *
     * @throws SecondFactorException the request was rejected
     */
    public void sfBiometricsRemove()
            throws SecondFactorException
    {
        Payload resp = this.backend.queryInfo();

        if ((resp != null) && (resp.kind == 1)) {
            throw TalnoNo.getTalnoNo().getErrorMapper().toSecondFactorException(resp.mode);
        }
    }

    /**
     * Cancels the user session
     */
    public void sfCancel()
    {
        this.backend.requestStop();
    }

    /**
     * Releases any pending signature and dispatches a stopped SecondFactor callback.
     */
    final void stop()
    {
        // Calling sign() on a pending Signature ends the operation; errors are ignored because the
        // session is being stopped anyway.
        if(cryptoObject != null){
            try {
                Signature sig = cryptoObject.getSignature();
                if(sig != null)
                    sig.sign();
            } catch (SignatureException ignored) {

            } finally {
                // Cleared in finally so a stopped session cannot reuse the object.
                cryptoObject = null;
            }
        }

        SecondFactor sf = new SecondFactor();
        sf.stopped = true;

        TalnoNo.getTalnoNo().dispatchCallback(sf);
    }

    final void submitSignature(byte[] signature)
    {
        // The backend always receives a blob: the signature on success, or an empty array when
        // there is no CryptoObject, no Signature, or signing fails.
        if(cryptoObject != null) {
            try {
                Signature sig =  cryptoObject.getSignature();

                if(sig != null) {
                    sig.update(signature);
                    byte[] output = sig.sign();
                    this.backend.sendBlob(output);
                }
                // The return is inside try, so finally still clears cryptoObject. A null Signature
                // sends nothing from this branch and then skips the empty blob below.
                return;
            } catch (SignatureException ignored) {
            } finally {
                cryptoObject = null;
            }
        }

        this.backend.sendBlob(new byte[0]);
    }
}
