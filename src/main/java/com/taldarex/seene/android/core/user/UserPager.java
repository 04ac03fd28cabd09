/*
 * Base for user pagers. Subclasses supply how pages are fetched, and this class fixes that each
 * loaded user is identified by its id.
 */
package com.taldarex.seene.android.core.user;

import com.taldarex.seene.android.core.BaseResourcePager;
import com.taldarex.seene.android.core.ResourceRegistrar;
import com.taldarex.seene.api.User;

/**
 * Pages users, keyed by user id.
 */
public abstract class UserPager extends BaseResourcePager<User> {

    protected UserPager(ResourceRegistrar<User> registrar) {
        super(registrar);
    }

    @Override
    protected Object getId(User user) {
        return user.getId();
    }
}
