/*
 * Sends signed HTTP requests with OkHttp and turns JSON responses into Java objects with Gson.
 * Every verb goes through createRequest, which builds the full URL from the base URI and an
 * optional /api prefix, sets the Accept, Date, Authorization and User-Agent headers and encodes
 * any params as a JSON body. The response code then picks one of three paths: 200, 201 or 202
 * parses the body with parseJson, 204 yields null, and anything else becomes an exception, from
 * createException or, in delete, directly from parseError. All state is fixed at construction from
 * the builder, which is also where a logging network interceptor is added to the OkHttp client.
 */
package com.taldarex.seene.api.client;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.taldarex.seene.api.RequestError;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.UserProvider;
import com.taldarex.seene.api.UserProviderException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;

import static java.net.HttpURLConnection.HTTP_ACCEPTED;
import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_CONFLICT;
import static java.net.HttpURLConnection.HTTP_CREATED;
import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_GONE;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

/**
 * The default implementation of {@link ApiClient}.
 */
class DefaultApiClient implements ApiClient {

    private static final String HEADER_ACCEPT = "Accept";
    private static final String HEADER_DATE = "Date";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_USER_AGENT = "User-Agent";

    // Http methods
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";
    private static final String METHOD_PATCH = "PATCH";
    private static final String METHOD_DELETE = "DELETE";

    // Http errors
    private static final int HTTP_UNPROCESSABLE_ENTITY = 422;

    private final String baseUri;
    private final Gson gson;
    private final OkHttpClient okHttpClient;
    /**
     * Null for the public API host and /api for any other host; configureUri puts it in front of
     * request paths that lack it.
     */
    private final String prefix;
    private final UserProvider userProvider;
    private final String secretAccessKey;
    private final String accessClientId;
    private final String userAgent;
    private final int bufferSize;
    private final Logger logger;

    DefaultApiClient(ApiClientBuilder builder) {
        final StringBuilder uri = new StringBuilder(builder.protocol);
        uri.append("://").append(builder.hostname);
        // Ports of zero or below, including the builder's default of -1, leave the port out so the
        // scheme's default port applies.
        if (builder.port > 0) {
            uri.append(':').append(builder.port);
        }
        this.baseUri = uri.toString();
        if (ApiConstants.HOST_API_SEENE.equals(builder.hostname)) {
            this.prefix = null;
        } else {
            this.prefix = ApiConstants.SEGMENT_API;
        }
        this.secretAccessKey = builder.secretAccessKey;
        this.accessClientId = builder.accessClientId;
        this.userAgent = builder.userAgent;
        this.gson = builder.gson;
        this.bufferSize = builder.bufferSize;
        this.userProvider = builder.userProvider;
        this.logger = builder.logger;
        this.okHttpClient = builder.okHttpClient;
        // Registers the logging interceptor on the OkHttp client passed in by the builder, so
        // calls made through that client are logged at debug level.
        this.okHttpClient.networkInterceptors().add(new LoggingInterceptor(logger));
    }

    /**
     * Delegates with null params and type, so createRequest sends an empty body and nothing is
     * parsed from the response.
     */
    @Override
    public void post(final String uri) throws IOException {
        post(uri, null, null);
    }

    @Override
    public void put(final String uri) throws IOException {
        put(uri, null, null);
    }

    @Override
    public void patch(final String uri) throws IOException {
        patch(uri, null, null);
    }

    @Override
    public void delete(final String uri) throws IOException {
        delete(uri, null);
    }

    /**
     * Unlike the other verbs, get returns an ApiResponse wrapper whose body getBody decodes using
     * both the type and the array type from the ApiRequest.
     */
    @Override
    public ApiResponse get(ApiRequest apiRequest) throws IOException {
        final ApiResponse apiResponse;
        final Request request = createRequest(METHOD_GET, apiRequest.generateUri(), null);
        final Response response = okHttpClient.newCall(request).execute();
        final int code = response.code();
        // The body is read only for 200, 201 and 202; a 204 leaves apiResponse null at this point
        // and is handled next, before the error check.
        apiResponse = isOk(code) ? new ApiResponse(null, getBody(apiRequest, response.body().byteStream())) : null;
        // 204 carries no content, so the body is closed and an ApiResponse with a null body is
        // returned.
        if (isEmpty(code)) {
            response.body().close();
            return new ApiResponse(null, null);
        }
        if (apiResponse == null) {
            throw createException(response.body().byteStream(), code, response.message());
        }
        return apiResponse;
    }

    /**
     * The cast to V is unchecked, so a mismatch between type and the caller's variable shows up as
     * a ClassCastException at the call site, not here.
     */
    @SuppressWarnings("unchecked") // In case the caller messed up.
    @Override
    public <V> V post(final String uri, final Map<String, String> params, final Type type) throws IOException {
        final Object entity;
        final Request request = createRequest(METHOD_POST, uri, params);
        final Response response = okHttpClient.newCall(request).execute();
        final int code = response.code();
        if (isOk(code)) {
            // With a null type the body is not read; it is closed below instead.
            entity = type != null ? parseJson(response.body().byteStream(), type) : null;
        } else if (isEmpty(code)) {
            entity = null;
        } else {
            throw createException(response.body().byteStream(), code, response.message());
        }
        // Closes the body on the success and 204 paths; parseJson has already closed its reader
        // when a type was given, and the error path throws before reaching this line.
        response.body().close();
        return (V) entity;
    }

    /**
     * Same flow as post, with the PUT method.
     */
    @SuppressWarnings("unchecked") // In case the caller messed up.
    @Override
    public <V> V put(final String uri, final Map<String, String> params, final Type type) throws IOException {
        final Object entity;
        final Request request = createRequest(METHOD_PUT, uri, params);
        final Response response = okHttpClient.newCall(request).execute();
        final int code = response.code();
        if (isOk(code)) {
            entity = type != null ? parseJson(response.body().byteStream(), type) : null;
        } else if (isEmpty(code)) {
            entity = null;
        } else {
            throw createException(response.body().byteStream(), code, response.message());
        }
        response.body().close();
        return (V) entity;
    }

    /**
     * Same flow as post, with the PATCH method.
     */
    @SuppressWarnings("unchecked") // In case the caller messed up.
    @Override
    public <V> V patch(final String uri, final Map<String, String> params, final Type type) throws IOException {
        final Object entity;
        final Request request = createRequest(METHOD_PATCH, uri, params);
        final Response response = okHttpClient.newCall(request).execute();
        final int code = response.code();
        if (isOk(code)) {
            entity =  type != null ? parseJson(response.body().byteStream(), type) : null;
        } else if (isEmpty(code)) {
            entity = null;
        } else {
            throw createException(response.body().byteStream(), code, response.message());
        }
        response.body().close();
        return (V) entity;
    }

    @Override
    public void delete(final String uri, final Map<String, String> params) throws IOException {
        final Request request = createRequest(METHOD_DELETE, uri, params);

        final Response response = okHttpClient.newCall(request).execute();
        int code = response.code();
        // Any code other than 200, 201, 202 or 204 is a failure here, and the body is parsed
        // straight into a RequestError, without createException's status-message fallback.
        if (!isOk(code) && !isEmpty(code)) {
            throw new RequestException(parseError(response.body().byteStream()), code);
        }
        response.body().close();
    }

    /**
     * Builds the signed OkHttp request shared by all verbs; params, when present, become both the
     * JSON body and input to the authorization, and GET or DELETE without params send no body.
     */
    private Request createRequest(final String method, final String uri, Map<String, String> params) throws IOException {
        // One Date instance feeds both the Date header and the signature, so the two describe the
        // same instant.
        final Date requestDate = new Date();
        final Request.Builder reqBuilder = new Request.Builder().url(createUri(uri));
        // OkHttp wants a body on POST, PUT and PATCH: an empty one when there are no params.
        final RequestBody requestBody = params != null ? createRequestBody(params)
                : METHOD_GET.equals(method) || METHOD_DELETE.equals(method) ? null : RequestBody.create(null, new byte[0]);
        reqBuilder.method(method, requestBody);

        reqBuilder.header(HEADER_ACCEPT, ApiConstants.CONTENT_TYPE_SCHEME_SEENE);
        reqBuilder.header(HEADER_DATE, DateFormatter.getInstance().format(requestDate));
        RequestAuthorization.Builder authBuilder = new RequestAuthorization.Builder(secretAccessKey, accessClientId)
                .date(requestDate)
                .method(method)
                .uri(configureUri(uri));
        if (params != null) {
            authBuilder.params(params);
        }

        // A user is optional: with no provider, or when it returns null, only the client
        // credentials are signed; a null token still leaves the user id in the signature.
        if (userProvider != null) {
            try {
                final User user = userProvider.getUser();
                if (user != null) {
                    final String userToken = user.getApiToken();
                    if (userToken != null) {
                        authBuilder.userToken(userToken);
                    }
                    authBuilder.userId(user.getId());
                }
            } catch (UserProviderException e) {
                throw new IOException(e);
            }
        }
        reqBuilder.header(HEADER_AUTHORIZATION, ApiConstants.AUTH_SCHEME_SEENE + " " + authBuilder.build());

        if (userAgent != null) {
            reqBuilder.header(HEADER_USER_AGENT, userAgent);
        }
        return reqBuilder.build();
    }

    private RequestBody createRequestBody(Map<String, String> params) throws IOException {
        // Gson writes the map as a JSON object of string values, encoded as UTF-8 with a matching
        // charset in the Content-Type.
        final MediaType mediaType = MediaType.parse(ApiConstants.CONTENT_TYPE_JSON + "; charset=" + ApiConstants.CHARSET_UTF8);
        return RequestBody.create(mediaType, toJson(params).getBytes(ApiConstants.CHARSET_UTF8));
    }

    private String createUri(String path) {
        return baseUri + configureUri(path);
    }

    /**
     * With prefix /api, the path /faces becomes /api/faces while /api/faces is left unchanged, so
     * callers may pass either form.
     */
    private String configureUri(String uri) {
        return (prefix != null && !uri.startsWith(prefix)) ? prefix + uri : uri;
    }

    /**
     * Get body of type {@code type} from {@code connection}
     *
     * @param request     The request being processed.
     * @param inputStream The input stream from the request.
     * @return Object of type {@code type}
     * @throws java.io.IOException if an error occurs processing the response body.
     */
    private Object getBody(ApiRequest request, InputStream inputStream) throws IOException {
        final Object body;
        final Type type = request.getType();
        if (type != null) {
            body = parseJson(inputStream, type, request.getArrayType());
        } else {
            // With no target type the body is discarded, but the stream is still closed so the
            // response is released.
            body = null;
            inputStream.close();
        }
        return body;
    }

    private String toJson(final Object object) throws IOException {
        String json;
        try {
            // Gson failures are rethrown as IOException with the original as the cause, so they
            // fit the exception type the verbs declare.
            json = gson.toJson(object);
        } catch (JsonParseException jpe) {
            final IOException ioe = new IOException("Parse exception converting object to JSON");
            ioe.initCause(jpe);
            throw ioe;
        }
        return json;
    }

    private <V> V parseJson(InputStream stream, Type type) throws IOException {
        return parseJson(stream, type, null);
    }

    private <V> V parseJson(InputStream stream, Type type, Type arrayType) throws IOException {
        final Object result;
        // Bodies are decoded as UTF-8 through a reader whose capacity is the builder's bufferSize.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, ApiConstants.CHARSET_UTF8), bufferSize);
        if (arrayType == null) {
            try {
                result = gson.fromJson(reader, type);
            } catch (JsonParseException je) {
                final IOException ioe = new IOException("Parse exception converting JSON to object");
                ioe.initCause(je);
                throw ioe;
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    logException("Exception closing output stream", e);
                }
            }
        } else {
            JsonReader json = new JsonReader(reader);
            try {
                // Peeking the first token picks the target type without consuming input: a body
                // starting with [ is read as arrayType, and anything else, such as an object, as
                // type.
                if (json.peek() == JsonToken.BEGIN_ARRAY) {
                    result = gson.fromJson(json, arrayType);
                } else {
                    result = gson.fromJson(json, type);
                }
            } catch (JsonParseException je) {
                IOException ioe = new IOException("Parse exception converting JSON to object");
                ioe.initCause(je);
                throw ioe;
            } finally {
                try {
                    json.close();
                } catch (IOException e) {
                    logException("Exception closing output stream", e);
                }
            }
        }
        return (V) result;
    }

    private RequestError parseError(InputStream response) throws IOException {
        return parseJson(response, RequestError.class);
    }

    /**
     * Create an exception from the response
     *
     * @param response The response output stream.
     * @param code     The request result code.
     * @param message  The result message string.
     * @return Created exception
     */
    private IOException createException(InputStream response, int code, String message) {
        // Returns rather than throws, so callers write throw createException(...). For codes
        // listed in isError the body is parsed as a RequestError, and closing that reader also
        // closes the stream; a parse failure is itself returned, and a null result falls through
        // to the generic message.
        if (isError(code)) {
            final RequestError error;
            try {
                error = parseError(response);
            } catch (IOException e) {
                return e;
            }
            if (error != null) {
                return new RequestException(error, code);
            }
        } else {
            // Bodies with other codes are not parsed, so the stream is only closed.
            try {
                response.close();
            } catch (IOException ioe) {
                logException("Exception closing output stream", ioe);
            }
        }
        String status;
        // Code 503 with message Service Unavailable gives "Service Unavailable (503)"; an empty or
        // null message gives "Unknown error occurred (503)".
        if (message != null && message.length() > 0) {
            status = message + " (" + code + ")";
        } else {
            status = "Unknown error occurred (" + code + ")";
        }
        return new IOException(status);
    }

    /**
     * Codes for which createException tries to parse the body as a RequestError; any other code,
     * such as 502, gets the status-message IOException.
     */
    private static boolean isError(int code) {
        final boolean validCode;
        switch (code) {
            case HTTP_BAD_REQUEST:          // 400
            case HTTP_UNAUTHORIZED:         // 401
            case HTTP_FORBIDDEN:            // 403
            case HTTP_NOT_FOUND:            // 404
            case HTTP_CONFLICT:             // 409
            case HTTP_GONE:                 // 410
            case HTTP_UNPROCESSABLE_ENTITY: // 422
            case HTTP_INTERNAL_ERROR:       // 500
                validCode = true;
                break;
            default:
                validCode = false;
        }
        return validCode;
    }

    /**
     * Only these three count as success, so other 2xx codes such as 203 go down the error path in
     * every verb.
     */
    private static boolean isOk(int code) {
        boolean okCode;
        switch (code) {
            case HTTP_OK:       // 200
            case HTTP_CREATED:  // 201
            case HTTP_ACCEPTED: // 202
                okCode = true;
                break;
            default:
                okCode = false;
        }
        return okCode;
    }

    /**
     * 204 is kept apart from isOk because there is no body to parse.
     */
    private static boolean isEmpty(int code) {
        return HttpURLConnection.HTTP_NO_CONTENT == code;
    }

    private void logException(final String message, final Exception e) {
        logger.error(message, e);
    }

    /**
     * Logs each request's method, URL and headers before it is sent, then the status, URL, elapsed
     * time and response headers; as a network interceptor it also sees the headers OkHttp adds
     * itself.
     */
    private static class LoggingInterceptor implements Interceptor {

        private final Logger logger;

        public LoggingInterceptor(Logger logger) {
            if (logger == null) {
                throw new NullPointerException();
            }
            this.logger = logger;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // nanoTime is used because it is monotonic; 1,500,000 ns elapsed prints as 1.5ms after
            // dividing by 1e6.
            long start = System.nanoTime();
            final Request request = chain.request();
            logger.debug("---> HTTP {} {}", request.method(), request.url());
            Headers headers = request.headers();
            for (String name : headers.names()) {
                logger.debug("---- {} {}", name, headers.values(name));
            }

            Response response = chain.proceed(request);

            long end = System.nanoTime();
            double elapsedTimeMillis = (end - start) / 1e6;
            logger.debug("<--- HTTP {} {} {}ms", response.code(), request.url(), elapsedTimeMillis);
            headers = response.headers();
            for (String name : headers.names()) {
                logger.debug("---- {} {}", name, headers.values(name));
            }

            return response;
        }
    }

}
