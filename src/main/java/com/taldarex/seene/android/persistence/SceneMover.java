/*
 * Copies scenes in the PENDING state from one database into another.
 */
package com.taldarex.seene.android.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.SceneState;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class SceneMover {

    private final DatabaseHelper fromHelper;
    private final DatabaseHelper toHelper;

    public SceneMover(DatabaseHelper fromHelper, DatabaseHelper toHelper) {
        this.fromHelper = fromHelper;
        this.toHelper = toHelper;
    }

    public void copyOffline() throws IOException {
        try {
            Dao<Scene, String> fromSceneDao = fromHelper.getSceneDao();
            Dao<Scene, String> toSceneDao = toHelper.getSceneDao();
            QueryBuilder<Scene, String> qb = fromSceneDao.queryBuilder();
            qb.where().eq("state", SceneState.PENDING);
            PreparedQuery<Scene> query = qb.prepare();
            List<Scene> scenes = fromSceneDao.query(query);
            // The source's scene and user object caches are emptied once the pending scenes are
            // loaded, before any are written to the target.
            fromSceneDao.clearObjectCache();
            fromHelper.getUserDao().clearObjectCache();
            for (Scene scene : scenes) {
                // createIfNotExists skips scenes whose id the target already holds, so a second
                // run adds no duplicates.
                toSceneDao.createIfNotExists(scene);
            }
        } catch (SQLException e) {
            // SQL errors are rethrown as IOException wrapping the cause.
            throw new IOException(e);
        }
    }
}
