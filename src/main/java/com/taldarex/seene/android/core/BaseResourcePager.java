package com.taldarex.seene.android.core;

import com.taldarex.seene.api.client.NoSuchPageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A pager over the page iterator of a listing. It keeps the loaded resources in page order, one
 * per id (a later page's copy replaces an earlier one), and hands every loaded page to its
 * registrar, if it has one.
 *
 * @param <E> type of the paged resources
 */
public abstract class BaseResourcePager<E> implements ResourcePager<E> {

    /**
     * Page size given to {@link #createIterator(int, int)}: -1 leaves it to the listing (the web
     * API's default, or all the offline scenes in one page).
     */
    protected static final int PAGE_SIZE = -1;

    private final ResourceRegistrar<E> registrar;
    private final Map<Object, E> resources = new LinkedHashMap<Object, E>();
    private Iterator<Collection<E>> iterator;
    /**
     * The page is 1-based and names the next page to load. After next(), it is one past the last
     * page loaded.
     */
    private int page = 1;
    /**
     * Never changed here, so next() loads at most one page per call.
     */
    private int count = 1;
    private boolean hasNext = true;

    protected BaseResourcePager(ResourceRegistrar<E> registrar) {
        this.registrar = registrar;
    }

    /**
     * The iterator over the listing's pages, starting at the given page.
     */
    protected abstract Iterator<Collection<E>> createIterator(int page, int pageSize);

    /**
     * The id that tells resources apart.
     */
    protected abstract Object getId(E resource);

    @Override
    public boolean next() throws IOException {
        if (!hasNext) {
            return false;
        }
        // The iterator is made once, at the current page, and then walks on one page at a time.
        if (iterator == null) {
            iterator = createIterator(page, PAGE_SIZE);
        }
        boolean loadedAny = false;
        for (int i = 0; i < count; i++) {
            if (!iterator.hasNext()) {
                hasNext = false;
                break;
            }
            final Collection<E> loaded;
            try {
                loaded = iterator.next();
            } catch (NoSuchPageException e) {
                // The iterator cannot throw checked exceptions, so the listing's IOException comes
                // wrapped and its cause is rethrown.
                throw e.getCause();
            }
            // An empty page ends paging, even if the iterator reports more.
            hasNext = iterator.hasNext() && !loaded.isEmpty();
            for (E resource : loaded) {
                // On a repeated id, the LinkedHashMap keeps the first copy's position and takes
                // the later copy's value.
                resources.put(getId(resource), resource);
            }
            // The registrar sees the page while getPage() still names the page just loaded.
            if (registrar != null) {
                registrar.register(loaded);
            }
            page++;
            loadedAny |= !loaded.isEmpty();
            if (!hasNext) {
                break;
            }
        }
        return loadedAny;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public ResourcePager<E> forceSetHasNext(boolean hasNext) {
        this.hasNext = hasNext;
        return this;
    }

    @Override
    public ResourcePager<E> reset() throws IOException {
        // Starts over at page 1. clear() drops the iterator so the next call makes a new one.
        page = 1;
        hasNext = true;
        return clear();
    }

    @Override
    public ResourcePager<E> clear() throws IOException {
        // Page and hasNext are kept, so next() resumes at the current page into an empty list.
        iterator = null;
        resources.clear();
        return this;
    }

    @Override
    public List<E> getResources() {
        // A copy, so callers cannot change the pager's resources.
        return new ArrayList<E>(resources.values());
    }

    @Override
    public int size() {
        return resources.size();
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public ResourcePager<E> setPage(int page) {
        this.page = page;
        // Dropping the iterator makes the next call start at the new page. Resources already
        // loaded are kept.
        iterator = null;
        return this;
    }

    @Override
    public int getCount() {
        return count;
    }
}
