/*
 * Pages hashtags for a registrar and identifies each one to the base pager by its name, so two
 * hashtags with equal names get the same id.
 */
package com.taldarex.seene.android.core.hashtag;

import com.taldarex.seene.android.core.BaseResourcePager;
import com.taldarex.seene.android.core.ResourceRegistrar;
import com.taldarex.seene.api.Hashtag;

public abstract class HashtagPager extends BaseResourcePager<Hashtag> {

    protected HashtagPager(ResourceRegistrar<Hashtag> registrar) {
        super(registrar);
    }

    @Override
    protected Object getId(Hashtag resource) {
        return resource.getName();
    }

}
