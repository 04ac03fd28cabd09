/*
 * Requests upload resources from the /secure_upload_urls endpoints, one for a scene and one for a
 * user avatar. Each is a single-parameter POST whose response is read as the matching resource
 * type.
 */
package com.taldarex.seene.api.service.seene;

import com.taldarex.seene.api.SceneUploadResource;
import com.taldarex.seene.api.UserUploadResource;
import com.taldarex.seene.api.client.ApiClient;

import java.io.IOException;
import java.util.Collections;

public class SecurityService extends SeeneService {
    private static final String SCENE_UPLOAD_URI = "/secure_upload_urls/scene";
    private static final String USER_UPLOAD_URI = "/secure_upload_urls/user";

    public SecurityService(ApiClient client) {
        super(client);
    }

    /**
     * The scene id is checked for null or empty before it is sent as scene_id.
     */
    public SceneUploadResource createSceneUploadResource(String sceneId) throws IOException {
        sceneId = checkSceneId(sceneId);
        return getClient().post(SCENE_UPLOAD_URI, Collections.singletonMap("scene_id", String.valueOf(sceneId)),
                SceneUploadResource.class);
    }

    /**
     * Delegates with a null filename; the one-argument overload passes it through String.valueOf
     * into avatar_filename.
     */
    public UserUploadResource createUserUploadResource() throws IOException {
        return createUserUploadResource(null);
    }

    public UserUploadResource createUserUploadResource(String filename) throws IOException {
        return getClient().post(USER_UPLOAD_URI, Collections.singletonMap("avatar_filename", String.valueOf(filename)),
                UserUploadResource.class);
    }
}
