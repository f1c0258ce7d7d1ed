/*
 * Shows each name as a row of item_font_name, whose root ArrayAdapter needs to be a TextView.
 */
package com.welvotro.jacket.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welvotro.jacket.R;

/**
 * One row per font name.
 */
public class FontNameAdapter extends ArrayAdapter<String> {

    public FontNameAdapter(Context context, String[] names) {
        super(context, R.layout.item_font_name, names);
    }
}
