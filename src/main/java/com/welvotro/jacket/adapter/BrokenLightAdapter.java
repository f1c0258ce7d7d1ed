/*
 * Shows one image per entry of a list of drawable ids in a RecyclerView, except that the cell at
 * position 0 always shows the platform's close icon.
 */
package com.welvotro.jacket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvotro.jacket.R;
import com.welvotro.jacket.model.IntHolder;

import java.util.ArrayList;

/**
 * Broken light overlays by drawable id. Position 0 is the "none" entry and shows a cross.
 */
public class BrokenLightAdapter extends RecyclerView.Adapter<BrokenLightAdapter.Holder> {
    Context context;
    ArrayList<IntHolder> frames;

    public BrokenLightAdapter(Context context, ArrayList<IntHolder> frames) {
        this.context = context;
        this.frames = frames;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_brokenlight, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Entry 0 is counted by getItemCount but its value is never read, so the list must hold a
        // placeholder at index 0. Position 3, for example, shows frames.get(3).getValue() as a
        // drawable resource id.
        holder.image.setImageResource(position == 0 ? android.R.drawable.ic_menu_close_clear_cancel
                : frames.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_brokenlight_item);
        }
    }
}
