/*
 * Row tap handler for one setting: it keeps the adapter, the bound AppModel and its position, and
 * on click passes the setting and position to the adapter's listener.
 */
package com.jalrifen.formessenger.messages.ui.settings.adapter;

import android.view.View;

import com.jalrifen.formessenger.messages.model.AppModel;

final class SettingItemClickListener implements View.OnClickListener {

  final SettingsAdapter adapter;
  final AppModel setting;
  final int position;

  SettingItemClickListener(SettingsAdapter adapter, AppModel setting, int position) {
    this.adapter = adapter;
    this.setting = setting;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    adapter.listener.onSettingClick(setting, position);
  }
}
