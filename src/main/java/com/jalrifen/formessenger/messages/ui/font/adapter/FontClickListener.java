package com.jalrifen.formessenger.messages.ui.font.adapter;

import android.view.View;

final class FontClickListener implements View.OnClickListener {
    final FontAdapter this$0;
    final int position;
    final String data;

    @Override
    public final void onClick(View it) {
        // The new index is stored before the listener runs, so the listener sees it. The full
        // refresh then unchecks the previously selected row.
        this.this$0.selectedPosition = this.position;
        this.this$0.listener.onFontSelected(this.data, this.position);
        this.this$0.notifyDataSetChanged();
    }

    FontClickListener(FontAdapter adapter, int position, String data) {
        this.this$0 = adapter;
        this.position = position;
        this.data = data;
    }
}
