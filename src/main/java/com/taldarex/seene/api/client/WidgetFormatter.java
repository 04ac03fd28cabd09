/*
 * Gson deserializer that turns a widget JSON object into the subclass named by its content type.
 * It first parses the JSON as a plain Widget to read the type, maps the type string to a class,
 * then parses the same JSON again as that class. A missing, empty or unknown type, non-object
 * JSON, or a failing second parse leaves the generic Widget as the result.
 */
package com.taldarex.seene.api.client;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.taldarex.seene.api.widget.AlbumCollectionWidget;
import com.taldarex.seene.api.widget.HashtagCollectionWidget;
import com.taldarex.seene.api.widget.MessageWidget;
import com.taldarex.seene.api.widget.SceneWidget;
import com.taldarex.seene.api.widget.SpacerWidget;
import com.taldarex.seene.api.widget.UserCollectionWidget;
import com.taldarex.seene.api.widget.VirtualAlbumWidget;
import com.taldarex.seene.api.widget.Widget;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * A wrapper class that transforms a non content-type specific {@link Widget} to
 * the content-type specific implementation.
 */
class WidgetFormatter implements JsonDeserializer<Widget> {
  /**
   * A private Gson without this deserializer registered, so parsing Widget.class here never calls
   * back into deserialize and recurses.
   */
  private final Gson gson;

  public WidgetFormatter() {
    gson = new GsonBuilder()
        .registerTypeAdapter(Date.class, DateFormatter.getInstance())
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create();
  }

  /**
   * Converts to a content-specific implementation.
   */
  @Override
  public Widget deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) throws JsonParseException {

    // 1. determine the content type
    Widget widget = gson.fromJson(json, Widget.class);
    // A null JSON value yields a null widget, and a non-object skips the type lookup; either way
    // the first result is returned unchanged.
    if (widget != null && json.isJsonObject()) {
      Class<? extends Widget> clazz;
      String contentType = widget.getContentType();

      if (contentType != null && !contentType.isEmpty()) {
        // 2. determine the correct class based on the type
        switch (contentType){

          case "single_scene":
            clazz = SceneWidget.class;
            break;

          case "album_collection":
            clazz = AlbumCollectionWidget.class;
            break;

          case "user_collection":
            clazz = UserCollectionWidget.class;
            break;

          case "hashtag_collection":
            clazz = HashtagCollectionWidget.class;
            break;

          case "message":
            clazz = MessageWidget.class;
            break;

          case "spacer":
            clazz = SpacerWidget.class;
            break;

          case "virtual_album":
            clazz = VirtualAlbumWidget.class;
            break;

          // Unknown types map to null so that the generic widget is returned instead of failing.
          default:
            clazz = null;
        }

        if (clazz != null) {
          // 3. deserialize JSON into the correct class and return the result
          try {
            // The whole JSON object is parsed again, so the subclass's own fields are filled from
            // the same data.
            widget = gson.fromJson(json, clazz);
          } catch (JsonParseException e) {
            // keep the generic widget
          }
        }
      }
    }

    return widget;
  }

}
