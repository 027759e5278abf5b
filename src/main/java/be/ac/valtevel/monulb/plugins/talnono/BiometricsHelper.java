/*
 * Runs a biometric prompt for one plugin call and settles that call with a resolve or reject.
 * getPrompt builds the prompt with a callback that routes errors, failed matches and success to
 * private handlers. getPromptInfo reads the prompt texts from the call's "biometric_prompt"
 * object. On success the prompt's crypto object goes to the TalnoNo second-factor manager,
 * together with the pin container when one is present. Failed matches and unlisted errors call
 * back into the plugin's inputSecondFactor with this same helper, so one retry counter spans every
 * attempt.
 */
package be.ac.valtevel.monulb.plugins.talnono;

import android.os.Handler;
import android.os.Looper;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.talnono.android.TalnoNo;
import com.talnono.android.PinContainer;

import java.util.concurrent.Executor;

public class BiometricsHelper {

  private final PinContainer pinContainer;

  private final TalnoNoPlugin talnoNoPlugin;

  private final PluginCall call;

  /**
   * Set by getPrompt and used by dismissPrompt, which swallows any exception, including the
   * null-pointer one raised if the prompt was never built.
   */
  private BiometricPrompt biometricPrompt;

  /**
   * Counts retries already started; it survives across attempts because retryBiometrics hands this
   * instance back to the plugin.
   */
  private int numberRetries;

  public BiometricsHelper(
    TalnoNoPlugin talnoNoPlugin,
    PluginCall call,
    PinContainer pinContainer
  ) {
    this.talnoNoPlugin = talnoNoPlugin;
    this.pinContainer = pinContainer;
    this.call = call;
    this.numberRetries = 0;
  }

  BiometricPrompt getPrompt(FragmentActivity fragmentActivity) {
    // Posts every callback to the main looper, so the handlers, and the resolve or reject they
    // trigger, run on the main thread.
    Executor biometricExecutor = new BiometricExecutor();
    biometricPrompt =
      new BiometricPrompt(
        fragmentActivity,
        biometricExecutor,
        getAuthenticationCallback()
      );
    return biometricPrompt;
  }

  BiometricPrompt.PromptInfo getPromptInfo() {
    JSObject options = call.getObject("biometric_prompt");

    return new BiometricPrompt.PromptInfo.Builder()
      .setTitle(options.getString("title"))
      .setSubtitle(options.getString("subtitle"))
      .setDescription(options.getString("description"))
      .setNegativeButtonText(options.getString("negative_button_text"))
      .build();
  }

  void dismissPrompt() {
    try {
      biometricPrompt.cancelAuthentication();
    } catch (Exception ignored) {}
  }

  private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
    return new BiometricPrompt.AuthenticationCallback() {
      @Override
      public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        onBiometricsError(errorCode, errString.toString());
      }

      @Override
      public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        onBiometricsFailed();
      }

      @Override
      public void onAuthenticationSucceeded(
        BiometricPrompt.AuthenticationResult result
      ) {
        super.onAuthenticationSucceeded(result);
        onBiometricsEntered(result);
      }
    };
  }

  private void onBiometricsError(int errorCode, String errorString) {
    switch (errorCode) {
      case BiometricPrompt.ERROR_NEGATIVE_BUTTON: //Biometric prompt button click
      case BiometricPrompt.ERROR_USER_CANCELED:
        // The fallback flag defaults to true when absent, so a user cancel rejects only when the
        // flag is explicitly false; otherwise the call is left unsettled here.
        final JSObject biometricOptions = call.getObject("biometric_prompt");
        // only if pin was not allowed as biometric fallback we have to reject the request
        if (
          !Boolean.TRUE.equals(
            biometricOptions.getBoolean("pin_fallback_allowed", true)
          )
        ) {
          call.reject(
            errorString,
            null,
            null,
            ExceptionHelper.toCause(errorString, "USER_CANCEL", 0)
          );
        }
        break;
      // These errors reject at once instead of retrying; a prompt cancelled by the app or the
      // system stays dismissed.
      case BiometricPrompt.ERROR_CANCELED:
      case BiometricPrompt.ERROR_HW_UNAVAILABLE: //sensor temporarily unavailable
      case BiometricPrompt.ERROR_LOCKOUT:
      case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
        call.reject(errorString);
        break;
      default:
        // Any other error code is treated as retryable and draws on the same budget as a failed
        // match.
        retryBiometrics(errorString);
        break;
    }
  }

  private void onBiometricsFailed() {
    // A non-matching biometric is not final; it consumes one retry.
    retryBiometrics("biometrics failed");
  }

  private void onBiometricsEntered(BiometricPrompt.AuthenticationResult result) {
    if (pinContainer != null) {
      try {
        // we pass the cryptoObject from the BiometricPrompt
        TalnoNo
          .getTalnoNo()
          .getSecondFactorManager()
          .sfInput(pinContainer, result.getCryptoObject());
      } catch (Exception e) {
        // Returning after the reject keeps the call from also being resolved below.
        call.reject(e.getMessage(), null, null, ExceptionHelper.toCause(e));
        return;
      }
    } else {
      try {
        // we pass the cryptoObject from the BiometricPrompt
        TalnoNo
          .getTalnoNo()
          .getSecondFactorManager()
          .sfInput(result.getCryptoObject());
      } catch (Exception e) {
        call.reject(e.getMessage(), null, null, ExceptionHelper.toCause(e));
        return;
      }
    }
    // Reached only when sfInput did not throw on either branch.
    call.resolve();
  }

  private void retryBiometrics(String errorString) {
    // With a maximum of 3, failures one to three each start a new attempt and raise the counter to
    // 3; the fourth failure rejects with the last error text.
    if (this.numberRetries < Constants.BIOMETRIC_SENSOR_MAX_TRIES) {
      this.numberRetries += 1;
      this.talnoNoPlugin.inputSecondFactor(call, this.pinContainer, this);
    } else {
      call.reject(errorString);
    }
  }

  /**
   * Runs each command by posting it to a Handler on the main looper.
   */
  private static class BiometricExecutor implements Executor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
      handler.post(command);
    }
  }
}
