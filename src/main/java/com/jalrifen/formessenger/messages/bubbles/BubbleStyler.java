/*
 * Picks the position of a chat bubble inside a run of messages and hands it to a ChatView.
 * isGroupedWith tests whether two messages share a run: same sender and less than 12 whole hours
 * apart. applyBubbleStyle takes flags for whether the previous and next messages are in the same
 * run, maps them to FIRST, MIDDLE, END or FA, and passes that to setMessageType together with the
 * outgoing flag.
 */
package com.jalrifen.formessenger.messages.bubbles;

import kotlin.jvm.internal.Intrinsics;

import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.views.ChatView;

import java.util.concurrent.TimeUnit;

public final class BubbleStyler {
    public static final BubbleStyler INSTANCE = new BubbleStyler();

    // Messages from the same sender less than 12 hours apart belong to one group.
    public static boolean isGroupedWith(MessageChatModel message, MessageChatModel other) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        // A missing neighbour never groups, so the message starts or ends its run.
        if (other == null) {
            return false;
        }
        // Math.abs makes the argument order irrelevant, and toHours truncates. A gap of 11 h 59
        // min gives 11 and groups; exactly 12 h gives 12 and does not.
        long hours = TimeUnit.MILLISECONDS.toHours(Math.abs(message.getDate() - other.getDate()));
        return message.compareSender(other) && hours < 12;
    }

    private BubbleStyler() {
    }

    public static void applyBubbleStyle(boolean hasPrevious, boolean hasNext, boolean isOutgoing, ChatView chatView) {
        Intrinsics.checkParameterIsNotNull(chatView, "chatView");
        // No grouped previous message but a grouped next one, so this bubble opens the run.
        if (!hasPrevious && hasNext) {
            if (isOutgoing) {
                chatView.setMessageType(ChatView.BubblePosition.FIRST, true);
            } else {
                chatView.setMessageType(ChatView.BubblePosition.FIRST, false);
            }
        } else if (hasPrevious && hasNext) {
            if (isOutgoing) {
                chatView.setMessageType(ChatView.BubblePosition.MIDDLE, true);
            } else {
                chatView.setMessageType(ChatView.BubblePosition.MIDDLE, false);
            }
        } else if (!hasPrevious || hasNext) {
            chatView.setMessageType(ChatView.BubblePosition.FA, isOutgoing);
        } else {
            // Grouped with the previous message only, so this bubble closes the run.
            if (isOutgoing) {
                chatView.setMessageType(ChatView.BubblePosition.END, true);
            } else {
                chatView.setMessageType(ChatView.BubblePosition.END, false);
            }
        }
    }
}
