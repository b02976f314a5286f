/*
 * Shows a list of color strings as round swatches in a RecyclerView and reports the tapped
 * swatch's color as an int. Callers fill the public bubbleColors list and must notify the adapter
 * themselves, because nothing here refreshes it. Each bind parses the row's string, paints the
 * oval background and attaches a new click listener that holds the parsed color.
 */
package com.jalrifen.formessenger.messages.ui.bubbles.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.views.SquareImageView;

import java.util.ArrayList;

public final class GradientBubbleAdapter extends RecyclerView.Adapter {
    /**
     * Color strings in any format Color.parseColor accepts, such as "#FF5722"; an entry it cannot
     * parse throws IllegalArgumentException when its row is bound.
     */
    public final ArrayList<String> bubbleColors;
    GradientBubbleAdapter.OnBubbleSelectedListener clickListener;

    public interface OnBubbleSelectedListener {
        void onBubbleClicked(int color);
    }

    @Override
    public final int getItemCount() {
        return this.bubbleColors.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GradientBubbleAdapter.GradientViewHolder gradientHolder = (GradientBubbleAdapter.GradientViewHolder) holder;
        Intrinsics.checkParameterIsNotNull(gradientHolder, "holder");
        Object o = this.bubbleColors.get(position);
        Intrinsics.checkExpressionValueIsNotNull(o, "arrRowRecycleView[position]");
        int color = Color.parseColor((String) o);
        ChatTheme.ThemeHelper.setOvalBackground(gradientHolder.bubbleImage, color);
        // Rows are rebound when recycled, so this listener is replaced on each bind and carries
        // the color of the row's current position.
        gradientHolder.itemView.setOnClickListener((View.OnClickListener) (new BubbleClickListener(this, color, position)));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "p0");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gradient_bubble, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return (RecyclerView.ViewHolder) new GradientBubbleAdapter.GradientViewHolder(view);
    }

    public GradientBubbleAdapter(GradientBubbleAdapter.OnBubbleSelectedListener mClickListener) {
        super();
        Intrinsics.checkParameterIsNotNull(mClickListener, "mClickListener");
        this.clickListener = mClickListener;
        this.bubbleColors = new ArrayList<>();
    }

    public static final class GradientViewHolder extends RecyclerView.ViewHolder {
        ImageView bubbleImage;

        public GradientViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            // The layout's view is a SquareImageView; only its ImageView side is used here.
            this.bubbleImage = (ImageView) ((SquareImageView) itemView.findViewById(R.id.view_gradient_bubble));
        }
    }
}
