/*
 * Runs the user, scene and security services against a local API server that is started once for
 * the class and filled by ApiFill. Setup points SeeneClients at that server through a system
 * property. Teardown clears the property and stops the server. All tests share the same content,
 * so tests that add data use fresh names or random ids.
 */
package com.taldarex.seene.api.service.seene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.util.TransformUrlBuilder;
import com.taldarex.seene.android.util.URIUtils;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.SceneState;
import com.taldarex.seene.api.SceneUploadResource;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.UserProvider;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.OkHttps;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.RequestException;
import com.taldarex.seene.api.standin.ApiFill;
import com.taldarex.seene.api.standin.ApiServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The API services through the app's client against the API stand-in, filled with its sample
 * content.
 */
@RunWith(RobolectricTestRunner.class)
public class SeeneServicesTest {

    /**
     * Shared by all tests; SeeneClients reaches it through the system property set in
     * startStandIn.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startStandIn() throws IOException {
        server = ApiServer.start(0);
        ApiFill.fill(server.getUrl());
        // This must be set after the fill. ApiFill.fill restores or clears the property in its
        // finally block, so setting it earlier would not last for the clients these tests create.
        System.setProperty(SeeneClients.SETTING_API_URL, server.getUrl());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty(SeeneClients.SETTING_API_URL);
        server.stop();
    }

    /**
     * Builds a client whose UserProvider always returns the given user, which may be null.
     */
    private static ApiClient clientFor(final User user) {
        return SeeneClients.newInstance(RuntimeEnvironment.getApplication(), new UserProvider() {
            @Override
            public User getUser() {
                return user;
            }
        });
    }

    /**
     * Logs in with the password shared by all filled users, using a client built without a user
     * provider.
     */
    private static User logIn(String username) throws IOException {
        return new UserService(SeeneClients.newInstance(RuntimeEnvironment.getApplication()))
                .authUser(username, ApiFill.PASSWORD);
    }

    @Test
    public void signUpThenLogIn() throws IOException {
        UserService users = new UserService(SeeneClients.newInstance(RuntimeEnvironment.getApplication()));
        User created = users.createUser("dana", "dana@example.com", "secret12");
        assertNotNull(created.getApiToken());

        User loggedIn = users.authUser("dana", "secret12");
        assertEquals(created.getId(), loggedIn.getId());
        assertEquals(created.getApiToken(), loggedIn.getApiToken());
        // A client built for the logged-in user reads back its own profile, so the returned token
        // is accepted.
        assertEquals("dana", new UserService(clientFor(loggedIn)).getUser().getUsername());
    }

    @Test
    public void invalidSignUpGivesTheValidationError() throws IOException {
        try {
            new UserService(SeeneClients.newInstance(RuntimeEnvironment.getApplication()))
                    .createUser("alice", "not-an-address", "123");
            fail();
        } catch (RequestException e) {
            assertEquals(422, e.getStatus());
            // The server answers 422 and lists three validation errors for this input.
            assertEquals(3, e.getError().getErrors().size());
        }
    }

    @Test
    public void timelinePageAndTheNext() throws IOException {
        // Asks for page 1 with 5 scenes per page; each call to next fetches one page, and hasNext
        // reports whether more are expected.
        PageIterator<Scene> pages = new SceneService(clientFor(logIn("alice"))).pageTimelineScenes(1, 5);
        List<String> ids = new ArrayList<>();
        for (Scene scene : pages.next()) {
            ids.add(scene.getId());
        }
        assertEquals(5, ids.size());
        assertTrue(pages.hasNext());
        Collection<Scene> second = pages.next();
        assertFalse(second.isEmpty());
        for (Scene scene : second) {
            // No scene id on the second page may repeat one from the first.
            assertFalse(ids.contains(scene.getId()));
        }
    }

    @Test
    public void likeThenUnlike() throws IOException {
        SceneService scenes = new SceneService(clientFor(logIn("carol")));
        Scene scene = scenes.pageUserScenes(logIn("alice").getId(), 1, 20).next().iterator().next();
        int likes = scene.getLikesCount();

        Scene liked = scenes.likeScene(scene.getId());
        assertTrue(liked.isLiked());
        // The response to likeScene already carries the new count. The unlike is checked through a
        // fresh getScene because unlikeScene's result is not used.
        assertEquals(likes + 1, (int) liked.getLikesCount());

        scenes.unlikeScene(scene.getId());
        Scene unliked = scenes.getScene(scene.getId());
        assertFalse(unliked.isLiked());
        assertEquals(likes, (int) unliked.getLikesCount());
    }

    @Test
    public void commentPostedThenListed() throws IOException {
        SceneService scenes = new SceneService(clientFor(logIn("bob")));
        // Any scene will do, so the first one on the timeline is used.
        String sceneId = scenes.pageTimelineScenes(1, 1).next().iterator().next().getId();

        List<Comment> posted = scenes.createComment(sceneId, "Nice one @alice #harbour");
        Comment first = scenes.pageComments(sceneId).next().iterator().next();
        // The comment just posted comes first in the listing, so comments are listed newest first.
        assertEquals(posted.get(0).getId(), first.getId());
        assertEquals("Nice one @alice #harbour", first.getBody());
        assertEquals("bob", first.getUser().getUsername());
        // Two links match the one mention and the one hashtag in the body.
        assertEquals(2, first.getLinks().size());
    }

    @Test
    public void sceneUploadWithItsFinalize() throws IOException {
        User bob = logIn("bob");
        SceneService scenes = new SceneService(clientFor(bob));
        SecurityService security = new SecurityService(clientFor(bob));
        // A random UUID keeps this scene apart from the filled scenes and from earlier runs.
        String id = UUID.randomUUID().toString();
        scenes.createScene(new Scene().setId(id));
        SceneUploadResource upload = security.createSceneUploadResource(id);
        try {
            // Finalizing (the second argument true) before any files are uploaded must fail with
            // 422.
            scenes.editScene(new Scene().setId(id).setShared(true), true);
            fail("finalized without its files");
        } catch (RequestException e) {
            assertEquals(422, e.getStatus());
        }

        Scene scene = uploadAndFinalize(scenes, id, upload);
        assertEquals(SceneState.READY, scene.getState());
        // the poster comes back at its URL and through an image transform path (no port)
        String transformed = new TransformUrlBuilder(scene.getPosterUrl()).setWidth(320).setRotation(90).build();
        assertTrue(transformed.startsWith("http://127.0.0.1/w320-r90/"));
        // Fetching the transformed URL returns the uploaded poster bytes unchanged.
        Response response = OkHttps.getOkHttpClient().newCall(new Request.Builder().url(transformed).build()).execute();
        assertArrayEquals(POSTER, response.body().bytes());
    }

    /**
     * Three marker bytes; only equality is checked, so the content does not matter.
     */
    private static final byte[] POSTER = {1, 2, 3};

    /** Puts the files to the URLs given and finalizes, as DefaultAssetStore and DefaultSceneStore do. */
    private static Scene uploadAndFinalize(SceneService scenes, String id, SceneUploadResource upload) throws IOException {
        // The upload URLs carry a query string; the scene stores them without it through
        // URIUtils.lessQuery.
        put(upload.getPosterUrl(), POSTER);
        put(upload.getModelUrl(), new byte[] {4, 5});
        return scenes.editScene(new Scene().setId(id).setShared(true)
                .setPosterUrl(URIUtils.lessQuery(upload.getPosterUrl()))
                .setModelUrl(URIUtils.lessQuery(upload.getModelUrl())), true);
    }

    /**
     * Uploads raw bytes with an HTTP PUT and fails the test on any unsuccessful response.
     */
    private static void put(String url, byte[] content) throws IOException {
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), content)).build();
        assertTrue(OkHttps.getOkHttpClient().newCall(request).execute().isSuccessful());
    }

    @Test
    public void badTokenGives401() throws IOException {
        User alice = logIn("alice");
        // Keeps the user's id but replaces the token, so the request must be rejected with 401.
        alice.setApiToken("not-the-token");
        try {
            new UserService(clientFor(alice)).getUser();
            fail();
        } catch (RequestException e) {
            assertEquals(401, e.getStatus());
        }
    }

    @Test
    public void missingSceneGives404() throws IOException {
        try {
            // A null user gives a client with no token, and the unknown id gives 404 rather than
            // 401.
            new SceneService(clientFor(null)).getScene("no-such-scene");
            fail();
        } catch (RequestException e) {
            assertEquals(404, e.getStatus());
        }
    }
}
