package com.taldarex.seene.android.persistence;

import android.graphics.Bitmap;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.taldarex.seene.android.accounts.SeeneAccount;
import com.taldarex.seene.android.util.URIUtils;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.UserUploadResource;
import com.taldarex.seene.api.service.seene.SecurityService;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Manages user avatar uploads from the application.
 */
public class UserAvatars {

  private final User user;
  private final SecurityService security;
  private final Provider<SeeneAccount> accountProvider;
  private final OkHttpClient okHttpClient;

  /**
   * Constructor.
   * @param security
   *          Provides the upload resource for user avatars.
   * @param accountProvider
   *          Provides access to the current seene account (user).
   * @param okHttpClient
   *          Used to upload the avatar image.
   */
  @Inject
  public UserAvatars(@Assisted User user, SecurityService security,
      Provider<SeeneAccount> accountProvider, OkHttpClient okHttpClient) {
    this.user = user;
    this.security = security;
    this.accountProvider = accountProvider;
    this.okHttpClient = okHttpClient;
  }

  /**
   * Updates user avatar. Can only be done for the current authenticated user.
   */
  public String update(Bitmap bitmap) throws Exception {
    if (!isAuthenticatedUser()) {
      throw new Exception(
          "Cannot update avatar for an account different from an authenticated one");
    }
    return upload(bitmap);
  }

  /**
   * Uploads a user avatar to the upload resource fetched using {@link SecurityService}. The file
   * is always named using date in millis and jpeg extension.
   *
   * In case of success, it returns the avatar URL without its query part, as given by
   * {@link URIUtils#lessQuery(String)}.
   */
  private String upload(Bitmap bitmap) throws Exception {
    // The name comes from the current time in milliseconds, so two uploads in the same millisecond
    // share one name.
    String fileName = String.format(Locale.getDefault(), "%d.jpeg", new Date().getTime());
    UserUploadResource resource = security.createUserUploadResource(fileName);

    Timber.d("Upload avatar for user id: %s, userUploadResource: %s", user.getId(), resource);

    Request request = new Request.Builder()
        .url(resource.getAvatarUrl())
        .put(RequestBody.create(MediaType.parse("image/jpeg"), compress(bitmap)))
        .build();
    // A blocking call, so it must not run on the main thread.
    Response response = okHttpClient.newCall(request).execute();
    if (!response.isSuccessful()) {
      throw new IOException("Uploading avatar failed " + response);
    }
    // Prepare url to return
    return URIUtils.lessQuery(resource.getAvatarUrl());
  }

  /**
   * Creates a compressed bytearray from a bitmap object using jpeg format with 80% quality.
   */
  private byte[] compress(Bitmap bitmap) throws Exception {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, ContentConstants.COMPRESS_QUALITY_JPEG, stream);
    return stream.toByteArray();
  }

  private boolean isAuthenticatedUser() {
    // Compares by username only; a null username throws a NullPointerException.
    return user.getUsername().equals(accountProvider.get().getUsername());
  }

  /**
   * Assisted-inject factory that binds an avatar uploader to one user.
   */
  public interface Factory {
    public UserAvatars under(User user);
  }
}
