/*
 * Adds no members; BackgroundFragment uses the attachView and destroy it inherits.
 */
package com.jalrifen.formessenger.messages.ui.background;

import com.jalrifen.formessenger.messages.ui.BasePresenter;

public final class BackgroundPresenter extends BasePresenter<BackgroundView> {
}
