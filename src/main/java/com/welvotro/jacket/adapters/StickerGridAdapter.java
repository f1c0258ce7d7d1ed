/*
 * Feeds a GridView with sticker images from storage, one cell per StickerItem, each loaded by
 * Glide from the category folder, the sticker's folder and its file name.
 */
package com.welvotro.jacket.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvotro.jacket.R;
import com.welvotro.jacket.model.StickerItem;
import com.welvotro.jacket.utility_classes.AppHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * One cell per downloaded sticker, showing its file from its category's folder. The context must
 * be an Activity.
 */
public class StickerGridAdapter extends BaseAdapter {
    Context context;
    ArrayList<StickerItem> stickers;
    String directory;

    public StickerGridAdapter(Context context, ArrayList<StickerItem> stickers) {
        this.context = context;
        this.stickers = stickers;
        directory = new AppHelper((Activity) context).getStickerCategoryDirectory();
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay tied to a sticker when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only a new one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sticker_grid, parent, false);
        }
        StickerItem sticker = stickers.get(position);
        // The cell is cast straight to ImageView, so the item layout's root must be one; folder
        // "c" and file "s.png" give directory/c/s.png.
        Glide.with(context).load(new File(directory + File.separator + sticker.getFolderName()
                + File.separator + sticker.getFileName())).into((ImageView) convertView);
        return convertView;
    }
}
