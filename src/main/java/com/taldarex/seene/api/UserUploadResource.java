/*
 * Extends the secure upload resource with an avatar URL, stored by a setter that returns this for
 * chaining.
 */
package com.taldarex.seene.api;

/**
 * Provides the upload URL for a user's avatar.
 */
public class UserUploadResource extends SecureUploadResource {

    private static final long serialVersionUID = -2384711829104736121L;

    private String avatarUrl;

    public UserUploadResource() {
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public UserUploadResource setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }
}
