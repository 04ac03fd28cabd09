package com.taldarex.seene.api.service.face;

import com.taldarex.seene.api.Face;
import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.ApiRequest;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.PagedRequest;
import com.taldarex.seene.api.service.ApiService;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A service to access the Face API.
 */
public class FaceService extends ApiService {

    public FaceService(ApiClient client) {
        super(client);
    }

    /**
     * Retrieves the face by the specified id.
     *
     * @param faceId face id
     * @return face
     * @throws IllegalArgumentException if the id is {@code null} or empty
     */
    public Face getFace(String faceId) throws IOException {
        checkFaceId(faceId);
        StringBuilder uri = new StringBuilder("/faces");
        uri.append('/').append(faceId);
        ApiRequest request = createRequest();
        request.setUri(uri);
        request.setType(Face.class);
        return (Face) getClient().get(request).getBody();
    }

    public Face createFace(Face face) throws IOException {
        Map<String, String> params = null;
        // A null face sends a post with no params, letting the server pick the identifier.
        if (face != null) {
            // The face id is sent as "identifier"; String.valueOf turns a null id into the text
            // "null".
            params = Collections.singletonMap("identifier", String.valueOf(face.getId()));
        }
        return getClient().post("/faces", params, Face.class);
    }

    public Face editFace(Face face) throws IOException {
        return editFace(face, false);
    }

    /**
     * Edits a face specified with Face.
     *
     * @param face face
     * @return edited face
     * @throws IOException if something happened during editing
     * @throws IllegalArgumentException if the face is {@code null} or has no id
     */
    public Face editFace(Face face, boolean finalize) throws IOException {
        checkFace(face);
        // checkFace runs first so getId is never called on null.
        String faceId = checkFaceId(face.getId());
        StringBuilder uri = new StringBuilder("/faces");
        uri.append("/").append(faceId);
        // Only non-null fields are sent, so this is a partial update and cannot clear a field to
        // null.
        return getClient().patch(uri.toString(),
                createFaceParamsMap(face, finalize), Face.class);
    }

    /**
     * Builds PATCH params from the face; an empty map is returned for a null face.
     */
    protected static Map<String, String> createFaceParamsMap(Face face, boolean finalize) {
        Map<String, String> params = new HashMap<String, String>();
        if (face != null) {
            if (face.getDescription() != null) {
                params.put("description", String.valueOf(face.getDescription()));
            }
            if (face.getModelUrl() != null) {
                params.put("model_url", String.valueOf(face.getModelUrl()));
            }
            if (face.getPosterUrl() != null) {
                params.put("poster_url", String.valueOf(face.getPosterUrl()));
            }
            if (face.isShared() != null) {
                params.put("shared", String.valueOf(face.isShared()));
            }
            // The flag is only sent when true; a false value is left out rather than sent as
            // "false".
            if (finalize) {
                params.put("finalize", String.valueOf(finalize));
            }
        }
        return params;
    }

    /**
     * Deletes a face.
     *
     * @param face face to delete
     */
    public void deleteFace(Face face) throws IOException {
        checkFace(face);
        String faceId = checkFaceId(face.getId());
        StringBuilder uri = new StringBuilder("/faces");
        uri.append("/").append(faceId);
        getClient().delete(uri.toString());
    }

    /**
     * Retrieves all the faces accessible by the current client.
     *
     * @return a list of faces accessible by the current client
     */
    public List<Face> getFaces() throws IOException {
        // Fetches every page before returning; use pageFaces to stream large results.
        return getAll(pageFaces());
    }

    /**
     * Creates an iterator by pages for all the faces accessible by the current client.
     *
     * @return a page iterator to iterate through all faces
     */
    public PageIterator<Face> pageFaces() {
        return pageFaces(20);
    }

    /**
     * Creates an iterator by pages for all the faces accessible by the current client.
     *
     * @param size page size
     * @return a page iterator to iterate through all faces
     */
    public PageIterator<Face> pageFaces(int size) {
        return pageFaces(1, size);
    }

    /**
     * Creates an iterator for all faces accessible by the current client.
     *
     * @param start starting page
     * @param size page size
     * @return a page iterator to iterate through all faces
     */
    public PageIterator<Face> pageFaces(int start, int size) {
        PagedRequest<Face> request = createPagedRequest(start, size);
        request.setUri("/faces");
        // The response is parsed as FacesContainer, which supplies both the items and the paging
        // metadata.
        request.setType(FacesContainer.class);
        return createPageIterator(request);
    }

    /**
     * Returns the id unchanged so callers can validate and assign in one step.
     */
    protected static String checkFaceId(String faceId) {
        if (faceId == null) {
            throw new IllegalArgumentException("Face id cannot be null");
        }
        if (faceId.length() == 0) {
            throw new IllegalArgumentException("Face id cannot be empty");
        }
        return faceId;
    }

    protected static Face checkFace(Face face) {
        if (face == null) {
            throw new IllegalArgumentException("Face cannot be null");
        }
        return face;
    }

    /**
     * Response shape for face listings; the field names faces and meta must match the JSON keys.
     */
    public static class FacesContainer implements PageMetaProvider, ResourceProvider<Face> {
        private List<Face> faces;
        private PageMeta meta;

        @Override
        public PageMeta getPageMeta() {
            return meta;
        }

        @Override
        public List<Face> getResources() {
            return faces;
        }
    }
}
