/*
 * Lists one preview per effect in a RecyclerView, each made by running that effect on a small copy
 * of the launcher icon. The constructor draws the icon once into a shared 64 by 64 bitmap. Each
 * bind then uses the position to pick which method of the entry's effect object to call on that
 * bitmap.
 */
package com.welvotro.jacket.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvotro.jacket.R;
import com.welvotro.jacket.model.KeyedValue;

import java.util.ArrayList;

/**
 * One entry per effect index 0..16, each showing the launcher icon with the effect that
 * MainActivity.applyEffect gives that index (0 unchanged).
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {
    Context context;
    ArrayList<KeyedValue> effects;
    /**
     * Rendered once in the constructor and passed to every preview; position 0 and any position
     * above 16 show this very bitmap.
     */
    Bitmap sample;

    public EffectAdapter(Context context, ArrayList<KeyedValue> effects) {
        this.context = context;
        this.effects = effects;
        Drawable icon = ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
        sample = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A Drawable draws only into its bounds, so without them the icon would leave the bitmap
        // blank.
        icon.setBounds(0, 0, 64, 64);
        icon.draw(new Canvas(sample));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The preview is computed again on every bind, on the main thread, including when a cell
        // scrolled out of view comes back.
        holder.image.setImageBitmap(preview(effects.get(position).getValue(), position));
    }

    // Same index -> method order as MainActivity.applyEffect.
    private Bitmap preview(com.e.a.a.a_2 ef, int index) {
        // The position, not anything in the entry, picks the method, so the list order must match
        // these cases; position 5, for example, calls c.
        switch (index) {
            case 1: return ef.a(context, sample);
            case 2: return ef.i(context, sample);
            case 3: return ef.b(context, sample);
            case 4: return ef.j(context, sample);
            case 5: return ef.c(context, sample);
            case 6: return ef.k(context, sample);
            case 7: return ef.d(context, sample);
            case 8: return ef.l(context, sample);
            case 9: return ef.e(context, sample);
            case 10: return ef.m(context, sample);
            case 11: return ef.f(context, sample);
            case 12: return ef.n(context, sample);
            case 13: return ef.g(context, sample);
            case 14: return ef.o(context, sample);
            case 15: return ef.h(context, sample);
            case 16: return ef.p(context, sample);
            default: return sample;
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_effect);
        }
    }
}
