/*
 * Builds the value of a request authorization header by signing a canonical description of one
 * HTTP request with HMAC-SHA1. The constructor merges query parameters and, when the body is a
 * Map, body parameters into one key-sorted map. toCanonicalString then joins these with newlines:
 * the upper-cased method, the URI path, an MD5 hex digest of those parameters, the formatted date
 * and an optional user token. toString signs that text with the secret key and returns
 * "clientId:signature", adding ":userId" when a user id was given. Instances come only from the
 * Builder, whose setters each accept one call and whose build requires method, URI and date.
 */
package com.taldarex.seene.api.client;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacUtils;
import org.apache.commons.lang3.StringUtils;

public class RequestAuthorization {
  private final String secretKey;
  private final String clientId;
  private final String userToken;
  private final String userId;

  private final String method;
  private final URI uri;
  private final Date date;

  private final Map<String, String> params;

  private RequestAuthorization(Builder builder) {
    secretKey = builder.secretKey;
    clientId = builder.clientId;
    userToken = builder.userToken;
    userId = builder.userId;

    method = builder.method;
    uri = builder.uri;
    date = builder.date;

    // TreeMap keeps keys in natural String order, so the digest sees parameters in the same order
    // however they arrived; that order is case-sensitive, so uppercase keys sort before lowercase
    // ones.
    params = new TreeMap<String, String>();
    // Body parameters are added after the query ones, so a body key equal to a query key replaces
    // the query value in the signed set.
    paramsFromQuery(params, uri.getQuery());
    paramsFromBody(params, builder.rawParams);
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append(clientId).append(":");
    // The canonical string always holds at least the non-empty method and the newlines, so
    // signContent's empty-content check does not fire here.
    builder.append(signContent(secretKey, toCanonicalString()));

    // userId stays null unless Builder.userId was called, so the third segment appears only then,
    // e.g. "id:sig:42".
    if (userId != null && !userId.isEmpty()) {
      builder.append(":").append(userId);
    }

    return builder.toString();
  }

  public String toCanonicalString() {
    final StringBuilder builder = new StringBuilder();
    // Locale.US keeps upper-casing stable, so "post" becomes "POST" even under locales with
    // special case rules.
    builder.append(method.toUpperCase(Locale.US)).append("\n");
    // Only the path is placed here; the query reaches the signature through the parameter digest
    // instead.
    builder.append(uri.getPath()).append("\n");

    final String stringifiedParams = stringifyParams(params);
    // With no parameters the joined string is empty and is still hashed, so the digest line is
    // always present.
    final String hashedParams = new String(Hex.encodeHex(DigestUtils.md5(stringifiedParams)));
    builder.append(hashedParams).append("\n");

    builder.append(DateFormatter.getInstance().format(date)).append("\n");

    // Without a token the canonical string ends with the newline after the date.
    if (userToken != null) {
      builder.append(userToken);
    }

    return builder.toString();
  }

  /**
   * Signs the content with HMAC-SHA1 and returns the Base64 encoded signature.
   *
   * @param secretKey the secret key to sign the contents with(must not be null or empty).
   * @param content the content to sign (must not be null or empty).
   *
   * @return the signature of the specified contents.
   * @throws NullPointerException if any of the parameters are null.
   * @throws IllegalArgumentException if any of the parameters are empty.
   */
  private static String signContent(String secretKey, String content) {
    if (secretKey == null) {
      throw new NullPointerException("key cannot be null");
    }
    if (secretKey.isEmpty()) {
      throw new IllegalArgumentException("key cannot be empty");
    }

    if (content == null) {
      throw new NullPointerException("content cannot be null");
    }
    if (content.isEmpty()) {
      throw new IllegalArgumentException("content cannot be empty");
    }

    final byte[] tokenHash = HmacUtils.hmacSha1(secretKey, content);
    // Passing false requests unchunked output, so the signature carries no line breaks into the
    // header value.
    final byte[] encodedTokenHash = Base64.encodeBase64(tokenHash, false);

    String encodedString = null;
    if (encodedTokenHash != null) {
      try {
        encodedString = new String(encodedTokenHash, "UTF-8");
      } catch (final UnsupportedEncodingException ex) {
      }
    }

    return encodedString;
  }

  /**
   * Builds "key=value" pairs joined by "&", lowercasing keys but not values and applying no URL
   * encoding. Example: {"Foo":"x","bar":"1"} iterates "Foo" first in TreeMap order and yields
   * "foo=x&bar=1".
   */
  private static String stringifyParams(final Map<String, String> map) {
    if (map == null) {
      throw new NullPointerException("map cannot be null");
    }

    final List<String> list = new ArrayList<String>();
    for (final Map.Entry<String, String> entry : map.entrySet()) {
      list.add(entry.getKey().toLowerCase(Locale.US) + "=" + entry.getValue());
    }

    return StringUtils.join(list, "&");
  }

  /**
   * Splits the query on "&" and then on "=", keeping only the text between the first and second
   * "=" as the value. For example, "a=1&b" yields a=1 and b="", and a repeated key keeps its last
   * value. A null query adds nothing.
   */
  private static Map<String, String> paramsFromQuery(final Map<String, String> params, final String query) {
    if (params == null) {
      throw new NullPointerException("map cannot be null");
    }

    if (query != null) {
      final String[] pairs = query.split("&");
      for (final String pair : pairs) {
        final String[] keyValue = pair.split("=");
        final String key = keyValue[0];
        // a parameter without a value is signed with an empty value
        final String value = keyValue.length > 1 ? keyValue[1] : "";
        params.put(key, value);
      }
    }

    return params;
  }

  /**
   * Only a Map body contributes: entries with non-String keys are skipped and null values become
   * "", so {"n":null, 5:"x"} adds just n="". Any other body type leaves the map unchanged.
   */
  private static Map<String, String> paramsFromBody(final Map<String, String> params, final Object body) {
    if (params == null) {
      throw new NullPointerException("map cannot be null");
    }

    if (body instanceof Map) {
    	final Map<?, ?> map = (Map<?, ?>) body;
    	for (final Map.Entry<?, ?> entry : map.entrySet()) {
    		final Object key = entry.getKey();
    		final String value = entry.getValue() != null ? entry.getValue().toString() : "";

    		if (key instanceof String) {
    			params.put((String) key, value);
    		}
    	}
    }

    return params;
  }

  public static class Builder {
    private final String secretKey;
    private final String clientId;
    private String userToken;
    private String userId;

    private String method;
    private URI uri;
    private Object rawParams;
    private Date date;

    /**
     * Secret key and client id are the only values required up front, and both must be non-empty.
     */
    public Builder(String secretKey, String clientId) {
      if (secretKey == null) {
        throw new NullPointerException("secretKey cannot be null");
      }
      if (secretKey.isEmpty()) {
        throw new IllegalArgumentException("secretKey cannot be empty");
      }
      if (clientId == null) {
        throw new NullPointerException("clientId cannot be null");
      }
      if (clientId.isEmpty()) {
        throw new IllegalArgumentException("clientId cannot be empty");
      }

      this.secretKey = secretKey;
      this.clientId = clientId;
    }

    public Builder method(String method) {
      // Each setter rejects a second call with IllegalStateException, so one builder describes
      // exactly one request.
      if (this.method != null) {
        throw new IllegalStateException("method already set");
      }
      if (method == null) {
        throw new NullPointerException("method cannot be null");
      }
      if (method.isEmpty()) {
        throw new IllegalArgumentException("method cannot be empty");
      }

      this.method = method;
      return this;
    }

    public Builder uri(String uri) {
      if (this.uri != null) {
        throw new IllegalStateException("uri already set");
      }
      if (uri == null) {
        throw new NullPointerException("uri cannot be null");
      }
      if (uri.isEmpty()) {
        throw new IllegalArgumentException("uri cannot be empty");
      }

      // URI.create throws IllegalArgumentException for a string that is not a valid URI.
      this.uri = URI.create(uri);
      return this;
    }

    /**
     * Any non-null object is accepted here, but only a Map later contributes parameters.
     */
    public Builder params(Object params) {
      if (rawParams != null) {
        throw new IllegalStateException("params already set");
      }
      if (params == null) {
        throw new NullPointerException("params cannot be null");
      }

      rawParams = params;
      return this;
    }

    public Builder date(Date date) {
      if (this.date != null) {
        throw new IllegalStateException("date already set");
      }
      if (date == null) {
        throw new NullPointerException("date cannot be null");
      }

      this.date = date;
      return this;
    }

    public Builder userToken(String userToken) {
      if (this.userToken != null) {
        throw new IllegalStateException("userToken already set");
      }
      if (userToken == null) {
        throw new NullPointerException("userToken cannot be null");
      }
      if (userToken.isEmpty()) {
        throw new IllegalArgumentException("userToken cannot be empty");
      }

      this.userToken = userToken;
      return this;
    }

    public Builder userId(long userId) {
      if (this.userId != null) {
        throw new IllegalStateException("userId already set");
      }
      if (userId < 0) {
        throw new NullPointerException("userId must be equal or greater than 0");
      }

      // Stored as its decimal text, which toString appends after the signature.
      this.userId = String.valueOf(userId);
      return this;
    }

    /**
     * User token, user id and params are optional; leaving them out empties the token line, drops
     * the id suffix and adds no body parameters.
     */
    public RequestAuthorization build() {
      if (uri == null) {
        throw new IllegalStateException("uri must be set");
      }
      if (method == null) {
        throw new IllegalStateException("method must be set");
      }

      if (date == null) {
        throw new IllegalStateException("date must be set");
      }

      return new RequestAuthorization(this);
    }
  }
}
