package com.taldarex.seene.api;

/**
 * Page metadata provider.
 * <p>
 * Gives access to the page information of a platform resource with multiple
 * values.
 * 
 */
public interface PageMetaProvider {

    /**
     * May be absent for resources without pagination.
     */
    PageMeta getPageMeta();
}
