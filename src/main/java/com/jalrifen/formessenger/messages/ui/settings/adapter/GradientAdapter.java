/*
 * Shows color gradients as clickable swatches in a RecyclerView and reports the chosen color array
 * to a callback. Callers fill the public gradients list. Each bind paints a swatch through
 * ChatTheme.helper and attaches a GradientItemClickListener that forwards that row's array to the
 * listener.
 */
package com.jalrifen.formessenger.messages.ui.settings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.views.SquareImageView;

import java.util.ArrayList;

public final class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientViewHolder> {

  OnGradientClickListener listener;
  /**
   * Each entry is one gradient's color array. Callers add to it directly, so they must notify the
   * adapter after changing it.
   */
  public final ArrayList<int[]> gradients = new ArrayList<>();

  public GradientAdapter(OnGradientClickListener mClickListener) {
    listener = mClickListener;
  }

  @Override
  public int getItemCount() {
    return gradients.size();
  }

  @Override
  public void onBindViewHolder(GradientViewHolder gradientViewHolder, int position) {
    int[] colors = gradients.get(position);
    ChatTheme.helper.setGradientBackground(gradientViewHolder.imageView, colors);
    // A new listener on each bind captures this row's colors, so a recycled view never reports an
    // earlier row's gradient.
    gradientViewHolder.itemView.setOnClickListener(new GradientItemClickListener(this, colors, position));
  }

  @Override
  public GradientViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gradient_bubble, viewGroup, false);
    return new GradientViewHolder(rootView);
  }

  public static final class GradientViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;

    public GradientViewHolder(View itemView) {
      super(itemView);
      imageView = (SquareImageView) itemView.findViewById(R.id.view_gradient_bubble);
    }
  }

  public interface OnGradientClickListener {
    void onGradientClick(int[] gradient);
  }
}
