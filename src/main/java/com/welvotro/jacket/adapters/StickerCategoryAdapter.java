/*
 * Lists sticker category thumbnails from storage in a RecyclerView. The category whose selected
 * flag is set gets a coloured background behind its image.
 */
package com.welvotro.jacket.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvotro.jacket.R;
import com.welvotro.jacket.model.StickerCategory;
import com.welvotro.jacket.utility_classes.AppHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per downloaded sticker category with its thumbnail; the selected one gets a coloured
 * frame. The context must be an Activity.
 */
public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.Holder> {
    Context context;
    ArrayList<StickerCategory> categories;
    String directory;

    public StickerCategoryAdapter(Context context, ArrayList<StickerCategory> categories) {
        this.context = context;
        this.categories = categories;
        // The folder is read once here, through an Activity cast that throws for any other
        // context, so a later change of folder is not seen.
        directory = new AppHelper((Activity) context).getStickerCategoryDirectory();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_sticker_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        StickerCategory category = categories.get(position);
        // Resource 0 clears the background; without it, a recycled cell that once showed a
        // selected category would keep the colour. The adapter only reads the flag, so moving the
        // selection means changing the flags and notifying the adapter.
        holder.image.setBackgroundResource(category.isSelected() ? R.color.colorPrimary : 0);
        Glide.with(context).load(new File(directory + File.separator + category.getPhoto())).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_sticker_category);
        }
    }
}
