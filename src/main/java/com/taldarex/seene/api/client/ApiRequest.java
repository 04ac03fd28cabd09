/*
 * Describes a GET request: a path, query parameters to append, the type to decode the JSON body
 * into, and another type used when the body is a JSON array. generateUri() is the one place the
 * final path-plus-query string is produced. Equality, hashing and toString all derive from it, so
 * two requests with the same generated URI are equal whatever their types.
 */
package com.taldarex.seene.api.client;

import com.taldarex.seene.api.util.UrlUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Request object for making Seene API requests.
 */
public class ApiRequest {

    private String uri;
    private Map<String, String> params;
    private Type type;
    private Type arrayType;
    private String responseContentType;

    public ApiRequest setArrayType(Type arrayType) {
        this.arrayType = arrayType;
        return this;
    }

    public Type getArrayType() {
        return arrayType;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Protected so a subclass can change how parameters are written into the query string.
     */
    protected void addParams(StringBuilder uri) {
        UrlUtils.addParams(getParams(), uri);
    }

    public String generateUri() {
        String uri = null;
        if (this.uri != null) {
            uri = this.uri;
            // A URI that already has a query string is used as is and the params map is ignored;
            // if the params produce no text, no '?' is added.
            if (uri.indexOf('?') == -1) {
                StringBuilder builder = new StringBuilder();
                addParams(builder);
                if (builder.length() > 0) {
                    uri = uri + "?" + builder;
                }
            }
        }
        return uri;
    }

    public ApiRequest setUri(StringBuilder uri) {
        return setUri(uri != null ? uri.toString() : null);
    }

    public ApiRequest setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public ApiRequest setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public Type getType() {
        return type;
    }

    public ApiRequest setType(Type type) {
        this.type = type;
        return this;
    }

    public String getResponseContentType() {
        return responseContentType;
    }

    public ApiRequest setResponseContentType(String contentType) {
        this.responseContentType = contentType;
        return this;
    }

    @Override
    public int hashCode() {
        int hash;
        String uri = generateUri();
        if (uri != null) {
            hash = uri.hashCode();
        } else {
            // With no URI there is nothing to compare, so the identity hash is used, matching
            // equals, which treats a null URI as equal only to the same instance.
            hash = super.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (obj != this) {
            if (!(obj instanceof ApiRequest)) {
                equal = false;
            } else {
                String thisUri = this.generateUri();
                String otherUri = ((ApiRequest) obj).generateUri();
                equal = thisUri != null && otherUri != null && thisUri.equals(otherUri);
            }
        }
        return equal;
    }

    @Override
    public String toString() {
        String uri = generateUri();
        if (uri == null) {
            uri = super.toString();
        }
        return uri;
    }
}
