package com.taldarex.seene.api.standin;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.SceneUploadResource;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.UserProvider;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.OkHttps;
import com.taldarex.seene.api.service.seene.AlbumService;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.SecurityService;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.ndk.DepthMap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Part of the web API stand-in ({@link ApiServer}): fills an empty stand-in with sample content
 * through its own endpoints, using the app's API services: three users with avatars
 * ({@link #USERNAMES}, password {@link #PASSWORD}) who follow each other, three shared scenes each
 * (poster JPEG and a flat depth map model uploaded, then finalized), a few likes and comments,
 * and a shared album.
 */
public final class ApiFill {

    public static final String[] USERNAMES = {"alice", "bob", "carol"};
    public static final String PASSWORD = "password1";

    private static final Color[] COLORS = {
            new Color(0xC62828), new Color(0x1565C0), new Color(0x2E7D32), new Color(0xEF6C00),
            new Color(0x6A1B9A), new Color(0x00838F), new Color(0x4E342E), new Color(0x37474F), new Color(0xAD1457)};
    private static final String[] CAPTIONS = {
            "Morning light on the #harbour", "Coffee with @bob #cafe", "A quiet #street",
            "The old #bridge", "#harbour at dusk", "Plants on the sill #home",
            "Rooftops #street #city", "Market day #city", "Lantern #home"};

    private ApiFill() {
    }

    /** The user the fill currently acts as. */
    private static final class Session implements UserProvider {
        User user;

        @Override
        public User getUser() {
            return user;
        }
    }

    /**
     * Fills the stand-in at the given address (e.g. http://127.0.0.1:8089); returns the users.
     */
    public static List<User> fill(String url) throws IOException {
        final String previous = System.getProperty(SeeneClients.SETTING_API_URL);
        System.setProperty(SeeneClients.SETTING_API_URL, url);
        try {
            final Session session = new Session();
            final ApiClient client = SeeneClients.newInstance(null, session);
            final UserService userService = new UserService(client);
            final SceneService sceneService = new SceneService(client);
            final SecurityService securityService = new SecurityService(client);

            final List<User> users = new ArrayList<>();
            final List<Scene> scenes = new ArrayList<>();
            for (int i = 0; i < USERNAMES.length; i++) {
                session.user = null;
                session.user = userService.createUser(USERNAMES[i], USERNAMES[i] + "@example.com", PASSWORD);
                final String avatarUrl = securityService.createUserUploadResource("avatar.jpeg").getAvatarUrl();
                put(avatarUrl, "image/jpeg", jpeg(COLORS[COLORS.length - 1 - i], 96));
                userService.updateAvatar(avatarUrl.substring(0, avatarUrl.indexOf('?')));
                final User profile = new User().setName(Character.toUpperCase(USERNAMES[i].charAt(0))
                        + USERNAMES[i].substring(1)).setBio("Scenes by " + USERNAMES[i]);
                userService.editUser(profile);
                users.add(session.user);
                for (int j = 0; j < 3; j++) {
                    final int n = i * 3 + j;
                    scenes.add(upload(sceneService, securityService, CAPTIONS[n], COLORS[n]));
                }
            }
            // follows, likes and comments
            for (int i = 0; i < users.size(); i++) {
                session.user = users.get(i);
                for (int j = 0; j < users.size(); j++) {
                    if (j != i) {
                        userService.follow(users.get(j).getId());
                        sceneService.likeScene(scenes.get(j * 3).getId());
                    }
                }
                final int owner = (i + 1) % users.size();
                sceneService.createComment(scenes.get(owner * 3).getId(), "Lovely depth, @" + USERNAMES[owner] + "! #harbour");
            }
            // an album of alice's
            session.user = users.get(0);
            final AlbumService albumService = new AlbumService(client);
            final Album album = albumService.createAlbum(new Album().setTitle("Around town")
                    .setDescription("Streets and squares").setShared(true));
            for (int n : new int[] {2, 6, 7}) {
                albumService.addScene(album.getId(), scenes.get(n).getId());
            }
            return users;
        } finally {
            if (previous != null) {
                System.setProperty(SeeneClients.SETTING_API_URL, previous);
            } else {
                System.clearProperty(SeeneClients.SETTING_API_URL);
            }
        }
    }

    /** Creates a scene the way the app shares one: create, upload its files, finalize. */
    public static Scene upload(SceneService sceneService, SecurityService securityService, String caption, Color color)
            throws IOException {
        final Scene scene = sceneService.createScene(new Scene().setId(UUID.randomUUID().toString()));
        final SceneUploadResource resource = securityService.createSceneUploadResource(scene.getId());
        put(resource.getPosterUrl(), "image/jpeg", jpeg(color, 320));
        put(resource.getModelUrl(), "application/octet-stream", depthMap(64));
        final String modelUrl = resource.getModelUrl();
        final String posterUrl = resource.getPosterUrl();
        return sceneService.editScene(new Scene().setId(scene.getId()).setCaption(caption).setShared(true)
                .setOrientation(0).setCapturedAt(new Date())
                .setModelUrl(modelUrl.substring(0, modelUrl.indexOf('?')))
                .setPosterUrl(posterUrl.substring(0, posterUrl.indexOf('?'))), true);
    }

    static void put(String url, String type, byte[] content) throws IOException {
        final Request request = new Request.Builder().url(url).put(RequestBody.create(MediaType.parse(type), content)).build();
        final Response response = OkHttps.getOkHttpClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Upload failed: " + response);
        }
        response.body().close();
    }

    /** A square JPEG: a light disc on a coloured ground. */
    static byte[] jpeg(Color color, int size) throws IOException {
        final BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, size, size);
        graphics.setColor(color.brighter().brighter());
        graphics.fillOval(size / 4, size / 4, size / 2, size / 2);
        graphics.dispose();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * A depth map in the app's binary format (version 3, little endian): header, then one float of
     * depth per point (as the capture and the depth JPEG hand it over), nearer towards the centre.
     */
    static byte[] depthMap(int size) {
        final ByteBuffer buffer = ByteBuffer.allocate(44 + size * size * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(DepthMap.BINARY_V3).putInt(640).putInt(640).putFloat(520f).putFloat(520f).putFloat(0f)
                .putFloat(0f).putInt(size).putInt(size).putFloat(DepthMap.DEPTH_MIN_DEFAULT)
                .putFloat(DepthMap.DEPTH_MAX_DEFAULT);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final double distance = Math.hypot(x - size / 2.0, y - size / 2.0) / size;
                buffer.putFloat(1f + (float) distance * 8f);
            }
        }
        return buffer.array();
    }
}
