/*
 * Turns the history records fetched through the CommandDispatcher into History objects, for the
 * whole device, for one account, or for records since a date. The getList variants go through
 * convertRecords, which leaves out records of kind 4 and 5 (ERROR and ABORTED). The getRawList
 * variants convert every record with their own copy of the same mapping, so a change to the record
 * layout must be made in all of them. All public methods are synchronized on this instance, so
 * fetches and removals from different threads run one at a time.
 */
package com.talnono.android;

import app.auth.DataEnvelope;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryList  {

    /**
     * Supplies the raw DataEnvelope records and receives removal requests; it is set once by the
     * package-level constructor.
     */
    private final CommandDispatcher store;

    /**
     * Returns an empty list when the array is null; each kept record becomes one History, in the
     * order of the array.
     */
    private static ArrayList convertRecords(DataEnvelope[] recordArray) {
        ArrayList<History> list = new ArrayList<History>();
        if (recordArray != null) {
            for (DataEnvelope record : recordArray) {
                Session.HistoryStatus status = null;
                // Kinds 1 to 5 map to LOGGED_IN, LOGGED_IN_ONE_SHOT, LOGGED_OUT, ERROR and
                // ABORTED. Any other kind leaves status null, and such a record is still kept,
                // because only ERROR and ABORTED are skipped.
                switch(record.kind) {
                    case 1:
                        status = Session.HistoryStatus.LOGGED_IN;
                        break;
                    case 2:
                        status = Session.HistoryStatus.LOGGED_IN_ONE_SHOT;
                        break;
                    case 3:
                        status = Session.HistoryStatus.LOGGED_OUT;
                        break;
                    case 4:
                        status = Session.HistoryStatus.ERROR;
                        break;
                    case 5:
                        status = Session.HistoryStatus.ABORTED;
                        break;
                    default:
                        break;
                }
                // failed and aborted records are left out
                if (status == Session.HistoryStatus.ERROR ||
                        status == Session.HistoryStatus.ABORTED) {
                    // For example, records of kinds 1, 4 and 3 give a list of two entries,
                    // LOGGED_IN then LOGGED_OUT.
                    continue;
                }
                History history = new History();
                // The record payload serves as the uid, which removeFromHistory later sends back
                // to the store to identify this record.
                history.setUid(record.payload);
                if (record.header != null) {
                    // A record without a header produces a History with no account, so getAccount
                    // returns null for it.
                    history.setAccount(ApiMapper.toAccount(record.header));
                }
                switch(record.kind) {
                    case 1:
                        status = Session.HistoryStatus.LOGGED_IN;
                        break;
                    case 2:
                        status = Session.HistoryStatus.LOGGED_IN_ONE_SHOT;
                        break;
                    case 3:
                        status = Session.HistoryStatus.LOGGED_OUT;
                        break;
                    case 4:
                        status = Session.HistoryStatus.ERROR;
                        break;
                    case 5:
                        status = Session.HistoryStatus.ABORTED;
                        break;
                    default:
                        break;

                }
                // A record that reaches this point has LOGGED_IN, LOGGED_IN_ONE_SHOT, LOGGED_OUT
                // or null as its status.
                history.setHistoryStatus(status);
                // The logo comes from detail.fourth and the text from detail.second; with no
                // detail, historyInfo stays null.
                if (record.detail != null) {
                    Info info = new Info();
                    info.setLogo(record.detail.fourth);
                    info.setInfo(record.detail.second);
                    history.setHistoryInfo(info);
                }
                // The record's archived flag is what marks a History as an enrolment.
                history.setIsEnrol(record.archived);
                history.setStartTime(history.startTime*1000L);
                // The 1000L literal makes the product a long, so a sequence of 1700000000 gives a
                // lastChange of 1700000000000. History.compareTo sorts on this value, largest
                // first.
                history.setLastChange(record.sequence * 1000L);
                list.add(history);
            }
        }
        return list;
    }

    /* Package visibility applied to constructor */
    HistoryList(CommandDispatcher store) {
        this.store = store;
    }

    /*** Public methods ***/
    public synchronized List<History> getList() {
        // Fetches every record on the device and passes them through convertRecords, so failed and
        // aborted entries are dropped.
        List<History> list = convertRecords(store.fetchRecords());
        return list;
    }

    public synchronized List<History> getRawList() {
        // Unlike getList, no record is skipped here, so ERROR and ABORTED entries appear in the
        // result.
        DataEnvelope[] recordArray = store.fetchRecords();
        ArrayList<History> list = new ArrayList<History>();
        if (recordArray != null) {
            for (DataEnvelope record: recordArray) {
                History history = new History();
                history.setUid(record.payload);
                if (record.header != null) {
                    history.setAccount(ApiMapper.toAccount(record.header));
                }
                // A kind outside 1 to 5 leaves the history status null.
                switch(record.kind) {
                    case 1:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_IN);
                        break;
                    case 2:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_IN_ONE_SHOT);
                        break;
                    case 3:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_OUT);
                        break;
                    case 4:
                        history.setHistoryStatus(Session.HistoryStatus.ERROR);
                        break;
                    case 5:
                        history.setHistoryStatus(Session.HistoryStatus.ABORTED);
                        break;
                    default:
                        break;
                }
                if (record.detail != null) {
                    Info info = new Info();
                    info.setLogo(record.detail.fourth);
                    info.setInfo(record.detail.second);
                    history.setHistoryInfo(info);
                }
                history.setIsEnrol(record.archived);
                history.setStartTime(history.startTime*1000L);
                history.setLastChange(record.sequence * 1000L);
                list.add(history);
            }
        }
        return list;
    }

    /**
     * The history must not be null; only its uid is read, so any History carrying the right uid
     * removes that record.
     */
    public synchronized void removeFromHistory(History history) {
        byte[] uid = history.getUid();
        store.sendUpdate(uid);
    }

    /**
     * Takes the account index directly instead of an Account and filters in the same way as the
     * other getList variants.
     */
    @Deprecated
    public synchronized List<History> getList(int index) {
        DataEnvelope[] recordArray = store.fetchRecordsById(index);
        return convertRecords(recordArray);
    }

    /**
     * This method has been deprecated.
     * @param uid byte[]
     */
    @Deprecated
    public synchronized void removeFromHistory(byte[] uid) {
        // Passing the uid of a History here has the same effect as removeFromHistory(History).
        store.sendUpdate(uid);
    }

    /*** Public methods ***/

    /**
     * This method returns the history of logins for the listed account.
     * @param account Linked account.
     * @return List of type History relating to the specified account.
     */
    public synchronized List<History> getList(Account account) {
        // The account must not be null because its index is read here; that index selects which
        // records the store returns.
        DataEnvelope[] recordArray = store.fetchRecordsById(account.getIndex());
        return convertRecords(recordArray);
    }

    /**
     * This method returns the history of logins after the specified date.
     * @param date Returns history after the specified date.
     * @return List of type History after the specified date.
     */
    public synchronized List<History> getList(Date date) {
        // The date is passed to the store unchanged, and only the records it returns are converted
        // and filtered.
        DataEnvelope[] recordArray = store.fetchRecordsSince(date);
        return convertRecords(recordArray);
    }

    /**
     * Index form of getRawList(Account), with no filtering of failed or aborted records.
     */
    @Deprecated
    public synchronized List<History> getRawList(int index) {
        DataEnvelope[] recordArray = store.fetchRecordsById(index);
        ArrayList<History> list = new ArrayList<History>();
        if (recordArray != null) {
            for (DataEnvelope record: recordArray) {
                History history = new History();
                history.setUid(record.payload);
                if (record.header != null) {
                    history.setAccount(ApiMapper.toAccount(record.header));
                }
                switch(record.kind) {
                    case 1:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_IN);
                        break;
                    case 2:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_IN_ONE_SHOT);
                        break;
                    case 3:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_OUT);
                        break;
                    case 4:
                        history.setHistoryStatus(Session.HistoryStatus.ERROR);
                        break;
                    case 5:
                        history.setHistoryStatus(Session.HistoryStatus.ABORTED);
                        break;
                    default:
                        break;
                }
                if (record.detail != null) {
                    Info info = new Info();
                    info.setLogo(record.detail.fourth);
                    info.setInfo(record.detail.second);
                    history.setHistoryInfo(info);
                }
                history.setIsEnrol(record.archived);
                history.setStartTime(history.startTime*1000L);
                history.setLastChange(record.sequence * 1000L);
                list.add(history);
            }
        }
        return list;
    }

    /*** Public methods ***/
    public synchronized List<History> getRawList(Account account) {
        // Same conversion as getRawList(), limited to the records for this account's index; the
        // account must not be null.
        DataEnvelope[] recordArray = store.fetchRecordsById(account.getIndex());
        ArrayList<History> list = new ArrayList<History>();
        if (recordArray != null) {
            for (DataEnvelope record: recordArray) {
                History history = new History();
                history.setUid(record.payload);
                if (record.header != null) {
                    history.setAccount(ApiMapper.toAccount(record.header));
                }
                switch(record.kind) {
                    case 1:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_IN);
                        break;
                    case 2:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_IN_ONE_SHOT);
                        break;
                    case 3:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_OUT);
                        break;
                    case 4:
                        history.setHistoryStatus(Session.HistoryStatus.ERROR);
                        break;
                    case 5:
                        history.setHistoryStatus(Session.HistoryStatus.ABORTED);
                        break;
                    default:
                        break;
                }
                if (record.detail != null) {
                    Info info = new Info();
                    info.setLogo(record.detail.fourth);
                    info.setInfo(record.detail.second);
                    history.setHistoryInfo(info);
                }
                history.setIsEnrol(record.archived);
                history.setStartTime(history.startTime*1000L);
                history.setLastChange(record.sequence * 1000L);
                list.add(history);
            }
        }
        return list;
    }

    /*** Public methods ***/
    public synchronized List<History> getRawList(Date date) {
        // Same unfiltered conversion, limited to the records the store returns for the given date.
        DataEnvelope[] recordArray = store.fetchRecordsSince(date);
        ArrayList<History> list = new ArrayList<History>();
        if (recordArray != null) {
            for (DataEnvelope record: recordArray) {
                History history = new History();
                history.setUid(record.payload);
                if (record.header != null) {
                    history.setAccount(ApiMapper.toAccount(record.header));
                }
                switch(record.kind) {
                    case 1:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_IN);
                        break;
                    case 2:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_IN_ONE_SHOT);
                        break;
                    case 3:
                        history.setHistoryStatus(Session.HistoryStatus.LOGGED_OUT);
                        break;
                    case 4:
                        history.setHistoryStatus(Session.HistoryStatus.ERROR);
                        break;
                    case 5:
                        history.setHistoryStatus(Session.HistoryStatus.ABORTED);
                        break;
                    default:
                        break;
                }
                if (record.detail != null) {
                    Info info = new Info();
                    info.setLogo(record.detail.fourth);
                    info.setInfo(record.detail.second);
                    history.setHistoryInfo(info);
                }
                history.setIsEnrol(record.archived);
                history.setStartTime(history.startTime*1000L);
                history.setLastChange(record.sequence * 1000L);
                list.add(history);
            }
        }
        // Returns an empty list, never null, when the store returns no records.
        return list;
    }

}
