/*
 * Shows a made-up model in ModelView, applies a colour chain filter and a depth-of-field filter
 * from the app's resource arrays, and then checks the rendered bitmap and the filter state held by
 * the shadowed native viewer. The model is a 64x64 solid colour texture over a 16x16 depth map of
 * constant depth 3, so the expected pixel and the selected depth are known in advance.
 * Asynchronous results come back through listeners and are awaited by idling the main looper in 20
 * ms steps for up to 10 seconds.
 */
package com.taldarex.seene.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.taldarex.seene.android.util.ImageCache;
import com.taldarex.seene.host.ndk.Devices;
import com.taldarex.seene.host.ndk.ShadowChainFilter;
import com.taldarex.seene.host.ndk.ShadowNativeViewer;
import com.taldarex.seene.host.ndk.ShadowVignetteFilter;
import com.taldarex.seene.ndk.filter.ChainFilter;
import com.taldarex.seene.ndk.filter.FilterResource;
import com.taldarex.seene.ndk.filter.FilterResourceLoader;
import com.taldarex.seene.ndk.filter.FilterSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelViewTest {

    @Test
    public void shownModelTakesFiltersFromTheResourcesAndGivesItsImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ndk's own R numbers are the app's resources.
        assertEquals("dof", activity.getResources().getResourceEntryName(R.id.dof));
        assertEquals("sndk_filter_type", activity.getResources().getResourceEntryName(R.attr.sndk_filter_type));

        ModelView view = new ModelView(activity);
        activity.setContentView(view);
        Devices.attachSurfaces(view, 320, 320);

        Bitmap texture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        texture.eraseColor(Color.rgb(200, 40, 40));
        // 16x16 floats of 4 bytes each, in little-endian order, each one 3.0.
        ByteBuffer depths = ByteBuffer.allocate(16 * 16 * 4).order(ByteOrder.LITTLE_ENDIAN);
        while (depths.hasRemaining()) {
            depths.putFloat(3f);
        }
        OeModel model = new OeModel(new Texture(texture), new DepthMap.Builder().setDepthmapWidth(16)
                .setDepthmapHeight(16).setDepthmapData(depths.array()).build());
        // Holder array so the listener can report back to the test thread.
        final boolean[] shown = new boolean[1];
        ModelView.OnModelShowListener showListener = new ModelView.OnModelShowListener() {
            @Override
            public void onShown(boolean isShown) {
                shown[0] = isShown;
            }
        };
        view.addOnOeModelShowListener(showListener);
        view.show(model);
        await(shown);

        FilterResourceLoader loader = new FilterResourceLoader(activity);
        loader.addImageCache(new ImageCache(4 * 1024 * 1024));
        List<FilterResource> filters = loader.createFilterResources("scene",
                com.taldarex.seene.android.core.R.array.chainfilters_seene);
        // Entry 1 of the seene chain array is expected to be the warm filter.
        FilterResource warm = filters.get(1);
        assertEquals("warm", warm.getCode());
        view.applyFilter(loader.generateFilterSpecs(warm));
        List<FilterSpec> dof = loader.generateFilterSpecs(loader.createFilterResource("scene",
                com.taldarex.seene.android.core.R.array.depthfilter_dof));
        view.applyFilter(dof);
        // Intensity 0.8 and a depth picked at the view centre (0.5, 0.5); because the depth map is
        // flat at 3, the selected depth must be 3.
        view.setDepthFilterIntensity(0.8f);
        view.setDepthFilterDepth(0.5f, 0.5f);

        final Bitmap[] image = new Bitmap[1];
        view.generateFilteredBitmap(new BitmapAsyncListener() {
            @Override
            public void onGenerated(Bitmap bitmap) {
                image[0] = bitmap;
            }
        });
        // Waits for the bitmap without failing inside the loop; the assertNotNull below reports a
        // timeout.
        long end = System.currentTimeMillis() + 10000;
        while (image[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotNull(image[0]);
        assertEquals(64, image[0].getWidth());
        // The centre pixel still equals the texture colour in this run.
        assertEquals(Color.rgb(200, 40, 40), image[0].getPixel(32, 32));
        ShadowNativeViewer viewer = ShadowNativeViewer.of(view);
        assertTrue(view.areFiltersActive());
        // The viewer's filter is a chain of two filters, and the second is a vignette with end
        // 0.9.
        ShadowChainFilter chain = Shadow.extract((ChainFilter) viewer.getFilter());
        assertEquals(2, chain.getFilters().size());
        ShadowVignetteFilter vignette = Shadow.extract(chain.getFilters().get(1));
        assertEquals(0.9f, vignette.getEnd(), 0f);
        // The depth filter keeps the intensity set above and the depth read from the map at the
        // chosen point.
        assertEquals(0.8f, viewer.getDepthFilter().getIntensity(), 0f);
        assertEquals(3f, viewer.getDepthFilter().getSelectedDepth(), 0f);
        // Detached, the view stops its GL thread.
        activity.setContentView(new android.view.View(activity));
    }

    /**
     * Polls the one-element flag for up to 10 seconds, then fails if it is still false.
     */
    private static void await(boolean[] flag) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!flag[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(flag[0]);
    }
}
