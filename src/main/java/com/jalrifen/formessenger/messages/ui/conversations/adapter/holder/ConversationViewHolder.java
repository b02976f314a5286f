package com.jalrifen.formessenger.messages.ui.conversations.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.views.AvatarView;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import rowswipe.SwipeViewHolder;

/**
 * Row for one conversation. Its content layout scrolls sideways to reveal the delete selection
 * icon.
 */
public final class ConversationViewHolder extends SwipeViewHolder {

    /**
     * View {@link MessengerTextView}, use for set title's message
     */
    public final MessengerTextView titleText;
    /**
     * View {@link MessengerTextView}, use for set body text's message
     */
    public final MessengerTextView bodyText;
    /**
     * View {@link MessengerTextView}, use for set date's message
     */
    public final MessengerTextView dateText;
    /**
     * View {@link ImageView}, use for set icon new message
     */
    public final ImageView newSmsIcon;
    /**
     * View {@link AvatarView}, use for set avatar
     */
    public final AvatarView avatarView;
    /**
     * View {@link CircleImageView}, use for set icon avatar
     */
    public final CircleImageView avatarImage;
    /**
     * View {@link RelativeLayout}, use for set layout content
     */
    public final RelativeLayout contentLayout;
    /**
     * View {@link RelativeLayout}, use for set item conversation's layout content
     */
    public final RelativeLayout itemLayout;
    /**
     * View {@link ImageView}, use for show on/off notification
     */
    public final ImageView notificationFalseIcon;
    /**
     * View {@link ImageView}, use for set icon notification
     */
    public final ImageView notificationIcon;
    /**
     * View {@link ImageView}, use for set icon delete
     */
    public final ImageView deleteIcon;
    /**
     * View {@link ImageView}, use for set select icon delete
     */
    public final ImageView selectDeleteIcon;

    public ConversationViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        titleText = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.txt_title);
        bodyText = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.txt_body);
        dateText = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.txt_date);
        newSmsIcon = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.img_new_sms);
        AvatarView avatar = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.avatar_view);
        Intrinsics.checkExpressionValueIsNotNull(avatar, "itemView.avatar_view");
        avatarView = avatar;
        CircleImageView avatarCircle = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.img_avatar);
        Intrinsics.checkExpressionValueIsNotNull(avatarCircle, "itemView.img_avatar");
        avatarImage = avatarCircle;
        notificationFalseIcon = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.img_notification_false);
        notificationIcon = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.img_notification);
        deleteIcon = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.img_delete);
        itemLayout = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.relative_item_conversation);
        contentLayout = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.relative_content);
        selectDeleteIcon = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.img_select_delete);

        // STAR_WARS and DARK use custom_background_circle. Every other theme, and no theme at all,
        // use the light gray circle.
        ChatTheme.ThemeStyle theme = ChatTheme.getTheme();
        if (theme != null) {
            switch (theme) {
                case STAR_WARS:
                case DARK:
                    notificationIcon.setBackgroundResource(R.drawable.custom_background_circle);
                    break;
                default:
                    notificationIcon.setBackgroundResource(R.drawable.custom_background_circle_gray_light);
                    break;
            }
        } else {
            notificationIcon.setBackgroundResource(R.drawable.custom_background_circle_gray_light);
        }

        // Both notification icons are tinted with the stroke color only here, at creation. Holders
        // created earlier keep the tint they were given then.
        int strokeColor = ChatTheme.getStrokeColor();
        Intrinsics.checkExpressionValueIsNotNull(notificationIcon, "imgNotification");
        Intrinsics.checkExpressionValueIsNotNull(notificationFalseIcon, "imgNotificationShow");
        ChatTheme.Companion.tintImageViews(strokeColor, new ImageView[]{notificationIcon, notificationFalseIcon});
    }

    /**
     * Scrolls the content back to its start.
     */
    @Override
    public void showRest() {
        // A scroll of (0, 0) returns the content to its resting position.
        contentLayout.scrollTo(0, 0);
    }

    /**
     * Scrolls the content by half the action size and shows the delete selection icon.
     *
     * @param actionSize size of the swipe action
     * @param ratio      scale and alpha factor for the delete selection icon
     */
    @Override
    public void showFrame(int actionSize, float ratio) {
        // A positive scrollX shifts the content left by half the action size, with integer
        // division, so 200 moves it 100 px and 201 also moves it 100 px.
        contentLayout.scrollTo(actionSize / 2, 0);

        Intrinsics.checkExpressionValueIsNotNull(selectDeleteIcon, "imgSelectDelete");
        selectDeleteIcon.setVisibility(View.VISIBLE);
        // The ratio scales the icon on both axes, so 1 gives full size and 0.5 gives half.
        selectDeleteIcon.setScaleX(ratio);
        selectDeleteIcon.setScaleY(ratio);
        selectDeleteIcon.setAlpha(ratio);
    }

    @Override
    public void showSelection() {
        // A negative x scrolls the content the opposite way from showFrame(int, float).
        contentLayout.scrollTo(-getActionSize() / 2, 0);
    }

}
