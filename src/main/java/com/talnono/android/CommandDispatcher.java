/*
 * Sends commands to a native wrapper and turns its replies into SDK objects. Each call fills a
 * Payload with a numeric kind and a few typed arrays (codes, blobs, names, enabled, flags, tags),
 * encodes it with protobuf nano, passes the bytes to WrapperCallbackBridge.processBytes, and
 * decodes the reply as another Payload. A reply of kind 1 is an error. Some methods map its mode
 * 256 or 257 to a specific exception or let ErrorMapper build one; the others go through
 * executeCommand, which reports the error and turns the reply into null. The only instance state
 * is lastIndex: submitAccountData stores it and sendLastIndex sends it back, so those two must run
 * on the same instance and in that order.
 */
package com.talnono.android;

import android.graphics.drawable.Drawable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import app.auth.AccountRecord;
import app.auth.ConfigMessage;
import app.auth.DataEnvelope;
import app.auth.Marker;
import app.auth.Batch;
import app.auth.Payload;
import app.auth.PayloadList;
import app.auth.Record;

import com.talnono.android.callback.AccountDeleted;
import com.talnono.android.callback.Callback;
import com.talnono.android.callback.ConfirmEnrol;
import com.talnono.android.callback.ConfirmTransaction;
import com.talnono.android.callback.OTPAvailable;
import com.talnono.android.callback.SessionCallback;
import com.talnono.android.callback.SessionLogin;
import com.talnono.android.callback.SessionStop;
import com.talnono.android.callback.TokenResult;
import com.talnono.android.callback.TransactionResult;
import com.talnono.android.exception.InvalidArgumentException;
import com.talnono.android.exception.InvalidCommandException;
import com.talnono.android.exception.TalnoNoException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

// Generic command execution infrastructure: builds Payload messages,
// encodes them, hands them to the TalnoNo wrapper, parses
// the response Payload, and translates it into public domain objects.
//
// Two response paths:
//   Synchronous: executeCommand() wraps processBytes() → parseResponse().
//   Async:       handleMessage() receives a PayloadList from WrapperCallbackBridge.
//                Decoded responses are dispatchResponses()-dispatched on a background thread.
final class CommandDispatcher implements MessageHandler {

    /**
     * Holds the flags value from the last kind-5 reply to submitAccountData. It starts at 0, so
     * calling sendLastIndex before any successful submitAccountData sends 0 in codes[0].
     */
    private int lastIndex = 0;

    /**
     * The listener is registered in the constructor, so asynchronous bundles can only reach
     * handleMessage after an instance has been created.
     */
    CommandDispatcher() {
        WrapperCallbackBridge.setListener(this);
    }

    /**
     * Decodes the bundle as one PayloadList, then hands the payload array to dispatchResponses. A
     * null bundle or a decode failure leaves the array null, and dispatchResponses ignores null.
     * So a malformed bundle is dropped whole and none of its payloads is handled.
     */
    @Override
    public final void handleMessage(byte[] bundle) {
        Payload[] responses;
        if (bundle != null) {
            try {
                final PayloadList list = new PayloadList();
                int length = bundle.length;
                try {
                    // The reader covers the whole array from offset 0, so mergeFrom consumes every
                    // byte of the bundle.
                    final CodedInputByteBufferNano byteReader = CodedInputByteBufferNano.newInstance(bundle, 0, length);
                    list.mergeFrom(byteReader);
                    // checkLastTagWas(0) makes the reader confirm that it stopped at the end of
                    // the input rather than part-way through. A mismatch raises InvalidProtocolBufferNanoException,
                    // and the whole bundle is dropped.
                    byteReader.checkLastTagWas(0);
                }
                catch (InvalidProtocolBufferNanoException parseException) {
                    // Rethrown so the outer catch can turn a decode failure into a null array
                    // rather than letting it escape to the bridge.
                    throw parseException;
                }
                catch (IOException ioException) {
                    // Other IOExceptions are wrapped in an unchecked exception, so they are not
                    // caught by the InvalidProtocolBufferNanoException handler below and do escape
                    // handleMessage.
                    throw new RuntimeException("Reading from a byte array threw an IOException (should never happen).");
                }
                responses = list.payloads;
            } catch (InvalidProtocolBufferNanoException ex) {
                responses = null;
            }
        } else {
            responses = null;
        }
        // The final copy is needed because the lambda can only capture an effectively final
        // variable, and responses is assigned in three branches.
        final Payload[] received = responses;
        // Each call starts its own thread, so two bundles that arrive close together may be
        // dispatched at the same time, with no order between them.
        new Thread(() -> dispatchResponses(received)).start();
    }

    /**
     * Sends kind 300 with the data in blobs[0], and index and count in codes[0] and codes[1]. A
     * kind-1 reply with mode 257 throws InvalidArgumentException. A kind-5 reply with at least one
     * blob returns that first blob. Every other outcome returns null: no reply, a decode failure,
     * another error mode, another kind, or kind 5 with no blobs.
     */
    static byte[] transformBytes(byte[] data, int index, int count) throws InvalidArgumentException {

        final Payload command = new Payload();
        command.kind = 300;
        command.blobs = new byte[1][];
        command.blobs[0] = data;
        command.codes = new int[2];
        command.codes[0] = index;
        command.codes[1] = count;
        // processBytes and parseResponse are called directly instead of executeCommand, so an
        // error reply is still visible here for the mode check and is not passed to
        // ErrorMapper.reportError.
        final Payload response = parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
        if (response != null) {
            if (response.kind == 1 && response.mode == 257) {
                throw new InvalidArgumentException();
            } else if (response.kind == 5) {
                if (response.blobs.length > 0) {
                    return response.blobs[0];
                }
            }
        }
        return null;
    }

    /**
     * Only a reply of kind 603 yields its groups. An error reply is reported by executeCommand and
     * comes back as null, as does any other kind.
     */
    static DataEnvelope[] fetchRecords() {

        // Get records from the wrapper
        final Payload command = new Payload();
        command.kind = 600;
        final Payload data = executeCommand(command);

        if (data != null && data.kind == 603) {
            return data.groups;
        } else {
            return null;
        }
    }

    /**
     * Same contract as fetchRecords, with a start time added to the request.
     */
    static DataEnvelope[] fetchRecordsSince(Date date) {

        // Get records from the wrapper, starting at the given time in seconds
        final Payload command = new Payload();
        command.kind = 601;
        command.codes = new int[1];
        // Converts milliseconds to whole seconds and truncates. For example, 90_500 ms becomes 90.
        // The int cast only keeps values that fit in an int; larger second counts wrap.
        command.codes[0] = (int) (date.getTime() / 1000);
        final Payload data = executeCommand(command);
        if (data != null && data.kind == 603) {
            return data.groups;
        } else {
            return null;
        }
    }

    /**
     * Any exception during mapping returns an empty list rather than failing. That includes the
     * dereference of data.entries when executeCommand returned null for an error or missing reply.
     */
    static ArrayList fetchAccounts() {

        // Get accounts from the wrapper
        final Payload command = new Payload();
        command.kind = 25;
        final Payload data = executeCommand(command);

        // Process the required data
        try {
            return ApiMapper.toAccounts(data.entries);
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    /**
     * Sends kind 80 with the account index in codes[0] and enabled[0] set to false. Only a kind-1
     * reply with mode 257 is acted on. Its InvalidArgumentException is checked, so the catch-all
     * rethrows it through sneakyThrow, which lets it leave this method without a throws clause.
     * Other replies are ignored.
     */
    static void submitAccount(Account account) {
        try {
            final Payload command = new Payload();
            command.kind = 80;
            command.codes = new int[1];
            command.codes[0] = account.getIndex();
            command.enabled = new boolean[1];
            command.enabled[0] = false;
            final Payload data = parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
            if (data != null && data.kind == 1 && data.mode == 257) {
                throw new InvalidArgumentException();
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally. Writing throw in front of the call satisfies the
            // compiler's flow analysis.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends kind 80 with the data in blobs[0] and the flag in enabled[0]. names is set only when a
     * non-null string is given. A kind-1 reply becomes the exception built by ErrorMapper. A
     * kind-89 reply counts as success, and its rows must hold at least one record. Any other
     * outcome, including no reply, throws INTERNAL.
     */
    static void submitNewAccount(String string, boolean bool, byte[] data) throws TalnoNoException {

        final Payload command = new Payload();
        command.kind = 80;
        command.blobs = new byte[1][];
        command.blobs[0] = data;
        command.enabled = new boolean[1];
        command.enabled[0] = bool;
        if (string != null) {
            command.names = new String[1];
            command.names[0] = string;
        }
        final Payload response = parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
        if (response != null) {
            if (response.kind == 1) {
                TalnoNo.getTalnoNo().getErrorMapper();
                // toTalnoNoException is static and builds the exception from the reply itself, so
                // the error's details come from the wrapper.
                throw ErrorMapper.toTalnoNoException(response);
            } else if (response.kind == 89) {
                final int index = ApiMapper.toSession(response.rows[0]).index;
                return;
            }
        }
        throw new TalnoNoException(TalnoNoError.Error.INTERNAL);
    }

    /**
     * Sends kind 503 with two names, the caller's string in the second slot. Success requires a
     * kind-5 reply carrying exactly one tag, which is mapped to a PushMessage. A kind-1 reply
     * throws the mapped error. Anything else throws PUSH_INVALID_MESSAGE, including kind 5 with
     * zero or several tags.
     */
    static PushMessage fetchPushMessage(String string) throws TalnoNoException {

        // Build the command
        final Payload command = new Payload();
        command.kind = 503;
        command.names = new String[2];
        command.names[0] = "";
        command.names[1] = string;

        // Get the response
        final Payload data = parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
        if (data != null) {
            if (data.kind == 5 && data.tags.length == 1) {
                return ApiMapper.toPushMessage(data.tags[0]);
            } else if (data.kind == 1) {
                TalnoNo.getTalnoNo().getErrorMapper();
                throw ErrorMapper.toTalnoNoException(data);
            }
        }
        throw new TalnoNoException(TalnoNoError.Error.PUSH_INVALID_MESSAGE);
    }

    /**
     * Sends kind 84 with the session index in flags. The reply is discarded, so a failure only
     * reaches ErrorMapper.reportError and the caller gets no signal.
     */
    static void stopSession(Session session) {
        final Payload command = new Payload();
        command.kind = 84;
        command.flags = session.getIndex();
        executeCommand(command);
    }

    /**
     * This is an instance method because a successful reply updates lastIndex. A kind-1 reply with
     * mode 257 throws InvalidArgumentException, and other kind-1 replies throw the mapped error.
     * Kind 5 succeeds; anything else, including no reply, throws INTERNAL.
     */
    final void submitAccountData(Account account, byte[] data) throws TalnoNoException {
        final Payload command = new Payload();
        command.kind = 801;
        command.codes = new int[1];
        command.codes[0] = account.getIndex();
        command.blobs = new byte[1][];
        command.blobs[0] = data;
        final Payload response = parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
        if (response != null) {
            if (response.kind == 1) {
                if (response.mode == 257) {
                    throw new InvalidArgumentException();
                } else {
                    TalnoNo.getTalnoNo().getErrorMapper();
                    throw ErrorMapper.toTalnoNoException(response);
                }
            } else if (response.kind == 5) {
                // Kept so a later sendLastIndex can send this value back to the wrapper as
                // codes[0].
                lastIndex = response.flags;
                return;
            }
        }
        throw new TalnoNoException(TalnoNoError.Error.INTERNAL);
    }

    /**
     * Returns the decoded reply as it is, error replies included, without reporting them. The
     * result is null only when there are no bytes or they fail to decode.
     */
    static Payload queryInfo() {

        final Payload command = new Payload();
        command.kind = 18;
        return parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
    }

    /**
     * Sends kind 800 and collects transactions. For a kind-5 reply, each entry of options is
     * mapped in order, and a null or empty options array gives an empty list. A null reply also
     * gives an empty list, so the caller cannot tell "no reply" apart from "no transactions". Kind
     * 1 with mode 257 throws InvalidArgumentException, other kind-1 replies throw the mapped
     * error, and any other kind throws INTERNAL.
     */
    static ArrayList exchangeAccountData(Account account, byte[] data) throws TalnoNoException {

        final Payload command = new Payload();
        command.kind = 800;
        command.codes = new int[1];
        command.codes[0] = account.getIndex();
        command.blobs = new byte[1][];
        command.blobs[0] = data;
        final Payload response = parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
        final ArrayList transactions = new ArrayList();
        if (response != null) {
            if (response.kind == 5) {
                if (response.options != null && response.options.length > 0) {
                    for (int i = 0; i < response.options.length; ++i) {
                        transactions.add(ApiMapper.toTransaction(response.options[i]));
                    }
                }
            } else if (response.kind == 1) {
                if (response.mode == 257) {
                    throw new InvalidArgumentException();
                }
                TalnoNo.getTalnoNo().getErrorMapper();
                throw ErrorMapper.toTalnoNoException(response);
            } else {
                throw new TalnoNoException(TalnoNoError.Error.INTERNAL);
            }
            return transactions;
        } else {
            return transactions;
        }
    }

    /**
     * Sends kind 711 with the session index in flags and the account index in codes[0]. The raw
     * reply is returned unreported, so the caller must check kind 1 itself.
     */
    static Payload queryAccountSession(Session session, Account account) {

        final Payload command = new Payload();
        command.kind = 711;
        command.flags = session.getIndex();
        command.codes = new int[1];
        command.codes[0] = account.getIndex();
        return parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
    }

    /**
     * Like the other send and request helpers below, this goes through executeCommand and drops
     * the reply. An error is only reported, and the caller cannot see it.
     */
    static void sendData(int n, byte[] data) {

        final Payload command = new Payload();
        command.kind = 402;
        command.flags = n;
        command.blobs = new byte[1][];
        command.blobs[0] = data;
        executeCommand(command);
    }

    /**
     * Uses the same kind 805 as sendBoolean, but always sets enabled[0] to true and adds the data
     * as blobs[0].
     */
    static void sendKey(byte[] data) {

        final Payload command = new Payload();
        command.kind = 805;
        command.enabled = new boolean[1];
        command.enabled[0] = true;
        command.blobs = new byte[1][];
        command.blobs[0] = data;
        executeCommand(command);
    }

    static void sendBlob(byte[] data) {

        final Payload command = new Payload();
        command.kind = 409;
        command.blobs = new byte[1][];
        command.blobs[0] = data;
        executeCommand(command);
    }

    static void sendUpdate(byte[] entries) {

        final Payload command = new Payload();
        command.kind = 604;
        command.blobs = new byte[1][];
        command.blobs[0] = entries;
        executeCommand(command);
    }

    /**
     * Kind 805 with only the boolean and no blob.
     */
    static void sendBoolean(boolean bool) {
        final Payload command = new Payload();
        command.kind = 805;
        command.enabled = new boolean[1];
        command.enabled[0] = bool;
        executeCommand(command);
    }

    static void startSession(Session session) {
        final Payload command = new Payload();
        command.kind = 700;
        command.flags = session.getIndex();
        executeCommand(command);
    }

    static Account fetchAccount(int n) {
        try {
            final Payload command = new Payload();
            command.kind = 23;
            command.flags = n;
            final Payload data = parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
            final AccountRecord[] records = data.entries;
            if (records.length > 0) {
                return ApiMapper.toAccount(records[0]);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * getBytes() uses the platform default charset, and a null environment throws
     * NullPointerException before anything is sent. names[0] is the fixed string "production"
     * whatever the argument is.
     */
    static void sendEnvironment(String environment) {

        final Payload command = new Payload();
        command.kind = 501;
        command.blobs = new byte[1][];
        command.blobs[0] = environment.getBytes();
        command.names = new String[1];
        command.names[0] = "production";
        executeCommand(command);
    }

    static void sendKeyData(int n, byte[] data) {

        final Payload command = new Payload();
        command.kind = 412;
        command.flags = n;
        command.blobs = new byte[1][];
        command.blobs[0] = data;
        executeCommand(command);
    }

    /**
     * Each list element must be a byte[]. Any other type throws ClassCastException before the
     * command is sent. An empty list still sends kind 415, with zero blobs.
     */
    static void sendIndexedBatch(int n, ArrayList entries) {

        final Payload command = new Payload();
        command.kind = 415;
        command.flags = n;
        command.blobs = new byte[entries.size()][];
        for (int i = 0; i < entries.size(); ++i) {
            command.blobs[i] = (byte[]) entries.get(i);
        }
        executeCommand(command);
    }

    /**
     * Same element rules as sendIndexedBatch, but without the flags value.
     */
    static void sendPayloadBatch(ArrayList entries) {

        final Payload command = new Payload();
        command.kind = 416;
        command.blobs = new byte[entries.size()][];
        for (int i = 0; i < entries.size(); ++i) {
            command.blobs[i] = (byte[]) entries.get(i);
        }
        executeCommand(command);
    }

    /**
     * Maps only the first row of a kind-95 reply. Returns null for an error, no reply, or a reply
     * with no rows.
     */
    static Session fetchSession() {
        final Payload command = new Payload();
        command.kind = 95;
        final Payload data = executeCommand(command);
        if (data != null) {
            final Record[] rows = data.rows;
            if (rows != null && rows.length > 0) {
                return ApiMapper.toSession(rows[0]);
            }
        }
        return null;
    }

    /**
     * Same contract as fetchRecords: only a kind-603 reply yields groups, and the value goes in
     * codes[0].
     */
    static DataEnvelope[] fetchRecordsById(int nonce) {

        // Get records from the wrapper
        final Payload command = new Payload();
        command.kind = 602;
        command.codes = new int[1];
        command.codes[0] = nonce;
        final Payload data = executeCommand(command);
        if (data != null && data.kind == 603) {
            return data.groups;
        } else {
            return null;
        }
    }

    static void sendIndexedPayload(int n, byte[] data) {

        final Payload command = new Payload();
        command.kind = 404;
        command.flags = n;
        command.blobs = new byte[1][];
        command.blobs[0] = data;
        executeCommand(command);
    }

    static void sendPayload(byte[] data) {

        final Payload command = new Payload();
        command.kind = 407;
        command.blobs = new byte[1][];
        command.blobs[0] = data;
        executeCommand(command);
    }

    /**
     * Sends kind 12. The container's value goes into codes[0], or 0 when the container is null.
     * container.reset() runs as soon as the value has been read, so the value is consumed even if
     * the call later fails. Only a kind-1 reply with mode 256 throws. Other error replies are
     * neither thrown nor reported.
     */
    static void submitPin(PinContainer container, boolean bool, byte[] data, String string) throws InvalidCommandException {

        final Payload command = new Payload();
        command.kind = 12;
        if (container != null) {
            command.codes = new int[1];
            command.codes[0] = container.getValue();
            container.reset();
        } else {
            command.codes = new int[1];
            command.codes[0] = 0;
        }
        command.enabled = new boolean[1];
        command.enabled[0] = bool;
        command.blobs = new byte[1][];
        command.blobs[0] = data;
        command.names = new String[1];
        command.names[0] = string;
        // The command must be encoded before the values below are wiped; otherwise the encoded
        // bytes would carry zeros instead of the secrets.
        final byte[] encoded = MessageNano.toByteArray(command);

        // Wipe the secret values once they are encoded
        if (container != null) {
            command.codes[0] = 0;
        }
        if (data != null) {
            // blobs[0] is the caller's own array, so this zeroes the data the caller passed in.
            Arrays.fill(command.blobs[0], (byte) 0);
        }
        final Payload response = parseResponse(WrapperCallbackBridge.processBytes(encoded));
        // The encoded copy is zeroed only after processBytes has returned, because the wrapper
        // reads it during that call.
        Arrays.fill(encoded, (byte) 0);
        if (response != null && response.kind == 1 && response.mode == 256) {
            throw new InvalidCommandException();
        }
    }

    /**
     * Sends kind 83 with the session index in flags. names is sent only when pin is non-null. Only
     * mode 256 errors throw; other replies are ignored.
     */
    static void sendCodeMessage(int sessionIndex, String pin) throws InvalidCommandException {

        final Payload command = new Payload();
        command.kind = 83;
        command.flags = sessionIndex;
        if (pin != null) {
            command.names = new String[1];
            command.names[0] = pin;
        }
        final Payload data = parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
        if (data != null && data.kind == 1 && data.mode == 256) {
            throw new InvalidCommandException();
        }
    }

    /**
     * Same kind 83 as sendCodeMessage, with the account index added in codes[0].
     */
    static void sendCodeWithValue(int sessionIndex, int accountIndex, String pin) throws InvalidCommandException {

        final Payload command = new Payload();
        command.kind = 83;
        command.flags = sessionIndex;
        command.codes = new int[1];
        command.codes[0] = accountIndex;
        if (pin != null) {
            command.names = new String[1];
            command.names[0] = pin;
        }
        final Payload response = parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
        if (response != null && response.kind == 1 && response.mode == 256) {
            throw new InvalidCommandException();
        }
    }

    /**
     * Sends kind 88 with the value in codes[0]; fetchSessions sends the same kind without codes.
     * Each row becomes a Session, in order. An error, no reply, or no rows each return a new empty
     * list rather than null.
     */
    static ArrayList fetchSessionsByIndex(int nonce) {

        // Get sessions from the wrapper
        final Payload command = new Payload();
        command.kind = 88;
        command.codes = new int[1];
        command.codes[0] = nonce;
        final Payload data = executeCommand(command);

        // Build out the response
        if (data != null) {

            // Check if the response data was empty
            final Record[] records = data.rows;
            if (records != null && records.length > 0) {

                // Create the list of sessions
                final ArrayList sessions = new ArrayList();

                // Populate the sessions to be returned
                for (int i = 0; i < records.length; ++i) {

                    // Add the session to the list
                    final Session session = ApiMapper.toSession(records[i]);
                    sessions.add(session);
                }
                return sessions;

            } else {

                // If the data was empty, return an empty list
                return new ArrayList();
            }
        } else {

            // If nothing was returned return empty
            return new ArrayList();
        }
    }

    /**
     * Sends back whatever submitAccountData last stored, or 0 if it never succeeded on this
     * instance.
     */
    final void sendLastIndex() {
        final Payload command = new Payload();
        command.kind = 803;
        command.codes = new int[1];
        command.codes[0] = lastIndex;
        executeCommand(command);
    }

    /**
     * True only when the kind-60 reply has a non-empty enabled array whose first value is true.
     * isActive sends the same kind but also accepts a positive codes[0].
     */
    static boolean checkFlag() {
        final Payload command = new Payload();
        command.kind = 60;
        final Payload data = executeCommand(command);
        return data != null && data.enabled != null && data.enabled.length > 0 && data.enabled[0];
    }

    /**
     * Maps the reply's extra field to a Flow. Returns null when executeCommand gives null because
     * of an error or missing reply.
     */
    static Flow fetchFlow() {

        // Get the flow from the wrapper
        final Payload command = new Payload();
        command.kind = 901;
        final Payload data = executeCommand(command);
        Objects.toString(data);

        // Process the returned data
        if (data != null) {
            return ApiMapper.toFlow(data.extra);
        } else {
            return null;
        }
    }

    /**
     * Kind 0 carries the ConfigMessage in footer. The decoded reply is returned unreported.
     */
    static Payload fetchByHandle(ConfigMessage message) {
        final Payload command = new Payload();
        command.kind = 0;
        command.footer = message;
        return parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
    }

    /**
     * Returns null both for null input and for bytes that fail to decode, so callers cannot tell
     * those two cases apart. checkLastTagWas(0) requires the whole array to be consumed, as in
     * handleMessage.
     */
    private static Payload parseResponse(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            final Payload instance = new Payload();

            int offset = data.length;
            try {
                final CodedInputByteBufferNano byteReader = CodedInputByteBufferNano.newInstance(data, 0, offset);
                instance.mergeFrom(byteReader);
                byteReader.checkLastTagWas(0);
                return instance;
            }
            catch (InvalidProtocolBufferNanoException parseException) {
                throw parseException;
            }
            catch (IOException ioException) {
                throw new RuntimeException("Reading from a byte array threw an IOException (should never happen).");

            }
        } catch (InvalidProtocolBufferNanoException ex) {
            return null;
        }
    }

    /**
     * This is the shared path for commands whose error details the caller does not need. A kind-1
     * reply goes to ErrorMapper.reportError and is then replaced by null, so callers see an error
     * and a missing reply the same way. Methods that must act on mode 256 or 257 call processBytes
     * and parseResponse directly instead.
     */
    private static Payload executeCommand(Payload command) {

        // Query the library
        final byte[] bundle = WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command));

        // Parse the data
        Payload data = parseResponse(bundle);

        // If the response is an error, report it and return nothing
        if (data != null && data.kind == 1) {
            TalnoNo.getTalnoNo().getErrorMapper();
            ErrorMapper.reportError(data);
            data = null;
        }
        return data;
    }

    /**
     * Asks the wrapper (kind 9) for a pending prompt and builds a callback from the reply's kind.
     * The mapping matches cases 81, 82, 804, 10, 15, 16 and 11 of dispatchResponses, but the
     * callback is returned instead of dispatched.
     */
    static Callback fetchCallback() {

        final Payload command = new Payload();
        command.kind = 9;
        final Payload data = executeCommand(command);
        if (data == null) {
            return null;
        }

        // Handle different messages
        switch (data.kind) {

            // Confirm Enrollment dialog
            case 82: {

                // The avatar is optional. Without a blob the callback's drawable stays null; with
                // one, the bytes are decoded into a Drawable below.
                byte[] avatar = null;
                if (data.blobs != null && data.blobs.length > 0) {
                    avatar = data.blobs[0];
                }
                final ArrayList accounts = ApiMapper.toAccounts(data.entries);
                // rows[0] is read without a length check, so a kind-82 reply must carry at least
                // one row.
                final Session session = ApiMapper.toSession(data.rows[0]);

                // Build the confirm enrollment callback
                final ConfirmEnrol enrol = new ConfirmEnrol();
                enrol.session = session;
                enrol.accounts = accounts;
                if (avatar == null) {
                    enrol.vash = null;
                } else {
                    enrol.vash = Drawable.createFromStream(new ByteArrayInputStream(avatar), "");
                }
                return enrol;
            }

            // Confirm Login
            case 81: {
                // Reads enabled[1], so a kind-81 reply must carry at least two booleans as well as
                // a row.
                return TalnoNo.getTalnoNo().getSessionManager().createConfirmLogin(
                        ApiMapper.toSession(data.rows[0]),
                        ApiMapper.toAccounts(data.entries), data.enabled[1]
                );
            }

            // Confirm Transaction
            case 804: {
                // Kind 804 needs at least one entry each in options, entries and enabled.
                final Transaction transaction = ApiMapper.toTransaction(data.options[0]);
                final Account account = ApiMapper.toAccount(data.entries[0]);
                final boolean secondFactorNeeded = data.enabled[0];
                final ConfirmTransaction confirmation = new ConfirmTransaction();
                confirmation.transaction = transaction;
                confirmation.account = account;
                confirmation.secondFactorNeeded = secondFactorNeeded;
                return confirmation;
            }

            // Login Second Factor required
            case 10:
            case 15:
            case 16:
                // Create the second factor callback
                if (data.rows != null && data.rows.length > 0) {
                // For the login cases 10, 15 and 16 the last argument is false; case 11 below
                // passes true. The kind and header are passed on unchanged, and the session comes
                // from the first row when one exists, else null.
                return TalnoNo.getTalnoNo().getSecondFactorManager()
                        .buildSecondFactor(data.kind, data.header,
                                ApiMapper.toSession(data.rows[0]), false);
                } else {
                    return TalnoNo.getTalnoNo().getSecondFactorManager()
                            .buildSecondFactor(data.kind, data.header,
                                    null, false);
                }

            // Transaction Second Factor Required
            case 11: {
                if (data.rows != null && data.rows.length > 0) {
                    return TalnoNo.getTalnoNo().getSecondFactorManager()
                            .buildSecondFactor(data.kind, data.header,
                                    ApiMapper.toSession(data.rows[0]), true);
                } else {
                    return TalnoNo.getTalnoNo().getSecondFactorManager()
                            .buildSecondFactor(data.kind, data.header,
                                    null, true);
                }

            }

            // Any other kind returns null, including kinds that only dispatchResponses handles.
            default: {
                return null;
            }
        }
    }

    /**
     * Decodes the first blob of the kind-990 reply as UTF-8. An error reply is not reported here;
     * it has no blob, so the method returns null.
     */
    static String fetchStringValue() {

        // Get the return content
        final Payload command = new Payload();
        command.kind = 990;

        final Payload results = parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
        if (results != null && results.blobs != null && results.blobs.length > 0) {
            return new String(results.blobs[0], StandardCharsets.UTF_8);
        }
        return null;
    }


    /**
     * An index of 0 returns null without calling the wrapper.
     */
    static Session fetchSessionByIndex(int index) {

        // Validate the input
        if (index == 0) {
            return null;
        }

        // Get the session from the wrapper
        final Payload command = new Payload();
        command.kind = 87;
        command.flags = index;
        final Payload data = executeCommand(command);

        // Translate the result
        if (data != null) {
            final Record[] rows = data.rows;
            if (rows != null && rows.length > 0) {
                return ApiMapper.toSession(rows[0]);
            }
        }
        return null;
    }


    /**
     * True if enabled[0] is true; otherwise true only if codes[0] is positive. For example,
     * enabled=[false] and codes=[3] gives true, while codes=[0] gives false. When an error reply
     * makes info null, the NullPointerException is caught and the result is false.
     */
    static boolean isActive() {
        final Payload command = new Payload();
        command.kind = 60;
        final Payload info = executeCommand(command);
        boolean active = false;
        try {
            if (info.enabled != null && info.enabled.length > 0 && info.enabled[0]) {
                return true;
            }
            if (info.codes != null && info.codes.length > 0 && info.codes[0] > 0) {
                active = true;
            }
        } catch (Exception e) {
        }
        return active;
    }

    /**
     * The kind-100 reply is never decoded, so even an error reply goes unreported. The call runs
     * on its own thread so the caller does not wait for the wrapper.
     */
    static void pingInBackground() {
        new Thread(() -> {
            final Payload command = new Payload();
            command.kind = 100;
            WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command));
        }).start();
    }

    /**
     * A null reply or an empty enabled array throws inside the try, and the method returns false.
     */
    static boolean readFlag() {
        final Payload command = new Payload();
        command.kind = 19;
        final Payload data = executeCommand(command);
        try {
            return data.enabled[0];
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The request helpers below send only a kind and behave like sendData: the reply is dropped
     * and errors are only reported.
     */
    static void requestRefresh() {
        final Payload command = new Payload();
        command.kind = 21;
        executeCommand(command);
    }

    static void requestSync() {
        final Payload command = new Payload();
        command.kind = 13;
        executeCommand(command);
    }

    static void requestLogout() {
        final Payload command = new Payload();
        command.kind = 90;
        executeCommand(command);
    }

    static void requestMessages() {
        final Payload command = new Payload();
        command.kind = 502;
        executeCommand(command);
    }

    static void requestStop() {
        final Payload command = new Payload();
        command.kind = 14;
        executeCommand(command);
    }


    /**
     * Returns the raw kind-17 reply, errors included, without reporting it.
     */
    static Payload queryState() {
        final Payload command = new Payload();
        command.kind = 17;
        return parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
    }

    /**
     * Returns the raw kind-8 reply, errors included, without reporting it.
     */
    static Payload queryVersion() {
        final Payload command = new Payload();
        command.kind = 8;
        return parseResponse(WrapperCallbackBridge.processBytes(MessageNano.toByteArray(command)));
    }


    /**
     * Sends kind 27 with the account index in flags.
     */
    static void sendAccountIndex(Account account) {
        final Payload command = new Payload();
        command.kind = 27;
        command.flags = account.getIndex();
        executeCommand(command);
    }

    /**
     * Sends kind 806 with the account index in codes[0] and the three arrays in blobs, in the
     * order v1, v2, v3.
     */
    static void sendTransactionState(Account account, byte[] v1, byte[] v2, byte[] v3) {

        final Payload command = new Payload();
        command.kind = 806;
        command.codes = new int[1];
        command.codes[0] = account.getIndex();
        command.blobs = new byte[3][];
        command.blobs[0] = v1;
        command.blobs[1] = v2;
        command.blobs[2] = v3;
        final Payload response = executeCommand(command);
        if (response != null && response.enabled != null && response.enabled.length > 0) {
            final TransactionStateUpdateResult result = new TransactionStateUpdateResult();
            result.setResult(response.enabled[0]);
            if (response.names != null && response.names.length > 0) {
                result.setError(response.names[0]);
            }
        }
    }

    /**
     * Same as fetchSessionsByIndex, but without codes, and again returns an empty list rather than
     * null on error or no rows.
     */
    static ArrayList fetchSessions() {

        // Get sessions from the wrapper
        final Payload command = new Payload();
        command.kind = 88;
        final Payload data = executeCommand(command);

        // Build out the response
        if (data != null) {

            // Check if the response data was empty
            final Record[] records = data.rows;
            if (records != null && records.length > 0) {

                // Create the list of sessions
                final ArrayList sessions = new ArrayList();

                // Populate the sessions to be returned
                for (int i = 0; i < records.length; ++i) {

                    // Add the session to the list
                    final Session session = ApiMapper.toSession(records[i]);
                    sessions.add(session);
                }
                return sessions;

            } else {

                // If the data was empty, return an empty list
                return new ArrayList();
            }
        } else {

            // If nothing was returned return empty
            return new ArrayList();
        }
    }

    /**
     * Runs on the thread started by handleMessage and handles payloads in array order. Nothing in
     * the loop catches exceptions. So the deliberate throw for kind 666, or a missing array
     * element such as rows[0], ends the loop, and later payloads in the same bundle are not
     * dispatched.
     */
    private void dispatchResponses(Payload[] payloads) {
        if (payloads != null) {
            for (final Payload response : payloads) {
                switch (response.kind) {

                    // Same split as fetchCallback: login kinds pass false, and the session comes
                    // from the first row when one exists. The result is pushed to the manager
                    // instead of returned.
                    case 10:
                    case 15:
                    case 16: {
                        if (response.rows != null && response.rows.length > 0) {
                            TalnoNo.getTalnoNo().getSecondFactorManager()
                                    .dispatchResult(response.kind,
                                            response.header,
                                            ApiMapper.toSession(response.rows[0]), false);
                            break;
                        }
                        TalnoNo.getTalnoNo().getSecondFactorManager()
                                .dispatchResult(response.kind,
                                        response.header, null, false);
                        break;
                    }

                    // The transaction case passes true so the manager can tell it apart from the
                    // login kinds above.
                    case 11: {
                        if (response.rows != null && response.rows.length > 0) {
                            TalnoNo.getTalnoNo().getSecondFactorManager().dispatchResult(response.kind,
                                    response.header, ApiMapper.toSession(response.rows[0]), true);
                            break;
                        }
                        TalnoNo.getTalnoNo().getSecondFactorManager().dispatchResult(response.kind,
                                response.header, null, true);
                        break;
                    }

                    // Kind 20 only tells the second-factor manager to stop; nothing is read from
                    // the payload.
                    case 20:
                        TalnoNo.getTalnoNo().getSecondFactorManager().stop();
                        break;

                    // The AccountDeleted callback carries no data from the payload.
                    case 30: {
                        final AccountDeleted callback = new AccountDeleted();
                        TalnoNo.getTalnoNo().dispatchCallback(callback);
                        break;
                    }

                    // Like fetchCallback case 81, this needs a row and at least two booleans.
                    case 81: {
                        TalnoNo.getTalnoNo().getSessionManager()
                                .dispatchLogin(ApiMapper.toSession(response.rows[0]),
                                        ApiMapper.toAccounts(response.entries), response.enabled[1]);
                        break;
                    }

                    // Unlike fetchCallback, which decodes the avatar into a Drawable, the raw
                    // bytes are handed to the session manager here.
                    case 82: {
                        final byte[] avatar
                                = (response.blobs != null && response.blobs.length > 0) ? response.blobs[0] : null;
                        final ArrayList accounts = ApiMapper.toAccounts(response.entries);
                        TalnoNo.getTalnoNo().getSessionManager()
                                .dispatchEnrol(avatar, ApiMapper.toSession(response.rows[0]), accounts);
                        break;
                    }

                    // If the mapped session is null, no callback is dispatched.
                    case 84: {
                        final Session session = ApiMapper.toSession(response.rows[0]);
                        if (session == null) {
                            break;
                        }
                        final SessionCallback stop = new SessionStop();
                        stop.session = session;
                        TalnoNo.getTalnoNo().dispatchCallback(stop);
                        break;
                    }

                    // Kind 91 is only reported through ErrorMapper; nothing else happens.
                    case 91: {
                        TalnoNo.getTalnoNo().getErrorMapper();
                        ErrorMapper.reportError(response);
                        break;
                    }

                    case 92: {
                        final Session session = ApiMapper.toSession(response.rows[0]);
                        if (session == null) {
                            break;
                        }
                        final SessionCallback login = new SessionLogin();
                        login.session = session;
                        TalnoNo.getTalnoNo().dispatchCallback(login);
                        break;
                    }

                    // codes[0] is passed to scheduleRepeating, so a kind-200 payload must carry at
                    // least one code. Kind 201 cancels the alarm.
                    case 200:
                        TalnoNo.getTalnoNo().getInteraction().scheduleRepeating(response.codes[0]);
                        break;

                    case 201:
                        TalnoNo.getTalnoNo().getInteraction().cancelAlarm();
                        break;

                    // Kinds 400 and 401 are handled the same way, both passing flags on.
                    case 400:
                    case 401:
                        TalnoNo.getTalnoNo().getBiometricKeys().sendPublicKey(response.flags);
                        break;

                    // Needs at least one blob, which is passed along with flags.
                    case 403:
                        TalnoNo.getTalnoNo().getBiometricKeys().signWithKey(response.flags, response.blobs[0]);
                        break;

                    // Kinds 405 and 406 read nothing from the payload.
                    case 405:
                    case 406:
                        TalnoNo.getTalnoNo().getBiometricKeys().fetchBiometricPublicKey();
                        break;

                    // The first blob is forwarded to the second-factor manager as a signature.
                    case 408:
                        TalnoNo.getTalnoNo().getSecondFactorManager()
                                .submitSignature(response.blobs[0]);
                        break;

                    // Kinds 410 and 411 both pass flags and the first blob, so each needs at least
                    // one blob.
                    case 410:
                        TalnoNo.getTalnoNo().getBiometricKeys().storeHmacKey(response.flags,
                                response.blobs[0]);
                        break;

                    case 411:
                        TalnoNo.getTalnoNo().getBiometricKeys().computeHmac(response.flags,
                                response.blobs[0]);
                        break;

                    case 413:
                        TalnoNo.getTalnoNo().getBiometricKeys().sendCertificateChain(response.flags);
                        break;

                    case 414:
                        TalnoNo.getTalnoNo().getBiometricKeys().sendBiometricCertificateChain();
                        break;

                    case 900:
                        TalnoNo.getTalnoNo().getFlowManager()
                                .updateFlow(ApiMapper.toFlow(response.extra));
                        // no break: continues into the message delivery below

                    case 504: {
                        final TalnoNo talnoNo = TalnoNo.getTalnoNo();
                        final ArrayList messages = new ArrayList();
                        if (response.tags != null) {
                            for (final Batch tag : response.tags) {
                                messages.add(ApiMapper.toPushMessage(tag));
                            }
                        }
                        // Handle messages
                        talnoNo.handleRetrievedMessages(messages);
                        break;
                    }

                    case 666: {
                        // The exception carries names[0] as its message and is thrown from the
                        // dispatch thread, so it ends this loop and leaves the thread.
                        throw new RuntimeException(response.names[0]);
                    }

                    // The session is looked up through the session manager by flags, not mapped
                    // from rows. Nothing is dispatched when the payload has no blobs.
                    case 701: {
                        if (response.blobs != null && response.blobs.length > 0) {
                            final Session session = TalnoNo.getTalnoNo().getSessionManager().getSession(response.flags);
                            final Token token = new Token(response.blobs[0]);
                            final TokenResult result = new TokenResult();
                            result.session = session;
                            result.token = token;
                            TalnoNo.getTalnoNo().dispatchCallback(result);
                        }
                        break;
                    }

                    // Needs a row; every entry is mapped into the accounts list of the callback.
                    case 710: {
                        final Session session = ApiMapper.toSession(response.rows[0]);
                        final ArrayList accounts = ApiMapper.toAccounts(response.entries);
                        final OTPAvailable callback = new OTPAvailable();
                        callback.session = session;
                        callback.accounts = accounts;
                        TalnoNo.getTalnoNo().dispatchCallback(callback);
                        break;
                    }

                    // Needs at least one boolean and one blob; the first blob becomes the
                    // transaction id.
                    case 802: {
                        final boolean result = response.enabled[0];
                        final byte[] data = response.blobs[0];
                        final TransactionResult callback = new TransactionResult();
                        callback.result = result;
                        callback.transactionId = data;
                        TalnoNo.getTalnoNo().dispatchCallback(callback);
                        break;
                    }

                    // Same mapping as fetchCallback case 804, but dispatched instead of returned.
                    case 804: {
                        final Transaction transaction = ApiMapper.toTransaction(response.options[0]);
                        final Account account = ApiMapper.toAccount(response.entries[0]);
                        final boolean enabled = response.enabled[0];
                        final ConfirmTransaction callback = new ConfirmTransaction();
                        callback.transaction = transaction;
                        callback.account = account;
                        callback.secondFactorNeeded = enabled;
                        TalnoNo.getTalnoNo().dispatchCallback(callback);
                        break;
                    }

                    // Kinds with no case are skipped, and the loop moves on to the next payload.
                    default:
                        break;
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no real cast happens. At the call site T is
        // inferred as RuntimeException, so the caller needs no throws clause, while the original
        // checked exception is thrown unchanged.
        throw (T) thrown;
    }
}
