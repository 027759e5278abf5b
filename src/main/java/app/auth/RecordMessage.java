package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.f;

/**
 * The device and app description carried in the configuration. Null strings are left out.
 */
public final class RecordMessage extends f {
    public String title;
    public String artist;
    public String url;
    public String album;
    public String genre;
    public String token;
    public String email;
    public String phone;
    public String note;

    @Override
    protected final int a() {
        int size = 0;
        if (this.title != null && !this.title.isEmpty()) {
            size += c.a(1, this.title);
        }
        if (this.artist != null && !this.artist.isEmpty()) {
            size += c.a(2, this.artist);
        }
        if (this.url != null && !this.url.isEmpty()) {
            size += c.a(3, this.url);
        }
        if (this.album != null && !this.album.isEmpty()) {
            size += c.a(4, this.album);
        }
        if (this.genre != null && !this.genre.isEmpty()) {
            size += c.a(5, this.genre);
        }
        if (this.token != null && !this.token.isEmpty()) {
            size += c.a(6, this.token);
        }
        if (this.email != null && !this.email.isEmpty()) {
            size += c.a(7, this.email);
        }
        if (this.phone != null && !this.phone.isEmpty()) {
            size += c.a(8, this.phone);
        }
        if (this.note != null && !this.note.isEmpty()) {
            size += c.a(9, this.note);
        }
        return size;
    }

    @Override
    public final f a(a_2 input) {
        while (true) {
            int tag = input.h();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.title = input.g();
                    break;
                case 18:
                    this.artist = input.g();
                    break;
                case 26:
                    this.url = input.g();
                    break;
                case 34:
                    this.album = input.g();
                    break;
                case 42:
                    this.genre = input.g();
                    break;
                case 50:
                    this.token = input.g();
                    break;
                case 58:
                    this.email = input.g();
                    break;
                case 66:
                    this.phone = input.g();
                    break;
                case 74:
                    this.note = input.g();
                    break;
                default:
                    if (!input.e(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void a(c output) throws b_2 {
        if (this.title != null && !this.title.isEmpty()) {
            output.b(1, this.title);
        }
        if (this.artist != null && !this.artist.isEmpty()) {
            output.b(2, this.artist);
        }
        if (this.url != null && !this.url.isEmpty()) {
            output.b(3, this.url);
        }
        if (this.album != null && !this.album.isEmpty()) {
            output.b(4, this.album);
        }
        if (this.genre != null && !this.genre.isEmpty()) {
            output.b(5, this.genre);
        }
        if (this.token != null && !this.token.isEmpty()) {
            output.b(6, this.token);
        }
        if (this.email != null && !this.email.isEmpty()) {
            output.b(7, this.email);
        }
        if (this.phone != null && !this.phone.isEmpty()) {
            output.b(8, this.phone);
        }
        if (this.note != null && !this.note.isEmpty()) {
            output.b(9, this.note);
        }
    }

    public RecordMessage() {
        clear();
    }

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
        this.a_3 = -1;
    }
}
