/*
 * Settings view contract: a MessageView that can also be handed the AppModel list to display.
 */
package com.jalrifen.formessenger.messages.ui.settings;

import com.jalrifen.formessenger.messages.model.AppModel;
import com.jalrifen.formessenger.messages.ui.MessageView;

import java.util.ArrayList;

public interface SettingsView extends MessageView {

  void showSettings(ArrayList<AppModel> arrSettings);
}
