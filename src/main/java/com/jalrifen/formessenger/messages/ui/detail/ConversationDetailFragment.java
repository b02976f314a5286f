/*
 * Shows the details screen for one conversation: the contact's avatar, name and number, a
 * three-column grid of the thread's image messages, and rows that open the contact, open the app's
 * notification settings or delete the thread. A fragment is built through Factory.create, which
 * stores the ConversationModel in the thread field, and later steps read that field and check it
 * for null. The BaseFragment hooks split the work: initFragment fills the header, loadData queries
 * Realm for image messages, setupListeners wires clicks and setupViews tints views for the theme.
 * Deletion runs through DeleteClickListener and DeleteConfirmAction, which call back into the
 * static helpers here.
 */
package com.jalrifen.formessenger.messages.ui.detail;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.realm.RealmRepository;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.BaseActivity;
import com.jalrifen.formessenger.messages.ui.BaseFragment;
import com.jalrifen.formessenger.messages.ui.gallery.GalleryAdapter;
import com.jalrifen.formessenger.messages.ui.showimage.ShowGalleryActivity;
import com.jalrifen.formessenger.messages.views.AvatarView;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollection;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;

public final class ConversationDetailFragment
  extends BaseFragment
  implements GalleryAdapter.Listener
{
  /**
   * Shared factory instance; the byte argument only selects the public constructor.
   */
  public static final Factory companion = new Factory((byte) 0);
  private GalleryAdapter adapter;
  /**
   * Live Realm results holding this thread's image messages, set by loadData. They stay null when
   * no Realm or thread is available, and onItemSelected does nothing while they are null.
   */
  private RealmResults<MessageChatModel> galleryItems;
  /**
   * The conversation being shown. It is set only through setThread, which Factory.create calls,
   * and is null before that.
   */
  private ConversationModel thread;
  /**
   * Map from view id to the view found under the root view. findCachedView creates it on first use
   * and onDestroyView empties it.
   */
  private HashMap viewCache;
  
  /**
   * Static accessors like this one let the delete classes and the anonymous listeners reach the
   * fragment's host activity, realm and thread.
   */
  public static final BaseActivity requireHostActivity(ConversationDetailFragment paramConversationDetailFragment)
  {
    return paramConversationDetailFragment.getBaseActivity();
  }
  
  public static final void setThread(ConversationDetailFragment paramConversationDetailFragment, ConversationModel paramConversationModel)
  {
    paramConversationDetailFragment.thread = paramConversationModel;
  }
  
  /**
   * Removes the conversation from the system SMS/MMS provider by thread id. Only when this app is
   * the default SMS app does it also remove the local Realm copy, and then it shows a success
   * toast. An exception from either delete is printed and ends the method before the toast.
   */
  public static final void deleteThread(ConversationDetailFragment paramConversationDetailFragment, Long paramLong, Context paramContext, Realm paramRealm)
  {
    try
    {
      String localUri = "content://mms-sms/conversations/".concat(String.valueOf(paramLong));
      // No selection is passed, so the delete targets the whole conversation URI.
      paramContext.getContentResolver().delete(Uri.parse(localUri), null, null);
      String localPackageName = paramContext.getPackageName();
      String localDefaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(paramContext);
      // The local copy is only removed while this app is the default SMS app
      if (localDefaultSmsPackage == null ? localPackageName == null : localDefaultSmsPackage.equals(localPackageName)) {
        RealmRepository.Companion.deleteThread(paramLong, paramRealm);
      }
      // This is reached only if both deletes returned without throwing. The toast does not say
      // whether the local copy was removed too.
      String localMessage = paramConversationDetailFragment.getBaseActivity().getString(R.string.remove_success);
      paramConversationDetailFragment.showToast(localMessage);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  /**
   * Opens the system contacts app for the conversation's number. With no title, the number is
   * treated as unsaved and a create-contact screen is offered. Otherwise the number is looked up
   * and the matching contact is opened for editing.
   */
  public static final void openContact(ConversationDetailFragment paramConversationDetailFragment, String paramTitle, String paramPhoneNumber)
  {
    if ((paramTitle == null) || (paramTitle.length() == 0))
    {
      try
      {
        // The tel: URI carries the number, for example tel:5551234. FORCE_CREATE skips the prompt
        // before creating when no existing contact matches.
        Intent localIntent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:".concat(String.valueOf(paramPhoneNumber))));
        localIntent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
        // Asks the contacts editor to close itself after saving, so the user comes back to this
        // screen.
        localIntent.putExtra("finishActivityOnSaveCompleted", true);
        paramConversationDetailFragment.getBaseActivity().startActivity(localIntent);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
      return;
    }
    try
    {
      // The number is URI-encoded so that characters such as + or spaces survive in the
      // PhoneLookup filter path.
      Uri localUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(paramPhoneNumber));
      Cursor localCursor = paramConversationDetailFragment.getBaseActivity().getContentResolver().query(localUri, null, null, null, null);
      // Only the first matching row is used. With no match, the cursor is closed and nothing is
      // opened.
      if ((localCursor != null) && (localCursor.moveToFirst()))
      {
        long localContactId = localCursor.getLong(localCursor.getColumnIndex("_id"));
        String localLookupKey = localCursor.getString(localCursor.getColumnIndex("lookup"));
        // The id and the lookup key are both read before the cursor is closed, because the contact
        // URI below needs them.
        localCursor.close();
        Intent localIntent = new Intent("android.intent.action.EDIT");
        // A lookup URI built from both the id and the lookup key still resolves to the contact if
        // its row id changes.
        localIntent.setDataAndType(ContactsContract.Contacts.getLookupUri(localContactId, localLookupKey), "vnd.android.cursor.item/contact");
        localIntent.putExtra("finishActivityOnSaveCompleted", true);
        paramConversationDetailFragment.getBaseActivity().startActivity(localIntent);
      }
      else if (localCursor != null)
      {
        localCursor.close();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  public static final Realm getRealm(ConversationDetailFragment paramConversationDetailFragment)
  {
    return paramConversationDetailFragment.realm;
  }
  
  public static final ConversationModel getThread(ConversationDetailFragment paramConversationDetailFragment)
  {
    return paramConversationDetailFragment.thread;
  }
  
  /**
   * Builds fragments with their conversation already attached.
   */
  public static final class Factory
  {
    private Factory() {}
    
    public Factory(byte paramByte)
    {
      this();
    }
    
    /**
     * The conversation is kept in a field, not in the fragment's arguments, so it has to be set
     * here before the fragment is used.
     */
    public static ConversationDetailFragment create(ConversationModel paramConversationModel)
    {
      ConversationDetailFragment localConversationDetailFragment = new ConversationDetailFragment();
      ConversationDetailFragment.setThread(localConversationDetailFragment, paramConversationModel);
      return localConversationDetailFragment;
    }
  }
  
  public final class ItemChangeListener
    implements OrderedRealmCollectionChangeListener<RealmResults<MessageChatModel>>
  {
    public ItemChangeListener() {}
    
    @Override
    public final void onChange(RealmResults<MessageChatModel> paramRealmResults, OrderedCollectionChangeSet paramOrderedCollectionChangeSet) {}
  }
  
  /**
   * Returns the view with the given id under the fragment's root view, remembering each lookup so
   * later calls skip findViewById. While getView() is null, before the view exists or after it is
   * destroyed, this returns null and caches nothing.
   */
  @Override
  public final View findCachedView(int paramInt)
  {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    // A cached null, from an id missing in the layout, falls through to this branch and is looked
    // up again.
    View localView = (View)viewCache.get(Integer.valueOf(paramInt));
    if (localView == null)
    {
      View localRootView = getView();
      if (localRootView == null) {
        return null;
      }
      localView = localRootView.findViewById(paramInt);
      viewCache.put(Integer.valueOf(paramInt), localView);
    }
    return localView;
  }
  
  /**
   * Fills the header in this order: group icon, photo or letter avatar, then the title and number
   * lines. Any exception, for example from a missing view, is printed and the avatar is reset to
   * the default icon.
   */
  @Override
  public final void initFragment(Bundle paramBundle)
  {
    try
    {
      ConversationModel localConversationModel = thread;
      String localPhoneNumber = localConversationModel != null ? localConversationModel.getPhoneNumber() : null;
      // Several comma-separated numbers mean a group conversation
      if ((localPhoneNumber != null) && (localPhoneNumber.length() != 0) && (localPhoneNumber.contains(",")))
      {
        ((AvatarView)getViewFragment().findViewById(R.id.avatar_view_detail)).setText("");
        ((AvatarView)getViewFragment().findViewById(R.id.avatar_view_detail)).setAvatarResource(R.drawable.ic_group_contact, true);
      }
      else
      {
        localConversationModel = thread;
        String localUriPhoto = localConversationModel != null ? localConversationModel.getUriPhoto() : null;
        // This branch is for a single contact. A stored photo URI uses the circular image view;
        // without one, the letter avatar is shown.
        if ((localUriPhoto == null) || (localUriPhoto.length() == 0))
        {
          CircleImageView localImageView = (CircleImageView)getViewFragment().findViewById(R.id.img_avatar_detail);
          // Only one of the photo and the letter avatar is visible at a time.
          localImageView.setVisibility(View.GONE);
          AvatarView localAvatarView = (AvatarView)getViewFragment().findViewById(R.id.avatar_view_detail);
          localAvatarView.setVisibility(View.VISIBLE);
          localConversationModel = thread;
          String localAvatarTitle = localConversationModel != null ? localConversationModel.getTitle() : null;
          // A title such as Home shows its first letter, H. With no title, the generic avatar icon
          // is used instead.
          if ((localAvatarTitle == null) || (localAvatarTitle.length() == 0))
          {
            ((AvatarView)getViewFragment().findViewById(R.id.avatar_view_detail)).setText("");
            ((AvatarView)getViewFragment().findViewById(R.id.avatar_view_detail)).setAvatarResource(R.drawable.ic_avatar, false);
          }
          else
          {
            ((AvatarView)getViewFragment().findViewById(R.id.avatar_view_detail)).setIsDrawText(true);
            AvatarView localInitialView = (AvatarView)getViewFragment().findViewById(R.id.avatar_view_detail);
            localInitialView.setText(String.valueOf(localAvatarTitle.charAt(0)));
          }
        }
        else
        {
          AvatarView localAvatarView = (AvatarView)getViewFragment().findViewById(R.id.avatar_view_detail);
          localAvatarView.setVisibility(View.GONE);
          CircleImageView localImageView = (CircleImageView)getViewFragment().findViewById(R.id.img_avatar_detail);
          localImageView.setVisibility(View.VISIBLE);
          // Glide loads the photo URI into the circular image view, bound to the host activity.
          RequestManager localRequestManager = Glide.with(getBaseActivity());
          localRequestManager.load(localUriPhoto).into((CircleImageView)getViewFragment().findViewById(R.id.img_avatar_detail));
        }
      }
      localConversationModel = thread;
      String localTitle = localConversationModel != null ? localConversationModel.getTitle() : null;
      // With no saved name, the phone number becomes the title and the separate number line is
      // hidden, so the number is not shown twice.
      if ((localTitle == null) || (localTitle.length() == 0))
      {
        MessengerTextView localTitleView = (MessengerTextView)getViewFragment().findViewById(R.id.txt_title_name);
        localConversationModel = thread;
        localTitleView.setText(localConversationModel != null ? localConversationModel.getPhoneNumber() : null);
        MessengerTextView localPhoneView = (MessengerTextView)getViewFragment().findViewById(R.id.txt_phone_number);
        localPhoneView.setVisibility(View.GONE);
        return;
      }
      // With a name, the number line is made visible explicitly, rather than left to the layout
      // default, and shows the number under the title.
      MessengerTextView localPhoneView = (MessengerTextView)getViewFragment().findViewById(R.id.txt_phone_number);
      localPhoneView.setVisibility(View.VISIBLE);
      localPhoneView = (MessengerTextView)getViewFragment().findViewById(R.id.txt_phone_number);
      localConversationModel = thread;
      localPhoneView.setText(localConversationModel != null ? localConversationModel.getPhoneNumber() : null);
      MessengerTextView localTitleView = (MessengerTextView)getViewFragment().findViewById(R.id.txt_title_name);
      localConversationModel = thread;
      localTitleView.setText(localConversationModel != null ? localConversationModel.getTitle() : null);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      ((AvatarView)getViewFragment().findViewById(R.id.avatar_view_detail)).setText("");
      ((AvatarView)getViewFragment().findViewById(R.id.avatar_view_detail)).setAvatarResource(R.drawable.ic_avatar, false);
    }
  }
  
  @Override
  public final void onItemSelected(MessageChatModel paramMessageChatModel)
  {
    // Opens ShowGalleryActivity and passes the tapped message's id and thread id as extras.
    if (galleryItems != null)
    {
      Intent localIntent = new Intent(getBaseActivity(), ShowGalleryActivity.class);
      localIntent.putExtra("key_sms_id", paramMessageChatModel.getId());
      localIntent.putExtra("KEY_THREAD_ID", paramMessageChatModel.getThreadID());
      getBaseActivity().startActivity(localIntent);
    }
  }
  
  /**
   * Drops all cached views. onDestroyView calls this so a recreated view is never served views
   * from the destroyed one.
   */
  @Override
  public final void clearViewCache()
  {
    if (viewCache != null) {
      viewCache.clear();
    }
  }
  
  @Override
  public final int getLayoutId()
  {
    return R.layout.fragment_detail_messenger;
  }
  
  /**
   * Loads this thread's image messages from Realm and binds them to the gallery grid. If the Realm
   * or the thread is null, galleryItems stays null and the grid gets no adapter.
   */
  @Override
  public final void loadData()
  {
    Realm localRealm = realm;
    RealmResults<MessageChatModel> localResults = null;
    if (localRealm != null)
    {
      ConversationModel localConversationModel = thread;
      if (localConversationModel != null)
      {
        long l = localConversationModel.getThreadID();
        localResults = RealmRepository.Companion.findImageMessages(l, localRealm);
      }
    }
    galleryItems = localResults;
    RealmResults<MessageChatModel> localItems = galleryItems;
    if (localItems != null)
    {
      RecyclerView localRecyclerView = (RecyclerView)getViewFragment().findViewById(R.id.recycler_view_gallery_messenger);
      // Three images per row.
      localRecyclerView.setLayoutManager(new GridLayoutManager(getBaseActivity(), 3));
      OrderedRealmCollection<MessageChatModel> localCollection = localItems;
      // The adapter wraps the live results. setupListeners attaches its click listener, and only
      // does so if this adapter already exists by then.
      adapter = new GalleryAdapter(localCollection);
      ((RecyclerView)getViewFragment().findViewById(R.id.recycler_view_gallery_messenger)).setAdapter(adapter);
      RealmResults<MessageChatModel> localObserved = galleryItems;
      if (localObserved != null) {
        localObserved.addChangeListener(new ItemChangeListener());
      }
    }
  }
  
  @Override
  public final void onDestroyView()
  {
    // The superclass runs first, and then the cache is cleared, so no views from the destroyed
    // hierarchy remain.
    super.onDestroyView();
    clearViewCache();
  }
  
  @Override
  public final void prepare() {}
  
  @Override
  public final void release() {}
  
  /**
   * Wires the clicks. The back icon leaves the screen, the delete row goes through
   * DeleteClickListener, the notification row opens system settings and the info row calls
   * openContact with the thread's title and number.
   */
  @Override
  public final void setupListeners()
  {
    ((ImageView)getViewFragment().findViewById(R.id.img_back_detail)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        ConversationDetailFragment.requireHostActivity(ConversationDetailFragment.this).onBackPressed();
      }
    });
    GalleryAdapter localGalleryAdapter = adapter;
    if (localGalleryAdapter != null) {
      // Without an adapter, taps on images reach no listener.
      localGalleryAdapter.listener = this;
    }
    ((LinearLayout)getViewFragment().findViewById(R.id.linear_delete_detail)).setOnClickListener(new DeleteClickListener(this));
    ((LinearLayout)getViewFragment().findViewById(R.id.linear_notification_detail)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        try
        {
          Intent localIntent = new Intent();
          // On Android 8.0 and later, the app notification screen is opened with the package
          // extra. Before 5.0 the general app details page is opened. From 5.0 to 7.1 the
          // app_package and app_uid extras are used instead.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          {
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", ConversationDetailFragment.requireHostActivity(ConversationDetailFragment.this).getPackageName());
          }
          else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
          {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.addCategory("android.intent.category.DEFAULT");
            localIntent.setData(Uri.parse("package:" + ConversationDetailFragment.requireHostActivity(ConversationDetailFragment.this).getPackageName()));
          }
          else
          {
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("app_package", ConversationDetailFragment.requireHostActivity(ConversationDetailFragment.this).getPackageName());
            localIntent.putExtra("app_uid", ConversationDetailFragment.requireHostActivity(ConversationDetailFragment.this).getApplicationInfo().uid);
          }
          ConversationDetailFragment.requireHostActivity(ConversationDetailFragment.this).startActivity(localIntent);
        }
        catch (Exception localException)
        {
          // If no settings screen can handle the intent, startActivity throws
          // ActivityNotFoundException, which is printed and ignored.
          localException.printStackTrace();
        }
      }
    });
    ((LinearLayout)getViewFragment().findViewById(R.id.linear_info)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        ConversationDetailFragment localFragment = ConversationDetailFragment.this;
        ConversationModel localConversationModel = ConversationDetailFragment.getThread(localFragment);
        // The title and number are read separately, and either may be null. openContact treats a
        // null title like an empty one and offers to create a contact.
        String localTitle = localConversationModel != null ? localConversationModel.getTitle() : null;
        localConversationModel = ConversationDetailFragment.getThread(ConversationDetailFragment.this);
        ConversationDetailFragment.openContact(localFragment, localTitle, localConversationModel != null ? localConversationModel.getPhoneNumber() : null);
      }
    });
  }
  
  /**
   * Tints the header for the current ChatTheme. The shadow line shows only for LIGHT. The back
   * icon and the title use the header colour for MESSENGER_OS and the first gradient colour for
   * any other theme. The three row icons take the stroke colour.
   */
  @Override
  public final void setupViews()
  {
    ChatTheme.ThemeStyle localThemeStyle = ChatTheme.getTheme();
    if (localThemeStyle == ChatTheme.ThemeStyle.LIGHT)
    {
      View localView = findCachedView(R.id.view_shadow_detail);
      localView.setVisibility(View.VISIBLE);
    }
    else
    {
      View localView = findCachedView(R.id.view_shadow_detail);
      localView.setVisibility(View.GONE);
    }
    MessengerTextView localTitleView;
    int localTextColor;
    if (ChatTheme.getTheme() == ChatTheme.ThemeStyle.MESSENGER_OS)
    {
      int localColor = ContextCompat.getColor(getBaseActivity(), R.color.chat_messenger_os_header);
      ChatTheme.ThemeHelper.tintImageViews(localColor, new ImageView[] { (ImageView)findCachedView(R.id.img_back_detail) });
      localTitleView = (MessengerTextView)getViewFragment().findViewById(R.id.txt_title_detail);
      localTextColor = ContextCompat.getColor(getBaseActivity(), R.color.chat_messenger_os_header);
    }
    else
    {
      // Only the first entry of the gradient colours is used, for both the back icon and the
      // title.
      int localColor = ChatTheme.ThemeHelper.loadGradientColors()[0];
      ChatTheme.ThemeHelper.tintImageViews(localColor, new ImageView[] { (ImageView)getViewFragment().findViewById(R.id.img_back_detail) });
      localTitleView = (MessengerTextView)getViewFragment().findViewById(R.id.txt_title_detail);
      localTextColor = ChatTheme.ThemeHelper.loadGradientColors()[0];
    }
    localTitleView.setTextColor(localTextColor);
    ChatTheme.ThemeHelper.tintImageViews(ChatTheme.getStrokeColor(), new ImageView[] { (ImageView)getViewFragment().findViewById(R.id.img_notification_detail), (ImageView)getViewFragment().findViewById(R.id.img_delete_detail), (ImageView)getViewFragment().findViewById(R.id.img_disturb_detail) });
  }
}
