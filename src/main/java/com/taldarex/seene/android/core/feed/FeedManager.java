/*
 * Caches a paged remote feed of scenes, users, albums, comments, hashtags or activities in local
 * stores, wrapping a pager that each subclass supplies. Static helpers build feed ids from a
 * prefix plus the active account name or an entity id, and build display titles. The constructor
 * loads or creates the stored Feed and resumes the pager after the last cached page. next fetches
 * through the pager only when online and the cache is stale or lacks the requested page. register
 * and deregister turn resources into prioritised FeedContent rows. A feed expires 30 minutes after
 * page one was fetched. One lock guards the feed and store updates.
 */
package com.taldarex.seene.android.core.feed;

import android.accounts.Account;
import android.content.Context;

import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.ResourceRegistrar;
import com.taldarex.seene.android.persistence.FeedContentStore;
import com.taldarex.seene.android.persistence.FeedStore;
import com.taldarex.seene.android.util.NetworkUtils;
import com.taldarex.seene.api.Activity;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import timber.log.Timber;

public abstract class FeedManager<E> implements ResourcePager<E>, ResourceRegistrar<E> {

    /**
     * Milliseconds, so 1,800,000.
     */
    protected static final long FEED_EXPIRY_TIME = 1000 * 60 * 30; // 30m

    /**
     * Separates a feed kind from its owner in every feed id; FeedContent ids add ";type=id" after
     * the feed id.
     */
    protected static final String SEPARATOR = "#";
    protected static final String SUFFIX_LOGGED_OUT = "logged_out";

    protected static final String PREFIX_HOMESCREEN = "homescreen" + SEPARATOR;
    protected static final String PREFIX_TIMELINE_SCENES = "timeline_scenes" + SEPARATOR;
    protected static final String PREFIX_HASHTAG_SCENES = "hashtag_scenes" + SEPARATOR;
    protected static final String PREFIX_USER_SCENES = "user_scenes" + SEPARATOR;
    protected static final String PREFIX_USER_LIKES = "user_likes" + SEPARATOR;
    protected static final String PREFIX_FEATURED_ALBUMS = "featured_albums" + SEPARATOR;
    protected static final String PREFIX_SUGGESTED_ALBUMS = "suggested_albums" + SEPARATOR;
    protected static final String PREFIX_ALBUM_SCENES = "album_scenes" + SEPARATOR;
    protected static final String PREFIX_FOLLOWERS = "followers" + SEPARATOR;
    protected static final String PREFIX_FOLLOWING = "following" + SEPARATOR;
    protected static final String PREFIX_SCENE_COMMENTS = "scene_comments" + SEPARATOR;
    protected static final String PREFIX_SINGLE_SCENE = "single_scene" + SEPARATOR;
    protected static final String PREFIX_SCENE_LIKES = "scene_likes" + SEPARATOR;
    protected static final String PREFIX_ACTIVITIES = "activities" + SEPARATOR;

    protected static final String PREFIX_OFFLINE_SCENES = "offline_scenes" + SEPARATOR;
    protected static final String PREFIX_USER_PRIVATE_SCENES = "user_private_scenes" + SEPARATOR;
    protected static final String PREFIX_USER_PUBLIC_SCENES = "user_public_scenes" + SEPARATOR;

    public static String homescreenFeedId(Context context) {
        Account activeAccount = AccountUtils.getActiveAccount(context);
        // With no active account, this gives "homescreen#logged_out", so logged-out use shares one
        // cache.
        return String.format("%s%s", PREFIX_HOMESCREEN, activeAccount != null ? activeAccount.name
                : SUFFIX_LOGGED_OUT);
    }

    public static String timelineScenesFeedId(Context context) {
        Account activeAccount = AccountUtils.getActiveAccount(context);
        return String.format("%s%s", PREFIX_TIMELINE_SCENES, activeAccount != null ? activeAccount.name
                : SUFFIX_LOGGED_OUT);
    }

    public static String hashtagScenesFeedId(Hashtag hashtag) {
        // Keyed by the hashtag name, not an id.
        return String.format("%s%s", PREFIX_HASHTAG_SCENES, hashtag.getName());
    }

    public static String offlineScenesFeedId(Context context) {
        Account activeAccount = AccountUtils.getActiveAccount(context);
        return String.format("%s%s", PREFIX_OFFLINE_SCENES, activeAccount != null ? activeAccount.name
                : SUFFIX_LOGGED_OUT);
    }

    public static String userPrivateScenesFeedId(User user) {
        return String.format("%s%s", PREFIX_USER_PRIVATE_SCENES, user.getId());
    }

    public static String userPublicScenesFeedId(User user) {
        return String.format("%s%s", PREFIX_USER_PUBLIC_SCENES, user.getId());
    }

    public static String userScenesFeedId(User user) {
        return String.format("%s%s", PREFIX_USER_SCENES, user.getId());
    }

    public static String userLikesFeedId(User user) {
        return String.format("%s%s", PREFIX_USER_LIKES, user.getId());
    }

    public static String albumScenesFeedId(Album album) {
        return String.format("%s%s", PREFIX_ALBUM_SCENES, album.getId());
    }

    public static String userFollowersFeedId(User user) {
        return String.format("%s%s", PREFIX_FOLLOWERS, user.getId());
    }

    public static String userFollowingFeedId(User user) {
        return String.format("%s%s", PREFIX_FOLLOWING, user.getId());
    }

    public static String sceneCommentsFeedId(Scene scene) {
        return String.format("%s%s", PREFIX_SCENE_COMMENTS, scene.getId());
    }

    public static String singleSceneFeedId(Scene scene) {
        return String.format("%s%s", PREFIX_SINGLE_SCENE, scene.getId());
    }

    public static String sceneLikesFeedId(Scene scene) {
        return String.format("%s%s", PREFIX_SCENE_LIKES, scene.getId());
    }

    public static String suggestedAlbumsFeedId(Context context) {
        Account activeAccount = AccountUtils.getActiveAccount(context);
        return String.format("%s%s", PREFIX_SUGGESTED_ALBUMS, activeAccount != null ? activeAccount.name
                : SUFFIX_LOGGED_OUT);
    }

    public static String featuredAlbumsFeedId(Context context) {
        Account activeAccount = AccountUtils.getActiveAccount(context);
        return String.format("%s%s", PREFIX_FEATURED_ALBUMS, activeAccount != null ? activeAccount.name
                : SUFFIX_LOGGED_OUT);
    }

    public static String activitiesFeedId(Context context) {
        Account activeAccount = AccountUtils.getActiveAccount(context);
        return String.format("%s%s", PREFIX_ACTIVITIES, activeAccount != null ? activeAccount.name
                : SUFFIX_LOGGED_OUT);
    }

    public static String userScenesFeedTitle(Context context, User user) {
        String username = user.getUsername();
        // A missing username yields an empty title instead of a formatted string.
        if (username == null) {
            return "";
        }
        return context.getResources().getString(R.string.feed_user_scenes_title, username);
    }

    public static String userLikesFeedTitle(Context context, User user) {
        String username = user.getUsername();
        if (username == null) {
            return "";
        }
        return context.getResources().getString(R.string.feed_user_likes_title, username);
    }

    public static String albumScenesFeedTitle(Context context, Album album) {
        return album.getTitle();
    }

    public static String userFollowersFeedTitle(Context context, User user) {
        String username = user.getUsername();
        if (username == null) {
            return "";
        }
        return context.getResources().getString(R.string.feed_user_followers_title, username);
    }

    public static String userFollowingFeedTitle(Context context, User user) {
        String username = user.getUsername();
        if (username == null) {
            return "";
        }
        return context.getResources().getString(R.string.feed_user_following_title, username);
    }

    public static String hashtagScenesFeedTitle(Context context, Hashtag hashtag) {
        // For a hashtag named "sunset" this gives "#sunset".
        return String.format("#%s", hashtag.getName());
    }

    protected static final Comparator<FeedContent> PRIORITY_COMPARATOR = new Comparator<FeedContent>() {
        @Override
        public int compare(FeedContent lhs, FeedContent rhs) {
            // Orders by ascending priority, so priority 0 comes first; both priorities are unboxed
            // and must be non-null.
            return lhs.getPriority() - rhs.getPriority();
        }
    };

    /**
     * One shared iterator with no elements; because next never returns a value, a single instance
     * serves every element type.
     */
    protected static final Iterator<?> EMPTY_ITERATOR = new Iterator<Object>() {
        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public Object next() {
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new IllegalStateException();
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> Iterator<T> emptyIterator() {
        // The unchecked cast cannot fail when used, since the iterator yields nothing.
        return (Iterator<T>) EMPTY_ITERATOR;
    }

    private final FeedStore feedStore;
    private final FeedContentStore feedContentStore;
    /**
     * Guards the feed field, its contents and the writes to both stores in expire, register,
     * deregister and the fetch path of next.
     */
    private final Object lock = new Object();

    protected final String id;

    protected Feed feed;
    protected final Context context;
    private ResourcePager<E> pager;

    /**
     * When true, the next call to next skips the network once and then clears this flag.
     */
    private boolean forceCache;

    public FeedManager(String id, Context context, FeedStore feedStore,
            FeedContentStore feedContentStore) {
        this.id = id;
        // Keeps the application context so the manager does not hold on to a shorter-lived context
        // it was built with.
        this.context = context.getApplicationContext();
        this.feedStore = feedStore;
        this.feedContentStore = feedContentStore;

        // The order matters: the pager is seeded from the feed, and shouldForceCache reads the
        // feed's contents and timestamp.
        this.feed = initializeFeed(this.id);
        this.pager = initializePager(this.feed);

        // when the manager is ready, we're testing if we should force getting
        // its data from the cache rather than the network be checking the last
        // time we requested
        // the feed.
        this.forceCache = shouldForceCache();
    }

    public String getId() {
        return this.id;
    }

    private Feed initializeFeed(String id) {
        Feed feed = new Feed();
        feed.setId(id);
        try {
            // On IOException the unsaved Feed is returned: empty contents, cached page 0 and not
            // on the last page, so the pager starts at page 1 with more pages to fetch.
            feed = this.feedStore.createIfNotExists(feed);
        } catch (IOException e) {
            Timber.e(e, "Exception retrieving feed with id: %s", id);
        }
        return feed;
    }

    private ResourcePager<E> initializePager(Feed feed) {
        ResourcePager<E> pager = createPager();
        pager.forceSetHasNext(!feed.isCachedLastPage());
        // For example, a cached page of 2 makes the pager start at page 3.
        pager.setPage(feed.getCachedPage() + 1);
        return pager;
    }

    protected abstract ResourcePager<E> createPager();

    /**
     * Clearing firstPageRequestedAt makes isExpired true until page one is registered again.
     */
    protected void expire() throws IOException {
        synchronized (this.lock) {
            this.forceCache = false;
            this.feed.setFirstPageRequestedAt(null);
            // Stored rows are deleted using the current collection before it is emptied, since
            // clearing first would leave nothing to delete.
            this.feedContentStore.delete(this.feed.getContents());
            this.feed.getContents().clear();
            this.feed = this.feedStore.update(this.feed);
        }
    }

    /**
     * Expired when page one was never stamped, or once the current time is past that stamp plus
     * FEED_EXPIRY_TIME; a stamp taken 31 minutes ago is expired, and one taken 29 minutes ago is
     * not.
     */
    public static boolean isExpired(Feed feed) {
        if (feed.getFirstPageRequestedAt() == null) {
            return true;
        }
        Date expiryDate = new Date(feed.getFirstPageRequestedAt().getTime() + FEED_EXPIRY_TIME);
        return new Date().after(expiryDate);
    }

    /**
     * Used to determine whether we should force getting data from the cache
     * rather than the network remotely, so that we don't make unnecessary calls
     * to the server should we already have all the relevant data stored in the
     * cache - this is the case when the feed isn't expired and has some data in
     * it.
     */
    public boolean shouldForceCache() {
        return !feed.getContents().isEmpty() && !isExpired(feed);
    }

    public void setForceCache(boolean forceCache) {
        this.forceCache = forceCache;
    }

    @Override
    public Collection<E> register(Collection<E> resources) throws IOException {
        synchronized (this.lock) {
            // Only page one restarts the expiry clock, so fetching later pages does not extend the
            // feed's life.
            if (this.pager.getPage() == 1) {
                this.feed.setFirstPageRequestedAt(new Date());
            }

            // New items are numbered after the ones already held: with 20 cached entries, the
            // first resource of this page gets priority 20, then 21, and so on.
            int i = this.feed.getContents().size();
            for (E resource : resources) {
                // Entries with an explicit index skip the per-item feed update, and the feed is
                // written once below.
                register(resource, i++);
            }

            // This stores the page number, for example page 2. It is the same value next()
            // compares with the page number.
            this.feed.setCachedPage(this.pager.getPage());
            // If the pager reports no further pages, the feed is marked as fully cached.
            this.feed.setCachedLastPage(this.pager.hasNext() ? false : true);
            this.feed = this.feedStore.update(this.feed);
        }
        return resources;
    }

    @Override
    public E register(E resource) throws IOException {
        // A null resource is ignored and returned unchanged.
        if (resource != null) {
            register(resource, -1);
        }
        return resource;
    }

    /**
     * An index of -1 means "insert at the top"; any other index is used directly as the new
     * entry's priority.
     */
    private E register(E resource, int index) throws IOException {
        synchronized (this.lock) {
            FeedContent feedContent = generateFeedContentFor(resource);
            feedContent.setFeed(this.feed);
            feedContent.setRequestedAt(new Date());

            // Membership uses FeedContent.equals, that is, the id built from the feed id and the
            // resource, so re-registering the same scene is detected even though the object is
            // new.
            if (!this.feed.getContents().contains(feedContent)) {
                if (index != -1) {
                    feedContent.setPriority(index);
                } else {
                    // we're registering new content, so let's move all the
                    // other ones down the order
                    feedContent.setPriority(0);
                    for (FeedContent content : this.feed.getContents()) {
                        // Each existing entry moves down one place and is written back, so a top
                        // insert into a feed of n entries costs n store updates.
                        content.setPriority(content.getPriority() + 1);
                        this.feedContentStore.update(content, true);
                    }
                }

                this.feed.getContents().add(feedContent);
                // Single inserts save the feed at once; batch inserts rely on the caller writing
                // the feed after the loop.
                if (index == -1) {
                    this.feedStore.update(this.feed);
                }
            } else {
                // For an item already present, the stored row keeps the priority of the in-memory
                // copy.
                for (FeedContent content : this.feed.getContents()) {
                    if (content.equals(feedContent)) {
                        feedContent.setPriority(content.getPriority());
                    }
                }
            }

            // Runs for new and already present entries alike, so a duplicate's stored row is
            // refreshed with the new resource and fetch time.
            this.feedContentStore.update(feedContent);

            return resource;
        }
    }

    @Override
    public ResourceRegistrar<E> deregister(Collection<E> resources) throws IOException {
        // Each resource is removed separately, taking and releasing the lock on each call.
        for (E resource : resources) {
            deregister(resource);
        }
        return this;
    }

    @Override
    public ResourceRegistrar<E> deregister(E resource) throws IOException {
        synchronized (this.lock) {
            FeedContent feedContent = generateFeedContentFor(resource);
            // Only when the entry is held does each remaining entry have its priority lowered by
            // one, and the feed get saved.
            if (this.feed.getContents().contains(feedContent)) {
                this.feed.getContents().remove(feedContent);
                for (FeedContent content : this.feed.getContents()) {
                    content.setPriority(content.getPriority() - 1);
                    this.feedContentStore.update(content, true);
                }
                this.feed = this.feedStore.update(this.feed);
            }
            // The stored row is deleted even when the in-memory feed did not list it.
            this.feedContentStore.delete(feedContent);

            return this;
        }
    }

    /**
     * The id is scoped by the feed, so the same scene in feeds "user_scenes#42" and
     * "user_likes#42" yields distinct ids "user_scenes#42;scene=7" and "user_likes#42;scene=7"; a
     * resource of none of these types gets no id and no payload.
     */
    private FeedContent generateFeedContentFor(E resource) {
        FeedContent feedContent = new FeedContent();
        if (resource instanceof Scene) {
            Scene scene = (Scene) resource;
            feedContent.setId(feedContentId(this.feed, scene));
            feedContent.setScene(scene);
        }
        if (resource instanceof User) {
            User user = (User) resource;
            feedContent.setId(feedContentId(this.feed, user));
            feedContent.setUser(user);
        }
        if (resource instanceof Album) {
            Album album = (Album) resource;
            feedContent.setId(feedContentId(this.feed, album));
            feedContent.setAlbum(album);
        }
        if (resource instanceof Comment) {
            Comment comment = (Comment) resource;
            feedContent.setId(feedContentId(this.feed, comment));
            feedContent.setComment(comment);
        }
        if (resource instanceof Hashtag) {
            Hashtag hashtag = (Hashtag) resource;
            feedContent.setId(feedContentId(this.feed, hashtag));
            feedContent.setHashtag(hashtag);
        }
        if (resource instanceof Activity) {
            Activity activity = (Activity) resource;
            feedContent.setId(feedContentId(feed, activity));
            feedContent.setActivity(activity);
        }
        return feedContent;
    }

    private static String feedContentId(Feed feed, Scene scene) {
        return String.format("%s;scene=%s", feed.getId(), scene.getId());
    }

    private static String feedContentId(Feed feed, User user) {
        return String.format("%s;user=%s", feed.getId(), user.getId());
    }

    private static String feedContentId(Feed feed, Album album) {
        return String.format("%s;album=%s", feed.getId(), album.getId());
    }

    private static String feedContentId(Feed feed, Hashtag hashtag) {
        // Hashtags are keyed by name, matching hashtagScenesFeedId.
        return String.format("%s;hashtag=%s", feed.getId(), hashtag.getName());
    }

    private static String feedContentId(Feed feed, Comment comment) {
        return String.format("%s;comment=%s", feed.getId(), comment.getId());
    }

    private static String feedContentId(Feed feed, Activity activity) {
        return String.format("%s;activity=%s", feed.getId(), activity.getId());
    }

    @Override
    public ResourcePager<E> reset() throws IOException {
        // When offline nothing is cleared, so the cached contents stay readable.
        if (NetworkUtils.isNetworkAvaliable(context)) {
            expire();
            this.pager.reset();
        }

        return this;
    }

    @Override
    public ResourcePager<E> clear() throws IOException {
        if (NetworkUtils.isNetworkAvaliable(context)) {
            expire();
            this.pager.clear();
        }

        return this;
    }

    @Override
    public int size() {
        // Counts the cached entries, not the pager's count.
        return this.feed.getContents().size();
    }

    @Override
    public int getPage() {
        return this.pager.getPage();
    }

    @Override
    public ResourcePager<E> setPage(int page) {
        this.pager.setPage(page);
        return this;
    }

    @Override
    public int getCount() {
        return this.pager.getCount();
    }

    @Override
    public boolean next() throws IOException {
        boolean result = false;

        // When offline, paging stops and nothing is fetched, and the result is false.
        if (!NetworkUtils.isNetworkAvaliable(context)) {
            this.pager.forceSetHasNext(false);
        } else {
            // The fetch runs only if the cache was not forced and either the feed is expired or
            // the pager has more pages and stands past the cached one; for example, with cached
            // page 2 the pager starts at 3, and since 3 > 2 it fetches.
            if (!forceCache && (isExpired(this.feed) || (this.pager.hasNext() && this.pager.getPage() > this.feed.getCachedPage()))) {
                synchronized (this.lock) {
                    // Re-checked under the lock, so that an expired feed is wiped and the pager
                    // reset before it fetches.
                    if (isExpired(this.feed)) {
                        reset();
                    }
                    result = this.pager.next();
                }
            } else {
                // we've already tried forcing it, so let it take the default
                // route in the future
                forceCache = false;
            }
        }

        return result;
    }

    @Override
    public boolean hasNext() {
        return this.pager.hasNext();
    }

    @Override
    public ResourcePager<E> forceSetHasNext(boolean hasNext) {
        return this.pager.forceSetHasNext(hasNext);
    }
}
