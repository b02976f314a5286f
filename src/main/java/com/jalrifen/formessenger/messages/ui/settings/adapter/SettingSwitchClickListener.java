/*
 * Click handler for the switch inside a setting row. It sends the same onSettingClick(setting,
 * position) call as a row tap, so the listener cannot tell a switch tap from a row tap.
 */
package com.jalrifen.formessenger.messages.ui.settings.adapter;

import android.view.View;

import com.jalrifen.formessenger.messages.model.AppModel;

final class SettingSwitchClickListener implements View.OnClickListener {

  final SettingsAdapter adapter;
  final AppModel setting;
  final int position;

  SettingSwitchClickListener(SettingsAdapter adapter, AppModel setting, int position) {
    this.adapter = adapter;
    this.setting = setting;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    adapter.listener.onSettingClick(setting, position);
  }
}
