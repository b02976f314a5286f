/*
 * Shows emoji strings in a RecyclerView and reports taps on them. setEmojiTexts replaces the
 * backing list through a DiffUtil pass, so only the rows that changed are notified.
 * onBindViewHolder can turn each stored code string into its characters through EmojiCodec before
 * showing it. Each row's ItemClickListener then hands that same displayed text to the adapter's
 * Listener when the row is tapped.
 */
package com.jalrifen.formessenger.messages.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.emoji.codec.EmojiCodec;
import com.jalrifen.formessenger.messages.emoji.holder.EmojiViewHolder;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class EmojiAdapter extends RecyclerView.Adapter<EmojiViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<String> items = new ArrayList<>();
    /**
     * Package-private and read at click time, so it can be set or replaced after rows are bound;
     * while it is null, taps do nothing.
     */
    Listener listener;

    /**
     * Set by each setEmojiTexts call and used for every row bound after that, including rebinds of
     * rows whose strings did not change.
     */
    private boolean decodeLabels;

    public interface Listener {
        void onEmojiClicked(String label);
    }

    public EmojiAdapter(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.inflater = inflater;
    }

    public final void setEmojiTexts(ArrayList<String> emojiTexts, boolean decodeLabels) {
        this.decodeLabels = decodeLabels;

        // The diff must be computed before items is cleared, because DiffCallback reads this same
        // items list as its old list; e.g. old [a, b] and new [b, c] give a removal of a and an
        // insertion of c.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(items, emojiTexts));

        items.clear();
        items.addAll(emojiTexts);

        // Dispatching only after the list is replaced keeps getItemCount in line with the
        // notifications the RecyclerView receives.
        result.dispatchUpdatesTo(this);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(EmojiViewHolder viewHolder, int position) {
        // With decoding on, a stored value such as "1f600|smile" is shown as its single emoji
        // character, and the click listener also gets this displayed text rather than the stored
        // code.
        String label = this.decodeLabels ? EmojiCodec.decodeEmoji(this.items.get(position)) : this.items.get(position);
        viewHolder.emojiText.setText(label);
        viewHolder.itemView.setOnClickListener(new ItemClickListener(this, label));
    }

    @Override
    public final EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_emoji_recycler, parent, false);
        return new EmojiViewHolder(view);
    }

    public final class ItemClickListener implements View.OnClickListener {
        final EmojiAdapter adapter;
        final String label;

        ItemClickListener(EmojiAdapter adapter, String label) {
            this.adapter = adapter;
            this.label = label;
        }

        @Override
        public final void onClick(View it) {
            Listener listener = this.adapter.listener;
            if (listener != null) {
                String label = this.label;
                listener.onEmojiClicked(label);
            }

        }
    }

    public final class DiffCallback extends DiffUtil.Callback {
        private final List<String> oldList;
        private final List<String> newList;

        public DiffCallback(List<String> oldList, List<String> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public final int getOldListSize() {
            return this.oldList.size();
        }

        /**
         * Items are matched purely by string equality, and areContentsTheSame uses the same test,
         * so a matched pair is never reported as changed and its row is not rebound by the diff.
         */
        @Override
        public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return Intrinsics.areEqual(this.oldList.get(oldItemPosition), this.newList.get(newItemPosition));
        }

        @Override
        public final int getNewListSize() {
            return this.newList.size();
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return this.oldList.get(oldItemPosition).equals(this.newList.get(newItemPosition));
        }

        @Override
        public final Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // Returns the default payload, so any change carries no partial-update data.
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }
    }
}
