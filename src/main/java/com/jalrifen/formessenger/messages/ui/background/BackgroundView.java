/*
 * Adds nothing to MessageView; BackgroundFragment implements it for BackgroundPresenter.
 */
package com.jalrifen.formessenger.messages.ui.background;

import com.jalrifen.formessenger.messages.ui.MessageView;

public interface BackgroundView extends MessageView {
}
