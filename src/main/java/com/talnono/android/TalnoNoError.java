package com.talnono.android;

/**
 * Groups the error enums the SDK reports. Each enum gives a readable text through
 * getDescription().
 */
public class TalnoNoError {
    /**
     * Error codes which represent a category of errors, or internal errors
     */
    public enum Error {
        /**
         * The input for parsing the QR/deep link was invalid
         */
        PARSE_QR,

        /**
         * The QR/deep link did not have an expected/known type.
         */
        QR_UNKNOWN_TYPE,

        /**
         * Thrown if user tries to use a login QR code but has no accounts for requested Realm
         */
    NO_ACCOUNTS_FOR_SERVER,

        /**
         * Thrown when trying to add an account while only a single account is allowed and 1 account is already present.
         */
      SINGLE_ACCOUNT,

        /**
         * *   The registration QR code is no longer valid (has expired by cloud or was already used)
         */
    ENROL_QR_EXPIRED,

        /**
         * Display name already exists when enrolling
         */
        DISPLAY_NAME_ALREADY_EXISTS,

        /**
     * The connection of the SDK went wrong.
     */
    CONNECTION,
        /**
         * The transaction to be signed was not found.
         */
        TX_NOT_FOUND,

        /**
         * The transaction to be signed cannot be signed.
         */
        TX_CANNOT_SIGN,

        /**
         * The account has no transaction signing key.
         */
        TX_NO_KEY,

        /**
         * This error is related to the second factor.
         */
    SECOND_FACTOR_ERROR,

        /**
         * This error is related to the device.
         */
        DEVICE_ERROR,

        /**
     * Error relating to Otp
     */
    OTP_ERROR,

        /**
         * Invalid command.
         */
        INVALID_COMMAND,

        /**
         * Invalid argument.
         */
        INVALID_ARGUMENT,

        /**
         * An internal issue happened with the library.
         */
        INTERNAL,

        /**
     * Invalid configuration.
     */
    INVALID_CONFIG,

        /**
     * The push message is a duplicate. The push message has already been handled previously
     */
    PUSH_DUPLICATE_MESSAGE,

        /**
         * The push message is invalid. The push message is not recognized.
         */
        PUSH_INVALID_MESSAGE;

        /**
         * Returns a fixed English text for each code. INTERNAL has no case of its own and gets the
         * default "Internal error.", as would any constant added later without a case. Keep the
         * switch in step when adding constants.
         */
        public String getDescription(){
            switch(this){
                  case PARSE_QR:
                      return "The qr code (or data from the deeplink uri) could not be parsed.";
                  case QR_UNKNOWN_TYPE:
                      return "The qr code (or data from the deeplink uri) does not have the expected type.";
                  case NO_ACCOUNTS_FOR_SERVER:
                      return "The user scanned a login QR code (pointing to a specific server), but has no accounts in mobile SDK for that server.";
                  case SINGLE_ACCOUNT:
                      return "The app config only allows for a single account, hence you cannot enrol another one.";
                  case ENROL_QR_EXPIRED:
                      return "The QR code for registration is no longer valid: it has either expired or was already used before to register an account.";
                  case DISPLAY_NAME_ALREADY_EXISTS:
                      return "The server forbids (in its server parameters) two accounts with the same display name to be registered by the Mobile SDK. The user already has an account with this server for the given display name in the Mobile SDK and can hence not register another.";
                  // The text points to the separate numeric code carried with a connection error.
                  // The enum value alone does not identify the cause.
                  case CONNECTION:
                      return "A network error occurred while communicating with the server. The associated `code` value can help talnoNo determine the root cause.";
                  case TX_NOT_FOUND:
                      return "The transaction to be signed was not found.";
                  case TX_CANNOT_SIGN:
                      return "The transaction to be signed cannot be signed.";
                  case TX_NO_KEY:
                      return "There is no transaction signing key set for your account. Please log in with this account before trying again.";
                  case INVALID_CONFIG:
                  return "The provided config is not a valid talnoNo config.";
                  case SECOND_FACTOR_ERROR:
                      return "This error is related to the second factor.";
                  case DEVICE_ERROR:
                      return "This error is related to the device.";
                  case OTP_ERROR:
                      return "This error is related to OTP";
                  case INVALID_COMMAND:
                      return "Invalid command.";
                  case INVALID_ARGUMENT:
                      return "Invalid argument.";
                  case PUSH_DUPLICATE_MESSAGE:
                      return "The provided encrypted push message is a duplicate of a push message that has already been processed.";
                  case PUSH_INVALID_MESSAGE:
                      return "The provided encrypted push message is not a valid talnoNo push message.";
                  default:
                      return "Internal error.";
            }
        }
    }

    /**
     * Errors raised while entering or checking a second factor: PIN, biometrics and server
     * configuration.
     */
    public enum SecondFactorError {
        /**
         * The PIN is not complete.
         */
        PIN_INCOMPLETE,

        /**
         * The value of the completed PIN is zero, which is not supported.
         */
        PIN_IS_ZERO,

        /**
         * The user has no PIN set.
         */
        HAS_NO_PIN_SET,

        /**
         * An error occurred during an operation which requires the user to authenticate using biometrics.
         */
        BIOMETRICS,

        /**
         *  Another second factor flow is still being handled. Please wait for this handling to finish before trying another second factor flow.
         */
        SECOND_FACTOR_BUSY,

        /**
         * The pin cannot be changed.
         */
        CANNOT_CHANGE_PIN,

        /**
         * Biometrics are not set.
         */
        BIOMETRICS_NOT_SET,

        /**
         * Biometrics are already set.
         */
        BIOMETRICS_ALREADY_SET,

        /**
         * The mobile SDK has no valid second factor server configured.
         */
        NO_VALID_SERVER,

        /**
         * An internal issue happened with the second factor.
         */
        INTERNAL;

        /**
         * INTERNAL, and any constant with no case, falls through to the default text.
         */
        public String getDescription(){
            switch(this){
                case PIN_INCOMPLETE:
                    return "The PIN is not complete.";
                case PIN_IS_ZERO:
                    return "The value of the completed PIN is zero, which is not supported.";
                case HAS_NO_PIN_SET:
                    return "The user has no PIN set.";
                case BIOMETRICS:
                    return "An error occurred during an operation which requires the user to authenticate using biometrics.";
                // The text is shorter than the constant's documentation and does not include the
                // advice to wait for the running flow to finish.
                case SECOND_FACTOR_BUSY:
                    return "Another second factor flow is still being handled.";
                case CANNOT_CHANGE_PIN:
                    return "The pin cannot be changed.";
                case BIOMETRICS_NOT_SET:
                    return "Biometrics are not set.";
                case BIOMETRICS_ALREADY_SET:
                    return "Biometrics are already set.";
                case NO_VALID_SERVER:
                    return "No valid second factor server was configured in the mobile SDK.";
                default:
                    return "Internal error.";
            }

        }
    }

    /**
     * OTP errors. Only OTP_DISABLED and SECOND_FACTOR_BLOCKED have texts of their own.
     */
    public enum OTPError {
        /**
         * OTPs of the user has not yet been enabled.
         */
        OTP_DISABLED,

        /**
         * The user's OTP second factor is currently blocked.
         */
        SECOND_FACTOR_BLOCKED,

        /***
         * An internal issue occurred with the OTP
         */
        INTERNAL;

        /**
         * The texts here carry no final period, unlike the other two enums.
         */
        public String getDescription() {
            switch(this) {
                case OTP_DISABLED:
                    return "OTPs are not enabled";
                case SECOND_FACTOR_BLOCKED:
                    return "The user's second factor is currently blocked";
                default:
                    return "Internal error";
            }
        }

    }
}
