/*
 * Presenter for the themes screen. All of its behaviour, including attachView and destroy, comes
 * from BasePresenter typed to ThemesView.
 */
package com.jalrifen.formessenger.messages.ui.themes;

import com.jalrifen.formessenger.messages.ui.BasePresenter;

public final class ThemesPresenter extends BasePresenter<ThemesView> {
}
