/*
 * Serializable holder pairing a list of WidgetContent entries with the scene, scenes, albums,
 * users and hashtags they embed. Each setter stores the given reference as-is and returns this, so
 * calls can be chained, for example new WidgetContents().setScenes(s).setUsers(u). Fields that are
 * never set stay null, and getters return the stored list itself.
 */
package com.taldarex.seene.api.widget;

import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;

import java.io.Serializable;
import java.util.List;

/**
 * {@link WidgetContent} list and embedded contents
 */
public class WidgetContents implements Serializable {

    /**
     * Fixed identifier for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 8810426605628421543L;

    private List<WidgetContent> contents;
    private Scene scene;
    private List<Scene> scenes;
    private List<Album> albums;
    private List<User> users;
    private List<Hashtag> hashtags;

    /**
     * Get the list of {@link WidgetContent}
     * 
     * @return the list of {@link WidgetContent}s
     */
    public List<WidgetContent> getContents() {
        return contents;
    }

    /**
     * @see #getContents()
     */
    public WidgetContents setContents(List<WidgetContent> contents) {
        this.contents = contents;
        return this;
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * A single scene kept separately from the scenes list; nothing here keeps the two consistent.
     */
    public WidgetContents setScene(Scene scene) {
        this.scene = scene;
        return this;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public WidgetContents setScenes(List<Scene> scenes) {
        this.scenes = scenes;
        return this;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public WidgetContents setAlbums(List<Album> albums) {
        this.albums = albums;
        return this;
    }

    public List<User> getUsers() {
        return users;
    }

    public WidgetContents setUsers(List<User> users) {
        this.users = users;
        return this;
    }

    public List<Hashtag> getHashtags() {
        return hashtags;
    }

    public WidgetContents setHashtags(List<Hashtag> hashtags) {
        this.hashtags = hashtags;
        return this;
    }
}
