/*
 * Presenter typed to a ColorChooserListener view, adding no members to BasePresenter.
 */
package com.jalrifen.formessenger.messages.ui.theme;

import com.jalrifen.formessenger.messages.ui.BasePresenter;

public final class ColorChooserBase extends BasePresenter<ColorChooserListener> {
}
