/*
 * Declares storage for comments on a scene: lookup, update, create, delete, report and paging.
 * Create and delete return a list of comments instead of a single comment or nothing.
 */
package com.taldarex.seene.android.persistence;

import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.Scene;

import java.io.IOException;
import java.util.List;

public interface CommentStore {

    Comment get(long id) throws IOException;

    Comment update(Comment comment) throws IOException;

    /**
     * Takes the previous comment beside the comment being created.
     */
    List<Comment> createSceneComment(Scene scene, Comment comment, Comment previousComment) throws IOException;

    /**
     * Returns a list, as createSceneComment does, rather than void.
     */
    List<Comment> deleteSceneComment(Scene scene, Comment comment) throws IOException;

    void reportSceneComment(Scene scene, Comment comment) throws IOException;

    ResourcePager<Comment> pageSceneComments(Scene scene);

}
