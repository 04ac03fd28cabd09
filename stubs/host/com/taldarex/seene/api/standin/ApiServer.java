package com.taldarex.seene.api.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taldarex.seene.api.Activity;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.FieldError;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.ImageStyle;
import com.taldarex.seene.api.Link;
import com.taldarex.seene.api.LinkType;
import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.RequestError;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.SceneState;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.DateFormatter;
import com.taldarex.seene.api.client.Gsons;
import com.taldarex.seene.api.client.RequestAuthorization;
import com.taldarex.seene.android.sync.SeeneClients;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's web API server, which can't be had: a small HTTP server on 127.0.0.1
 * (JDK {@code com.sun.net.httpserver}) that keeps users, scenes, likes, comments, follows, albums,
 * hashtags and activities in memory and answers the endpoints of {@code api/service/seene/*} under
 * {@code /api}, with the JSON the app's models read (written with the app's own {@link Gsons}).
 * <p>
 * Every API call must carry the {@code SEENE} signature that {@link RequestAuthorization} makes
 * with {@link SeeneClients#CLIENT_ID} and {@link SeeneClients#CLIENT_SECRET}; a call signed for a
 * user is checked against that user's api token. Errors answer with a {@link RequestError} body:
 * 401 without a valid user where one is needed, 404 for unknown ids, 422 for invalid fields.
 * <p>
 * {@code /secure_upload_urls/*} hand out URLs under {@code /files/} on this server that take one
 * PUT each; the files are served back there, also under an image transform prefix such as
 * {@code /w320-r90/files/...}; asked for gzip, a file is sent compressed as it goes out (chunked,
 * with no length), as web servers do. The app's {@code TransformUrlBuilder} drops the port from such
 * URLs, so {@link #start(int)} also installs a JVM {@link ProxySelector} that sends plain-http
 * requests for the port-less 127.0.0.1 to this server (it answers them as a proxy).
 */
public class ApiServer {

    public static final String HOST = "127.0.0.1";

    private static final int HTTP_UNPROCESSABLE = 422;
    private static final Pattern MENTION = Pattern.compile("@(\\w+)");
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final Pattern URL = Pattern.compile("https?://\\S+");
    private static final Pattern TRANSFORM = Pattern.compile("^/[a-z0-9-]+(/files/.*)$");

    private final Gson gson = Gsons.createGson(false);
    private final HttpServer server;
    private final String base;

    private final Map<Long, SUser> users = new LinkedHashMap<>();
    private final Map<String, SScene> scenes = new LinkedHashMap<>();
    private final Map<Long, SComment> comments = new LinkedHashMap<>();
    private final Map<Long, SAlbum> albums = new LinkedHashMap<>();
    private final List<SActivity> activities = new ArrayList<>();
    /** follower id -> ids of the users followed */
    private final Map<Long, Set<Long>> follows = new LinkedHashMap<>();
    private final Set<String> hashtags = new LinkedHashSet<>();
    /** file path -> content */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    /** file path -> upload key of its one PUT */
    private final Map<String, String> uploads = new LinkedHashMap<>();
    private long nextId = 1;

    static class SUser {
        long id;
        String username, email, password, name, bio, avatarUrl, websiteUrl, apiToken, coverSceneId;
        Boolean privateProfile = false;
        Date createdAt = new Date(), updatedAt = createdAt;
    }

    static class SScene {
        String id, shortCode, caption, posterUrl, modelUrl, flashLevel, location, filterCode, importSource;
        long userId;
        Integer orientation;
        Float latitude, longitude;
        Boolean shared = false;
        SceneState state = SceneState.PENDING;
        Date createdAt = new Date(), updatedAt = createdAt, capturedAt, sharedAt;
        final Set<Long> likers = new LinkedHashSet<>();
        List<String> tags = new ArrayList<>();
    }

    static class SComment {
        long id, userId;
        String sceneId, body;
        Date createdAt = new Date();
    }

    static class SAlbum {
        long id, userId;
        String title, description, shortCode, coverSceneId;
        Boolean shared = true;
        Date createdAt = new Date(), updatedAt = createdAt;
        final List<String> sceneIds = new ArrayList<>();
        final Set<Long> subscribers = new LinkedHashSet<>();
    }

    static class SActivity {
        long id, userId;
        Activity activity;
    }

    /** An error answer: status and the RequestError body. */
    static class Failure extends RuntimeException {
        final int status;
        final List<FieldError> errors;

        Failure(int status, int code, String message) {
            this(status, message, Collections.singletonList(new FieldError().setCode(code).setMessage(message)));
        }

        Failure(int status, String message, List<FieldError> errors) {
            super(message);
            this.status = status;
            this.errors = errors;
        }
    }

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        base = "http://" + HOST + ":" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    /**
     * Starts an empty stand-in on 127.0.0.1 (port 0 picks a free one) and routes the port-less
     * http://127.0.0.1 to it (see the class comment).
     */
    public static ApiServer start(int port) throws IOException {
        final ApiServer apiServer = new ApiServer(port);
        apiServer.server.start();
        final ProxySelector fallback = ProxySelector.getDefault();
        final Proxy self = new Proxy(Proxy.Type.HTTP, apiServer.server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("http".equals(uri.getScheme()) && HOST.equals(uri.getHost())
                        && (uri.getPort() == -1 || uri.getPort() == 80)) {
                    return Collections.singletonList(self);
                }
                return fallback != null ? fallback.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return apiServer;
    }

    /** The address to give the app's {@code seene.api.url} setting, e.g. http://127.0.0.1:8089. */
    public String getUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /**
     * Runs the stand-in on its own, on the port of the system property {@code standin.port}
     * (default 8089); with {@code standin.fill=true} it is filled with the sample content
     * ({@link ApiFill}) through its own endpoints.
     */
    public static void main(String[] args) throws Exception {
        final ApiServer apiServer = start(Integer.getInteger("standin.port", 8089));
        if (Boolean.getBoolean("standin.fill")) {
            ApiFill.fill(apiServer.getUrl());
        }
        System.out.println("API stand-in running at " + apiServer.getUrl() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            final byte[] body = readAll(ex.getRequestBody());
            final String path = ex.getRequestURI().getPath();
            final Object result;
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    result = api(ex, path.substring(4), body);
                } else {
                    result = file(ex, path, body);
                }
            }
            final String encoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
            if (result instanceof byte[] && encoding != null && encoding.contains("gzip")) {
                ex.getResponseHeaders().set("Content-Type", contentType(path));
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
                ex.sendResponseHeaders(200, 0);
                try (OutputStream os = new GZIPOutputStream(ex.getResponseBody())) {
                    os.write((byte[]) result);
                }
            } else if (result instanceof byte[]) {
                send(ex, 200, contentType(path), (byte[]) result);
            } else if (result == null) {
                ex.sendResponseHeaders(204, -1);
            } else {
                final int status = "POST".equals(ex.getRequestMethod()) && result instanceof Created ? 201 : 200;
                final Object entity = result instanceof Created ? ((Created) result).entity : result;
                send(ex, status, "application/json; charset=UTF-8", gson.toJson(entity).getBytes("UTF-8"));
            }
        } catch (Failure f) {
            final RequestError error = new RequestError().setMessage(f.getMessage()).setErrors(f.errors);
            send(ex, f.status, "application/json; charset=UTF-8", gson.toJson(error).getBytes("UTF-8"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8",
                    gson.toJson(new RequestError().setMessage(String.valueOf(e))).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    /** A resource just created (answered with 201). */
    static class Created {
        final Object entity;

        Created(Object entity) {
            this.entity = entity;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return path.endsWith(".gif") ? "image/gif" : "application/octet-stream";
    }

    private static Failure notFound(String what) {
        return new Failure(404, FieldError.CODE_NOT_FOUND, what + " not found");
    }

    private static Failure invalid(String message) {
        return new Failure(HTTP_UNPROCESSABLE, FieldError.CODE_UNPROCESSABLE, message);
    }

    // ------------------------------------------------------------------ files

    /** GET of a stored file (also under a transform prefix), PUT of an upload URL. */
    private Object file(HttpExchange ex, String path, byte[] body) {
        final Matcher transform = TRANSFORM.matcher(path);
        if (!path.startsWith("/files/") && transform.matches()) {
            path = transform.group(1);
        }
        if ("PUT".equals(ex.getRequestMethod())) {
            final String key = uploads.get(path);
            if (key == null || !("key=" + key).equals(ex.getRequestURI().getRawQuery())) {
                throw new Failure(403, FieldError.CODE_UNAUTHORIZED, "Upload not allowed");
            }
            uploads.remove(path);
            files.put(path, body);
            return null;
        }
        final byte[] content = files.get(path);
        if (content == null) {
            throw notFound("File");
        }
        return content;
    }

    /** A new upload URL under /files/ for one PUT, with its key in the query. */
    private String uploadUrl(String path) {
        final String key = UUID.randomUUID().toString();
        uploads.put(path, key);
        return base + path + "?key=" + key;
    }

    // ------------------------------------------------------------------ API

    private Object api(HttpExchange ex, String path, byte[] body) throws IOException {
        final String method = ex.getRequestMethod();
        final Map<String, String> params = body.length > 0
                ? gson.<Map<String, String>>fromJson(new String(body, "UTF-8"), new TypeToken<LinkedHashMap<String, String>>() { }.getType())
                : null;
        final SUser me = authorize(ex, method, params);
        final Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        final Map<String, String> in = new LinkedHashMap<>(query);
        if (params != null) {
            in.putAll(params);
        }
        final List<String> s = new ArrayList<>(Arrays.asList(path.substring(1).split("/")));
        final String route = method + " " + pattern(s);

        switch (route) {
            // users
            case "POST users":
                return new Created(userView(signUp(in), null, true));
            case "POST users/authenticate":
                return userView(logIn(in), null, true);
            case "GET users/validate":
                return validate(in.get("username"));
            case "GET current_user":
                return userView(need(me), me, false);
            case "PATCH current_user/profile":
                return userView(editProfile(need(me), in), me, false);
            case "PATCH current_user/update_avatar":
                // the app sends the uploaded avatar's file name, found among the user's uploads
                need(me).avatarUrl = in.get("filename").contains("/") ? in.get("filename")
                        : base + "/files/avatars/" + me.id + "/" + in.get("filename");
                return userView(me, me, false);
            case "PATCH current_user/cover":
                need(me).coverSceneId = ownScene(me, in.get("scene_id")).id;
                return userView(me, me, false);
            case "DELETE current_user/cover":
                need(me).coverSceneId = null;
                return null;
            case "GET current_user/followers":
                return usersPage(followers(need(me).id), me, query);
            case "GET current_user/followings":
                return usersPage(followings(need(me).id), me, query);
            case "GET current_user/followers/requested":
            case "GET current_user/followings/requested":
            case "GET current_user/blocked":
                need(me);
                return usersPage(Collections.<SUser>emptyList(), me, query);
            case "GET users/search":
                return usersPage(searchUsers(in.get("query")), me, query);
            case "GET users/*":
                return userView(user(s.get(1)), me, false);
            case "GET users/*/followers":
                return usersPage(followers(user(s.get(1)).id), me, query);
            case "GET users/*/followings":
                return usersPage(followings(user(s.get(1)).id), me, query);
            case "POST users/*/follow":
                return userView(follow(need(me), user(s.get(1))), me, false);
            case "DELETE users/*/follow":
                following(need(me).id).remove(user(s.get(1)).id);
                return null;
            case "POST users/*/report":
            case "POST users/*/block":
            case "DELETE users/*/block":
            case "POST users/*/approve":
            case "POST users/*/ignore":
                need(me);
                user(s.get(1));
                return null;
            case "GET users/*/scenes":
                return scenesPage(userScenes(user(s.get(1)), me, in), me, query);
            case "GET users/*/likes":
                return scenesPage(likedScenes(user(s.get(1)), me), me, query);
            case "GET users/*/albums":
                return albumsPage(userAlbums(user(s.get(1)), me), me, query);
            // scenes
            case "GET scenes/timeline":
                return scenesPage(timeline(me), me, query);
            case "POST scenes":
                return new Created(sceneView(createScene(need(me), in.get("identifier")), me, true));
            case "GET scenes/*":
                return sceneView(scene(s.get(1), me), me, true);
            case "PATCH scenes/*":
                return sceneView(editScene(ownScene(need(me), s.get(1)), in), me, true);
            case "DELETE scenes/*":
                deleteScene(ownScene(need(me), s.get(1)));
                return null;
            case "POST scenes/*/report":
                need(me);
                scene(s.get(1), me);
                return null;
            case "POST scenes/*/likes":
                return sceneView(like(need(me), scene(s.get(1), me)), me, true);
            case "DELETE scenes/*/likes":
                scene(s.get(1), need(me)).likers.remove(me.id);
                return null;
            case "GET scenes/*/likes":
                return usersPage(likers(scene(s.get(1), me)), me, query);
            case "GET scenes/*/comments":
                return commentsPage(sceneComments(scene(s.get(1), me), -1), me, query);
            case "POST scenes/*/comments":
                return commentsPage(comment(need(me), scene(s.get(1), me), in), me, Collections.<String, String>emptyMap());
            case "GET scenes/*/media_url":
                return media(scene(s.get(1), me), in.get("media_type"));
            case "DELETE comments/*":
                deleteComment(need(me), s.get(1));
                return null;
            case "POST comments/*/report":
                need(me);
                commentById(s.get(1));
                return null;
            case "GET hashtags/search":
                return hashtagsPage(in.get("query"), Boolean.parseBoolean(in.get("include_empty")), query);
            case "GET hashtags/*/scenes":
                return scenesPage(hashtagScenes(s.get(1), me), me, query);
            // uploads
            case "POST secure_upload_urls/scene":
                return sceneUpload(ownScene(need(me), in.get("scene_id")));
            case "POST secure_upload_urls/user":
                return avatarUpload(need(me), in.get("avatar_filename"));
            // albums
            case "POST albums":
                return new Created(albumView(editAlbum(newAlbum(need(me)), in), me));
            case "GET albums/featured":
                return albumsPage(featuredAlbums(), me, query);
            case "GET albums/suggested":
                return albumsPage(suggestedAlbums(me), me, query);
            case "GET albums/subscriptions":
                return albumsPage(subscriptions(need(me)), me, query);
            case "GET albums/*":
                return albumView(album(s.get(1), me), me);
            case "PATCH albums/*":
                return albumView(editAlbum(ownAlbum(need(me), s.get(1)), in), me);
            case "DELETE albums/*":
                albums.remove(ownAlbum(need(me), s.get(1)).id);
                return null;
            case "GET albums/*/scenes":
                return scenesPage(albumScenes(album(s.get(1), me), me), me, query);
            case "POST albums/*/scene":
                addToAlbum(ownAlbum(need(me), s.get(1)), scene(in.get("scene_id"), me));
                return null;
            case "DELETE albums/*/scene":
                ownAlbum(need(me), s.get(1)).sceneIds.remove(in.get("scene_id"));
                return null;
            case "POST albums/*/subscription":
                album(s.get(1), need(me)).subscribers.add(me.id);
                return null;
            case "DELETE albums/*/subscription":
                album(s.get(1), need(me)).subscribers.remove(me.id);
                return null;
            case "PATCH albums/*/cover":
                ownAlbum(need(me), s.get(1)).coverSceneId = scene(in.get("scene_id"), me).id;
                return null;
            case "DELETE albums/*/cover":
                ownAlbum(need(me), s.get(1)).coverSceneId = null;
                return null;
            // activities and homescreen
            case "GET activities":
                return page("activities", userActivities(need(me)), query);
            case "GET homescreen":
                return page("widgets", Collections.emptyList(), query);
            default:
                throw notFound("Endpoint " + method + " " + path);
        }
    }

    /** The path with its id segment as '*', e.g. "users/*&#47;follow". */
    private static String pattern(List<String> s) {
        final List<String> names = Arrays.asList("authenticate", "validate", "search", "timeline", "featured",
                "suggested", "subscriptions");
        final StringBuilder route = new StringBuilder(s.get(0));
        for (int i = 1; i < s.size(); i++) {
            final boolean id = i == 1 && !"current_user".equals(s.get(0)) && !"secure_upload_urls".equals(s.get(0))
                    && !names.contains(s.get(1));
            route.append('/').append(id ? "*" : s.get(i));
        }
        return route.toString();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        final Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /**
     * Checks the SEENE signature: client id, then the HMAC that RequestAuthorization makes over
     * method, path, parameters, date and, for a call made for a user, that user's api token.
     * Returns that user, or null for a call made without one.
     */
    private SUser authorize(HttpExchange ex, String method, Map<String, String> params) {
        final String header = ex.getRequestHeaders().getFirst("Authorization");
        final String date = ex.getRequestHeaders().getFirst("Date");
        if (header == null || !header.startsWith("SEENE ") || date == null) {
            throw new Failure(401, FieldError.CODE_APPLICATION_KEY, "Missing authorization");
        }
        final String[] parts = header.substring(6).split(":");
        if (!SeeneClients.CLIENT_ID.equals(parts[0])) {
            throw new Failure(401, FieldError.CODE_APPLICATION_KEY, "Unknown client");
        }
        final SUser user = parts.length > 2 && parts[2].matches("\\d+") ? users.get(Long.valueOf(parts[2])) : null;
        final RequestAuthorization.Builder builder = new RequestAuthorization.Builder(SeeneClients.CLIENT_SECRET,
                SeeneClients.CLIENT_ID)
                .method(method)
                .uri(ex.getRequestURI().toString())
                .date(parseDate(date));
        if (params != null) {
            builder.params(params);
        }
        if (user != null) {
            builder.userToken(user.apiToken).userId(user.id);
        }
        if (parts.length > 2 && user == null || !builder.build().toString().equals(header.substring(6))) {
            throw new Failure(401, FieldError.CODE_INVALID_AUTHENTICATION, "Invalid authentication");
        }
        return user;
    }

    private static Date parseDate(String date) {
        try {
            return DateFormatter.getInstance().deserialize(new JsonPrimitive(date), Date.class, null);
        } catch (RuntimeException e) {
            throw new Failure(401, FieldError.CODE_INVALID_AUTHENTICATION, "Invalid date");
        }
    }

    private static SUser need(SUser me) {
        if (me == null) {
            throw new Failure(401, FieldError.CODE_UNAUTHORIZED, "Authentication required");
        }
        return me;
    }

    // ------------------------------------------------------------------ users

    private SUser signUp(Map<String, String> in) {
        final SUser user = new SUser();
        user.username = in.get("username");
        user.email = in.get("email");
        user.password = in.get("password");
        final List<FieldError> errors = new ArrayList<>();
        checkUsername(user.username, null, errors);
        if (user.email == null || !user.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add(new FieldError().setCode(FieldError.CODE_UNPROCESSABLE).setMessage("Email is invalid"));
        } else if (findUser(u -> u.email.equalsIgnoreCase(user.email)) != null) {
            errors.add(new FieldError().setCode(FieldError.CODE_UNPROCESSABLE).setMessage("Email has already been taken"));
        }
        if (user.password == null || user.password.length() < 6) {
            errors.add(new FieldError().setCode(FieldError.CODE_UNPROCESSABLE)
                    .setMessage("Password is too short (minimum is 6 characters)"));
        }
        if (!errors.isEmpty()) {
            throw validationFailure(errors);
        }
        user.id = nextId++;
        user.name = user.username;
        user.apiToken = UUID.randomUUID().toString().replace("-", "");
        users.put(user.id, user);
        return user;
    }

    private static Failure validationFailure(List<FieldError> errors) {
        final StringBuilder message = new StringBuilder();
        for (FieldError error : errors) {
            message.append(message.length() > 0 ? "; " : "").append(error.getMessage());
        }
        return new Failure(HTTP_UNPROCESSABLE, message.toString(), errors);
    }

    private void checkUsername(String username, SUser self, List<FieldError> errors) {
        if (username == null || !username.matches("\\w{1,30}")) {
            errors.add(new FieldError().setCode(FieldError.CODE_UNPROCESSABLE)
                    .setMessage("Username must be 1 to 30 letters, digits or underscores"));
        } else {
            final SUser other = findUser(u -> u.username.equalsIgnoreCase(username));
            if (other != null && other != self) {
                errors.add(new FieldError().setCode(FieldError.CODE_UNPROCESSABLE).setMessage("Username has already been taken"));
            }
        }
    }

    private JsonObject validate(String username) {
        final List<FieldError> errors = new ArrayList<>();
        checkUsername(username, null, errors);
        final JsonObject validation = new JsonObject();
        validation.addProperty("valid", errors.isEmpty());
        validation.add("errors", gson.toJsonTree(errors));
        return validation;
    }

    private SUser logIn(Map<String, String> in) {
        final String username = in.get("username");
        final SUser user = findUser(u -> u.username.equalsIgnoreCase(String.valueOf(username)));
        if (user == null || !user.password.equals(in.get("password"))) {
            throw new Failure(401, FieldError.CODE_INVALID_CREDENTIALS, "Invalid username or password");
        }
        return user;
    }

    private SUser editProfile(SUser me, Map<String, String> in) {
        final String website = in.get("website_url");
        if (website != null && !website.isEmpty() && !website.matches("https?://\\S+")) {
            throw validationFailure(Collections.singletonList(new FieldError().setCode(FieldError.CODE_UNPROCESSABLE)
                    .setMessage("Website must be a web address (http:// or https://)")));
        }
        if (in.containsKey("username")) {
            final List<FieldError> errors = new ArrayList<>();
            checkUsername(in.get("username"), me, errors);
            if (!errors.isEmpty()) {
                throw validationFailure(errors);
            }
            me.username = in.get("username");
        }
        if (in.containsKey("name")) {
            me.name = in.get("name");
        }
        if (in.containsKey("email")) {
            me.email = in.get("email");
        }
        if (in.containsKey("bio")) {
            me.bio = in.get("bio");
        }
        if (in.containsKey("avatar_url")) {
            me.avatarUrl = in.get("avatar_url");
        }
        if (in.containsKey("website_url")) {
            me.websiteUrl = in.get("website_url");
        }
        if (in.containsKey("private_profile")) {
            me.privateProfile = Boolean.valueOf(in.get("private_profile"));
        }
        me.updatedAt = new Date();
        return me;
    }

    private SUser findUser(Predicate<SUser> test) {
        for (SUser user : users.values()) {
            if (test.test(user)) {
                return user;
            }
        }
        return null;
    }

    /** A user by id or by "@username". */
    private SUser user(String idOrName) {
        final SUser user = idOrName.startsWith("@")
                ? findUser(u -> u.username.equalsIgnoreCase(idOrName.substring(1)))
                : idOrName.matches("\\d+") ? users.get(Long.valueOf(idOrName)) : null;
        if (user == null) {
            throw notFound("User");
        }
        return user;
    }

    private Set<Long> following(long userId) {
        Set<Long> set = follows.get(userId);
        if (set == null) {
            set = new LinkedHashSet<>();
            follows.put(userId, set);
        }
        return set;
    }

    private List<SUser> followings(long userId) {
        final List<SUser> list = new ArrayList<>();
        for (Long id : following(userId)) {
            list.add(users.get(id));
        }
        return list;
    }

    private List<SUser> followers(long userId) {
        final List<SUser> list = new ArrayList<>();
        for (SUser user : users.values()) {
            if (following(user.id).contains(userId)) {
                list.add(user);
            }
        }
        return list;
    }

    private SUser follow(SUser me, SUser user) {
        if (me == user) {
            throw invalid("You cannot follow yourself");
        }
        if (following(me.id).add(user.id)) {
            activity(user, me, "follow", "@" + me.username + " started following you.", null);
        }
        return user;
    }

    private List<SUser> searchUsers(String text) {
        final String needle = String.valueOf(text).toLowerCase(Locale.US);
        final List<SUser> list = new ArrayList<>();
        for (SUser user : users.values()) {
            if (user.username.toLowerCase(Locale.US).contains(needle)
                    || user.name != null && user.name.toLowerCase(Locale.US).contains(needle)) {
                list.add(user);
            }
        }
        return list;
    }

    private JsonObject avatarUpload(SUser me, String filename) {
        final String name = filename == null || "null".equals(filename) ? UUID.randomUUID() + ".jpeg" : filename;
        final JsonObject resource = new JsonObject();
        resource.addProperty("avatar_url", uploadUrl("/files/avatars/" + me.id + "/" + name));
        return resource;
    }

    // ------------------------------------------------------------------ scenes

    /** A scene by id or short code, as the viewer may see it. */
    private SScene scene(String idOrCode, SUser viewer) {
        SScene scene = scenes.get(idOrCode);
        if (scene == null) {
            for (SScene other : scenes.values()) {
                if (other.shortCode.equals(idOrCode)) {
                    scene = other;
                }
            }
        }
        if (scene == null || !visible(scene, viewer)) {
            throw notFound("Scene");
        }
        return scene;
    }

    private static boolean visible(SScene scene, SUser viewer) {
        return viewer != null && scene.userId == viewer.id || scene.shared && scene.state == SceneState.READY;
    }

    private SScene ownScene(SUser me, String id) {
        final SScene scene = scene(String.valueOf(id), me);
        if (scene.userId != me.id) {
            throw new Failure(403, FieldError.CODE_UNAUTHORIZED, "Not your scene");
        }
        return scene;
    }

    private SScene createScene(SUser me, String id) {
        if (id == null || id.isEmpty() || "null".equals(id)) {
            throw invalid("Identifier is missing");
        }
        if (scenes.containsKey(id)) {
            throw invalid("Identifier has already been taken");
        }
        final SScene scene = new SScene();
        scene.id = id;
        scene.userId = me.id;
        scene.shortCode = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()), 36).substring(0, 8);
        scenes.put(id, scene);
        return scene;
    }

    private SScene editScene(SScene scene, Map<String, String> in) {
        if (in.containsKey("caption")) {
            scene.caption = in.get("caption");
            scene.tags = new ArrayList<>();
            final Matcher matcher = HASHTAG.matcher(scene.caption);
            while (matcher.find()) {
                final String tag = matcher.group(1).toLowerCase(Locale.US);
                scene.tags.add(tag);
                hashtags.add(tag);
            }
        }
        scene.flashLevel = in.containsKey("flash_level") ? in.get("flash_level") : scene.flashLevel;
        scene.modelUrl = in.containsKey("model_url") ? in.get("model_url") : scene.modelUrl;
        scene.posterUrl = in.containsKey("poster_url") ? in.get("poster_url") : scene.posterUrl;
        scene.location = in.containsKey("location") ? in.get("location") : scene.location;
        scene.filterCode = in.containsKey("filter_code") ? in.get("filter_code") : scene.filterCode;
        scene.importSource = in.containsKey("import_source") ? in.get("import_source") : scene.importSource;
        if (in.containsKey("orientation")) {
            scene.orientation = Integer.valueOf(in.get("orientation"));
        }
        if (in.containsKey("latitude")) {
            scene.latitude = Float.valueOf(in.get("latitude"));
        }
        if (in.containsKey("longitude")) {
            scene.longitude = Float.valueOf(in.get("longitude"));
        }
        if (in.containsKey("shared")) {
            scene.shared = Boolean.valueOf(in.get("shared"));
        }
        if (in.containsKey("captured_at")) {
            scene.capturedAt = DateFormatter.getInstance().deserialize(new JsonPrimitive(in.get("captured_at")), Date.class, null);
        }
        if (Boolean.parseBoolean(in.get("finalize"))) {
            if (!files.containsKey(filePath(scene.modelUrl)) || !files.containsKey(filePath(scene.posterUrl))) {
                throw invalid("Scene files have not been uploaded");
            }
            scene.state = SceneState.READY;
        }
        if (scene.shared && scene.sharedAt == null && scene.state == SceneState.READY) {
            scene.sharedAt = new Date();
        }
        scene.updatedAt = new Date();
        return scene;
    }

    /** The path under /files/ of a URL this server handed out, or null. */
    private String filePath(String url) {
        return url != null && url.startsWith(base + "/files/") ? URI.create(url).getPath() : null;
    }

    private void deleteScene(SScene scene) {
        scenes.remove(scene.id);
        comments.values().removeIf(c -> c.sceneId.equals(scene.id));
        for (SAlbum album : albums.values()) {
            album.sceneIds.remove(scene.id);
        }
        for (SUser user : users.values()) {
            if (scene.id.equals(user.coverSceneId)) {
                user.coverSceneId = null;
            }
        }
    }

    private JsonObject sceneUpload(SScene scene) {
        final JsonObject resource = new JsonObject();
        resource.addProperty("model_url", uploadUrl("/files/scenes/" + scene.id + "/model.oemodel"));
        resource.addProperty("poster_url", uploadUrl("/files/scenes/" + scene.id + "/poster.jpg"));
        return resource;
    }

    private SScene like(SUser me, SScene scene) {
        if (scene.likers.add(me.id) && scene.userId != me.id) {
            activity(users.get(scene.userId), me, "like", "@" + me.username + " liked your scene.", scene);
        }
        return scene;
    }

    private List<SUser> likers(SScene scene) {
        final List<SUser> list = new ArrayList<>();
        for (Long id : scene.likers) {
            list.add(users.get(id));
        }
        Collections.reverse(list);
        return list;
    }

    /** Newest first. */
    private List<SScene> newest(Predicate<SScene> test) {
        final List<SScene> list = new ArrayList<>();
        for (SScene scene : scenes.values()) {
            if (test.test(scene)) {
                list.add(scene);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Shared scenes of the user and the users followed; all shared scenes without a user. */
    private List<SScene> timeline(SUser me) {
        return newest(scene -> visible(scene, null)
                && (me == null || scene.userId == me.id || following(me.id).contains(scene.userId)));
    }

    private List<SScene> userScenes(SUser user, SUser me, Map<String, String> in) {
        final boolean onlyPrivate = Boolean.parseBoolean(in.get("only_private"));
        final boolean onlyPublic = Boolean.parseBoolean(in.get("only_public"));
        return newest(scene -> scene.userId == user.id && visible(scene, me)
                && !(onlyPrivate && scene.shared) && !(onlyPublic && !scene.shared));
    }

    private List<SScene> likedScenes(SUser user, SUser me) {
        return newest(scene -> scene.likers.contains(user.id) && visible(scene, me));
    }

    private List<SScene> hashtagScenes(String tag, SUser me) {
        final String name = tag.toLowerCase(Locale.US);
        if (!hashtags.contains(name)) {
            throw notFound("Hashtag");
        }
        return newest(scene -> scene.tags.contains(name) && visible(scene, me));
    }

    private JsonObject hashtagsPage(String text, boolean includeEmpty, Map<String, String> query) {
        final String needle = String.valueOf(text).toLowerCase(Locale.US).replace("#", "");
        final List<Hashtag> list = new ArrayList<>();
        for (String tag : hashtags) {
            final int count = newest(scene -> scene.tags.contains(tag) && visible(scene, null)).size();
            if (tag.startsWith(needle) && (includeEmpty || count > 0)) {
                list.add(new Hashtag().setName(tag).setSharedScenesCount(count));
            }
        }
        return page("hashtags", list, query);
    }

    private JsonObject media(SScene scene, String type) throws IOException {
        final byte[] poster = files.get(filePath(scene.posterUrl));
        if (!"gif".equals(type) || poster == null) {
            throw notFound("Media " + type);
        }
        final String path = "/files/scenes/" + scene.id + "/media.gif";
        if (!files.containsKey(path)) {
            final BufferedImage image = ImageIO.read(new ByteArrayInputStream(poster));
            final ByteArrayOutputStream gif = new ByteArrayOutputStream();
            ImageIO.write(image, "gif", gif);
            files.put(path, gif.toByteArray());
        }
        final JsonObject media = new JsonObject();
        media.addProperty("url", base + path);
        return media;
    }

    // ------------------------------------------------------------------ comments

    private SComment commentById(String id) {
        final SComment comment = id.matches("\\d+") ? comments.get(Long.valueOf(id)) : null;
        if (comment == null) {
            throw notFound("Comment");
        }
        return comment;
    }

    /** Newest first, only those after the given id (-1: all). */
    private List<SComment> sceneComments(SScene scene, long after) {
        final List<SComment> list = new ArrayList<>();
        for (SComment comment : comments.values()) {
            if (comment.sceneId.equals(scene.id) && comment.id > after) {
                list.add(comment);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Posts a comment; answers the scene's comments after last_comment_id, the new one included. */
    private List<SComment> comment(SUser me, SScene scene, Map<String, String> in) {
        final String body = in.get("body");
        if (body == null || body.trim().isEmpty()) {
            throw invalid("Body can't be blank");
        }
        final SComment comment = new SComment();
        comment.id = nextId++;
        comment.userId = me.id;
        comment.sceneId = scene.id;
        comment.body = body;
        comments.put(comment.id, comment);
        if (scene.userId != me.id) {
            activity(users.get(scene.userId), me, "comment", "@" + me.username + " commented: " + body, scene);
        }
        final String after = in.get("last_comment_id");
        return sceneComments(scene, after != null ? Long.parseLong(after) : -1);
    }

    private void deleteComment(SUser me, String id) {
        final SComment comment = commentById(id);
        final SScene scene = scenes.get(comment.sceneId);
        if (comment.userId != me.id && (scene == null || scene.userId != me.id)) {
            throw new Failure(403, FieldError.CODE_UNAUTHORIZED, "Not your comment");
        }
        comments.remove(comment.id);
    }

    // ------------------------------------------------------------------ albums

    private SAlbum newAlbum(SUser me) {
        final SAlbum album = new SAlbum();
        album.id = nextId++;
        album.userId = me.id;
        album.shortCode = "a" + album.id;
        albums.put(album.id, album);
        return album;
    }

    private SAlbum editAlbum(SAlbum album, Map<String, String> in) {
        album.title = in.containsKey("title") ? in.get("title") : album.title;
        album.description = in.containsKey("description") ? in.get("description") : album.description;
        if (in.containsKey("shared")) {
            album.shared = Boolean.valueOf(in.get("shared"));
        }
        if (album.title == null || album.title.trim().isEmpty()) {
            albums.remove(album.id);
            throw invalid("Title can't be blank");
        }
        album.updatedAt = new Date();
        return album;
    }

    /** An album by id or by "_shortCode". */
    private SAlbum album(String idOrCode, SUser viewer) {
        SAlbum album = null;
        for (SAlbum other : albums.values()) {
            if (idOrCode.equals(String.valueOf(other.id)) || idOrCode.equals("_" + other.shortCode)) {
                album = other;
            }
        }
        if (album == null || !album.shared && (viewer == null || viewer.id != album.userId)) {
            throw notFound("Album");
        }
        return album;
    }

    private SAlbum ownAlbum(SUser me, String id) {
        final SAlbum album = album(id, me);
        if (album.userId != me.id) {
            throw new Failure(403, FieldError.CODE_UNAUTHORIZED, "Not your album");
        }
        return album;
    }

    private void addToAlbum(SAlbum album, SScene scene) {
        if (!album.sceneIds.contains(scene.id)) {
            album.sceneIds.add(0, scene.id);
        }
    }

    private List<SAlbum> albumsWhere(Predicate<SAlbum> test) {
        final List<SAlbum> list = new ArrayList<>();
        for (SAlbum album : albums.values()) {
            if (test.test(album)) {
                list.add(album);
            }
        }
        return list;
    }

    /** Shared albums that hold scenes. */
    private List<SAlbum> featuredAlbums() {
        return albumsWhere(album -> album.shared && !album.sceneIds.isEmpty());
    }

    /** Shared albums of others the user does not subscribe to. */
    private List<SAlbum> suggestedAlbums(SUser me) {
        return albumsWhere(album -> album.shared && (me == null || album.userId != me.id && !album.subscribers.contains(me.id)));
    }

    private List<SAlbum> subscriptions(SUser me) {
        return albumsWhere(album -> album.subscribers.contains(me.id));
    }

    private List<SAlbum> userAlbums(SUser user, SUser me) {
        return albumsWhere(album -> album.userId == user.id && (album.shared || me != null && me.id == user.id));
    }

    private List<SScene> albumScenes(SAlbum album, SUser me) {
        final List<SScene> list = new ArrayList<>();
        for (String id : album.sceneIds) {
            final SScene scene = scenes.get(id);
            if (scene != null && visible(scene, me)) {
                list.add(scene);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ activities

    private void activity(SUser to, SUser from, String key, String message, SScene scene) {
        final SActivity entry = new SActivity();
        entry.id = nextId++;
        entry.userId = to.id;
        final Link link = new Link().setType(LinkType.SCREEN_NAME).setLocation(0)
                .setLength(from.username.length() + 1).setTarget(base + "/u/" + from.username);
        entry.activity = new Activity().setId(entry.id).setKey(key).setMessage(message)
                .setLinks(Collections.singletonList(link))
                .setLeftImageUrl(from.avatarUrl).setLeftImageStyle(ImageStyle.AVATAR)
                .setLeftImageTarget(base + "/u/" + from.username)
                .setCreatedAt(new Date()).setUpdatedAt(new Date()).setUnread(true);
        if (scene != null) {
            entry.activity.setRightImageUrl(scene.posterUrl).setRightImageStyle(ImageStyle.NONE)
                    .setRightImageTarget(base + "/s/" + scene.shortCode);
        }
        activities.add(entry);
    }

    private List<Activity> userActivities(SUser me) {
        final List<Activity> list = new ArrayList<>();
        for (SActivity entry : activities) {
            if (entry.userId == me.id) {
                list.add(0, entry.activity);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ JSON

    private static int intParam(Map<String, String> query, String name, int fallback) {
        final String value = query.get(name);
        return value != null && value.matches("\\d+") ? Integer.parseInt(value) : fallback;
    }

    /** One page of the list (page and count parameters) with its meta. */
    private JsonObject page(String key, List<?> all, Map<String, String> query) {
        final int page = Math.max(1, intParam(query, "page", 1));
        final int asked = intParam(query, "count", 20);
        final int count = asked > 0 ? asked : 20;
        final int from = Math.min(all.size(), (page - 1) * count);
        final int to = Math.min(all.size(), from + count);
        final JsonObject envelope = new JsonObject();
        envelope.add(key, gson.toJsonTree(new ArrayList<>(all.subList(from, to))));
        envelope.add("meta", gson.toJsonTree(new PageMeta().setCurrentPage(page).setLastPage(to >= all.size())
                .setRequestAt(new Date())));
        return envelope;
    }

    private JsonObject usersPage(List<SUser> list, SUser me, Map<String, String> query) {
        final List<User> views = new ArrayList<>();
        for (SUser user : list) {
            views.add(userView(user, me, false));
        }
        return page("users", views, query);
    }

    private JsonObject scenesPage(List<SScene> list, SUser me, Map<String, String> query) {
        final List<Scene> views = new ArrayList<>();
        for (SScene scene : list) {
            views.add(sceneView(scene, me, true));
        }
        return page("scenes", views, query);
    }

    private JsonObject commentsPage(List<SComment> list, SUser me, Map<String, String> query) {
        final List<Comment> views = new ArrayList<>();
        for (SComment comment : list) {
            views.add(commentView(comment, me));
        }
        return page("comments", views, query);
    }

    private JsonObject albumsPage(List<SAlbum> list, SUser me, Map<String, String> query) {
        final List<Album> views = new ArrayList<>();
        for (SAlbum album : list) {
            views.add(albumView(album, me));
        }
        return page("albums", views, query);
    }

    private User userView(SUser user, SUser me, boolean withToken) {
        int scenesCount = 0;
        int likesReceived = 0;
        for (SScene scene : scenes.values()) {
            if (scene.userId == user.id && visible(scene, null)) {
                scenesCount++;
                likesReceived += scene.likers.size();
            }
        }
        final User view = new User().setId(user.id).setUsername(user.username).setName(user.name)
                .setBio(user.bio).setAvatarUrl(user.avatarUrl).setWebsiteUrl(user.websiteUrl)
                .setShortUrl(base + "/u/" + user.username).setPrivateProfile(user.privateProfile)
                .setFollowersCount(followers(user.id).size()).setFollowingsCount(following(user.id).size())
                .setSharedScenesCount(scenesCount).setLikesReceivedCount(likesReceived)
                .setSharedAlbumsCount(userAlbums(user, null).size()).setBlocking(false)
                .setCreatedAt(user.createdAt).setUpdatedAt(user.updatedAt);
        if (me != null) {
            view.setFollowing(following(me.id).contains(user.id));
        }
        if (me == user || withToken) {
            view.setEmail(user.email);
        }
        if (withToken) {
            view.setApiToken(user.apiToken);
        }
        final SScene cover = user.coverSceneId != null ? scenes.get(user.coverSceneId) : null;
        if (cover != null) {
            view.setCoverScene(sceneView(cover, me, false)).setFloatingCoverScene(false);
        }
        return view;
    }

    private Scene sceneView(SScene scene, SUser me, boolean full) {
        final Scene view = new Scene().setId(scene.id).setShortCode(scene.shortCode)
                .setShortUrl(base + "/s/" + scene.shortCode).setCaption(scene.caption)
                .setPosterUrl(scene.posterUrl).setModelUrl(scene.modelUrl).setFlashLevel(scene.flashLevel)
                .setState(scene.state).setShared(scene.shared).setOnline(true).setStaffPick(false)
                .setOrientation(scene.orientation).setLocation(scene.location).setLatitude(scene.latitude)
                .setLongitude(scene.longitude).setFilterCode(scene.filterCode)
                .setCreatedAt(scene.createdAt).setUpdatedAt(scene.updatedAt).setCapturedAt(scene.capturedAt)
                .setSharedAt(scene.sharedAt).setSafetyLevel(0).setViewCount(0)
                .setLikesCount(scene.likers.size()).setCommentsCount(sceneComments(scene, -1).size())
                .setHashtags(scene.tags).setLinks(links(scene.caption));
        view.setImportSource(scene.importSource);
        if (me != null) {
            view.setLiked(scene.likers.contains(me.id));
        }
        if (full) {
            final List<User> likes = new ArrayList<>();
            for (SUser liker : likers(scene).subList(0, Math.min(3, scene.likers.size()))) {
                likes.add(userView(liker, me, false));
            }
            final List<Comment> recent = new ArrayList<>();
            for (SComment comment : sceneComments(scene, -1)) {
                if (recent.size() < 3) {
                    recent.add(commentView(comment, me));
                }
            }
            view.setRecentLikes(likes).setRecentComments(recent).setUser(userView(users.get(scene.userId), me, false));
        }
        return view;
    }

    private Comment commentView(SComment comment, SUser me) {
        return new Comment().setId(comment.id).setBody(comment.body).setCreatedAt(comment.createdAt)
                .setUser(userView(users.get(comment.userId), me, false)).setLinks(links(comment.body));
    }

    private Album albumView(SAlbum album, SUser me) {
        final List<SScene> list = albumScenes(album, null);
        final SScene cover = album.coverSceneId != null && scenes.containsKey(album.coverSceneId)
                ? scenes.get(album.coverSceneId) : list.isEmpty() ? null : list.get(0);
        return new Album().setId(album.id).setTitle(album.title).setDescription(album.description)
                .setShortCode(album.shortCode).setShortUrl(base + "/a/" + album.shortCode).setShared(album.shared)
                .setSystem(false).setPriority((int) album.id).setSafetyLevel(0).setScenesCount(list.size())
                .setSubscribersCount(album.subscribers.size()).setSubscribed(me != null ? album.subscribers.contains(me.id) : null)
                .setUser(userView(users.get(album.userId), me, false))
                .setCoverScene(cover != null ? sceneView(cover, me, false) : null).setFloatingCoverScene(false)
                .setCreatedAt(album.createdAt).setSharedAt(album.createdAt).setUpdatedAt(album.updatedAt);
    }

    /**
     * Links for the @mentions of known users, #hashtags and web addresses in a text; locations
     * and lengths count code points, targets are addresses the app's router opens.
     */
    private List<Link> links(String text) {
        final List<Link> links = new ArrayList<>();
        if (text == null) {
            return links;
        }
        Matcher matcher = MENTION.matcher(text);
        while (matcher.find()) {
            final String name = matcher.group(1);
            if (findUser(u -> u.username.equalsIgnoreCase(name)) != null) {
                links.add(link(text, matcher, LinkType.SCREEN_NAME, base + "/u/" + name));
            }
        }
        matcher = HASHTAG.matcher(text);
        while (matcher.find()) {
            links.add(link(text, matcher, LinkType.HASHTAG, base + "/h/" + matcher.group(1).toLowerCase(Locale.US)));
        }
        matcher = URL.matcher(text);
        while (matcher.find()) {
            links.add(link(text, matcher, LinkType.URL, matcher.group()));
        }
        return links;
    }

    private static Link link(String text, Matcher matcher, LinkType type, String target) {
        return new Link().setType(type).setLocation(text.codePointCount(0, matcher.start()))
                .setLength(text.codePointCount(matcher.start(), matcher.end())).setTarget(target);
    }
}
