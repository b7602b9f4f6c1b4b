/*
 * The cookie field is transient, so default serialization skips it. writeObject and readObject
 * instead write and read eight values one by one. The two methods must keep the same order and
 * types; changing one alone breaks reading data stored earlier. After reading, the cookie is
 * always a BasicClientCookie, whatever type was wrapped.
 */
package me.braderio.app.cookies;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Wraps a Cookie for Java serialization: name, value, comment, domain, expiry date, path, version
 * and secure are written, and read back as a BasicClientCookie.
 */
public class SerializableCookie implements Serializable {

    /**
     * Fixed, so serialized cookies can still be read after the class is rebuilt.
     */
    private static final long serialVersionUID = 1L;

    private transient Cookie cookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        return cookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getExpiryDate());
        out.writeObject(cookie.getPath());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.isSecure());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Java evaluates arguments left to right, so the name is read before the value, matching
        // the order they were written.
        BasicClientCookie c = new BasicClientCookie((String) in.readObject(), (String) in.readObject());
        c.setComment((String) in.readObject());
        c.setDomain((String) in.readObject());
        // A cookie with no expiry writes null, which reads back as null, so it stays a cookie with
        // no expiry date.
        c.setExpiryDate((Date) in.readObject());
        c.setPath((String) in.readObject());
        c.setVersion(in.readInt());
        c.setSecure(in.readBoolean());
        cookie = c;
    }
}
