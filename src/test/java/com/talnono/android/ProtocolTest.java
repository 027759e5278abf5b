/*
 * Checks the protocol messages along two paths: encoding with MessageNano.toByteArray, and
 * decoding through the dispatcher's private static parseResponse, which the parse helper reaches
 * by reflection. One test builds a Payload that sets every kind of field through account and
 * everyField, and requires the decoded message to re-encode to the same bytes. The other tests
 * feed hand-built byte arrays to check packed repeated fields and unknown enum values, and to
 * check that truncated, malformed or null input gives null.
 */
package com.talnono.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.auth.AccountRecord;
import app.auth.Batch;
import app.auth.BatchMessage;
import app.auth.ConfigMessage;
import app.auth.DataEnvelope;
import app.auth.Envelope;
import app.auth.ItemListMessage;
import app.auth.KeyValue;
import app.auth.NestedListMessage;
import app.auth.Payload;
import app.auth.Payload2;
import app.auth.Record;
import app.auth.Record2;
import app.auth.RecordMessage;
import app.auth.RequestMessage;
import app.auth.ResponseMessage;
import app.auth.Settings;
import app.auth.Settings2;
import app.auth.Timestamp;
import app.auth.TogglePayload;

import com.google.protobuf.nano.MessageNano;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/**
 * The wire between the SDK and its core: the app.auth messages over the javanano runtime, and the
 * dispatcher's parse of what comes back.
 */
public class ProtocolTest {

    private static Payload parse(byte[] bytes) throws Exception {
        // parseResponse is private, so getDeclaredMethod and setAccessible are needed to reach it,
        // and invoke with a null target works only because it is static. An exception it threw
        // would arrive wrapped in InvocationTargetException and fail the test, so the null asserts
        // below show that it returns null rather than throwing.
        Method parse = CommandDispatcher.class.getDeclaredMethod("parseResponse", byte[].class);
        parse.setAccessible(true);
        // The cast passes the array, or null, as the single argument rather than as the varargs
        // array.
        return (Payload) parse.invoke(null, (Object) bytes);
    }

    /**
     * Builds a new but identical account on each call, with a negative long and a negative int, so
     * that sign handling of 64- and 32-bit fields is exercised on the wire.
     */
    private static AccountRecord account() {
        AccountRecord account = new AccountRecord();
        account.index = 3;
        account.userId = "u123";
        account.displayName = "Alice";
        account.lastLogin = -1700000000L;
        account.server = new Record2();
        account.server.name = "ulb.be";
        account.server.offset = -7;
        account.server.delta = 9;
        account.server.codes = new int[] {1, 4};
        return account;
    }

    /** A payload with every kind of field: scalars, arrays, nested and repeated messages, negatives. */
    private static Payload everyField() {
        Payload p = new Payload();
        p.kind = 804;
        p.flags = 12;
        p.mode = 272;
        // The empty string and the non-ASCII é cover zero-length and multi-byte UTF-8 strings, and
        // -5 covers a negative value in a repeated int.
        p.names = new String[] {"a", "", "é"};
        p.codes = new int[] {-5, 0, 300};
        p.enabled = new boolean[] {true, false};
        p.blobs = new byte[][] {{1, 2}, {}};
        p.entries = new AccountRecord[] {account()};
        Record row = new Record();
        row.kind = 2;
        row.status = 5;
        row.level = 3;
        row.mode = 11;
        row.size = -1;
        row.payload = new byte[] {9};
        row.header = account();
        row.geo = new TogglePayload();
        row.geo.enabled = true;
        row.geo.label = "https://mon.ulb.be";
        row.stamp = new Timestamp();
        row.stamp.timestamp = 42;
        row.meta = new Payload2();
        row.meta.first = new byte[] {7};
        row.extra = new NestedListMessage();
        row.extra.title = "Alice";
        KeyValue offered = new KeyValue();
        offered.name = "ulb.be";
        offered.data = new byte[] {1};
        row.extra.entries = new KeyValue[] {offered};
        p.rows = new Record[] {row};
        p.columns = new Record2[] {account().server};
        p.header = new Settings2();
        p.header.level = 4;
        p.header.priority = 3;
        p.header.enabled = true;
        p.header.createdAt = 1700000000L;
        Batch tag = new Batch();
        tag.level = 3;
        tag.count = 2;
        tag.data = new byte[] {5};
        tag.attributes = new AccountRecord[] {account()};
        p.tags = new Batch[] {tag};
        DataEnvelope group = new DataEnvelope();
        group.kind = 1;
        group.header = account();
        group.sequence = -3;
        group.detail = new Payload2();
        p.groups = new DataEnvelope[] {group};
        p.footer = new ConfigMessage();
        p.footer.userAgent = "monulb";
        p.footer.retries = -2;
        p.footer.settings = new RecordMessage();
        p.footer.settings.title = "maker";
        // A null string field is not written; the round trip below expects it back as the empty
        // string.
        p.footer.settings.genre = null;
        Envelope option = new Envelope();
        option.trailer = new byte[] {8};
        option.startTime = -60;
        option.active = true;
        p.options = new Envelope[] {option};
        p.extra = new ResponseMessage();
        p.extra.kind = 6;
        p.extra.count = 2;
        p.extra.detail = row;
        p.extra.first = new RequestMessage();
        p.extra.first.mode = 4;
        p.extra.first.primary = new Settings();
        p.extra.first.primary.modes = new int[] {1, 2};
        p.extra.first.primary.deadline = -9;
        p.extra.first.secondary = new BatchMessage();
        p.extra.first.secondary.items = new AccountRecord[] {account()};
        p.extra.first.extra = new ItemListMessage();
        p.extra.first.extra.entries = new Envelope[] {option};
        return p;
    }

    @Test
    public void everyKindOfFieldComesBackAfterEncodeAndDecode() throws Exception {
        Payload original = everyField();
        byte[] bytes = MessageNano.toByteArray(original);
        // The size from getSerializedSize must equal the number of bytes actually written, because
        // the length prefixes of nested messages are derived from it.
        assertEquals(bytes.length, original.getSerializedSize());

        Payload decoded = parse(bytes);
        // Re-encoding the decoded message and comparing bytes checks every field at once. The
        // asserts that follow spot-check values that are easy to lose: negatives, nested repeated
        // messages and the empty blob.
        assertArrayEquals(bytes, MessageNano.toByteArray(decoded));
        assertArrayEquals(new int[] {-5, 0, 300}, decoded.codes);
        assertEquals(-1700000000L, decoded.rows[0].header.lastLogin);
        assertEquals(-7, decoded.columns[0].offset);
        assertEquals("u123", decoded.tags[0].attributes[0].userId);
        assertEquals("https://mon.ulb.be", decoded.rows[0].geo.label);
        assertEquals("é", decoded.names[2]);
        // An empty bytes element is still written, so the decoded array keeps two entries, and the
        // second one has length 0.
        assertEquals(0, decoded.blobs[1].length);
        assertEquals(-9, decoded.extra.first.primary.deadline);
        assertEquals("", decoded.footer.settings.genre);
    }

    @Test
    public void packedCodesAndBooleansAreReadLikeUnpackedOnes() throws Exception {
        // field 6 packed: 3, 300; field 5 packed: true, false; then field 1 (kind 5)
        byte[] bytes = {50, 3, 3, (byte) 0xAC, 2, 42, 2, 1, 0, 8, 5};
        // The parser must accept packed repeated int and bool fields and fill the same arrays as
        // it would for elements sent one by one.
        Payload decoded = parse(bytes);
        assertArrayEquals(new int[] {3, 300}, decoded.codes);
        assertTrue(Arrays.equals(new boolean[] {true, false}, decoded.enabled));
        assertEquals(5, decoded.kind);
    }

    @Test
    public void unknownKindsAndModesAreDroppedButTheRestIsRead() throws Exception {
        // kind 4242 and mode 9 are not of the protocol; flags 7 is
        byte[] bytes = {8, (byte) 0x92, 0x21, 16, 7, 112, 9};
        Payload decoded = parse(bytes);
        // An out-of-range enum value leaves its field at the default 0 instead of failing the
        // whole parse, and the valid flags field that follows is still read.
        assertEquals(0, decoded.kind);
        assertEquals(0, decoded.mode);
        assertEquals(7, decoded.flags);
    }

    @Test
    public void truncatedOrMalformedBytesParseToNull() throws Exception {
        Payload named = new Payload();
        named.kind = 804;
        named.names = new String[] {"abcdef"};
        byte[] bytes = MessageNano.toByteArray(named);
        // cut inside the name, and inside the varint of the kind
        assertNull(parse(Arrays.copyOf(bytes, bytes.length - 2)));
        assertNull(parse(Arrays.copyOf(bytes, 2)));
        assertNull(parse(new byte[] {0x0A, 0x7F, 1}));
        // Each byte has its continuation bit set, so the first varint never ends before the input
        // does.
        assertNull(parse(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}));
        // Null input gives null. An empty array, however, is a valid message with every field at
        // its default, so it parses to a non-null Payload.
        assertNull(parse(null));
        assertNotNull(parse(new byte[0]));
    }
}
