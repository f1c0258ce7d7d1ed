/*
 * Lists frame images from files on storage in a RecyclerView, one cell per CostumeInfo, each
 * loaded by Glide from its directory and file name.
 */
package com.welvotro.jacket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvotro.jacket.R;
import com.welvotro.jacket.model.CostumeInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * One cell per downloaded frame, showing the frame file.
 */
public class CostumeAdapter extends RecyclerView.Adapter<CostumeAdapter.Holder> {
    Context context;
    ArrayList<CostumeInfo> costumes;

    public CostumeAdapter(Context context, ArrayList<CostumeInfo> costumes) {
        this.context = context;
        this.costumes = costumes;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_costume, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CostumeInfo costume = costumes.get(position);
        // The path is the directory and the file name joined by the platform separator, so
        // directory "d" and name "f.png" load d/f.png. Glide loads it off the main thread and,
        // because holders are reused, replaces any earlier request on the same ImageView.
        Glide.with(context).load(new File(costume.getDirectory() + File.separator + costume.getFileName())).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return costumes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_costume);
        }
    }
}
