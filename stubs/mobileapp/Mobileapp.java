package mobileapp;

import app.auth.AccountRecord;
import app.auth.Batch;
import app.auth.DataEnvelope;
import app.auth.Envelope;
import app.auth.KeyValue;
import app.auth.NestedListMessage;
import app.auth.Payload;
import app.auth.PayloadList;
import app.auth.Record;
import app.auth.Record2;
import app.auth.RequestMessage;
import app.auth.ResponseMessage;
import app.auth.Settings;
import app.auth.Settings2;
import app.auth.Timestamp;
import app.auth.TogglePayload;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * STAND-IN for the native sign-in core that the SDK drives through WrapperCallbackBridge. The
 * real core is a sign-in engine with its own server and is not part of this project. This one
 * keeps its state in memory, from the configuration (kind 0) on, and answers each command from
 * what it was given: no network, no server. Its QR and push payloads have a text form of its own:
 * {@code enrol|<server>|<user id>|<display name>}, {@code login|<server>},
 * {@code transaction|<server>|<user id>|<data>} and {@code message|<server>|<text>}, the last
 * three given to processPushMessage in base64.
 */
public final class Mobileapp {

    // Session status and history status, as Record.status and Record.level carry them
    private static final int STARTING = 0, ACTIVE = 1, WAITING = 2, DONE = 4, FAILED = 5;
    private static final int LOGGED_IN = 1, LOGGED_OUT = 3, HISTORY_ERROR = 4, ABORTED = 5;
    // Second-factor levels (Settings2.level) and results (Settings2.priority)
    private static final int VERIFY = 0, FIRST_SET = 1, BIO_ADD = 2, BIO_REMOVE = 3, PIN_CHANGE = 4;
    private static final int BLOCKED = 1, ERROR = 2, SUCCESS = 3, FAIL = 4;
    private static final int MAX_ATTEMPTS = 3;
    private static final int HEARTBEAT_MS = 60000;

    private static final Object lock = new Object();
    private static C callback;
    private static Core core = new Core();

    private Mobileapp() {}

    /** Registers the receiver of the pushed bundles. */
    public static void rc(C c) {
        callback = c;
    }

    /**
     * Runs one encoded command and returns the encoded reply. The pushes that the command leads
     * to are sent after the reply is built, outside the lock, one bundle per command.
     */
    public static byte[] test(byte[] command) {
        Payload reply;
        List<Payload> pushes = new ArrayList<>();
        synchronized (lock) {
            Payload in;
            try {
                in = MessageNano.mergeFrom(new Payload(), command);
            } catch (InvalidProtocolBufferNanoException ex) {
                in = null;
            }
            if (in == null) {
                reply = error(256);
            } else {
                if (in.kind == 0) {
                    core = new Core();
                }
                reply = core.run(in, pushes);
            }
        }
        C receiver = callback;
        if (!pushes.isEmpty() && receiver != null) {
            PayloadList bundle = new PayloadList();
            bundle.payloads = pushes.toArray(new Payload[0]);
            receiver.c(MessageNano.toByteArray(bundle));
        }
        return MessageNano.toByteArray(reply);
    }

    private static Payload payload(int kind) {
        Payload p = new Payload();
        p.kind = kind;
        return p;
    }

    private static Payload error(int mode) {
        Payload p = payload(1);
        p.mode = mode;
        return p;
    }

    private static Payload ok() {
        return payload(5);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] sha256(String... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (String part : parts) {
                digest.update(utf8(part));
                digest.update((byte) 0);
            }
            return digest.digest();
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static final class Account {
        int index;
        String server;
        String userId;
        String displayName;
        long lastLogin;
        long lastAttempt;
    }

    static final class Session {
        int index;
        byte[] uid;
        Account account;
        String server;
        int status = WAITING;
        int history;
        int stopped;
        boolean enrol;
        boolean appLogin;
        boolean push;
        boolean mobile;
        String referrer;
        String userId;
        String displayName;
        long start = now();
    }

    static final class Transaction {
        byte[] tid;
        Account account;
        byte[] data;
        byte[] clientState = new byte[0];
        byte[] serverState = new byte[0];
        long created = now();
        long updated = created;
        boolean signed;
        boolean canSign = true;
    }

    /** A second factor being asked: its level, the session it serves and the push that asked it. */
    static final class Pending {
        int level;
        int event;
        Session session;
        Payload request;
    }

    /** The whole state of the core. */
    static final class Core {
        final SecureRandom random = new SecureRandom();
        final List<Account> accounts = new ArrayList<>();
        final List<Session> sessions = new ArrayList<>();
        final List<String> servers = new ArrayList<>();
        final List<Transaction> transactions = new ArrayList<>();
        final List<DataEnvelope> history = new ArrayList<>();
        final List<Batch> inbox = new ArrayList<>();
        final Set<String> seenPushes = new HashSet<>();
        boolean configured;
        boolean singleAccount;
        boolean uiFlow;
        int pin;
        int failed;
        boolean blocked;
        boolean biometrics;
        byte[] biometricKey = new byte[0];
        byte[] challenge;
        boolean awaitingSignature;
        Pending pending;
        Payload interaction;
        Session pushLogin;
        Transaction pendingTransaction;
        ResponseMessage flow;
        int nextAccount = 1;
        int nextSession = 1;
        int otpCounter;
        byte[] pushToken;

        Payload run(Payload in, List<Payload> out) {
            if (!configured && in.kind != 0) {
                return error(256);
            }
            switch (in.kind) {
                case 0: return configure(in);
                case 8: return startSecondFactor(PIN_CHANGE, out);
                case 9: return interaction != null ? interaction : ok();
                case 12: return secondFactorInput(in, out);
                case 14: return cancel(out);
                case 17: return startSecondFactor(BIO_ADD, out);
                case 18: return startSecondFactor(BIO_REMOVE, out);
                case 19: return flag(biometrics);
                case 23: return accountsReply(in.flags);
                case 25: return accountsReply(0);
                case 27: return deleteAccount(in.flags, out);
                case 60: {
                    Payload p = flag(pin != 0);
                    p.codes = new int[] {accounts.size()};
                    return p;
                }
                case 80: return in.blobs.length > 0 ? startFromPayload(in, out) : startAppLogin(in, out);
                case 83: return setAccount(in, out);
                case 84: return stopSession(in.flags, out);
                case 87: return sessionsReply(session(in.flags));
                case 88: return sessionsReply(in.codes.length > 0 ? sessionsOf(account(in.codes[0])) : sessions);
                case 90: return processPushLogin(out);
                case 95: return sessionsReply(currentSession());
                case 300: return decodeQr(in);
                case 407:
                    biometricKey = in.blobs.length > 0 ? in.blobs[0] : new byte[0];
                    return ok();
                case 409: return checkSignature(in, out);
                case 501:
                    pushToken = in.blobs.length > 0 ? in.blobs[0] : null;
                    return ok();
                case 502: {
                    Payload messages = payload(504);
                    messages.tags = inbox.toArray(new Batch[0]);
                    out.add(messages);
                    return ok();
                }
                case 503: return pushMessage(in.names.length > 1 ? in.names[1] : null);
                case 600: return historyReply(-1, 0);
                case 601: return historyReply(-1, in.codes.length > 0 ? in.codes[0] : 0);
                case 602: return historyReply(in.codes.length > 0 ? in.codes[0] : 0, 0);
                case 604: {
                    byte[] uid = in.blobs.length > 0 ? in.blobs[0] : new byte[0];
                    history.removeIf(record -> Arrays.equals(record.payload, uid));
                    return ok();
                }
                case 700: return token(in.flags, out);
                case 711: return otp(in);
                case 800: return listTransactions(in);
                case 801: return startTransaction(in, out);
                case 803: return endTransaction(false, out);
                case 805: return endTransaction(in.enabled.length > 0 && in.enabled[0], out);
                case 806: return transactionState(in);
                case 901: {
                    Payload p = ok();
                    p.extra = flow;
                    return p;
                }
                case 990: return diagnostics();
                case 13: case 21: case 100: case 402: case 404: case 412: case 415: case 416:
                    return ok();
                default:
                    return error(256);
            }
        }

        Payload configure(Payload in) {
            if (in.footer == null || in.footer.userAgent == null || in.footer.userAgent.isEmpty()) {
                return error(3);
            }
            configured = true;
            singleAccount = in.footer.debug;
            uiFlow = in.footer.shared;
            return ok();
        }

        Payload flag(boolean value) {
            Payload p = ok();
            p.enabled = new boolean[] {value};
            return p;
        }

        // Accounts and sessions

        Account account(int index) {
            for (Account account : accounts) {
                if (account.index == index) {
                    return account;
                }
            }
            return null;
        }

        Session session(int index) {
            for (Session session : sessions) {
                if (session.index == index) {
                    return session;
                }
            }
            return null;
        }

        Session currentSession() {
            for (int i = sessions.size() - 1; i >= 0; i--) {
                Session session = sessions.get(i);
                if (session.status == ACTIVE || session.status == WAITING) {
                    return session;
                }
            }
            return null;
        }

        List<Account> accountsOf(String server) {
            List<Account> list = new ArrayList<>();
            for (Account account : accounts) {
                if (account.server.equals(server)) {
                    list.add(account);
                }
            }
            return list;
        }

        Record2 server(String name) {
            if (!servers.contains(name)) {
                servers.add(name);
            }
            Record2 server = new Record2();
            server.kind = servers.indexOf(name) + 1;
            server.name = name;
            return server;
        }

        AccountRecord record(Account account) {
            AccountRecord record = new AccountRecord();
            record.index = account.index;
            record.userId = account.userId;
            record.displayName = account.displayName;
            record.lastLogin = account.lastLogin;
            record.lastAttempt = account.lastAttempt;
            record.server = server(account.server);
            return record;
        }

        AccountRecord[] records(List<Account> list) {
            AccountRecord[] records = new AccountRecord[list.size()];
            for (int i = 0; i < records.length; i++) {
                records[i] = record(list.get(i));
            }
            return records;
        }

        Record record(Session session) {
            Record record = new Record();
            record.kind = session.index;
            record.payload = session.uid;
            record.status = session.status;
            record.level = session.history;
            record.mode = session.stopped;
            record.active = session.enrol;
            record.hidden = session.appLogin;
            record.archived = session.status == ACTIVE;
            record.size = session.start;
            record.owner = server(session.server);
            if (session.account != null) {
                record.header = record(session.account);
            }
            if (session.push) {
                record.stamp = new Timestamp();
            }
            TogglePayload geo = new TogglePayload();
            geo.enabled = session.mobile;
            geo.label = session.referrer;
            record.geo = geo;
            if (session.appLogin) {
                record.digest = utf8(Base64.getUrlEncoder().withoutPadding().encodeToString(sha256("nonce", Arrays.toString(session.uid))));
            }
            if (session.enrol) {
                NestedListMessage enrol = new NestedListMessage();
                enrol.title = session.displayName;
                KeyValue offered = new KeyValue();
                offered.data = utf8(session.userId);
                offered.name = session.server;
                offered.label = session.displayName;
                enrol.entries = new KeyValue[] {offered};
                record.extra = enrol;
            }
            return record;
        }

        Payload accountsReply(int index) {
            Payload p = ok();
            if (index == 0) {
                p.entries = records(accounts);
            } else if (account(index) != null) {
                p.entries = new AccountRecord[] {record(account(index))};
            }
            return p;
        }

        List<Session> sessionsOf(Account account) {
            List<Session> list = new ArrayList<>();
            for (Session session : sessions) {
                if (account != null && session.account == account) {
                    list.add(session);
                }
            }
            return list;
        }

        Payload sessionsReply(Session one) {
            return sessionsReply(one == null ? List.of() : List.of(one));
        }

        Payload sessionsReply(List<Session> list) {
            Payload p = ok();
            p.rows = new Record[list.size()];
            for (int i = 0; i < p.rows.length; i++) {
                p.rows[i] = record(list.get(i));
            }
            return p;
        }

        Session newSession(String server) {
            Session session = new Session();
            session.index = nextSession++;
            session.uid = Arrays.copyOf(sha256("session", server, Integer.toString(session.index), Long.toString(random.nextLong())), 16);
            session.server = server;
            sessions.add(session);
            return session;
        }

        Payload push(int kind, Session session) {
            Payload p = payload(kind);
            if (session != null) {
                p.rows = new Record[] {record(session)};
            }
            return p;
        }

        /** Kind 80 with a QR or link payload: enrol|server|user|name or login|server. */
        Payload startFromPayload(Payload in, List<Payload> out) {
            String[] parts = new String(in.blobs[0], StandardCharsets.UTF_8).split("\\|", -1);
            if (parts.length < 2 || parts[1].isEmpty()) {
                return error(32);
            }
            Session session;
            if (parts[0].equals("enrol")) {
                if (parts.length != 4 || parts[2].isEmpty() || parts[3].isEmpty()) {
                    return error(32);
                }
                if (singleAccount && !accounts.isEmpty()) {
                    return error(40);
                }
                for (Account account : accountsOf(parts[1])) {
                    if (account.userId.equals(parts[2])) {
                        return error(41);
                    }
                    if (account.displayName.equals(parts[3])) {
                        return error(35);
                    }
                }
                session = newSession(parts[1]);
                session.enrol = true;
                session.userId = parts[2];
                session.displayName = parts[3];
            } else if (parts[0].equals("login")) {
                if (accountsOf(parts[1]).isEmpty()) {
                    Payload e = error(34);
                    e.blobs = new byte[][] {utf8(parts[1])};
                    return e;
                }
                session = newSession(parts[1]);
            } else {
                return error(33);
            }
            session.mobile = in.enabled.length > 0 && in.enabled[0];
            session.referrer = in.names.length > 0 ? in.names[0] : null;
            confirm(session, out);
            Payload reply = payload(89);
            reply.rows = new Record[] {record(session)};
            return reply;
        }

        /** Kind 80 with an account index: an app login for that account. */
        Payload startAppLogin(Payload in, List<Payload> out) {
            Account account = in.codes.length > 0 ? account(in.codes[0]) : null;
            if (account == null) {
                return error(257);
            }
            Session session = newSession(account.server);
            session.appLogin = true;
            session.mobile = true;
            confirm(session, out);
            return ok();
        }

        /** Asks to confirm a new session: 82 for an enrolment, 81 for a login. */
        void confirm(Session session, List<Payload> out) {
            Payload p = push(session.enrol ? 82 : 81, session);
            if (!session.enrol) {
                p.entries = records(accountsOf(session.server));
                p.enabled = new boolean[] {session.mobile, true};
            }
            interaction = p;
            out.add(p);
            updateFlow(session.enrol ? 2 : 1, 1, 1, session, out);
        }

        /** Kind 83: the account of a waiting session is chosen; the second factor is asked. */
        Payload setAccount(Payload in, List<Payload> out) {
            Session session = session(in.flags);
            if (session == null || session.status != WAITING || session.account != null) {
                return error(256);
            }
            if (!session.enrol) {
                List<Account> candidates = accountsOf(session.server);
                Account chosen = in.codes.length > 0 ? account(in.codes[0]) : candidates.size() == 1 ? candidates.get(0) : null;
                if (chosen == null || !candidates.contains(chosen)) {
                    return error(256);
                }
                session.account = chosen;
                chosen.lastAttempt = now();
            }
            if (blocked) {
                finish(session, false, out);
                return ok();
            }
            ask(pin == 0 ? FIRST_SET : VERIFY, pin == 0 ? 15 : 10, session, out);
            if (in.names.length > 0 && in.names[0].matches("[0-9]{4,8}")) {
                pinInput(Integer.parseInt(new StringBuilder(in.names[0]).reverse().toString()), out);
            }
            return ok();
        }

        Settings2 header(int level, int result) {
            Settings2 header = new Settings2();
            header.level = level;
            header.enabled = blocked;
            header.verbose = !blocked && failed < MAX_ATTEMPTS;
            header.compressed = biometrics && level == VERIFY;
            header.retries = failed;
            header.timeoutSeconds = MAX_ATTEMPTS;
            header.priority = result;
            return header;
        }

        void ask(int level, int event, Session session, List<Payload> out) {
            Pending p = new Pending();
            p.level = level;
            p.event = event;
            p.session = session;
            p.request = push(event, session);
            p.request.header = header(level, 0);
            pending = p;
            interaction = p.request;
            out.add(p.request);
            updateFlow(flowType(level, session), event == 15 ? 3 : 2, 1, session, out);
        }

        int flowType(int level, Session session) {
            switch (level) {
                case PIN_CHANGE: return 3;
                case BIO_ADD: return 4;
                case BIO_REMOVE: return 5;
                default: return session != null && session.enrol ? 2 : 1;
            }
        }

        /** The result of the pending second factor: kind 11 with the result in its header. */
        void result(int result, List<Payload> out) {
            Payload p = push(11, pending.session);
            p.header = header(pending.level, result);
            out.add(p);
        }

        /** Kinds 8, 17, 18: change the PIN, add or remove biometrics. */
        Payload startSecondFactor(int level, List<Payload> out) {
            int refused = pin == 0 ? 103 : pending != null ? 100 : blocked && level == PIN_CHANGE ? 99
                : level == BIO_ADD && biometrics ? 101 : level == BIO_REMOVE && !biometrics ? 102 : 0;
            if (refused != 0) {
                return error(refused);
            }
            if (level == BIO_ADD) {
                out.add(payload(406));
            }
            ask(level, 10, null, out);
            return ok();
        }

        /** Kind 12: a PIN in codes[0], or 0 with enabled[0] for biometrics. */
        Payload secondFactorInput(Payload in, List<Payload> out) {
            if (pending == null) {
                return error(256);
            }
            int given = in.codes.length > 0 ? in.codes[0] : 0;
            if (given == 0 && in.enabled.length > 0 && in.enabled[0] && pending.level == VERIFY) {
                if (!biometrics) {
                    result(ERROR, out);
                    return ok();
                }
                challenge = new byte[32];
                random.nextBytes(challenge);
                awaitingSignature = true;
                Payload p = payload(408);
                p.blobs = new byte[][] {challenge};
                out.add(p);
                return ok();
            }
            pinInput(given, out);
            return ok();
        }

        void pinInput(int given, List<Payload> out) {
            if (pending.level == FIRST_SET || (pending.level == PIN_CHANGE && pending.event == 15)) {
                if (given == 0) {
                    result(FAIL, out);
                    return;
                }
                pin = given;
                failed = 0;
                succeed(out);
            } else if (given != 0 && given == pin) {
                failed = 0;
                succeed(out);
            } else {
                wrong(out);
            }
        }

        void succeed(List<Payload> out) {
            Pending done = pending;
            if (done.level == PIN_CHANGE && done.event == 10) {
                ask(PIN_CHANGE, 15, null, out);
                return;
            }
            if (done.level == BIO_ADD && biometricKey.length == 0) {
                result(ERROR, out);
                end(3, null, out);
                return;
            }
            biometrics = done.level == BIO_ADD || (biometrics && done.level != BIO_REMOVE);
            if (done.level == BIO_REMOVE) {
                biometricKey = new byte[0];
            }
            if (done.session != null) {
                finish(done.session, true, out);
            } else {
                result(SUCCESS, out);
                end(2, null, out);
            }
        }

        void wrong(List<Payload> out) {
            failed++;
            if (failed >= MAX_ATTEMPTS) {
                blocked = true;
                if (pending.session != null) {
                    finish(pending.session, false, out);
                } else {
                    result(BLOCKED, out);
                    end(3, null, out);
                }
            } else {
                result(FAIL, out);
            }
        }

        /** Ends the pending session: logged in (11 success, 92) or failed (11 blocked, 84). */
        void finish(Session session, boolean loggedIn, List<Payload> out) {
            boolean first = activeCount() == 0;
            if (pending == null) {
                pending = new Pending();
                pending.session = session;
            }
            result(loggedIn ? SUCCESS : BLOCKED, out);
            if (loggedIn) {
                if (session.enrol) {
                    Account account = new Account();
                    account.index = nextAccount++;
                    account.server = session.server;
                    account.userId = session.userId;
                    account.displayName = session.displayName;
                    accounts.add(account);
                    session.account = account;
                }
                session.account.lastLogin = now();
                session.status = ACTIVE;
                session.history = LOGGED_IN;
                out.add(push(92, session));
                if (first) {
                    Payload heartbeat = payload(200);
                    heartbeat.codes = new int[] {HEARTBEAT_MS};
                    out.add(heartbeat);
                }
            } else {
                session.status = FAILED;
                session.history = HISTORY_ERROR;
                session.stopped = 4;
                out.add(push(84, session));
            }
            remember(session);
            end(loggedIn ? 2 : 3, session, out);
        }

        int activeCount() {
            int n = 0;
            for (Session session : sessions) {
                n += session.status == ACTIVE ? 1 : 0;
            }
            return n;
        }

        /** Clears the pending second factor and closes the flow with its result. */
        void end(int flowResult, Session session, List<Payload> out) {
            pending = null;
            interaction = null;
            awaitingSignature = false;
            if (flow != null) {
                updateFlow(flow.kind, 0, flowResult, session, out);
            }
        }

        /** Kind 409: the biometric signature over the challenge of 408. */
        Payload checkSignature(Payload in, List<Payload> out) {
            if (!awaitingSignature || pending == null) {
                return ok();
            }
            awaitingSignature = false;
            boolean valid;
            try {
                Signature verifier = Signature.getInstance("SHA256withECDSA");
                verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(biometricKey)));
                verifier.update(challenge);
                valid = in.blobs.length > 0 && verifier.verify(in.blobs[0]);
            } catch (GeneralSecurityException | IllegalArgumentException ex) {
                valid = false;
            }
            if (valid) {
                failed = 0;
                succeed(out);
            } else {
                wrong(out);
            }
            return ok();
        }

        /** Kind 14: cancels the pending second factor and its session. */
        Payload cancel(List<Payload> out) {
            Session session = pending != null ? pending.session : currentWaiting();
            if (pending != null) {
                out.add(payload(20));
            }
            if (session != null && session.status == WAITING) {
                session.status = DONE;
                session.history = ABORTED;
                session.stopped = 3;
                remember(session);
                out.add(push(84, session));
            }
            if (pending != null || session != null) {
                end(3, session, out);
            }
            return ok();
        }

        Session currentWaiting() {
            Session session = currentSession();
            return session != null && session.status == WAITING ? session : null;
        }

        /** Kind 84: stops a session. */
        Payload stopSession(int index, List<Payload> out) {
            Session session = session(index);
            if (session == null) {
                return error(257);
            }
            if (pending != null && pending.session == session) {
                out.add(payload(20));
                pending = null;
                interaction = null;
            }
            boolean wasActive = session.status == ACTIVE;
            session.status = DONE;
            session.history = wasActive ? LOGGED_OUT : ABORTED;
            session.stopped = 2;
            remember(session);
            out.add(push(84, session));
            if (wasActive && activeCount() == 0) {
                out.add(payload(201));
            }
            return ok();
        }

        /** Kind 27: deletes an account, its sessions and transactions. */
        Payload deleteAccount(int index, List<Payload> out) {
            Account account = account(index);
            if (account == null) {
                return error(257);
            }
            for (Session session : new ArrayList<>(sessions)) {
                if (session.account == account) {
                    session.status = DONE;
                    session.stopped = 9;
                    out.add(push(84, session));
                    sessions.remove(session);
                }
            }
            accounts.remove(account);
            transactions.removeIf(t -> t.account == account);
            out.add(payload(30));
            return ok();
        }

        Payload token(int index, List<Payload> out) {
            Session session = session(index);
            if (session == null || session.status != ACTIVE) {
                return error(257);
            }
            Payload p = payload(701);
            p.flags = index;
            p.blobs = new byte[][] {sha256("token", Arrays.toString(session.uid), session.account.userId)};
            out.add(p);
            return ok();
        }

        Payload otp(Payload in) {
            if (blocked) {
                return error(98);
            }
            Session session = session(in.flags);
            Account account = in.codes.length > 0 ? account(in.codes[0]) : null;
            if (session == null || account == null) {
                return error(257);
            }
            if (session.status != ACTIVE) {
                return error(128);
            }
            byte[] h = sha256("otp", account.userId, Arrays.toString(session.uid), Integer.toString(++otpCounter));
            int value = ((h[0] & 0x7f) << 24 | (h[1] & 0xff) << 16 | (h[2] & 0xff) << 8 | (h[3] & 0xff)) % 1000000;
            Payload p = payload(712);
            p.names = new String[] {String.format("%06d", value)};
            return p;
        }

        // History

        void remember(Session session) {
            if (session.account == null) {
                return;
            }
            DataEnvelope record = null;
            for (DataEnvelope existing : history) {
                if (Arrays.equals(existing.payload, session.uid)) {
                    record = existing;
                }
            }
            if (record == null) {
                record = new DataEnvelope();
                record.payload = session.uid;
                history.add(record);
            }
            record.kind = session.history;
            record.header = record(session.account);
            record.archived = session.enrol;
            record.sequence = now();
        }

        Payload historyReply(int accountIndex, long since) {
            List<DataEnvelope> list = new ArrayList<>();
            for (DataEnvelope record : history) {
                if ((accountIndex < 0 || record.header.index == accountIndex) && record.sequence >= since) {
                    list.add(record);
                }
            }
            Payload p = payload(603);
            p.groups = list.toArray(new DataEnvelope[0]);
            return p;
        }

        // Push messages

        Payload pushMessage(String encoded) {
            String[] parts;
            try {
                parts = new String(Base64.getMimeDecoder().decode(encoded.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8).split("\\|", -1);
            } catch (IllegalArgumentException | NullPointerException ex) {
                return error(80);
            }
            int type = parts[0].equals("login") ? 1 : parts[0].equals("transaction") ? 3 : parts[0].equals("message") ? 6 : 0;
            if (type == 0 || parts.length < 2 || accountsOf(parts[1]).isEmpty() || (type == 3 && parts.length != 4)) {
                return error(80);
            }
            if (!seenPushes.add(encoded)) {
                return error(81);
            }
            Batch message = new Batch();
            message.level = type;
            message.owner = server(parts[1]);
            message.data = utf8(parts[parts.length - 1]);
            message.attributes = records(accountsOf(parts[1]));
            if (type == 1) {
                pushLogin = newSession(parts[1]);
                pushLogin.push = true;
                pushLogin.status = STARTING;
            } else if (type == 3) {
                Account owner = null;
                for (Account account : accountsOf(parts[1])) {
                    owner = account.userId.equals(parts[2]) ? account : owner;
                }
                if (owner == null) {
                    return error(80);
                }
                Transaction t = new Transaction();
                t.account = owner;
                t.data = utf8(parts[3]);
                t.tid = Arrays.copyOf(sha256("tx", encoded), 16);
                transactions.add(t);
                message.attributes = new AccountRecord[] {record(owner)};
            }
            inbox.add(message);
            Payload p = ok();
            p.tags = new Batch[] {message};
            return p;
        }

        /** Kind 90: the pending push login is offered for confirmation. */
        Payload processPushLogin(List<Payload> out) {
            if (pushLogin != null) {
                Session session = pushLogin;
                pushLogin = null;
                session.status = WAITING;
                confirm(session, out);
            }
            return ok();
        }

        // Transactions

        Envelope envelope(Transaction t) {
            Envelope e = new Envelope();
            e.trailer = t.tid;
            e.header = t.data;
            e.salt = t.clientState;
            e.iv = t.serverState;
            e.startTime = t.created;
            e.endTime = t.updated;
            e.active = t.signed;
            e.locked = t.canSign;
            return e;
        }

        Transaction transaction(Account account, byte[] tid) {
            for (Transaction t : transactions) {
                if (t.account == account && Arrays.equals(t.tid, tid)) {
                    return t;
                }
            }
            return null;
        }

        Payload listTransactions(Payload in) {
            Account account = in.codes.length > 0 ? account(in.codes[0]) : null;
            if (account == null) {
                return error(257);
            }
            boolean signableOnly = in.blobs.length > 0 && new String(in.blobs[0], StandardCharsets.UTF_8).equals("can_sign=true");
            List<Envelope> list = new ArrayList<>();
            for (Transaction t : transactions) {
                if (t.account == account && (!signableOnly || t.canSign)) {
                    list.add(envelope(t));
                }
            }
            Payload p = ok();
            p.options = list.toArray(new Envelope[0]);
            return p;
        }

        Payload startTransaction(Payload in, List<Payload> out) {
            Account account = in.codes.length > 0 ? account(in.codes[0]) : null;
            if (account == null) {
                return error(257);
            }
            Transaction t = transaction(account, in.blobs.length > 0 ? in.blobs[0] : null);
            if (t == null) {
                return error(272);
            }
            if (!t.canSign) {
                return error(273);
            }
            if (account.lastLogin == 0) {
                return error(275);
            }
            pendingTransaction = t;
            Payload confirm = payload(804);
            confirm.options = new Envelope[] {envelope(t)};
            confirm.entries = new AccountRecord[] {record(account)};
            confirm.enabled = new boolean[] {false};
            interaction = confirm;
            out.add(confirm);
            updateFlow(6, 4, 1, null, out);
            Payload p = ok();
            p.flags = transactions.indexOf(t) + 1;
            return p;
        }

        /** Kinds 803 and 805: the pending transaction is refused, cancelled or signed. */
        Payload endTransaction(boolean approve, List<Payload> out) {
            Transaction t = pendingTransaction;
            if (t == null) {
                return error(272);
            }
            pendingTransaction = null;
            interaction = null;
            if (approve) {
                t.signed = true;
                t.canSign = false;
                t.updated = now();
            }
            Payload result = payload(802);
            result.enabled = new boolean[] {approve};
            result.blobs = new byte[][] {t.tid};
            out.add(result);
            if (flow != null) {
                updateFlow(6, 0, approve ? 2 : 3, null, out);
            }
            return ok();
        }

        Payload transactionState(Payload in) {
            Account account = in.codes.length > 0 ? account(in.codes[0]) : null;
            Transaction t = in.blobs.length == 3 ? transaction(account, in.blobs[0]) : null;
            if (t == null) {
                return error(272);
            }
            t.clientState = in.blobs[1];
            t.serverState = in.blobs[2];
            t.updated = now();
            return flag(true);
        }

        // Flow, QR and diagnostics

        /**
         * Moves the flow on: a new current interaction (mode 1 confirm, 2 verify, 3 set, 4 confirm
         * transaction; 0 keeps it) and its result (1 busy, 2 done, 3 error). Pushed as 900 when
         * the configuration enables the UI flow.
         */
        void updateFlow(int type, int mode, int result, Session session, List<Payload> out) {
            ResponseMessage next = new ResponseMessage();
            next.kind = type;
            next.count = result;
            next.second = flow != null && flow.kind == type ? flow.first : null;
            next.first = next.second;
            if (mode != 0) {
                RequestMessage interaction = new RequestMessage();
                interaction.mode = mode;
                if (mode == 2 || mode == 3) {
                    Settings factors = new Settings();
                    factors.modes = biometrics && mode == 2 ? new int[] {1, 2} : new int[] {1};
                    factors.levels = new int[] {1};
                    factors.enabled = blocked;
                    factors.verbose = failed < MAX_ATTEMPTS;
                    factors.retries = failed;
                    factors.timeoutMs = MAX_ATTEMPTS;
                    interaction.primary = factors;
                }
                next.first = interaction;
            } else if (next.first != null) {
                next.first.level = result == 2 ? 3 : 2;
            }
            next.detail = session != null ? record(session) : flow != null && flow.kind == type ? flow.detail : null;
            flow = next;
            if (uiFlow) {
                Payload update = payload(900);
                update.extra = next;
                out.add(update);
            }
        }

        Payload decodeQr(Payload in) {
            byte[] luminance = in.blobs.length > 0 ? in.blobs[0] : new byte[0];
            int width = in.codes.length > 1 ? in.codes[0] : 0;
            int height = in.codes.length > 1 ? in.codes[1] : 0;
            if (width <= 0 || height <= 0 || width * height != luminance.length) {
                return error(257);
            }
            Payload p = ok();
            try {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
                p.blobs = new byte[][] {utf8(new QRCodeReader().decode(bitmap).getText())};
            } catch (ReaderException ex) {
                // no QR code in this frame
            }
            return p;
        }

        Payload diagnostics() {
            String summary = "accounts=" + accounts.size() + " sessions=" + sessions.size() + " active=" + activeCount()
                + " pin=" + (pin != 0 ? "set" : "none") + " biometrics=" + biometrics + " blocked=" + blocked
                + " failed=" + failed + " history=" + history.size() + " inbox=" + inbox.size()
                + " transactions=" + transactions.size() + " push_token=" + (pushToken != null);
            Payload p = ok();
            p.blobs = new byte[][] {utf8(summary)};
            return p;
        }
    }
}
