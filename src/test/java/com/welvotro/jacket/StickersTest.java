/*
 * Covers the sticker screen reached from MainActivity, against the stub backend. It checks that
 * the synced categories appear with the selected one highlighted, and that downloading a category
 * writes its files and database rows. It also covers switching categories, and picking a sticker,
 * which puts that picture on MainActivity's canvas and closes the screen, including when an
 * interstitial is shown first. Downloads that fail must close their dialogs. Each test assigns
 * screen and grid before calling the helpers, which read those fields.
 */
package com.welvotro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.activity.StickerStuffActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.welvotro.jacket.model.StickerItem;
import com.welvotro.jacket.utility_classes.AppHelper;
import com.welvotro.jacket.utility_classes.DatabaseHelper;
import com.welvotro.jacket.utility_classes.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickersTest {
    private StickerStuffActivity screen;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Host.phone();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void downloadCategoriesSwitchAndAddSticker() throws Exception {
        MainActivity main = Host.launchToMain();
        final int before = MainActivity.stickerView.getStickerCount();
        screen = open(main);
        grid = (GridView) screen.findViewById(R.id.gridview_sticker);
        RecyclerView categories = (RecyclerView) screen.findViewById(R.id.recyclerView_sticker_cat);
        assertEquals(3, categories.getAdapter().getItemCount());
        // Only the selected category has a background; the others have none.
        assertNotNull(categories.getChildAt(0).getBackground());
        assertNull(categories.getChildAt(1).getBackground());
        // The grid stays hidden until the category's stickers are downloaded.
        assertEquals(View.GONE, grid.getVisibility());

        List<String> hats = Arrays.asList("hat_red.png", "hat_blue.png");
        assertEquals(hats, download("Hats"));
        String folder = new AppHelper(screen).getStickerCategoryDirectory() + File.separator + "Hats" + File.separator;
        assertTrue(new File(folder + "hat_red.png").isFile() && new File(folder + "hat_blue.png").isFile());
        // Hats has category id "1", so its two downloaded stickers appear as two rows.
        Cursor rows = new DatabaseHelper(screen).getDownloadedStickers("1");
        assertEquals(2, rows.getCount());
        rows.close();

        Host.tap(categories, 1);
        assertNull(categories.getChildAt(0).getBackground());
        assertEquals(Arrays.asList("star_yellow.png", "star_pink.png"), download("Stars"));
        Host.tap(categories, 0);
        assertEquals("Hats", ((TextView) screen.findViewById(R.id.textView_title)).getText().toString());
        // Returning to Hats shows its stickers again without a second download.
        assertEquals(hats, shown());

        View cell = grid.getChildAt(1);
        // A real touch at the centre of cell 1 (hat_blue.png), unlike the performItemClick used in
        // stickerAfterTheAd.
        Host.tapAt(grid, (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f);
        Host.idleUntil("the sticker on the canvas", () -> MainActivity.stickerView.getStickerCount() == before + 1);
        assertTrue(screen.isFinishing());
        Bitmap added = ((BitmapDrawable) MainActivity.stickerView.getCurrentSticker().getDrawable()).getBitmap();
        // The canvas must show the exact pixels of the file picked, not just some sticker.
        assertTrue(BitmapFactory.decodeFile(folder + "hat_blue.png").sameAs(added));
    }

    /** A pick that goes through the interstitial (one in four, at random) adds the sticker once the ad closes, and leaves only then. */
    @Test
    public void stickerAfterTheAd() throws Exception {
        MainActivity main = Host.launchToMain();
        InterstitialAd ad = MyApplication.interstitialAd;
        screen = open(main);
        grid = (GridView) screen.findViewById(R.id.gridview_sticker);
        download("Hats");
        // Keeps opening the screen and picking until a pick consumes the loaded ad. The cap of 40
        // tries fails by chance with probability (3/4)^40, about 0.00001. If no ad is loaded to
        // begin with, the loop never runs.
        for (int i = 0; ad.isLoaded(); i++) {
            assertTrue(i < 40);
            screen = open(main);
            grid = (GridView) screen.findViewById(R.id.gridview_sticker);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
        }
        int before = MainActivity.stickerView.getStickerCount();
        // Before the looper runs, the pick has added nothing and the screen is still open. The
        // single idle is what lets the sticker arrive and the screen finish.
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, MainActivity.stickerView.getStickerCount());
        assertTrue(screen.isFinishing());
    }

    /** An empty category, downloads that fail and a failing call each close the dialogs and keep the download button. */
    @Test
    public void failedDownloadsCloseTheDialogs() throws Exception {
        screen = open(Host.launchToMain());
        RecyclerView categories = (RecyclerView) screen.findViewById(R.id.recyclerView_sticker_cat);
        // Category 2 is the one with no stickers.
        Host.tap(categories, 2);
        downloadFails();
        // Removes Stars' files from the backend copy, so its downloads fail while the listing
        // still succeeds.
        for (File f : new File(Host.data, "stickers/Stars").listFiles()) {
            assertTrue(f.delete());
        }
        Host.tap(categories, 1);
        downloadFails();
        // A path the backend does not serve, so the listing call itself fails. pointAt also makes
        // the app rebuild its client.
        Host.pointAt(Host.server.baseUrl() + "none/");
        Host.tap(categories, 0);
        downloadFails();
    }

    private void downloadFails() throws Exception {
        screen.findViewById(R.id.textView_download_sticker).performClick();
        // Waits until no dialog is still showing, since any progress dialogs must be dismissed on
        // failure.
        Host.idleUntil("the dialogs to close", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_download).getVisibility());
    }

    /** Opens the sticker screen from the main screen, as its button does. */
    static StickerStuffActivity open(MainActivity main) {
        main.findViewById(R.id.imageview_select_sticker).performClick();
        // Robolectric only records the started intent, so the screen is built from it by hand.
        StickerStuffActivity s = Robolectric.buildActivity(StickerStuffActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    /** Downloads the selected category, which has no stickers yet, and returns the grid's files. */
    private List<String> download(String category) throws Exception {
        assertEquals(category, ((TextView) screen.findViewById(R.id.textView_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_download).getVisibility());
        screen.findViewById(R.id.textView_download_sticker).performClick();
        // Waits for at least two cells with a picture in the second, so the images are loaded, not
        // just the cells.
        Host.idleUntil(category + " stickers", () -> grid.getVisibility() == View.VISIBLE
                && grid.getChildCount() > 1 && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayout_download).getVisibility());
        return shown();
    }

    private List<String> shown() {
        // File names in adapter order, so comparisons also check the order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((StickerItem) grid.getAdapter().getItem(i)).getFileName());
        }
        return names;
    }
}
