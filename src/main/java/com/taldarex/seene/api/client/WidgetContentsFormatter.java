package com.taldarex.seene.api.client;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.widget.WidgetContent;
import com.taldarex.seene.api.widget.WidgetContents;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Deserializes the different widget content responses into a list of
 * {@link WidgetContent}.
 */
class WidgetContentsFormatter implements JsonDeserializer<List<WidgetContent>> {
  private final Gson gson;

  public WidgetContentsFormatter() {
    // A private Gson instance is used, so this deserializer is not called again for nested fields.
    // Dates use the same DateFormatter that the request signing uses.
    gson = new GsonBuilder()
        .registerTypeAdapter(Date.class, DateFormatter.getInstance())
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create();
  }

  /**
   * Converts the response into a list of widget contents.
   */
  @Override
  public List<WidgetContent> deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) throws JsonParseException {

    WidgetContents contents = gson.fromJson(json, WidgetContents.class);

    List<WidgetContent> widgetContentList = new ArrayList<>();

    if (contents.getContents() != null) {
      // handle /contents endpoint
      widgetContentList = contents.getContents();
    } else if (contents.getScene() != null) {
      // handle if the response is just a single scene
      WidgetContent widgetContent = gson.fromJson(json, WidgetContent.class);
      widgetContentList.add(widgetContent);
    } else if (contents.getScenes() != null) {
      // handle collection of scenes
      for (Scene scene : contents.getScenes()) {
        WidgetContent widgetContent = new WidgetContent();
        widgetContent.setScene(scene);
        widgetContentList.add(widgetContent);
      }
    } else if (contents.getAlbums() != null) {
      // handle a collection of albums
      for (Album album : contents.getAlbums()) {
        WidgetContent widgetContent = new WidgetContent();
        widgetContent.setAlbum(album);
        widgetContentList.add(widgetContent);
      }
    } else if (contents.getUsers() != null) {
      // handle a collection of users
      for (User user : contents.getUsers()) {
        WidgetContent widgetContent = new WidgetContent();
        widgetContent.setUser(user);
        widgetContentList.add(widgetContent);
      }
    } else if (contents.getHashtags() != null) {
      //handle a collection of hashtags
      for (Hashtag hashtag : contents.getHashtags()) {
        WidgetContent widgetContent = new WidgetContent();
        // Hashtag entries also get the tag name as their label.
        widgetContent.setLabel(hashtag.getName());
        widgetContent.setHashtag(hashtag);
        widgetContentList.add(widgetContent);
      }
    } else {
      try {
        // handle if it is none of the above cases, just
        // deserializing WidgetContent, i.e. getting a user from json
        // response
        WidgetContent widgetContent = context.deserialize(json, WidgetContent.class);
        widgetContentList.add(widgetContent);
      } catch (JsonParseException e) {
        // On failure this returns an immutable empty list, and adding to it throws.
        widgetContentList = Collections.emptyList();
      }
    }

    return widgetContentList;
  }

}
