package com.taldarex.seene.android.persistence;

import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.api.Scene;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Provides an interface for operations on {@link Scene}s. The interface also include online
 * operations that pertains to scene objects.
 */
public interface SceneStore {
  /**
   * Supplies the local scene table plus the server calls for scenes; results of server calls are
   * stored locally.
   */
  public Scene create() throws IOException;
  public Scene create(Scene scene) throws IOException;

  public void delete(Scene scene) throws IOException;

  public Scene get(String id) throws IOException;

  public Scene findFirstByShortCode(String shortCode) throws IOException;

  public Scene update(Scene scene) throws IOException;

  public Scene refresh(String shortCode) throws IOException;

  /**
   * Set the privacy mode on the scene.
   */
  public Scene setPrivacyMode(Scene scene, ScenePrivacyMode scenePrivacyMode) throws IOException;

  public Scene edit(Scene scene) throws IOException;

  public Scene report(Scene scene) throws IOException;

  public Scene like(Scene scene) throws IOException;

  public Scene unlike(Scene scene) throws IOException;

  /**
   * Pager over the scenes of one feed, identified by feed id.
   */
  public ResourcePager<Scene> pageFeedScenes(String feedId);

  /**
   * Pages local offline scenes: the given page, of the given size.
   */
  public Iterator<Collection<Scene>> pageOfflineScenes(int page, int size);
}
