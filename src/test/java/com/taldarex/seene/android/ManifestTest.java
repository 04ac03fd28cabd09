/*
 * Checks which of the app's components handle three intents, as the package manager that
 * Robolectric builds from the manifest resolves them: the launcher entry, a scene web link and the
 * account authenticator action.
 */
package com.taldarex.seene.android;

import static org.junit.Assert.assertEquals;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's manifest, as the host reads it: the launcher, the links and the account authenticator. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    private static final String PACKAGE = "com.taldarex.seene.android.core";

    private ResolveInfo resolveActivity(Intent intent) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Setting the package limits resolution to the app's own components, so other packages'
        // activities cannot match.
        return pm.resolveActivity(intent.setPackage(PACKAGE), 0);
    }

    @Test
    public void launcherOpensTheTimeline() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals("com.taldarex.seene.android.ui.scene.TimelineScenesActivity",
                resolveActivity(main).activityInfo.name);
    }

    @Test
    public void sceneLinksOpenTheUriLauncher() {
        // A scene link as a browser would open it. Only activities that declare the BROWSABLE
        // category match such a link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://seene.co/s/abc"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals("com.taldarex.seene.android.ui.UriLauncherActivity",
                resolveActivity(link).activityInfo.name);
    }

    @Test
    public void accountAuthenticatorIsDeclared() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Exactly one service of the app may answer the authenticator action; the account manager
        // binds to it and reads its metadata.
        List<ResolveInfo> services = pm.queryIntentServices(
                new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(PACKAGE),
                PackageManager.GET_META_DATA);
        assertEquals(1, services.size());
        assertEquals("com.taldarex.seene.android.accounts.AccountAuthenticatorService",
                services.get(0).serviceInfo.name);
    }
}
