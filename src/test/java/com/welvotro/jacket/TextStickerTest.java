/*
 * Drives the main screen through Robolectric to check the text sticker round trip. The text
 * toolbar button adds a sticker, and tapping it opens EditTextstickerActivity showing its text.
 * The editor's font list and colour dialog then change the field. Done must copy the text, colour
 * and typeface onto the same TextSticker and redraw it in that colour, while Cancel must leave it
 * unchanged. Each test starts from a freshly launched MainActivity and stops the host afterwards.
 */
package com.welvotro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welvotro.jacket.activity.EditTextstickerActivity;
import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.stickerview.StickerView;
import com.welvotro.jacket.stickerview.TextSticker;
import com.welvotro.jacket.utility_classes.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The text button's sticker, edited in EditTextstickerActivity. */
@RunWith(RobolectricTestRunner.class)
public class TextStickerTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        main = Host.launchToMain();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Taps the sticker at the view's centre and opens the editor the tap starts. */
    private EditTextstickerActivity tapToEdit() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Equal start and end points make this drag a tap with no movement; it must land on the
        // sticker for an editor to be started.
        Host.drag(MainActivity.stickerView, 160, 235, 160, 235);
        // Robolectric records started intents instead of launching them, so the editor is built
        // here from that intent, keeping its extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EditTextstickerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EditTextstickerActivity.class, next).setup().get();
    }

    /**
     * Depth-first search of v and its descendants for the first ColorPickerView, giving null if
     * there is none; for a view that is not a ViewGroup the loop never runs.
     */
    private static ColorPickerView picker(View v) {
        if (v instanceof ColorPickerView) {
            return (ColorPickerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ColorPickerView found = picker(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Renders the view into a bitmap and counts pixels exactly equal to color across the full
     * width, but only in rows 175 to 294, the 120 rows centred on the tapped row 235; anti-aliased
     * pixels of another shade are not counted.
     */
    private static int pixelsOf(int color, View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        int n = 0;
        for (int y = 175; y < 295; y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                n += b.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void addEditAndCancelATextSticker() {
        StickerView stickers = MainActivity.stickerView;
        main.findViewById(R.id.imageview_textsticker).performClick();
        assertEquals(2, stickers.getStickerCount());
        TextSticker text = (TextSticker) stickers.getCurrentSticker();
        assertEquals("Heya!!", text.getText());

        EditTextstickerActivity editor = tapToEdit();
        EditText field = editor.findViewById(R.id.et_text);
        assertEquals("Heya!!", field.getText().toString());
        field.setText("Hello");

        editor.findViewById(R.id.toolbar_font).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView fonts = editor.findViewById(R.id.fontname_list);
        assertEquals(View.VISIBLE, fonts.getVisibility());
        // Clicks list position 1, the second font; the row view is built from the adapter only so
        // it can be passed to the click.
        fonts.performItemClick(fonts.getAdapter().getView(1, null, fonts), 1, 1);

        editor.findViewById(R.id.toolbar_fontcolor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = picker(dialog.getWindow().getDecorView());
        // The tap lands one tenth of the width right of centre: a 400-pixel wheel gives x = 200 +
        // 40 = 240.
        float x = wheel.getWidth() / 2f + wheel.getWidth() / 10f;
        Host.drag(wheel, x, wheel.getHeight() / 2f, x, wheel.getHeight() / 2f);
        int color = wheel.getColor();
        assertNotEquals(Color.WHITE, color);
        // OK hands the picked colour to the editor; idling lets any posted work run before the
        // field's colour is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(color, field.getCurrentTextColor());

        editor.findViewById(R.id.tv_done).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("Hello", text.getText());
        assertEquals(color, text.getTextColor());
        assertNotNull(text.getTypeface());
        // This checks for the same object, not just an equal one: the sticker must take the
        // field's Typeface itself.
        assertSame(field.getTypeface(), text.getTypeface());
        // More than 20 pixels of the exact colour in the band show that the sticker is redrawn in
        // the new colour.
        assertTrue(pixelsOf(color, stickers) > 20);

        editor = tapToEdit();
        field = editor.findViewById(R.id.et_text);
        assertEquals("Hello", field.getText().toString());
        field.setText("Gone");
        // Cancel must finish without copying anything, so the sticker keeps Hello and the picked
        // colour.
        editor.findViewById(R.id.tv_cancel).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("Hello", text.getText());
        assertEquals(color, text.getTextColor());
    }
}
