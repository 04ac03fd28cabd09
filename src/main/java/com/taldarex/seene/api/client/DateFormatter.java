/*
 * Converts dates to and from API text, both for Gson and for direct calls through one shared
 * instance. Both directions use the same two-format array and lock on it: writing always uses the
 * first format, while reading tries each format in turn and gives up only when both fail.
 */
package com.taldarex.seene.api.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The API's date format, in UTC: writes {@link ApiConstants#DATE_FORMAT_V3} (dates in JSON, the
 * Date header and the request signature) and reads both V3 and the older V2.
 */
public class DateFormatter implements JsonDeserializer<Date>, JsonSerializer<Date> {

    private static final DateFormatter INSTANCE = new DateFormatter();

    private final DateFormat[] formats;

    public DateFormatter() {
        // Order matters: index 0 is the V3 format that format() writes and that parsing tries
        // first, with V2 as the fallback; Locale.US keeps the text independent of the device's
        // default locale.
        formats = new DateFormat[] {
                new SimpleDateFormat(ApiConstants.DATE_FORMAT_V3, Locale.US),
                new SimpleDateFormat(ApiConstants.DATE_FORMAT_V2, Locale.US)
        };
        // Both formats get UTC, so a date that is written and then read back returns to the same
        // instant.
        final TimeZone timeZone = TimeZone.getTimeZone("UTC");
        for (DateFormat format : formats) {
            format.setTimeZone(timeZone);
        }
    }

    public static DateFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * SimpleDateFormat is not thread safe, hence the lock.
     */
    public String format(Date date) {
        synchronized (formats) {
            return formats[0].format(date);
        }
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        final String value = json.getAsString();
        synchronized (formats) {
            // Runs under the same lock as format(), since the format objects keep state while they
            // parse.
            for (DateFormat format : formats) {
                try {
                    return format.parse(value);
                } catch (ParseException e) {
                    // try the next format
                }
            }
        }
        // Reached only after every format has thrown ParseException.
        throw new JsonParseException("Unparseable date: " + value);
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(format(date));
    }
}
