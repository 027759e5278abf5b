/*
 * Encodes nine string fields, numbered 1 to 9, in protocol buffer nano format. Every field is
 * handled alike: a null or empty string is left out, and each present string is written as a tag,
 * a length and its UTF-8 bytes. computeSerializedSize and writeTo list the fields in the same
 * order with the same tests, which keeps the cached size equal to the bytes written. After
 * decoding, an absent field holds the "" set by clear(), not null.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


/**
 * The device and app description carried in the configuration. Null strings are left out.
 */
public final class RecordMessage extends MessageNano {
    public String title;
    public String artist;
    public String url;
    public String album;
    public String genre;
    public String token;
    public String email;
    public String phone;
    public String note;

    /**
     * Each present string adds 1 tag byte, a varint length and the UTF-8 bytes; a 200-byte value
     * needs a two-byte length, so it costs 1 + 2 + 200 = 203.
     */
    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.title != null && !this.title.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.title);
        }
        if (this.artist != null && !this.artist.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.artist);
        }
        if (this.url != null && !this.url.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.url);
        }
        if (this.album != null && !this.album.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.album);
        }
        if (this.genre != null && !this.genre.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.genre);
        }
        if (this.token != null && !this.token.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.token);
        }
        if (this.email != null && !this.email.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.email);
        }
        if (this.phone != null && !this.phone.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.phone);
        }
        if (this.note != null && !this.note.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.note);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Tags are (field << 3) | 2 for length-delimited strings, running 10, 18, 26 and so on up
        // to 74 for field 9. A field seen twice keeps the last value read.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.title = input.readString();
                    break;
                case 18:
                    this.artist = input.readString();
                    break;
                case 26:
                    this.url = input.readString();
                    break;
                case 34:
                    this.album = input.readString();
                    break;
                case 42:
                    this.genre = input.readString();
                    break;
                case 50:
                    this.token = input.readString();
                    break;
                case 58:
                    this.email = input.readString();
                    break;
                case 66:
                    this.phone = input.readString();
                    break;
                case 74:
                    this.note = input.readString();
                    break;
                // Unknown tags are skipped; skipField returns false only for an end-group tag,
                // which ends this message.
                default:
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * A field added here must also go into computeSerializedSize with the same test, or the length
     * prefix an enclosing ConfigMessage writes for this message will be wrong.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.title != null && !this.title.isEmpty()) {
            output.writeString(1, this.title);
        }
        if (this.artist != null && !this.artist.isEmpty()) {
            output.writeString(2, this.artist);
        }
        if (this.url != null && !this.url.isEmpty()) {
            output.writeString(3, this.url);
        }
        if (this.album != null && !this.album.isEmpty()) {
            output.writeString(4, this.album);
        }
        if (this.genre != null && !this.genre.isEmpty()) {
            output.writeString(5, this.genre);
        }
        if (this.token != null && !this.token.isEmpty()) {
            output.writeString(6, this.token);
        }
        if (this.email != null && !this.email.isEmpty()) {
            output.writeString(7, this.email);
        }
        if (this.phone != null && !this.phone.isEmpty()) {
            output.writeString(8, this.phone);
        }
        if (this.note != null && !this.note.isEmpty()) {
            output.writeString(9, this.note);
        }
    }

    public RecordMessage() {
        clear();
    }

    /**
     * Resets to "" rather than null, so both encoders skip the field and reads after clear() need
     * no null test.
     */
    public final void clear() {
        this.title = "";
        this.artist = "";
        this.url = "";
        this.album = "";
        this.genre = "";
        this.token = "";
        this.email = "";
        this.phone = "";
        this.note = "";
        // Marks the cached size stale.
        this.cachedSize = -1;
    }
}
