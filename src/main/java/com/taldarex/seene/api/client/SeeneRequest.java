package com.taldarex.seene.api.client;

import com.taldarex.seene.api.util.UrlUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Represents a message to be send to the server.
 */
public class SeeneRequest {

    /**
     * The URI to request.
     */
    private String uri;

    /**
     * The query parameters to use as URL parameters or as form URL encoded content.
     */
    private Map<String, String> params;

    /**
     * The class to instantiate if the response body is non-null.
     */
    private Type type;

    /**
     * The class of the elements within the array to instantiate if the response body is non-null and
     * the type being instantiated is an array.
     */
    private Type arrayType;

    /**
     * The preferred response content type.
     */
    private String responseContentType;

    public SeeneRequest setArrayType(Type arrayType) {
        this.arrayType = arrayType;
        return this;
    }

    public Type getArrayType() {
        return arrayType;
    }

    public String getUri() {
        return uri;
    }

    protected void addParams(StringBuilder uri) {
        UrlUtils.addParams(getParams(), uri);
    }

    /**
     * Builds the request URL. Parameters are appended only when the URI has no '?' yet; if it
     * already has a query string, the params map is ignored. A null URI gives null, and an empty
     * parameter string leaves the URI as it is.
     */
    public String generateUri() {
        String uri = this.uri;
        String url;
        if (uri == null) {
            url = null;
        }
        else if (uri.indexOf('?') == -1) {
            StringBuilder builder = new StringBuilder();
            addParams(builder);
            url = (builder.length() > 0) ? uri + "?" + builder
                    : uri;
        }
        else {
            url = uri;
        }
        return url;
    }

    public SeeneRequest setUri(StringBuilder uri) {
        return setUri(uri != null ? uri.toString() : null);
    }

    public SeeneRequest setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public SeeneRequest setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public Type getType() {
        return type;
    }

    public SeeneRequest setType(Type type) {
        this.type = type;
        return this;
    }

    public String getResponseContentType() {
        return responseContentType;
    }

    public SeeneRequest setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
        return this;
    }

    /**
     * Hashes the generated URL so it agrees with equals; with no URI it falls back to identity.
     */
    @Override
    public int hashCode() {
        int hash;
        String url = generateUri();
        if (url != null) {
            hash = url.hashCode();
        }
        else {
            hash = super.hashCode();
        }
        return hash;
    }

    /**
     * Two requests are equal only when both generate the same non-null URL; type, array type and
     * response content type are not compared, and two requests with null URIs are never equal
     * unless they are the same object.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (o == this) equal = true;
        else if (!(o instanceof SeeneRequest)) equal = false;
        else {
            String url = generateUri();
            String otherUrl = ((SeeneRequest) o).generateUri();
            equal = (url != null) && (otherUrl != null) && (url.equals(otherUrl));
        }
        return equal;
    }

    @Override
    public String toString() {
        String string;
        String url = generateUri();
        if (url != null) {
            string = url;
        }
        else {
            string = super.toString();
        }
        return string;
    }
}
