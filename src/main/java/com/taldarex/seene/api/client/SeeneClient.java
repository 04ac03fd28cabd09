package com.taldarex.seene.api.client;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.taldarex.seene.api.RequestError;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base client class for Seene API REST end points
 */
public class SeeneClient {
    
    protected static final String METHOD_DELETE = "DELETE";

    protected static final String METHOD_GET = "GET";

    protected static final String METHOD_PATCH = "PATCH";

    protected static final String METHOD_POST = "POST";
    
    protected static final String METHOD_PUT = "PUT";

    /**
     * "User-Agent" header
     */
    protected static final String HEADER_USER_AGENT = "User-Agent";

    /**
     * "Cache-Control" header
     */
    protected static final String HEADER_CACHE_CONTROL = "Cache-Control";
    
    /**
     * "Authorization" header
     */
    protected static final String HEADER_AUTHORIZATION = "Authorization";

    /**
     * "Accept" header
     */
    protected static final String HEADER_ACCEPT = "Accept";

    /**
     * "Accept-Encoding" header
     */
    protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    /**
     * "Content-Type" header
     */
    protected static final String HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * 422 HTTP status code
     */
    protected static final int HTTP_UNPROCESSABLE_ENTITY = 422;

    /**
     * "SeeneJava/1.0.0" string
     */
    protected static final String USER_AGENT = "SeeneJava/1.0.0";

    /**
     * Create client with the host of the given URL
     * 
     * @param hostname
     * @return client
     */
    public static SeeneClient createClient(final String hostname) {
        String host = null;
        try {
            final URL hostUrl = new URL(hostname);
            host = hostUrl.getHost();
            // Use api.seene.co for the seene.co domain
            if ("seene.co".equals(host)) {
                host = "api.seene.co";
            }
        } catch (final IOException e) {
            throw new IllegalArgumentException(e);
        }
        return new SeeneClient(host);
    }

    /**
     * Create seene client with hostname, port and protocol scheme
     * 
     * @param hostname
     * @param port
     * @param scheme
     */
    public SeeneClient(final String hostname, final int port,
            final String scheme) {
        final StringBuilder uri = new StringBuilder(scheme);
        uri.append("://");
        uri.append(hostname);
        // A port of zero or less is left out of the URI, so the scheme's default port is used.
        if (port > 0) {
            uri.append(':').append(port);
        }
        baseUri = uri.toString();
        // Only the exact host "api.seene.co" is used without a prefix; every other host gets
        // "/api" prepended to its paths.
        if ("api.seene.co".equals(hostname)) {
            prefix = null;
        } else {
            prefix = "/api";
        }
        logger = LoggerFactory.getLogger(SeeneClient.class);
    }

    /**
     * Create seene client with the default hostname
     */
    public SeeneClient() {
        this("api.seene.co");
    }

    /**
     * Create client with hostname
     * 
     * @param hostname
     */
    public SeeneClient(final String hostname) {
        this(hostname, -1, "https");
    }

    protected final String baseUri;

    protected final String prefix;

    private String apiKey;

    /**
     * Gson object used for parsing
     */
    protected Gson gson = GsonUtils.getGson();

    /**
     * Send null values
     * 
     * @param serialize
     *            true to send, false to ignore
     * @return this client
     */
    public SeeneClient setSerializeNulls(final boolean serialize) {
        // Replaces the shared Gson, so the choice applies to every later request body.
        gson = GsonUtils.getGson(serialize);
        return this;
    }

    /**
     * HTTP client used to make requests
     */
    protected OkHttpClient okHttpClient = OkHttpUtils.getOkHttpClient();

    private String user;

    private String userToken;

    private String userAgent = USER_AGENT;

    private String contentScheme = "application/vnd.seene.co; version=3,application/json";

    private Logger logger;

    private boolean loggingEnabled;

    /**
     * Set User-Agent
     * 
     * @param userAgent
     *            if null or empty {@link #USER_AGENT} will be used
     * @return this client
     */
    public SeeneClient setUserAgent(final String userAgent) {
        if (userAgent != null && userAgent.length() > 0) {
            this.userAgent = userAgent;
        } else {
            this.userAgent = USER_AGENT;
        }
        return this;
    }

    /**
     * Set "Accept" header content type to be returned. The default is
     * {@code application/vnd.seene.co; version=3,application/json}.
     * 
     * @param contentScheme
     *            if null or empty the default will be used
     * @return this client
     */
    public SeeneClient setContentScheme(final String contentScheme) {
        if (contentScheme != null && contentScheme.length() > 0) {
            this.contentScheme = contentScheme;
        } else {
            this.contentScheme = "application/vnd.seene.co; version=3,application/json";
        }
        return this;
    }

    /**
     * Set cache
     * 
     * @param cache
     * @return this client
     */
    public SeeneClient setCache(final Cache cache) {
        if (cache != null) {
            // A new HTTP client replaces the current one; a null cache leaves the existing client
            // in place.
            okHttpClient = OkHttpUtils.createOkHttpClient(cache);
        }
        return this;
    }

    /**
     * Set logging enabled
     * 
     * @param loggingEnabled
     *            whether or not logging is enabled
     * @return this client
     */
    public SeeneClient setLoggingEnabled(final boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    /**
     * Get OK HTTP client used to make requests
     * 
     * @return client
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Configure a connection before a request is submitted
     * 
     * <p>
     * This implementation sets the user agent and accept headers and adds the "Authorization" header if the API key
     * or user token were set.
     * 
     * @param connection
     * @return connection with additional configuration
     */
    protected HttpURLConnection configureRequest(
            final HttpURLConnection connection) {
		// make sure request contains an api key for application authentication
		String auth = null;
        // Both credentials share a single Authorization header. With API key k and token t it ends
        // up as "seene api=k, user=t"; with only the token it is "seene user=t".
        if (apiKey != null) {
            connection.setRequestProperty(HEADER_AUTHORIZATION, apiKey);
            auth = connection.getRequestProperty(HEADER_AUTHORIZATION);
        }

		// make sure if auth is already set that user credentials are appended
		if (userToken != null) {
			connection.setRequestProperty(HEADER_AUTHORIZATION,
					auth != null ? auth + ", " + userToken : userToken);
            auth = connection.getRequestProperty(HEADER_AUTHORIZATION);
		}

		// prepend 'seene' scheme parameter in the front of the auth string
		if (auth != null) {
			// The scheme word is added once, after both credential parts are joined, so it never
			// appears twice.
			connection.setRequestProperty(HEADER_AUTHORIZATION, "seene " + auth);
		}

        connection.setRequestProperty(HEADER_USER_AGENT, userAgent);
        connection.setRequestProperty(HEADER_ACCEPT, contentScheme);
        return connection;
    }

    /**
     * Log the request (debug) prior to connecting.
     * 
     * @param request
     * @throws IOException
     */
    protected void logRequest(final HttpURLConnection request)
            throws IOException {
        if (loggingEnabled) {
            logger.debug("---> HTTP {} {}", request.getRequestMethod(),
                    request.getURL());
            for (final Map.Entry<String, List<String>> entry : request
                    .getRequestProperties().entrySet()) {
                // keep credentials out of the log
                if (HEADER_AUTHORIZATION.equalsIgnoreCase(entry.getKey())) {
                    logger.debug("---- {} {}", entry.getKey(), "<redacted>");
                } else {
                    logger.debug("---- {} {}", entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Log the response (debug) after receiving it.
     * 
     * @param request
     * @param durationMs
     * @throws IOException
     */
    protected void logResponse(final HttpURLConnection request, final long durationMs)
            throws IOException {
        if (loggingEnabled) {
            logger.debug("<--- HTTP {} {}ms", request.getURL(), durationMs);
            int count = 0;
            for (final Map.Entry<String, List<String>> entry : request
                    .getHeaderFields().entrySet()) {
                // The first header entry is skipped; for HttpURLConnection that entry is normally
                // the status line, whose key is null.
                if (count++ > 0) {
                    logger.debug("---- {} {}", entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Log an exception (error)
     * 
     * @param message
     * @param exception
     */
    protected void logException(final String message,
            final Exception exception) {
        if (loggingEnabled) {
            logger.error(message, exception);
        }
    }

    /**
     * Configure a URI
     * 
     * <p>
     * This implementation prepends the prefix that was configured during client initialization to the specified URI.
     * This method is used both to configure URIs during requests and during creation of the client's base URI
     * 
     * @param uri
     *            the input URI
     * @return the output URI
     */
    protected String configureUri(final String uri) {
        final String configuredUri;
        // The prefix is not added when it is null or the URI already starts with it, so
        // configuring a URI twice does not double it.
        if (prefix == null || uri.startsWith(prefix)) {
            configuredUri = uri;
        } else {
            configuredUri = prefix + uri;
        }
        return configuredUri;
    }

    /**
     * Open a HTTP connection to the specified URI
     * 
     * @param uri
     * @return connection
     * @throws IOException
     */
    protected HttpURLConnection createConnection(final String uri)
            throws IOException {
        final URL url = new URL(createUri(uri));
        final OkUrlFactory factory = new OkUrlFactory(okHttpClient);

        return factory.open(url);
    }

    /**
     * Open a HTTP connection to the specified URI
     * 
     * @param uri
     * @param method
     * @return connection
     * @throws IOException
     */
    protected HttpURLConnection createConnection(final String uri,
            final String method) throws IOException {
        final HttpURLConnection connection = createConnection(uri);
        connection.setRequestMethod(method);
        return configureRequest(connection);
    }

    /**
     * Open a HTTP GET connection to the specified URI
     * 
     * @param uri
     * @return connection
     * @throws IOException
     */
    protected HttpURLConnection createGet(final String uri) throws IOException {
        return createConnection(uri, METHOD_GET);
    }

    /**
     * Open a HTTP POST connection to the specified URI
     * 
     * @param uri
     * @return connection
     * @throws IOException
     */
    protected HttpURLConnection createPost(final String uri) throws IOException {
        return createConnection(uri, METHOD_POST);
    }

    /**
     * Open a HTTP PUT connection to the specified URI
     * 
     * @param uri
     * @return connection
     * @throws IOException
     */
    protected HttpURLConnection createPut(final String uri) throws IOException {
        return createConnection(uri, METHOD_PUT);
    }
    
    /**
     * Open a HTTP PATCH connection to the specified URI
     * 
     * @param uri
     * @return connection
     * @throws IOException
     */
    protected HttpURLConnection createPatch(final String uri) throws IOException {
        return createConnection(uri, METHOD_PATCH);
    }

    /**
     * Open a HTTP DELETE connection to the specified URI
     * 
     * @param uri
     * @return connection
     * @throws IOException
     */
    protected HttpURLConnection createDelete(final String uri)
            throws IOException {
        return createConnection(uri, METHOD_DELETE);
    }

    /**
     * Set API key
     * 
     * @param apiKey
     *            API key to use for authenticating with the API.
     * @return this client
     */
    public SeeneClient setApiKey(final String apiKey) {
        if (apiKey != null && apiKey.length() > 0) {
            // Stored already in its "api=" form so configureRequest can join it directly; an empty
            // or null key clears it.
            this.apiKey = "api=" + apiKey;
        } else {
            this.apiKey = null;
        }
        return this;
    }

    /**
     * Set user authentication token
     * 
     * @param token
     *            the user's authentication token as returned by the credentials
     *            endpoint
     * @return this client
     */
    public SeeneClient setUserToken(final String token) {
        if (token != null && token.length() > 0) {
            // Stored with the "user=" prefix; an empty or null token clears it, so only the API
            // key is sent.
            this.userToken = "user=" + token;
        } else {
            this.userToken = null;
        }
        return this;
    }

    /**
     * Buffer size used by certain methods, which can be configured by
     * {@link #setBufferSize(int)}.
     */
    private int bufferSize = 8192;

    /**
     * Configure the size of the buffer used by certain client methods.
     * 
     * <p>
     * This is useful for configuring the size of the buffer used to read the input stream when receiving a JSON
     * response.
     * 
     * @param bufferSize
     *            a positive int that sets the size of the buffer
     * @return this client
     * @throws IllegalArgumentException
     *             if {@code bufferSize} is < 1
     */
    public SeeneClient setBufferSize(final int bufferSize) {
        // Zero or negative sizes are rejected because buffered streams and readers cannot use
        // them.
        if (bufferSize < 1) {
            throw new IllegalArgumentException(
                    "Buffer size must be greater than zero");
        }
        this.bufferSize = bufferSize;
        return this;
    }

    /**
     * Get user
     * 
     * @return user, will be null if not set
     */
    public String getUser() {
        return user;
    }

    /**
     * Convert value to JSON
     * 
     * @param object
     * @return JSON string
     * @throws IOException
     */
    protected String toJson(final Object object) throws IOException {
        try {
            return gson.toJson(object);
        } catch (final JsonParseException jpe) {
            final IOException ioe = new IOException(
                    "Parse exception converting object to JSON");
            ioe.initCause(jpe);
            throw ioe;
        }
    }

    /**
     * Parse JSON response and convert to given type
     * 
     * @param <V>
     * @param stream
     * @param type
     * @return parsed value
     * @throws IOException
     */
    protected <V> V parseJson(final InputStream stream, final Type type)
            throws IOException {
        return parseJson(stream, type, null);
    }

    /**
     * Parse JSON response and convert to given type, or to the list type if
     * the response is a JSON array.
     * 
     * @param <V>
     * @param stream
     * @param type
     * @param listType
     * @return parsed value
     * @throws IOException
     */
	protected <V> V parseJson(final InputStream stream, final Type type,
			final Type listType) throws IOException {

		// The reader is closed in both branches, so the caller's stream is closed once this
		// returns, even when parsing fails.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(
                stream, "UTF-8"), bufferSize);

		V result = null;
		if (listType == null) {
			try {
				result = gson.fromJson(reader, type);
			} catch (final JsonParseException jpe) {
				final IOException ioe = new IOException(
						"Parse exception converting JSON to object");
				ioe.initCause(jpe);
				throw ioe;
			} finally {
				try {
					reader.close();
				} catch (final IOException e) {
					logException("Exception closing output stream", e);
				}
			}
		} else {
			final JsonReader jsonReader = new JsonReader(reader);
			try {
				// Peeking only looks at the first token without consuming it, so the full value is
				// still there for whichever type is chosen.
				if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
					result = gson.fromJson(jsonReader, listType);
				} else {
					result = gson.fromJson(jsonReader, type);
				}
			} catch (final JsonParseException jpe) {
				final IOException ioe = new IOException(
						"Parse exception converting JSON to object");
				ioe.initCause(jpe);
				throw ioe;
			} finally {
				try {
					jsonReader.close();
				} catch (final IOException e) {
					logException("Exception closing output stream", e);
				}
			}
		}
		return result;
	}
    
    /**
     * Is the response a client or server error?
     * 
     * @param code
     * @return true if error code, false otherwise
     */
    protected boolean isError(final int code) {
        switch (code) {
        case HttpURLConnection.HTTP_BAD_REQUEST:
        case HttpURLConnection.HTTP_FORBIDDEN:
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
        case HttpURLConnection.HTTP_NOT_FOUND:
        case HttpURLConnection.HTTP_UNAUTHORIZED:
        case HttpURLConnection.HTTP_CONFLICT:
        case HttpURLConnection.HTTP_GONE:
        case HTTP_UNPROCESSABLE_ENTITY:
            return true;
        default:
            return false;
        }
    }

    /**
     * Is the response an OK status?
     * 
     * @param code
     * @return true if ok, false otherwise
     */
    protected boolean isOk(final int code) {
        switch (code) {
        case HttpURLConnection.HTTP_ACCEPTED:
        case HttpURLConnection.HTTP_CREATED:
        case HttpURLConnection.HTTP_OK:
            return true;
        default:
            return false;
        }
    }

    /**
     * Is the response a no content status?
     * 
     * @param code
     * @return true if no content, false otherwise
     */
    protected boolean isEmpty(final int code) {
        return HttpURLConnection.HTTP_NO_CONTENT == code;
    }

    /**
     * Parse error from response stream
     * 
     * @param stream
     * @return error
     * @throws IOException
     */
    protected RequestError parseError(final InputStream stream)
            throws IOException {
        return parseJson(stream, RequestError.class);
    }

    /**
     * Parse body from response stream
     * 
     * @param stream
     * @return response body
     * @throws IOException
     */
    protected Object getBody(final SeeneRequest request,
            final InputStream stream) throws IOException {
        final Type type = request.getType();
        return type != null ? parseJson(stream, type, request.getArrayType()) : null;
    }
    
    /**
     * Create exception from response stream
     * 
     * @param stream
     * @return request exception
     */
    protected IOException createException(final InputStream stream,
            final int code, final String status) {
        // A parsed error body becomes a RequestException. If parsing fails, that parse failure is
        // returned as the exception; if the body parses to null, a generic IOException with the
        // status is returned instead.
        if (isError(code)) {
            RequestError error;
            try {
                error = parseError(stream);
            } catch (final IOException e) {
                return e;
            }
            if (error != null) {
                return new RequestException(error, code);
            }
        } else {
            // Unexpected response
            try {
                // For codes outside the known error set the body is never read, so the stream is
                // closed here.
                stream.close();
            } catch (final IOException e) {
                logException("Exception closing output stream", e);
            }
        }
        final String message;
        if (status != null && status.length() > 0) {
            // A status "Not Found" with code 404 gives "Not Found (404)".
            message = status + " (" + code + ")";
        } else {
            message = "Unknown error occurred (" + code + ")";
        }

        return new IOException(message);
    }

    /**
     * Post an empty body to uri.
     * 
     * @param uri
     * @throws IOException
     */
    public void post(final String uri) throws IOException {
        post(uri, null, null);
    }
    
    /**
     * Put an empty body to uri.
     * 
     * @param uri
     * @throws IOException
     */
    public void put(final String uri) throws IOException {
        put(uri, null, null);
    }
    
    /**
     * Patch an empty body to uri.
     * 
     * @param uri
     * @throws IOException
     */
    public void patch(final String uri) throws IOException {
        patch(uri, null, null);
    }
    
    /**
     * Delete resource at uri
     * 
     * @param uri
     * @throws IOException
     */
    public void delete(final String uri) throws IOException {
        delete(uri, null);
    }
   
    /**
     * POST JSON params to request
     * 
     * @param request
     * @param params
     * @throws IOException
     */
    protected void sendParams(final HttpURLConnection request,
            final Object params) throws IOException {
        // Output is enabled even for an empty body, so POST, PUT and PATCH always send a body.
        request.setDoOutput(true);
        if (params != null) {
            // Send params
            request.setRequestProperty(HEADER_CONTENT_TYPE,
                    "application/json; charset=UTF-8");
            
            final byte[] data = toJson(params).getBytes("UTF-8");
            // The exact byte length is fixed before the stream is opened; writing more or fewer
            // bytes fails the request.
            request.setFixedLengthStreamingMode(data.length);
            final BufferedOutputStream output = new BufferedOutputStream(
                    request.getOutputStream(), bufferSize);
            try {
                output.write(data);
                output.flush();
            } finally {
                try {
                    output.close();
                } catch (final IOException e) {
                    logException("Exception closing output stream", e);
                }
            }
        } else {
            // Send empty body
            request.setFixedLengthStreamingMode(0);
            // With no params, the explicit zero Content-Length declares the empty body.
            request.setRequestProperty("Content-Length", "0");
        }
    }

    private <V> V sendJson(final HttpURLConnection request,
            final Object params, final Type type) throws IOException {
        V result = null;
        sendParams(request, params);

        final int code = request.getResponseCode();
        if (isOk(code)) {
            if (type != null) {
                result = parseJson(getStream(request), type);
            }
        } else if (!isEmpty(code)) {
            throw createException(getStream(request), code,
                    request.getResponseMessage());
        }

        return result;
    }
    
    /**
     * Create an absolute URI using the base URI of the client.
     * 
     * @param uri
     * @return a URI
     */
    protected String createUri(final String uri) {
        return baseUri + configureUri(uri);
    }
    
    /**
     * Get response
     * 
     * @param request
     * @return response
     * @throws IOException
     */
    public InputStream getStream(final SeeneRequest request) throws IOException {
        return getResponseStream(createGet(request.generateUri()));
    }
    
    /**
     * Send POST to uri with given params
     * 
     * @param uri
     * @param params
     * @return response stream
     * @throws IOException
     */
    public InputStream postStream(final String uri, final Object params)
            throws IOException {
        final HttpURLConnection request = createPost(uri);
        sendParams(request, params);
        return getResponseStream(request);
    }
    
    /**
     * Get response from request
     * 
     * @param request
     * @return response
     * @throws IOException
     */
    protected InputStream getResponseStream(final HttpURLConnection request)
            throws IOException {
        // The stream is taken before the status check, so on failure it becomes the body handed to
        // createException.
        final InputStream stream = getStream(request);
        final int responseCode = request.getResponseCode();
        updateRateLimits(request);

        if (isOk(responseCode)) {
            return stream;
        } else {
            throw createException(stream, responseCode,
                    request.getResponseMessage());
        }
    }
    
    /**
     * Get direct response stream
     * 
     * @param request
     * @return stream
     * @throws IOException
     */
    protected InputStream getStream(final HttpURLConnection request)
            throws IOException {
        final InputStream stream;
        // Status codes of 400 and above must be read from the error stream, because getInputStream
        // throws for them.
        if (request.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
            stream = request.getInputStream();
        } else {
            final InputStream errorStream = request.getErrorStream();
            if (errorStream == null) {
                // With no error body, getInputStream is tried instead; for these codes it may
                // throw.
                stream = request.getInputStream(); // For API responses which are errors but do not have a body
            } else {
                stream = errorStream;
            }
        }
        return stream;
    }
    
    public SeeneResponse get(SeeneRequest request) throws IOException {
    	final long startNanos = System.nanoTime();

    	final HttpURLConnection httpRequest = createGet(request.generateUri());
    	// Logged before the Accept override, so the logged Accept value can differ from the one
    	// actually sent.
    	logRequest(httpRequest);
    	
    	final String acceptHeader = request.getResponseContentType();
    	if (acceptHeader != null) {
    		httpRequest.setRequestProperty(HEADER_ACCEPT, acceptHeader);
    	}
    	
    	// The Accept override above must come before this call, because asking for the response
    	// code sends the request and headers are fixed after that.
    	final int code = httpRequest.getResponseCode();
    	SeeneResponse result = null;
    	if (isOk(code)) {
    		result = new SeeneResponse(httpRequest, getBody(request, getStream(httpRequest)));
    	}
    	
        // 204 also yields a response, with a null body; any other non-OK code leaves result null
        // and throws below.
        if (isEmpty(code)) {
        	// no content; successful operation
            result = new SeeneResponse(httpRequest, null);
        }
        
        final long endNanos = System.nanoTime();
        // Duration covers the whole exchange. For example, 250,000,000 ns becomes 250 ms, and any
        // remainder is dropped.
        final long duration = TimeUnit.MILLISECONDS.convert(endNanos - startNanos, TimeUnit.NANOSECONDS);
        
        updateRateLimits(httpRequest);
        logResponse(httpRequest, duration);
    	
        if (result != null) {
        	return result;
        } else {
            throw createException(getStream(httpRequest), code, httpRequest.getResponseMessage());
        }
    }
    
    /**
     * Post request with given body, parsing the response into the given type
     * if the type is not null
     * 
     * @param <V>
     * @param uri
     * @param params
     * @param type
     * @return parsed response or null
     * @throws IOException
     */
    public <V> V post(final String uri, final Object params, final Type type)
            throws IOException {
        final long startNanos = System.nanoTime();

        final HttpURLConnection request = createPost(uri);
        logRequest(request);
        final V result = sendJson(request, params, type);

        final long endNanos = System.nanoTime();
        final long duration = TimeUnit.MILLISECONDS.convert(endNanos
                - startNanos, TimeUnit.NANOSECONDS);

        updateRateLimits(request);
        logResponse(request, duration);
        return result;
    }
    
    /**
     * Put request with given body, parsing the response into the given type
     * if the type is not null
     * 
     * @param <V>
     * @param uri
     * @param params
     * @param type
     * @return parsed response or null
     * @throws IOException
     */
    public <V> V put(final String uri, final Object params, final Type type)
            throws IOException {
        final long startNanos = System.nanoTime();

        final HttpURLConnection request = createPut(uri);
        logRequest(request);
        final V result = sendJson(request, params, type);

        final long endNanos = System.nanoTime();
        final long duration = TimeUnit.MILLISECONDS.convert(endNanos
                - startNanos, TimeUnit.NANOSECONDS);

        updateRateLimits(request);
        logResponse(request, duration);
        return result;
    }

    /**
     * Patch request with given body, parsing the response into the given type
     * if the type is not null
     * 
     * @param <V>
     * @param uri
     * @param params
     * @param type
     * @return parsed response or null
     * @throws IOException
     */
    public <V> V patch(final String uri, final Object params, final Type type)
            throws IOException {
        final long startNanos = System.nanoTime();

        final HttpURLConnection request = createPatch(uri);
        logRequest(request);
        final V result = sendJson(request, params, type);

        final long endNanos = System.nanoTime();
        final long duration = TimeUnit.MILLISECONDS.convert(endNanos
                - startNanos, TimeUnit.NANOSECONDS);

        updateRateLimits(request);
        logResponse(request, duration);
        return result;
    }
    
    /**
     * Delete resource at uri, sending params if given
     * 
     * @param uri
     * @param params
     * @throws IOException
     */
    public void delete(final String uri, final Object params) throws IOException {
        final long startNanos = System.nanoTime();

        final HttpURLConnection request = createDelete(uri);
        logRequest(request);
        
        // With no params, DELETE sends no body at all.
        if (params != null) {
        	sendParams(request, params);
        }

        final int code = request.getResponseCode();
        
        final long endNanos = System.nanoTime();
        final long duration = TimeUnit.MILLISECONDS.convert(
                endNanos - startNanos, TimeUnit.NANOSECONDS);

        updateRateLimits(request);
        logResponse(request, duration);

        // Any code other than OK or 204 becomes a RequestException built from the parsed error
        // body, even if that body did not parse into an error.
        if (!isOk(code) && !isEmpty(code)) {
            throw new RequestException(
                    parseError(getStream(request)), code);
        }
    }

    /**
     * Update rate limits from given request
     * 
     * @param request
     * @return this client
     */
    protected SeeneClient updateRateLimits(final HttpURLConnection request) {
        // Limits are overwritten on every response; a missing or non-numeric header resets the
        // value to -1, meaning unknown.
        final String limitAsString = request.getHeaderField("X-RateLimit-Limit");
        if (limitAsString != null && limitAsString.length() > 0) {
            try {
                requestLimit = Integer.parseInt(limitAsString);
            } catch (final NumberFormatException ignored) {
                requestLimit = -1;
            }
        } else {
            requestLimit = -1;
        }
        final String remainingAsString = request.getHeaderField("X-RateLimit-Remaining");
        if (remainingAsString != null && remainingAsString.length() > 0) {
            try {
                remainingRequests = Integer.parseInt(remainingAsString);
            } catch (final NumberFormatException ignored) {
                remainingRequests = -1;
            }
        } else {
            remainingRequests = -1;
        }
        return this;
    }

    /**
     * Both values stay -1 until a response carrying the rate-limit headers has been seen.
     */
    private int requestLimit = -1;

    private int remainingRequests = -1;

    /**
     * Get remaining client request limit
     * 
     * @return number of requests remaining before the specified limit is reached
     */
    public int getRemainingRequests() {
        return remainingRequests;
    }

    /**
     * Get client request limit
     * 
     * @return maximum client requests allowed
     */
    public int getRequestLimit() {
        return requestLimit;
    }
}
