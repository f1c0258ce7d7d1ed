/*
 * Edits the text, color and font of MainActivity.textSticker in a full-screen popup. On open, the
 * EditText is seeded from the sticker when the sticker has text. Done copies text, color, typeface
 * and size back to the sticker and redraws MainActivity.stickerView, while Cancel and Back leave
 * the sticker unchanged. A font list fades in and out from the toolbar. Picking row N applies the
 * asset at index N of R.array.font_type, so that array and R.array.font_name must stay in the same
 * order.
 */
package com.welvotro.jacket.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvotro.jacket.R;
import com.welvotro.jacket.adapter.FontNameAdapter;
import com.welvotro.jacket.utility_classes.ColorPickerDialog;
import com.welvotro.jacket.utility_classes.FontCache;

public class EditTextstickerActivity extends AppCompatActivity {
    /**
     * Assigned on every onCreate.
     */
    public EditText editText;
    /**
     * These are display names for the font list, index-aligned with the asset paths in
     * R.array.font_type.
     */
    String[] fontNames;
    ListView fontListView;
    FontNameAdapter fontAdapter;
    FontCache fontLoader;
    /**
     * The cache is sized in onCreate to the number of font paths, and each entry counts as one.
     * Every font can therefore stay cached at once and is read from assets only once while this
     * screen lives.
     */
    LruCache<String, Typeface> fontCache;

    /**
     * Loads the typeface from assets only when fontCache.get returns null for this path, then passes
     * the path and the new typeface to fontCache.put.
     */
    private Typeface loadTypeface(String fontPath) {
        Typeface tf = fontCache.get(fontPath);
        if (tf == null) {
            // createFromAsset throws a RuntimeException when the asset at fontPath cannot be read.
            tf = Typeface.createFromAsset(getAssets(), fontPath);
            fontCache.put(fontPath, tf);
        }
        return tf;
    }

    /**
     * Moves the view back to its resting position at full opacity over 300 ms. Making it visible
     * when the animation starts lets the fade-in be seen.
     */
    public void View_fadin(final View view) {
        view
                .animate()
                .translationY(0)
                .alpha(1)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Slides the view down by its own height while fading it out, then sets it INVISIBLE at the
     * end. INVISIBLE keeps its layout space, and View_fadin moves it back to translationY 0.
     */
    public void View_fadout(final View view) {
        view
                .animate()
                .translationY(view.getHeight())
                .alpha(0)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * position indexes R.array.font_type, so a position past the end of that array throws
     * ArrayIndexOutOfBoundsException. A null editText gets no font.
     */
    public void applyFontToEditText(int position, EditText editText) {
        fontLoader = new FontCache(getAssets(), EditTextstickerActivity.this);
        if (editText != null)
            editText.setTypeface(loadTypeface(getResources()
                    .getStringArray(R.array.font_type)[position]));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(R.style.AppTheme1);

        setContentView(R.layout.edittextsticker_popup);
        editText = (EditText) findViewById(R.id.et_text);
        fontNames = getResources().getStringArray(R.array.font_name);

        fontCache = new LruCache<String, Typeface>(
                getResources().getStringArray(R.array.font_type).length);
        fontAdapter = new FontNameAdapter(EditTextstickerActivity.this,
                fontNames);

        // An empty sticker text leaves the EditText at its layout defaults, so a new sticker
        // starts with the default color and font.
        if (!MainActivity.textSticker.getText()
                .equals("")) {
            editText.setText(MainActivity.textSticker.getText());
            // This puts the cursor after the last character.
            editText.setSelection(editText.getText().toString().length());
            editText.setTextColor(MainActivity.textSticker.getTextColor());
            editText.setTypeface(MainActivity.textSticker.getTypeface());
        }

        TextView cancelTextView = (TextView) findViewById(R.id.tv_cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextstickerActivity.this.onBackPressed();
            }
        });

        TextView okTextView = (TextView) findViewById(R.id.tv_done);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fitText runs after all four properties are copied, and stickerView is
                // invalidated so that the sticker is redrawn with them.
                MainActivity.textSticker.setText(editText.getText().toString());
                MainActivity.textSticker.setTextColor(editText.getCurrentTextColor());
                MainActivity.textSticker.setTypeface(editText.getTypeface());
                // EditText.getTextSize returns pixels, so the sticker receives the size in pixels.
                MainActivity.textSticker.setTextSize(editText.getTextSize());
                MainActivity.textSticker.fitText();
                MainActivity.stickerView.invalidate();
                finish();

            }
        });

        fontListView = (ListView) findViewById(R.id.fontname_list);
        fontListView.setAdapter(fontAdapter);

        View fontLayout = findViewById(R.id.toolbar_font);
        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility decides the direction: a list that is not VISIBLE fades in, and a
                // VISIBLE one fades out.
                if (fontListView.getVisibility() != View.VISIBLE)
                    View_fadin(fontListView);
                else
                    View_fadout(fontListView);
            }
        });

        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Applying a font also hides the list.
                applyFontToEditText(position, editText);
                View_fadout(fontListView);
            }
        });
        View colorLayout = findViewById(R.id.toolbar_fontcolor);
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always starts at white, whatever the current text color is. A chosen
                // color changes only the EditText and reaches the sticker on Done.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                        EditTextstickerActivity.this,
                        Color.WHITE,
                        new ColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int color) {
                                editText.setTextColor(color);
                            }
                        });
                colorPickerDialog.show();
            }

        });

    }

}
