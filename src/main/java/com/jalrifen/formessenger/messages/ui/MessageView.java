/*
 * Callbacks a presenter's view offers: logging a message and showing a toast.
 */
package com.jalrifen.formessenger.messages.ui;

public interface MessageView {

    void logMessage(String message);

    void showToast(String message);
}
