/*
 * Shows the header of one conversation's chat screen and wires its buttons, on top of the shared
 * chat base fragment. The Companion factory hands in the conversation and sets the phone number
 * and thread id. After recreation, setupViews looks the conversation up again in Realm by the
 * thread id that onSaveInstanceState stored. setupViews then picks the header colours and shadow
 * from the current chat theme and fills in the avatar (group icon, loaded photo or first letter)
 * and the title. initMessages loads the thread's messages, initListeners hooks up the back, dial
 * and detail actions, and views found by id stay cached until the view is destroyed.
 */
package com.jalrifen.formessenger.messages.ui.chats.body;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jalrifen.formessenger.messages.R;
import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.realm.RealmRepository;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.BaseActivity;
import com.jalrifen.formessenger.messages.ui.chats.ChatsBaseFragment;
import com.jalrifen.formessenger.messages.ui.detail.ConversationDetailFragment;
import com.jalrifen.formessenger.messages.views.AvatarView;
import com.jalrifen.formessenger.messages.views.MessengerEditText;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.util.HashMap;

public final class ChatBodyFragment extends ChatsBaseFragment {
    /**
     * Holder of the factory method; its constructor is private, so this is its only instance.
     */
    public static final Companion Companion = new Companion();
    /**
     * Conversation shown by this screen; it may be null. It is set by the factory or restored from
     * Realm in setupViews.
     */
    ConversationModel conversation;
    /**
     * Maps view ids to the views found for them; it is created on the first lookup and emptied
     * when the view is destroyed.
     */
    private HashMap viewCache;

    /**
     * Returns the view with the given id and searches the root view only on a cache miss. On a
     * miss before the fragment has a view, it returns null and caches nothing. A null search
     * result is stored but still reads as a miss, so that id is searched again next time.
     */
    @Override
    public final View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Ignores the selection; here the conversation is set only by the factory or restored in
     * setupViews.
     */
    @Override
    public final void onChatSelected(long chatId, String number) {
    }

    /**
     * Forwards to the base sendMessage with false as the first argument and the MMS flag and
     * attachment type unchanged.
     */
    @Override
    public final void sendMessageAction(boolean isMMS, int attachmentType) {
        sendMessage(false, isMMS, attachmentType);
    }

    @Override
    public final void setupViews(Bundle savedInstanceState) {
        // Runs only after recreation with no conversation. The framework rebuilds fragments
        // through the no-argument constructor, so fields set by the factory are lost and must be
        // looked up again.
        if (savedInstanceState != null && this.conversation == null) {
            // The key must match onSaveInstanceState. If nothing was saved, the id is 0; without a
            // Realm, the conversation stays null.
            long savedThreadId = savedInstanceState.getLong("KEY_THREAD_ID", 0L);
            Realm realm = this.realm;
            ConversationModel conversationModel = null;
            if (realm != null) {
                conversationModel = RealmRepository.Companion.findConversation(Long.valueOf(savedThreadId), realm);
            }
            this.conversation = conversationModel;
            // Repeats the factory's phone number and thread id setup, so both paths leave the
            // fragment in the same state.
            if (!(this.conversation == null || this.conversation.getPhoneNumber() == null)) {
                setPhoneNumber(this.conversation.getPhoneNumber());
            }
            if (this.conversation != null) {
                this.threadId = this.conversation.getThreadID();
            }
        }
        ((MessengerEditText) findCachedView(R.id.edt_body_chat)).requestFocus();
        // The header shadow shows only in the LIGHT theme; any other theme, or no theme, hides it.
        ChatTheme.ThemeStyle themeStyle = ChatTheme.getTheme();
        View shadowView;
        if (themeStyle != null) {
            switch (themeStyle) {
                case LIGHT:
                    shadowView = findCachedView(R.id.view_shadow_body);
                    shadowView.setVisibility(View.VISIBLE);
                    break;
                default:
                    shadowView = findCachedView(R.id.view_shadow_body);
                    shadowView.setVisibility(View.GONE);
                    break;
            }
        } else {
            shadowView = findCachedView(R.id.view_shadow_body);
            shadowView.setVisibility(View.GONE);
        }
        int tintColor;
        ImageView[] imageViews;
        // MESSENGER_OS tints only back and call, plus the title, with its header colour. Every
        // other theme tints back, call and info, plus the title, with the first gradient colour.
        if (ChatTheme.getTheme() == ChatTheme.ThemeStyle.MESSENGER_OS) {
            tintColor = ContextCompat.getColor(getBaseActivity(), com.hal.mnger.os.R.color.chat_messenger_os_header);
            imageViews = new ImageView[2];
            imageViews[0] = (ImageView) findCachedView(R.id.img_back_body);
            imageViews[1] = (ImageView) findCachedView(R.id.img_call);
            ChatTheme.ThemeHelper.tintImageViews(tintColor, imageViews);
            ((MessengerTextView) findCachedView(R.id.txt_title_body)).setTextColor(ContextCompat.getColor(getBaseActivity(), com.hal.mnger.os.R.color.chat_messenger_os_header));
        } else {
            tintColor = ChatTheme.ThemeHelper.loadGradientColors()[0];
            imageViews = new ImageView[3];
            imageViews[0] = (ImageView) findCachedView(R.id.img_back_body);
            imageViews[1] = (ImageView) findCachedView(R.id.img_call);
            imageViews[2] = (ImageView) findCachedView(R.id.img_info);
            ChatTheme.ThemeHelper.tintImageViews(tintColor, imageViews);
            ((MessengerTextView) findCachedView(R.id.txt_title_body)).setTextColor(ChatTheme.ThemeHelper.loadGradientColors()[0]);
        }
        // The avatar is chosen in order: a phone number containing a comma gives the group icon
        // and skips the rest; otherwise a photo URI is loaded; otherwise the title's first letter
        // is drawn, or the default icon when there is no title.
        try {
            CharSequence phoneNumber = this.conversation != null ? this.conversation.getPhoneNumber() : null;
            avatarBlock:
            {
                if (!(phoneNumber == null || phoneNumber.length() == 0)) {
                    Boolean isGroup;
                    if (this.conversation != null && this.conversation.getPhoneNumber() != null) {
                        // Commas separate recipients, so "a,b" counts as a group. isGroup is never
                        // null here because the phone number passed the check above.
                        isGroup = this.conversation.getPhoneNumber().contains(",");
                    } else {
                        isGroup = null;
                    }
                    // Several recipients: show the group avatar
                    if (isGroup) {
                        ((AvatarView) getViewFragment().findViewById(R.id.avatar_view)).setText("");
                        ((AvatarView) getViewFragment().findViewById(R.id.avatar_view)).setAvatarResource(com.hal.mnger.os.R.drawable.ic_group_contact, true);
                        // Leaves the labeled block, skipping photo and initial while still setting
                        // the title below.
                        break avatarBlock;
                    }
                }
                CharSequence uriPhoto = this.conversation != null ? this.conversation.getUriPhoto() : null;
                // With no photo, the round image is hidden and AvatarView draws the avatar
                // instead.
                if (uriPhoto == null || uriPhoto.length() == 0) {
                    CircleImageView avatarImage = (CircleImageView) getViewFragment().findViewById(R.id.img_avatar_body);
                    avatarImage.setVisibility(View.GONE);
                    AvatarView avatarView = (AvatarView) getViewFragment().findViewById(R.id.avatar_view);
                    avatarView.setVisibility(View.VISIBLE);
                    CharSequence title = this.conversation != null ? this.conversation.getTitle() : null;
                    if (title == null || title.length() == 0) {
                        ((AvatarView) getViewFragment().findViewById(R.id.avatar_view)).setText("");
                        ((AvatarView) getViewFragment().findViewById(R.id.avatar_view)).setAvatarResource(com.hal.mnger.os.R.drawable.ic_avatar, false);
                    } else {
                        ((AvatarView) getViewFragment().findViewById(R.id.avatar_view)).setIsDrawText(true);
                        avatarView = (AvatarView) getViewFragment().findViewById(R.id.avatar_view);
                        String titleText = this.conversation != null ? this.conversation.getTitle() : null;
                        // A title of "Sam" gives the single letter "S"; the title is non-empty
                        // here, so charAt(0) is in range.
                        avatarView.setText(String.valueOf(titleText.charAt(0)));
                    }
                } else {
                    AvatarView avatarView = (AvatarView) getViewFragment().findViewById(R.id.avatar_view);
                    avatarView.setVisibility(View.GONE);
                    CircleImageView avatarImage = (CircleImageView) getViewFragment().findViewById(R.id.img_avatar_body);
                    avatarImage.setVisibility(View.VISIBLE);
                    // With a photo present, the round image view is shown and Glide loads the URI
                    // into it.
                    RequestManager requestManager = Glide.with((FragmentActivity) getBaseActivity());
                    requestManager.load(this.conversation != null ? this.conversation.getUriPhoto() : null)
                            .into((CircleImageView) getViewFragment().findViewById(R.id.img_avatar_body));
                }
            }
            CharSequence title = this.conversation != null ? this.conversation.getTitle() : null;
            MessengerTextView titleView;
            // An empty title falls back to the phone number. The return only skips the second
            // setText, since nothing follows the try block.
            if (title == null || title.length() == 0) {
                titleView = (MessengerTextView) getViewFragment().findViewById(R.id.txt_title_body);
                titleView.setText(this.conversation != null ? this.conversation.getPhoneNumber() : null);
                return;
            }
            titleView = (MessengerTextView) getViewFragment().findViewById(R.id.txt_title_body);
            titleView.setText(this.conversation != null ? this.conversation.getTitle() : null);
        } catch (Exception e) {
            // Any failure while filling the avatar or title resets the avatar to the default icon
            // with no text; the title may stay as it was.
            e.printStackTrace();
            ((AvatarView) getViewFragment().findViewById(R.id.avatar_view)).setText("");
            ((AvatarView) getViewFragment().findViewById(R.id.avatar_view)).setAvatarResource(com.hal.mnger.os.R.drawable.ic_avatar, false);
        }
    }

    @Override
    public final void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * MESSENGER_OS uses its own layout; all other themes, including none, share the default one.
     */
    @Override
    public final int getLayoutRes() {
        if (ChatTheme.getTheme() == ChatTheme.ThemeStyle.MESSENGER_OS) {
            return com.hal.mnger.os.R.layout.fragment_body_chat_ios;
        }
        return com.hal.mnger.os.R.layout.fragment_body_chat;
    }

    /**
     * Loads messages only when both conversation and phone number exist, then records the number
     * against the thread id in the base class's phoneNumbers.
     */
    @Override
    public final void initMessages() {
        if (this.conversation != null) {
            long longValue = this.conversation.getThreadID();
            if (this.conversation != null && this.conversation.getPhoneNumber() != null) {
                String phoneNumber = this.conversation.getPhoneNumber();
                loadMessages(longValue, phoneNumber);
                this.phoneNumbers.put(phoneNumber, longValue);
            }
        }
    }

    /**
     * Cached views belong to the destroyed hierarchy; clearing them makes later lookups search the
     * new view instead of returning stale references.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isValid turns false once the Realm object is deleted or its Realm closed. Then nothing
        // is saved, and a restore reads 0.
        if (this.conversation != null && this.conversation.isValid()) {
            outState.putLong("KEY_THREAD_ID", this.conversation.getThreadID());
        }
    }

    /**
     * Wires the header: back, dial, and two entries to the conversation detail screen.
     */
    @Override
    public final void initListeners() {
        ((ImageView) findCachedView(R.id.img_back_body)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getBaseActivity().onBackPressed();
            }
        });
        ((ImageView) findCachedView(R.id.img_call)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The field is read at click time, not when the listener is set; with no
                // conversation or no number, nothing happens.
                ConversationModel conversationModel = conversation;
                if (conversationModel != null) {
                    String phoneNumber = conversationModel.getPhoneNumber();
                    if (phoneNumber != null) {
                        Context context = getBaseActivity();
                        try {
                            // ACTION_DIAL only opens the dialer with the number filled in and
                            // needs no call permission; failures such as a missing dialer are
                            // printed and ignored.
                            context.startActivity(new Intent("android.intent.action.DIAL",
                                    Uri.fromParts("tel", phoneNumber, null)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        ((ImageView) getViewFragment().findViewById(R.id.img_info)).setOnClickListener(new View.OnClickListener() {
            // Opens the detail screen for the current conversation under tag_fragment_detail; the
            // avatar area below does the same.
            @Override
            public final void onClick(View view) {
                BaseActivity activity = getBaseActivity();
                activity.showFragment((Fragment) ConversationDetailFragment.Factory.create(conversation),
                        "tag_fragment_detail");
            }
        });
        ((RelativeLayout) getViewFragment().findViewById(R.id.relative_avatar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BaseActivity activity = getBaseActivity();
                activity.showFragment((Fragment) ConversationDetailFragment.Factory.create(conversation),
                        "tag_fragment_detail");
            }
        });
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void releaseResources() {
    }

    public static ChatBodyFragment newInstance(ConversationModel conversationModel) {
        return Companion.newInstance(conversationModel);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Sets conversation, phone number and thread id directly on fields. These do not survive
         * recreation, which is why the thread id is saved in onSaveInstanceState.
         */
        public static ChatBodyFragment newInstance(ConversationModel conversationModel) {
            ChatBodyFragment chatBodyFragment = new ChatBodyFragment();
            chatBodyFragment.conversation = conversationModel;
            // A null conversation gives a fragment with no phone number and the base class's
            // default thread id.
            if (!(conversationModel == null || conversationModel.getPhoneNumber() == null)) {
                chatBodyFragment.setPhoneNumber(conversationModel.getPhoneNumber());
            }
            if (conversationModel != null) {
                chatBodyFragment.threadId = conversationModel.getThreadID();
            }
            return chatBodyFragment;
        }
    }
}
