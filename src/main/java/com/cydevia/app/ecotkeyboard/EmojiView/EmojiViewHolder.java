/*
 * Holds one emoji item's ImageView and forwards taps on that image to an EmojiClickListener set by
 * the adapter.
 */
package com.cydevia.app.ecotkeyboard.EmojiView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cydevia.app.ecot.R;

/**
 * ViewHolder for an emoji in the recyclerview
 */

public final class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView image;
    public EmojiClickListener listener;

    public EmojiViewHolder(View itemView){
        super(itemView);
        image = itemView.findViewById(R.id.emoji);
    }

    /**
     * Only the image, not the whole item view, takes clicks; calling this again replaces the
     * listener.
     */
    public void setOnClickListener(EmojiClickListener clickListener) {
        listener = clickListener;
        image.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Not null here, because setOnClickListener stores the listener before it registers this
        // handler.
        listener.onClick(view);
    }

    public interface EmojiClickListener {
        public void onClick(View view);
    }
}
