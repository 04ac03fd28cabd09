/*
 * Builds Gson instances with the client's date and widget adapters and snake_case field naming,
 * and keeps a shared instance that serializes nulls, which the builder uses when no serializeNulls
 * choice is made.
 */
package com.taldarex.seene.api.client;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taldarex.seene.api.widget.Widget;
import com.taldarex.seene.api.widget.WidgetContents;

import java.util.Date;

public class Gsons {

    private static final Gson GSON = createGson(true);
    private static final Gson GSON_NO_NULLS = createGson(false);

    private Gsons() {
        throw new AssertionError();
    }

    public static Gson createGson() {
        return createGson(true);
    }

    /**
     * Each call returns a new, separately configured Gson; the flag only controls whether null
     * fields are written as JSON null or left out.
     */
    public static Gson createGson(boolean serializeNulls) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(Date.class, DateFormatter.getInstance());
        gsonBuilder.registerTypeAdapter(Widget.class, new WidgetFormatter());
        gsonBuilder.registerTypeAdapter(WidgetContents.class, new WidgetContentsFormatter());
        // This NamingStrategy allows Java fields in CamelCase to be serialized to JSON in
        // lower case letters separated by underscores. eg. recordedAt -> recorded_at.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

        if (serializeNulls) {
            gsonBuilder.serializeNulls();
        }
        return gsonBuilder.create();
    }

    public static Gson getGson() {
        return GSON;
    }

}
