/*
 * A RecyclerView adapter over a live Realm collection of chat messages. It inflates an incoming or
 * outgoing row from each message's type. Each row is bound by comparing the message with its
 * neighbours to decide the day header, the spacer, the SIM indicator, the bubble grouping and, for
 * outgoing rows, the status line. The click listeners created during binding pass events to the
 * shared ChatsListener. The chatView field tracks which row's audio is playing, so only one plays
 * at a time.
 */
package com.jalrifen.formessenger.messages.ui.chats.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.ui.chats.ChatsListener;
import com.jalrifen.formessenger.messages.ui.chats.adapter.holder.IncomingMessageHolder;
import com.jalrifen.formessenger.messages.ui.chats.adapter.holder.MessageViewHolder;
import com.jalrifen.formessenger.messages.ui.chats.adapter.holder.OutgoingMessageHolder;
import com.jalrifen.formessenger.messages.util.DateFormatter;
import com.jalrifen.formessenger.messages.bubbles.BubbleStyler;
import com.jalrifen.formessenger.messages.views.ChatView;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.text.SimpleDateFormat;

/**
 * @FileName:
 * com.jalrifen.formessenger.messages.ui.chats.adapter.ChatsAdapter
 */
public final class ChatsAdapter extends RealmRecyclerViewAdapter {
    public static final Companion companion = new Companion((byte) 0);
    /**
     * Receives click, long-press and image events. While it is null, those events are dropped, but
     * the audio and timestamp taps still work.
     */
    public ChatsListener listener;
    /**
     * Date of the row above the one being bound, or 0 for the first row, which forces a day
     * header.
     */
    private long lastDate;
    /**
     * Body view whose audio was last started; it is shared by all rows so that a tap on another
     * audio message pauses it first.
     */
    private ChatView chatView;
    /**
     * Together with lastSubId, this is recomputed from position - 1 on every bind, so the values
     * never depend on the order in which rows are bound.
     */
    private int lastViewType = -1;
    private int lastSubId = -1;

    public ChatsAdapter(OrderedRealmCollection<MessageChatModel> data) {
        // With autoUpdate set to true, the Realm adapter refreshes the list by itself when the
        // collection changes.
        super(data, true);
    }

    /**
     * Holds the item, view type and holder captured when the row was bound.
     */
    final class MessageLongClickListener implements View.OnLongClickListener {
        final MessageChatModel item;

        final int itemViewType;
        final MessageViewHolder holder;

        MessageLongClickListener(MessageChatModel item, int viewType, MessageViewHolder messageViewHolder) {
            this.item = item;
            this.itemViewType = viewType;
            this.holder = messageViewHolder;
        }

        @Override
        public final boolean onLongClick(View view) {
            // The Realm object may have been deleted since binding, so an invalid item is ignored.
            if (item.isValid()) {
                ChatsListener chatsListener = ChatsAdapter.this.listener;
                if (chatsListener != null) {
                    chatsListener.onItemViewClick(item, itemViewType, holder.bodyView);
                    return true;
                }
            }
            // Without a listener the long press is not consumed, so the click listener may still
            // run when the finger lifts.
            return false;
        }
    }

    /**
     * The position is the one passed to onBindViewHolder when this listener was created.
     */
    final class MessageClickListener implements View.OnClickListener {
        final MessageChatModel item;
        final MessageViewHolder holder;
        final int position;

        final int itemViewType;

        MessageClickListener(MessageChatModel item, MessageViewHolder messageViewHolder, int adapterPosition, int viewType) {
            this.item = item;
            this.holder = messageViewHolder;
            this.position = adapterPosition;
            this.itemViewType = viewType;
        }

        @Override
        public final void onClick(View view) {
            try {
                if (item.isValid()) {
                    String typeMMS = item.getTypeMMS();
                    // This is a case-sensitive substring test on the MMS type, so "audio/amr"
                    // counts as audio and a null type does not.
                    boolean isAudio = typeMMS != null && StringsKt.contains((CharSequence) typeMMS, (CharSequence) "audio", false);

                    if (isAudio) {
                        // Pause the previously playing audio before playing this one
                        if (ChatsAdapter.this.chatView != null) {
                            ChatView playingView = ChatsAdapter.this.chatView;
                            if (playingView != null) {
                                playingView.setPause();
                            }
                        }

                        // A second tap on the audio that is already playing pauses it and then
                        // plays it again, because it is still stored in chatView.
                        holder.bodyView.setPlay();
                        ChatsAdapter.this.chatView = holder.bodyView;
                        return;
                    }

                    // Outgoing rows of type 5 are the ones bound with the fail string, so a tap
                    // hands them to onItemClick and rebinds the row.
                    if (itemViewType == 0 && item.getType() == 5) {
                        ChatsListener chatsListener = ChatsAdapter.this.listener;
                        if (chatsListener != null) {
                            chatsListener.onItemClick(item);
                        }

                        ChatsAdapter.this.notifyItemChanged(position);
                        return;
                    }

                    MessengerTextView timeView;
                    // Each tap flips the timestamp and rebinds the row at the position captured
                    // during binding.
                    if (holder.timeView.getVisibility() == View.GONE) {
                        timeView = holder.timeView;
                        timeView.setVisibility(View.VISIBLE);
                        ChatsAdapter.this.notifyItemChanged(position);
                    } else {
                        timeView = holder.timeView;
                        timeView.setVisibility(View.GONE);
                        ChatsAdapter.this.notifyItemChanged(position);
                    }
                }
            } catch (Exception exception) {
                // Any exception is printed and swallowed, so a failed tap leaves the row
                // unchanged.
                exception.printStackTrace();
            }

        }
    }

    /**
     * Casts mediaView to ImageView so the listener can receive the tapped image.
     */
    final class MediaClickListener implements View.OnClickListener {
        final MessageChatModel item;
        final MessageViewHolder holder;

        MediaClickListener(MessageChatModel item, MessageViewHolder messageViewHolder) {
            this.item = item;
            this.holder = messageViewHolder;
        }

        @Override
        public final void onClick(View view) {
            if (item.isValid()) {
                ChatsListener chatsListener = ChatsAdapter.this.listener;
                if (chatsListener != null) {
                    chatsListener.onImageClick(item, (ImageView) holder.mediaView);
                }
            }

        }
    }

    @Override
    public final int getItemViewType(int position) {
        int type = 0;
        OrderedRealmCollection data = this.getData();
        if (data != null) {
            MessageChatModel messageModel = (MessageChatModel) data.get(position);
            if (messageModel != null) {
                type = messageModel.getType();
            }
        }

        if (type == 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        MessageChatModel item = (MessageChatModel) this.getItem(position);
        MessageChatModel nextItem = null;
        MessageChatModel prevItem = null;
        // Neighbours stay null at the list ends, which bubble grouping reads as "not grouped" on
        // that side.
        if (position != 0) {
            prevItem = (MessageChatModel) this.getItem(position - 1);
        }

        if (position != this.getItemCount() - 1) {
            nextItem = (MessageChatModel) this.getItem(position + 1);
        }

        // For the first row, lastDate 0 always shows a day header and lastSubId 0 always shows the
        // SIM indicator.
        if (position == 0) {
            this.lastDate = 0L;
            this.lastViewType = this.getItemViewType(position);
            this.lastSubId = 0;
        } else {
            Long date = prevItem != null ? prevItem.getDate() : null;
            if (date == null) {
                // A previous row without a date raises a NullPointerException here.
                Intrinsics.throwNpe();
            }

            this.lastDate = (long) date;
            this.lastSubId = prevItem.getSubID();
            this.lastViewType = this.getItemViewType(position - 1);
        }

        boolean showSim = true;
        boolean showDate;
        if (this.lastDate == 0L) {
            showDate = true;
        } else {
            Boolean dateChanged = null;
            if (item != null) {
                long itemDate = item.getDate();
                long previousDate = this.lastDate;
                boolean changed;
                DateFormatter.Companion dateFormatter = DateFormatter.companion;
                // Compare the calendar days of this message and the previous one
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                changed = !Intrinsics.areEqual((Object) format.format(itemDate), (Object) format.format(previousDate));
                dateChanged = changed;
            }

            if (dateChanged == null) {
                Intrinsics.throwNpe();
            }

            showDate = (boolean) dateChanged;
        }

        boolean viewTypeChanged = false;
        int itemViewType;
        // A spacer marks the switch between an incoming run and an outgoing run.
        if ((itemViewType = this.getItemViewType(position)) != this.lastViewType) {
            viewTypeChanged = true;
        }

        if (item != null) {
            holder.bind(item);
            LinearLayout dateLayout;
            if (showDate) {
                dateLayout = holder.dateLayout;
                dateLayout.setVisibility(View.VISIBLE);
            } else {
                dateLayout = holder.dateLayout;
                dateLayout.setVisibility(View.GONE);
            }

            Space chatSpace;
            if (viewTypeChanged) {
                chatSpace = holder.chatSpace;
                chatSpace.setVisibility(View.VISIBLE);
            } else {
                chatSpace = holder.chatSpace;
                chatSpace.setVisibility(View.GONE);
            }

            // Only SIM ids 1 and 2 may show the indicator; any other id hides it.
            switch (item.getSubID()) {
                case 1:
                case 2:
                    // Repeat the SIM indicator only when the SIM changes or a date header is shown
                    if (this.lastSubId != 0 && item.getSubID() == this.lastSubId) {
                        dateLayout = holder.dateLayout;
                        // A value of 0 is View.VISIBLE, as set just above from showDate.
                        if (dateLayout.getVisibility() == 0) {
                            showSim = true;
                        } else {
                            showSim = false;
                        }
                    } else {
                        showSim = true;
                    }

                    holder.setSimVisible(showSim, item.getSubID());
                    break;
                default:
                    holder.setSimVisible(false, item.getSubID());
            }

            // New listener objects are attached on every bind, replacing those of the message that
            // last used this recycled holder.
            holder.bodyView.setOnLongClickListener(new ChatsAdapter.MessageLongClickListener(item, itemViewType, holder));
            holder.bodyView.setOnClickListener(new ChatsAdapter.MessageClickListener(item, holder, position, itemViewType));
            holder.mediaView.setOnClickListener(new ChatsAdapter.MediaClickListener(item, holder));
            // Being grouped with the row above and with the row below decides the bubble shape
            // together with the direction.
            boolean groupedWithPrevious = BubbleStyler.INSTANCE.isGroupedWith(item, prevItem);
            boolean groupedWithNext = BubbleStyler.INSTANCE.isGroupedWith(item, nextItem);
            boolean isOutgoing = itemViewType == 0;
            BubbleStyler.INSTANCE.applyBubbleStyle(groupedWithPrevious, groupedWithNext, isOutgoing, holder.bodyView);
            // Only outgoing rows have a status line. Types other than 2, 4 and 5 leave sendingText
            // as it is.
            if (itemViewType == 0) {
                OutgoingMessageHolder outgoingHolder = (OutgoingMessageHolder) holder;
                int type = item.getType();
                MessengerTextView sendingText;
                switch (type) {
                    case 2: {
                        sendingText = outgoingHolder.sendingText;
                        // Delivered is shown only on the last row, found through the holder's
                        // adapter position rather than the bound position.
                        if (((OutgoingMessageHolder) outgoingHolder).getAdapterPosition() == this.getItemCount() - 1) {
                            sendingText.setVisibility(View.VISIBLE);
                            MessengerTextView txtSend = ((OutgoingMessageHolder) outgoingHolder).sendingText;
                            View itemView = ((OutgoingMessageHolder) outgoingHolder).itemView;
                            Context context = itemView.getContext();
                            txtSend.setText((CharSequence) context.getString((int) R.string.delivered));
                        } else {
                            sendingText.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case 4: {
                        sendingText = outgoingHolder.sendingText;
                        sendingText.setVisibility(View.VISIBLE);
                        MessengerTextView txtSend = ((OutgoingMessageHolder) outgoingHolder).sendingText;
                        View itemView = ((OutgoingMessageHolder) outgoingHolder).itemView;
                        Context context = itemView.getContext();
                        txtSend.setText((CharSequence) context.getString((int) R.string.sending));
                        break;
                    }
                    case 5: {
                        sendingText = outgoingHolder.sendingText;
                        sendingText.setVisibility(View.VISIBLE);
                        MessengerTextView txtSend = ((OutgoingMessageHolder) outgoingHolder).sendingText;
                        View itemView = ((OutgoingMessageHolder) outgoingHolder).itemView;
                        Context context = itemView.getContext();
                        txtSend.setText((CharSequence) context.getString((int) R.string.fail));
                        break;
                    }
                    default:
                }
            }
        }


    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Object holder;
        View view;
        if (viewType == 1) {
            // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
            view = LayoutInflater.from(parent.getContext()).inflate((int) R.layout.item_chats_receive, parent, false);
            holder = new IncomingMessageHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate((int) R.layout.item_chats_send, parent, false);
            holder = new OutgoingMessageHolder(view);
        }

        // Both holder classes are returned as MessageViewHolder, which onBindViewHolder casts back
        // before binding.
        return (MessageViewHolder) holder;
    }

    /**
     * Holds no members; the byte constructor only calls the private one, and it is the only way
     * the static companion instance is built.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte defaultConstructorMarker) {
            this();
        }
    }
}
