/*
 * View contract for the main screen; it adds nothing to MessageView.
 */
package com.jalrifen.formessenger.messages.ui.main;

import com.jalrifen.formessenger.messages.ui.MessageView;

public interface MainView extends MessageView {
}
