/*
 * Settings screen presenter that adds no behavior beyond BasePresenter.
 */
package com.jalrifen.formessenger.messages.ui.settings;

import com.jalrifen.formessenger.messages.ui.BasePresenter;

public final class SettingsPresenter extends BasePresenter<SettingsView> {
}
