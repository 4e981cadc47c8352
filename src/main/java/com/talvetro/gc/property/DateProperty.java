/*
 * Turns either a formatted text or an epoch number into a Date field through the subclass's get
 * and set. parse picks the branch by the raw value's Java type, and copy moves the reference
 * between two objects.
 */
package com.talvetro.gc.property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

/**
 * Accessor of a Date field. The server sends dates as "yyyy-MM-dd HH:mm:ss" in local time, or as a
 * number of seconds since 1970-01-01 UTC. An empty string gives null.
 */
public abstract class DateProperty extends PrimitiveProperty {
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public DateProperty(String name) {
        super(name);
    }

    public abstract Date get(Property object);

    public abstract void set(Property object, Date value);

    @Override
    public void parse(Property object, Object value) throws JSONException {
        // Unlike the number and boolean accessors, JSON null clears the field. A number is read as
        // whole seconds, so 1500000000 becomes 1500000000000 ms; any fraction is dropped by
        // longValue.
        if (value == null) {
            set(object, null);
        } else if (value instanceof Number) {
            set(object, new Date(((Number) value).longValue() * 1000L));
        } else if (value instanceof String) {
            String s = ((String) value).trim();
            // A blank string counts as no date, the same as JSON null.
            if (s.length() == 0) {
                set(object, null);
                return;
            }
            // The format uses the default time zone, which gives the local-time reading.
            // parse(String) reads from the start of the text and may ignore trailing text after a
            // complete date.
            try {
                // SimpleDateFormat is not thread-safe, so each call makes its own.
                SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
                // Strict parsing rejects out-of-range fields such as "2013-02-30 10:00:00" instead
                // of rolling them into March.
                format.setLenient(false);
                set(object, format.parse(s));
            } catch (ParseException e) {
                // A text in any other layout, for example "2013/01/02", ends here as a
                // JSONException naming the key.
                throw badValue(value);
            }
        } else {
            throw badValue(value);
        }
    }

    @Override
    public void copy(Property dst, Property src) {
        set(dst, get(src));
    }
}
