/*
 * Click handler for one gradient swatch: it reads the listener from the adapter at click time and
 * passes it the captured color array.
 */
package com.jalrifen.formessenger.messages.ui.settings.adapter;

import android.view.View;

final class GradientItemClickListener implements View.OnClickListener {

  final GradientAdapter adapter;
  final int[] gradient;
  final int position;

  GradientItemClickListener(GradientAdapter adapter, int[] colors, int position) {
    this.adapter = adapter;
    this.gradient = colors;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    adapter.listener.onGradientClick(gradient);
  }
}
