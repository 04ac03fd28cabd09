package com.taldarex.seene.api;

import java.util.List;

/**
 * Provides the links associated to a platform resource.
 * 
 */
public interface LinksProvider {

    /**
     * May return null when no links were set.
     */
    List<Link> getLinks();
}
