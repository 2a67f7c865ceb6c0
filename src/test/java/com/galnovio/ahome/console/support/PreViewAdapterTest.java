/*
 * Checks that PreViewAdapter builds an ImageView row for each preview and fills it from a
 * downloaded URL or from a Drawable given directly. Hosts.prepare() starts the stub servers, which
 * answer the URL row, and binds the download service the adapter uses.
 */
package com.galnovio.ahome.console.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galnovio.ahome.testing.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PreViewAdapterTest {

    @Test
    public void rowsShowTheImageFromTheUrlOrTheDrawable() throws Exception {
        Application app = Hosts.prepare();
        PreViewAdapter adapter = new PreViewAdapter(app, new ArrayList<PreViewAdapter.PreViewItem>());
        Drawable drawable = new ColorDrawable(0xff336699);
        // The empty URL is not added, so the three adds yield only two rows.
        adapter.addImageUrl("");
        adapter.addImageUrl("http://store.example/files/preview_a.png");
        adapter.addImageDrawable(drawable);
        assertEquals(2, adapter.getCount());

        FrameLayout parent = new FrameLayout(app);
        // Passing null for convertView makes the adapter build a new row.
        ImageView fromUrl = (ImageView) adapter.getView(0, null, parent);
        // The row first shows a placeholder; the loop below runs the main looper until the
        // downloaded image replaces it.
        Drawable loading = fromUrl.getDrawable();
        Hosts.waitUntil(() -> fromUrl.getDrawable() != loading);
        // A width of 90 comes from the image the stub server sends for that URL, not from the
        // placeholder.
        assertEquals(90, fromUrl.getDrawable().getIntrinsicWidth());
        assertNotSame(loading, fromUrl.getDrawable());
        // A drawable row shows the very object that was added, with no copy or reload.
        assertSame(drawable, ((ImageView) adapter.getView(1, null, parent)).getDrawable());
    }
}
