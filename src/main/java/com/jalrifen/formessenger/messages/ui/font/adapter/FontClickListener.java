/*
 * Handles a tap on one font row: records it as the adapter's selection, tells the listener, then
 * redraws all rows.
 */
package com.jalrifen.formessenger.messages.ui.font.adapter;

import android.view.View;

final class FontClickListener implements View.OnClickListener {
    final FontAdapter adapter;
    final int position;
    final String data;

    @Override
    public final void onClick(View it) {
        // Set before the redraw so the rebind checks the radio button of the newly tapped row.
        this.adapter.selectedPosition = this.position;
        this.adapter.listener.onFontSelected(this.data, this.position);
        this.adapter.notifyDataSetChanged();
    }

    FontClickListener(FontAdapter adapter, int position, String data) {
        this.adapter = adapter;
        this.position = position;
        this.data = data;
    }
}
