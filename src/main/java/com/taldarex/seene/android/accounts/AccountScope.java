/*
 * Guice scope that ties objects to a SeeneAccount: enterWith records the account for the current
 * thread, getScopedObjectMap gives ScopeBase a per-account map of instances, and exit clears the
 * thread's account. Each map is created on first use and seeded with the account itself. Calls
 * must pair on one thread: enterWith, scoped lookups, then exit.
 */
package com.taldarex.seene.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.OutOfScopeException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountScope extends ScopeBase {

    private static final Key<SeeneAccount> SEENE_ACCOUNT_KEY = Key.get(SeeneAccount.class);
    /**
     * Per-thread, so blocks on different threads hold different accounts without interfering.
     */
    private final ThreadLocal<SeeneAccount> currentAccount = new ThreadLocal<SeeneAccount>();
    /**
     * Never emptied here: an account's objects outlive exit and are reused by a later block
     * entered with an equal account.
     */
    private final Map<SeeneAccount, Map<Key<?>, Object>> userScopeMaps = new ConcurrentHashMap<SeeneAccount, Map<Key<?>, Object>>();

    public static Module module() {
        return new AbstractModule() {

            @Override
            public void configure() {
                AccountScope accountScope = new AccountScope();
                bind(AccountScope.class).toInstance(accountScope);
                // Inside a block the SeeneAccount instance comes from the seeded map; outside one,
                // lookups throw OutOfScopeException.
                bind(SEENE_ACCOUNT_KEY).toProvider(seededKeyProvider()).in(accountScope);
            }
        };
    }

    public void enterWith(Account account, AccountManager accountManager) {
        enterWith(new SeeneAccount(account, accountManager));
    }

    public void enterWith(SeeneAccount account) {
        // Blocks cannot nest; a second enterWith on the same thread without exit throws.
        if (currentAccount.get() != null) {
            throw new IllegalStateException("A scoping block is already in progress");
        }
        currentAccount.set(account);
    }

    public void exit() {
        if (currentAccount.get() == null) {
            throw new IllegalStateException("No scoping block in progress");
        }
        currentAccount.remove();
    }

    @Override
    protected <T> Map<Key<?>, Object> getScopedObjectMap(Key<T> key) {
        SeeneAccount account = currentAccount.get();
        if (account == null) {
            throw new OutOfScopeException("Cannot access " + key + " outside of a scoping block");
        }
        Map<Key<?>, Object> scopeMap = userScopeMaps.get(account);
        if (scopeMap == null) {
            scopeMap = new ConcurrentHashMap<Key<?>, Object>();
            // Seeding means injecting SeeneAccount inside the block yields exactly the entered
            // account.
            scopeMap.put(SEENE_ACCOUNT_KEY, account);
            userScopeMaps.put(account, scopeMap);
        }
        return scopeMap;
    }
}
