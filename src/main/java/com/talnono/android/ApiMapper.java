/*
 * Converts the internal app.auth message records into the package's public value objects, with one
 * static method per target type. toFlow is the widest entry point. It hands its nested parts to
 * toInteraction and toSession, which in turn call toAccount, toAccounts and toTransaction, so one
 * response tree is copied field by field into new objects. Small integer codes become enum
 * constants through switch tables, and unknown codes usually map to null. Several time fields are
 * multiplied by 1000 on the way. The methods keep no state and can be called in any order.
 */
package com.talnono.android;

import app.auth.AccountRecord;
import app.auth.Batch;
import app.auth.BatchMessage;
import app.auth.Envelope;
import app.auth.ItemListMessage;
import app.auth.KeyValue;
import app.auth.NestedListMessage;
import app.auth.Payload2;
import app.auth.Record;
import app.auth.Record2;
import app.auth.RequestMessage;
import app.auth.ResponseMessage;
import app.auth.Settings;
import app.auth.TogglePayload;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * ApiMapper translates the internal message classes into the public value types.
 */
abstract class ApiMapper {

    /**
     * Copies an account record into a new Account. The record must be non-null because its fields
     * are read directly. The nested server is copied only when present; otherwise the Account's
     * server is left unset.
     */
    static Account toAccount(AccountRecord record) {
        Account account = new Account();
        account.setIndex(record.index);
        account.setLastLogin(record.lastLogin);
        Record2 r = record.server;
        if (r != null) {
            // The same kind/nonce/name/signature to index/logo/name/publicKey mapping is repeated
            // in toPushMessage and toSession. A change to how servers are copied has to be made in
            // all three places.
            Server server = new Server();
            server.setIndex(r.kind);
            server.setLogo(r.nonce);
            server.setName(r.name);
            server.setPublicKey(r.signature);
            account.setServer(server);
        }
        account.setDisplayName(record.displayName);
        account.setLastAttempt(record.lastAttempt);
        account.setUserId(record.userId);
        return account;
    }

    /**
     * Returns an empty list, never null, for a null array, so callers can iterate the result
     * directly. Each element goes through toAccount and so must itself be non-null.
     */
    static ArrayList<Account> toAccounts(AccountRecord[] records) {
        ArrayList<Account> accounts = new ArrayList<>();
        if (records != null) {
            for (AccountRecord record : records) {
                accounts.add(toAccount(record));
            }
        }
        return accounts;
    }

    /**
     * Returns null for a null message. An unknown kind or count code leaves the type or result
     * null instead of throwing; for example, kind 7 gives a Flow with a null type. The two nested
     * requests and the session detail are mapped by toInteraction and toSession, which also pass
     * null through.
     */
    static Flow toFlow(ResponseMessage m) {
        if (m == null)
            return null;
        Flow flow = new Flow();
        flow.setType(
            switch (m.kind) {
                case 1 -> Flow.Type.LOGIN;
                case 2 -> Flow.Type.ENROL;
                case 3 -> Flow.Type.CHANGE_PIN;
                case 4 -> Flow.Type.BIO_ADD;
                case 5 -> Flow.Type.BIO_REMOVE;
                case 6 -> Flow.Type.TX_SIGN;
                default -> null;
            }
        );
        flow.setCurrentInteraction(toInteraction(m.first));
        flow.setPreviousInteraction(toInteraction(m.second));
        flow.setResult(
                switch (m.count) {
                    case 1 -> Flow.Result.BUSY;
                    case 2 -> Flow.Result.DONE;
                    case 3 -> Flow.Result.ERROR;
                    default -> null;
                }
        );
        flow.setSession(toSession(m.detail));
        return flow;
    }

    /**
     * Each optional sub-block (settings, batch, item list) yields its info object only when
     * present; otherwise the matching setter receives null.
     */
    static Interaction toInteraction(RequestMessage m) {
        if (m == null)
            return null;
        Interaction interaction = new Interaction();
        interaction.setType(
            switch (m.mode) {
                case 1 -> Interaction.Type.CONFIRM;
                case 2 -> Interaction.Type.SF_VERIFY;
                case 3 -> Interaction.Type.SF_SET;
                case 4 -> Interaction.Type.CONFIRM_TX;
                default -> null;
            }
        );
        interaction.setResult(
            switch (m.level) {
                case 1 -> Interaction.Result.BLOCKED;
                case 2 -> Interaction.Result.ERROR;
                case 3 -> Interaction.Result.SUCCESS;
                case 4 -> Interaction.Result.FAIL;
                default -> null;
            }
        );
        interaction.setProcessingInput(m.active);
        InteractionSecondFactorInfo sfInfo = null;
        Settings s = m.primary;
        if (s != null) {
            sfInfo = new InteractionSecondFactorInfo();
            int[] sfs = s.modes;
            ArrayList<InteractionSecondFactorInfo.SecondFactorType> sfList = new ArrayList<>();
            // Codes 1 and 2 are kept and any other code is dropped without error, so modes {2, 7,
            // 1} gives [BIOMETRICS, PIN] in input order.
            if (sfs != null) {
                for (int i : sfs) {
                    InteractionSecondFactorInfo.SecondFactorType factor;
                    switch (i) {
                        case 1 -> factor = InteractionSecondFactorInfo.SecondFactorType.PIN;
                        case 2 -> factor = InteractionSecondFactorInfo.SecondFactorType.BIOMETRICS;
                        default -> factor = null;
                    }
                    if (factor != null)
                        sfList.add(factor);
                }
            }
            // An empty result is stored as null rather than as an empty list, so modes {9} and a
            // null array both give no allowed types.
            sfInfo.setAllowedSecondFactorTypes(sfList.isEmpty() ? null : sfList);
            // Required types use the same code table but read the levels array. A fresh list is
            // created so the list already handed to the allowed-types setter is not added to.
            sfs = s.levels;
            sfList = new ArrayList<>();
            if (sfs != null) {
                for (int i : sfs) {
                    InteractionSecondFactorInfo.SecondFactorType factor;
                    switch (i) {
                        case 1 -> factor = InteractionSecondFactorInfo.SecondFactorType.PIN;
                        case 2 -> factor = InteractionSecondFactorInfo.SecondFactorType.BIOMETRICS;
                        default -> factor = null;
                    }
                    if (factor != null)
                        sfList.add(factor);
                }
            }
            sfInfo.setRequiredSecondFactorTypes(sfList.isEmpty() ? null : sfList);
            sfInfo.setBlocked(s.enabled);
            sfInfo.setLegacy(s.dryRun);
            sfInfo.setCanRetry(s.verbose);
            sfInfo.setFailedAttempts(s.retries);
            sfInfo.setMaxAttempts(s.timeoutMs);
            sfInfo.setPenalisedFor(s.priority);
            // The deadline is scaled by 1000, so 1700000000 becomes 1700000000000. The long
            // literal makes the product long, so an int field cannot overflow here.
            sfInfo.setPenalisedUntil(s.deadline * 1000L);
            sfInfo.setBiometricRemoved(s.strict);
        }
        interaction.setSecondFactorInfo(sfInfo);
        InteractionConfirmInfo confirmInfo = null;
        BatchMessage b = m.secondary;
        if (b != null) {
            confirmInfo = new InteractionConfirmInfo();
            // toAccounts turns a null items array into an empty list, so the accounts are never
            // null when the batch is present.
            confirmInfo.setAccounts(toAccounts(b.items));
            Image image = null;
            byte[] blob = b.blob;
            // An image is attached only for a non-empty blob; a null or zero-length blob leaves
            // the vash null.
            if (blob != null && blob.length != 0) {
                image = new Image();
                image.setData(blob);
            }
            confirmInfo.setVash(image);
            confirmInfo.setSecondFactorNeeded(b.compressed);
        }
        interaction.setConfirmInfo(confirmInfo);
        InteractionConfirmTransactionInfo t = null;
        ItemListMessage list = m.extra;
        if (list != null) {
            t = new InteractionConfirmTransactionInfo();
            Envelope[] items = list.entries;
            // The transaction list is non-null whenever the item list exists, and empty if it has
            // no entries. Each entry must be non-null for toTransaction.
            ArrayList<Transaction> transactions = new ArrayList<>();
            if (items != null) {
                for (Envelope e : items) {
                    transactions.add(toTransaction(e));
                }
            }
            t.setTransactions(transactions);
        }
        interaction.setConfirmTransactionInfo(t);
        return interaction;
    }

    /**
     * Returns null for a null batch. Unlike the other code switches, an unknown level falls back
     * to RESERVED rather than null, so level 5 or 0 still yields a typed message.
     */
    static PushMessage toPushMessage(Batch b) {
        if (b == null)
            return null;
        PushMessage pm = new PushMessage();
        pm.setType(
            switch (b.level) {
                case 1 -> PushMessage.Type.LOGIN;
                case 2 -> PushMessage.Type.LOGOUT;
                case 3 -> PushMessage.Type.TRANSACTION;
                case 4 -> PushMessage.Type.DELETE;
                case 6 -> PushMessage.Type.MESSAGE;
                default -> PushMessage.Type.RESERVED;
            }
        );
        Record2 r = b.owner;
        if (r != null) {
            Server server = new Server();
            server.setIndex(r.kind);
            server.setLogo(r.nonce);
            server.setName(r.name);
            server.setPublicKey(r.signature);
            pm.setServer(server);
        }
        pm.setInfo(b.data);
        AccountRecord[] records = b.attributes;
        // Accounts are set only when the array is present, so a null array leaves the message's
        // accounts as PushMessage starts them rather than as an empty list.
        if (records != null)
            pm.setAccounts(toAccounts(records));
        pm.setDisplayFor(b.count);
        return pm;
    }

    /**
     * Returns null for a null record; otherwise it leaves any absent nested part of the Session
     * unset.
     */
    static Session toSession(Record m) {
        if (m == null)
            return null;
        Session session = new Session();
        session.setUid(m.payload);
        AccountRecord record = m.header;
        if (record != null)
            session.setAccount(toAccount(record));
        Record2 r = m.owner;
        if (r != null) {
            Server server = new Server();
            server.setIndex(r.kind);
            server.setLogo(r.nonce);
            server.setName(r.name);
            server.setPublicKey(r.signature);
            session.setServer(server);
        }
        // Status code 3 has no case, so it maps to null just like any unknown code.
        session.setStatus(
            switch (m.status) {
                case 0 -> Session.Status.STARTING;
                case 1 -> Session.Status.ACTIVE;
                case 2 -> Session.Status.WAIT_FOR_USER_CONFIRMATION;
                case 4 -> Session.Status.DONE;
                case 5 -> Session.Status.ERROR;
                default -> null;
            }
        );
        session.setHistoryStatus(
            switch (m.level) {
                case 1 -> Session.HistoryStatus.LOGGED_IN;
                case 2 -> Session.HistoryStatus.LOGGED_IN_ONE_SHOT;
                case 3 -> Session.HistoryStatus.LOGGED_OUT;
                case 4 -> Session.HistoryStatus.ERROR;
                case 5 -> Session.HistoryStatus.ABORTED;
                default -> null;
            }
        );
        Payload2 meta = m.meta;
        // One metadata block feeds two Info objects: third and first become the announce logo and
        // text, while fourth and second become the history logo and text.
        if (meta != null) {
            Info info = new Info();
            info.setLogo(meta.third);
            info.setInfo(meta.first);
            session.setAnnounceInfo(info);
            Info historyInfo = new Info();
            historyInfo.setLogo(meta.fourth);
            historyInfo.setInfo(meta.second);
            session.setHistoryInfo(historyInfo);
        }
        NestedListMessage list = m.extra;
        if (list != null) {
            EnrolInfo enrol = new EnrolInfo();
            enrol.setDisplayName(list.title);
            // The entries array is iterated without a null check, so when extra is present its
            // entries must be non-null. An empty array gives an empty account list.
            KeyValue[] nsAccounts = list.entries;
            ArrayList<EnrolInfo.NsAccount> accounts = new ArrayList<>();
            for (KeyValue i : nsAccounts) {
                EnrolInfo.NsAccount ns = new EnrolInfo.NsAccount();
                ns.setAccountId(i.data);
                ns.setDescription(i.name);
                ns.setDisplayName(i.label);
                accounts.add(ns);
            }
            enrol.setNsAccounts(accounts);
            session.setEnrolInfo(enrol);
        }
        session.setIsAppLogin(m.hidden);
        session.setIsEnrol(m.active);
        session.setStartTime(m.size * 1000L);
        byte[] nonce = m.digest;
        // The nonce bytes are decoded as UTF-8 only when non-empty. The String constructor
        // replaces malformed sequences instead of throwing.
        if (nonce != null && nonce.length > 0) {
            try {
                String nonceString = new String(nonce, StandardCharsets.UTF_8);
                session.setWebNonce(nonceString);
            } catch (Exception ignored) {}
        }
        TogglePayload mobile = m.geo;
        if (mobile != null) {
            session.setIsMobile(mobile.enabled);
            // The referrer is first cleared and then set only for a non-empty label, so an empty
            // string from the payload never reaches the session.
            session.setReferrerUrl(null);
            String referrer = m.geo.label;
            if (referrer != null && referrer.length() > 0)
                session.setReferrerUrl(m.geo.label);
        }
        // Push is inferred only from whether a stamp object exists, whatever its content.
        session.setIsPush(m.stamp != null);
        session.setIndex(m.kind);
        session.setIsOTPAvailable(m.archived);
        session.setHasConnectionError(m.ready);
        // Mode codes 1 to 11 map in order to the stop reasons; 0 or any other code gives null.
        session.setStoppedReason(
            switch (m.mode) {
                case 1 -> Session.StoppedReason.LOGIN_ONE_SHOT;
                case 2 -> Session.StoppedReason.STOP_CALLED;
                case 3 -> Session.StoppedReason.USER_INTERACTION_CANCELLED;
                case 4 -> Session.StoppedReason.USER_INTERACTION_ERROR;
                case 5 -> Session.StoppedReason.SERVER_INITIATED;
                case 6 -> Session.StoppedReason.SESSION_EXPIRED;
                case 7 -> Session.StoppedReason.APP_LOGIN_TIMEOUT;
                case 8 -> Session.StoppedReason.APP_LOGIN_INACTIVITY_TIMEOUT;
                case 9 -> Session.StoppedReason.ACCOUNT_DELETED;
                case 10 -> Session.StoppedReason.OTP_REQUESTED;
                case 11 -> Session.StoppedReason.DISCONNECTED;
                default -> null;
            }
        );
        return session;
    }

    /**
     * The envelope must be non-null. Start and end times are scaled by 1000 as longs, so 60
     * becomes 60000; the other fields are copied unchanged.
     */
    static Transaction toTransaction(Envelope e) {
        Transaction t = new Transaction();
        t.setTid(e.trailer);
        t.setTransactionData(e.header);
        t.setClientAdditionalData(e.tag);
        t.setClientState(e.salt);
        t.setServerAdditionalData(e.mac);
        t.setServerState(e.iv);
        t.setCreatedAt(e.startTime * 1000L);
        t.setUpdatedAt(e.endTime * 1000L);
        t.setIsSigned(e.active);
        t.setCanSign(e.locked);
        return t;
    }
}
