/*
 * View contract for the color chooser, adding nothing beyond MessageView.
 */
package com.jalrifen.formessenger.messages.ui.theme;

import com.jalrifen.formessenger.messages.ui.MessageView;

public interface ColorChooserListener extends MessageView {}
