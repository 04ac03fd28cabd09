/*
 * Holds the content-provider authorities for files and sync and the account type string used by
 * the accounts code.
 */
package com.taldarex.seene.android.accounts;

public interface AccountConstants {

    public static final String PROVIDER_AUTHORITY_FILES = "com.taldarex.seene.android.files";
    public static final String PROVIDER_AUTHORITY_SYNC = "com.taldarex.seene.android.sync";
    public static final String ACCOUNT_TYPE = "com.taldarex";
}
