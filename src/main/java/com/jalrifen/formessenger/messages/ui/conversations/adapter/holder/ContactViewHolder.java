/*
 * Binds one ContactModel into a contact row. The name is always set, and then either the photo URI
 * is loaded with Glide into the rounded image, or, when there is no photo, a text avatar is drawn
 * instead. Rows are recycled, so each branch sets the visibility of both views and the avatar
 * text, which stops a previous contact's state from showing through. If any step throws, the catch
 * shows the rounded image with a default drawable and hides the text avatar.
 */
package com.jalrifen.formessenger.messages.ui.conversations.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Glide;
import com.hal.mnger.os.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrifen.formessenger.messages.model.ContactModel;
import com.jalrifen.formessenger.messages.ui.BaseViewHolder;
import com.jalrifen.formessenger.messages.views.AvatarView;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

public final class ContactViewHolder extends BaseViewHolder<ContactModel> {

    /**
     * View {@link RoundedImageView}, use for show contact's avatar
     */
    private final RoundedImageView contactImage;

    /**
     * View {@link AvatarView}, use for set avatar of contact have no image
     */
    private final AvatarView avatarView;

    /**
     * View {@link MessengerTextView}, use for contact's name
     */
    private final MessengerTextView nameText;

    public ContactViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        // The views are looked up once per holder and reused for every later bind. Only the avatar
        // view is null-checked here, while the image and name are checked at bind time.
        contactImage = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.img_contact);
        nameText = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.txt_name_contact);
        AvatarView view = itemView.findViewById(com.jalrifen.formessenger.messages.R.id.avatar_view);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.avatar_view");
        avatarView = view;
    }

    public void bind(ContactModel data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        Intrinsics.checkExpressionValueIsNotNull(nameText, "txtNameContact");
        nameText.setText(data.name);
        try {
            // True when photoUri is null or has length zero, so "" takes the text-avatar branch
            // just like null.
            if (!(data.photoUri != null && data.photoUri.length() != 0)) {
                Intrinsics.checkExpressionValueIsNotNull(contactImage, "imgContact");
                contactImage.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                // Text drawing is turned on here, since a recycled row may have been left in the
                // photo state.
                avatarView.setIsDrawText(true);
                // With a null or empty name, the avatar text is cleared. Otherwise the first
                // character is used, so "Anna" gives "A".
                if (data.name != null && data.name.length() != 0) {
                    avatarView.setText(String.valueOf(data.name.charAt(0)));
                } else {
                    avatarView.setText("");
                }
                return;
            } else {
                Intrinsics.checkExpressionValueIsNotNull(contactImage, "imgContact");
                contactImage.setVisibility(View.VISIBLE);
                View itemView = this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                // The load is asynchronous, and dontAnimate turns off Glide's transition, so a
                // recycled row switches images without a fade.
                Glide.with(itemView.getContext()).load(data.photoUri).dontAnimate().into((ImageView) contactImage);
                avatarView.setVisibility(View.GONE);
                // The letter is cleared so a hidden avatar does not keep the text from an earlier
                // contact.
                avatarView.setText("");
            }
        } catch (Exception e) {
            Intrinsics.checkExpressionValueIsNotNull(contactImage, "imgContact");
            contactImage.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            // This replaces any partly loaded image with the bundled default avatar.
            contactImage.setImageResource(R.drawable.ic_avatar_men);
            e.printStackTrace();
        }
    }
}
