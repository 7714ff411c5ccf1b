/*
 * Shows the advice cards held by the AdvicesManager singleton in a RecyclerView. The adapter
 * registers itself as the manager's update listener when it is created, so each manager update
 * redraws the whole list. The item count and each card's type are read from the manager at bind
 * time. Each card's picture, title colour and texts come from the resource ids stored on its
 * AdviceTypes value.
 */
package com.ixbebex.cardiojournal.view.modules.advices;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbebex.cardiojournal.R;

/** The advice cards of AdvicesManager: picture, title and text (the first two items of the advice's array). */
class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> implements AdvicesManager.UpdateListener {
    private final AdvicesManager manager;

    /**
     * A bare holder with no cached views: onBindViewHolder looks up each child by id on every
     * bind.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        CardHolder(View view) {
            super(view);
        }
    }

    CardAdapter(Activity activity) {
        // The manager is looked up with the application context rather than with the activity.
        manager = AdvicesManager.getInstance(activity.getApplicationContext());
        manager.addUpdateListener(this);
    }

    @Override
    public void onUpdate() {
        // Redraws every card, since the listener call does not say which cards changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_advice, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        AdviceTypes type = manager.getCard(position).getType();
        View view = holder.itemView;
        // The string array must hold at least one item, the title. With a single item the text
        // view gets an empty string, so a recycled view shows no text left over from an earlier
        // card.
        String[] texts = view.getResources().getStringArray(type.textResId);
        ((ImageView) view.findViewById(R.id.lia_image)).setImageResource(type.imageResId);
        TextView title = view.findViewById(R.id.lia_title);
        title.setText(texts[0]);
        title.setBackgroundColor(ContextCompat.getColor(view.getContext(), type.colorResId));
        ((TextView) view.findViewById(R.id.lia_text)).setText(texts.length > 1 ? texts[1] : "");
    }
}
