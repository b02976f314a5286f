/*
 * Reads the device's SMS and MMS store and its contacts through content providers, turns their
 * rows into conversation, message and contact models, and builds the fixed settings and theme
 * lists. A single shared instance, reached through RepositoryHolder, holds the caches: recipient
 * id to canonical address, the loaded contacts with a number-keyed map of them, and the active SIM
 * subscriptions. A conversation is built from one thread row in three steps: parseRecipients turns
 * the row's recipient ids into addresses, lookupContactByNumber matches each address against the
 * contact map, and the results are joined into one ConversationModel. Message reads first query
 * with the subscription-id column and fall back to the plain columns if that query throws, and
 * each row gets a SIM slot computed from the cached subscriptions.
 */
package com.jalrifen.formessenger.messages.data

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.ContactsContract
import android.provider.Telephony
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.hal.mnger.os.R
import com.jalrifen.formessenger.messages.model.AppModel
import com.jalrifen.formessenger.messages.model.ContactModel
import com.jalrifen.formessenger.messages.model.ConversationModel
import com.jalrifen.formessenger.messages.model.GalleryModel
import com.jalrifen.formessenger.messages.model.MMSModel
import com.jalrifen.formessenger.messages.model.MessageChatModel
import com.jalrifen.formessenger.messages.model.SoundModel
import com.jalrifen.formessenger.messages.model.ThemesModel
import com.jalrifen.formessenger.messages.prefs.AppPreferences
import com.jalrifen.formessenger.messages.theme.ChatTheme
import com.jalrifen.formessenger.messages.util.log.AppLogger

/**
 * The canonical-address and contacts-by-number caches are always read and written through
 * RepositoryHolder.repository, while the contacts list and subscription cache belong to whichever
 * instance is called, so a second instance would share only the first two.
 */
class MessageRepository {

    /**
     * Pairs one id from a thread's recipient list with the canonical address found for it; only
     * the number is readable from outside.
     */
    class Recipient internal constructor(private val recipientId: Long, val number: String)

    /**
     * Holds the one shared repository, created when the holder object is first accessed.
     */
    object RepositoryHolder {
        @JvmStatic
        val repository = MessageRepository()
    }

    /**
     * Filled by getSubscriptions only once a non-empty active list is read; while empty, each call
     * asks the system again.
     */
    private var cachedSubscriptions: List<SubscriptionInfo> = emptyList()

    /**
     * Contacts from the last load, in ascending display-name order; loadContacts treats an empty
     * list as not loaded yet, so this acts as a load-once cache.
     */
    private val contacts = ArrayList<ContactModel>()

    @JvmField
    internal val galleryImages = ArrayList<GalleryModel>()


    /**
     * Reading this before it has been assigned throws UninitializedPropertyAccessException.
     */
    internal lateinit var ringtones: ArrayList<SoundModel>
    /**
     * Projection for thread queries; buildConversation reads these columns by position, so their
     * order must not change.
     */
    @JvmField
    internal val conversationColumns = arrayOf(
      Telephony.Threads._ID, // 0
      Telephony.Threads.RECIPIENT_IDS, // 1
      Telephony.Threads.SNIPPET, // 2
      Telephony.Threads.DATE, // 3
      Telephony.Threads.READ, // 4
      Telephony.Threads.HAS_ATTACHMENT, // 5
      Telephony.Threads.MESSAGE_COUNT, // 6
      Telephony.Threads.ERROR // 7
    )


    /**
     * readMessage reads indices 0 to 6 by position, so new columns may only be appended.
     */
    private val smsColumns = arrayOf(
      Telephony.Sms._ID, // 0
      Telephony.Sms.THREAD_ID, // 1
      Telephony.Sms.BODY, // 2
      Telephony.Sms.DATE, // 3
      Telephony.Sms.TYPE, // 4
      Telephony.Sms.READ, // 5
      Telephony.Sms.SUBJECT // 6
    )

    /**
     * readMmsMessage reads indices 0 to 5 by position; the DATE value here is later multiplied by
     * 1000 to match the SMS dates.
     */
    private val mmsColumns = arrayOf(
      Telephony.Mms._ID, // 0
      Telephony.Mms.THREAD_ID, // 1
      Telephony.Mms.DATE, // 2
      Telephony.Mms.MESSAGE_BOX, // 3
      Telephony.Mms.READ, // 4
      Telephony.Mms.SUBJECT // 5
    )

    // Column sets with the subscription id on API 22+; the plain sets above are the fallback
    private val smsColumnsSub = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        // Appending leaves indices 0 to 6 where they were, so one reader serves both sets, and the
        // extra column is looked up by name rather than by index.
        smsColumns + Telephony.Sms.SUBSCRIPTION_ID
    } else smsColumns

    private val mmsColumnsSub = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        mmsColumns + Telephony.Mms.SUBSCRIPTION_ID
    } else mmsColumns

    /**
     * Replaces the holder's whole id-to-address map with the canonical-addresses table, column 0
     * being the recipient id and column 1 the address; the map is cleared only once a cursor comes
     * back, so a null result keeps the old entries. The lock is on this instance, which
     * parseRecipients already holds when it calls here, and Kotlin locks are reentrant.
     */
    @Synchronized
    private fun loadCanonicalAddresses(context: Context) {
        val uri = Uri.parse("content://mms-sms/canonical-addresses")
        android.database.sqlite.SqliteWrapper.query(context, context.contentResolver, uri, null, null, null, null)?.use { cursor ->
            RepositoryHolder.repository.canonicalAddresses.clear()
            while (cursor.moveToNext()) {
                val recipientId = cursor.getLong(0)
                val address = cursor.getString(1)
                RepositoryHolder.repository.canonicalAddresses[recipientId] = address
            }
        }
    }

    /**
     * Recipient id to address, filled by loadCanonicalAddresses and consulted by parseRecipients.
     */
    private val canonicalAddresses: MutableMap<Long, String> = HashMap()

    /**
     * Keyed by the phone number exactly as stored in the contact, so two contacts with the same
     * stored number leave only the later-loaded one; lookups compare keys through PhoneNumberUtil
     * rather than by equality.
     */
    private val contactsByNumber: MutableMap<String, ContactModel> = HashMap()

    @JvmField
    internal var contactList: List<ContactModel> = emptyList()

    /**
     * Returns the conversation for the first row of the thread list in the provider's default
     * conversation order, or null when the cursor is null or empty, or when that thread has no
     * messages, because buildConversation gives null then.
     */
    fun getLatestConversation(context: Context): ConversationModel? {
        val uri = Uri.parse("content://mms-sms/conversations?simple=true")
        val cursor = context.contentResolver.query(
            uri,
            conversationColumns,
            null,
            null,
            Telephony.Sms.Conversations.DEFAULT_SORT_ORDER
        )
        cursor?.use {
            if (it.moveToFirst()) {
                return if (cursor.moveToFirst()) {
                    val conversation = buildConversation(context, cursor)
                    cursor.close()
                    conversation
                } else {
                    cursor.close() // Make sure to close the cursor even if no data is found
                    null // Return null if no rows are found
                }
            }
        }
        return null // Return null if the cursor is null or empty
    }

    /**
     * Reads only the first row at the given SMS uri. If the query with the subscription column
     * throws, it queries again with the plain columns, and an exception there propagates to the
     * caller. A null context, null cursor or empty cursor gives null.
     */
    fun getMessageByUri(context: Context?, uri: Uri): MessageChatModel? {
        if (context == null) return null
        return try {
            context.contentResolver.query(uri, smsColumnsSub, null, null, null)?.let { cursor: Cursor ->
                var result: MessageChatModel? = null
                if (cursor.moveToFirst()) {
                    result = readMessage(cursor, context)
                }
                cursor.close()
                result
            }
        } catch (e: Exception) {
            context.contentResolver.query(uri, smsColumns, null, null, null)?.let { cursor: Cursor ->
                var result: MessageChatModel? = null
                if (cursor.moveToFirst()) {
                    result = readMessage(cursor, context)
                }
                cursor.close()
                result
            }
        }
    }

    fun getMmsByType(context: Context?, uriType: String): MessageChatModel? {
        if (context == null) return null
        try {
            context.contentResolver.query(Uri.parse("content://mms/$uriType"), mmsColumnsSub, null, null, "date DESC")?.let { cursor: Cursor ->
                var result: MessageChatModel? = null
                if (cursor.moveToFirst()) {
                    result = readMmsMessage(cursor, context)
                }
                cursor.close()
                return result
            }
        } catch (e: Exception) {
             context.contentResolver.query(Uri.parse("content://mms/$uriType"), mmsColumns, null, null, "date DESC")?.let { cursor: Cursor ->
                var result: MessageChatModel? = null
                if (cursor.moveToFirst()) {
                    result = readMmsMessage(cursor, context)
                }
                cursor.close()
                return result
            }
        }
        return null
    }

    /**
     * The conversations of every thread row, leaving out threads without messages.
     */
    fun buildConversations(cursor: Cursor, context: Context): List<ConversationModel> {
        val conversations = ArrayList<ConversationModel>()
        // Iteration starts at the row after the cursor's current position, so pass a cursor that
        // has not been moved yet to cover every row.
        while (cursor.moveToNext()) {
            buildConversation(context, cursor)?.let { conversations.add(it) }
        }
        return conversations
    }

    /**
     * @return The conversation built from the current thread cursor row, or null if it has no messages
     */
    private fun buildConversation(context: Context, cursor: Cursor): ConversationModel? {
        // Column 6 is the thread's message count; threads with zero or fewer messages produce no
        // model.
        val messageCount = cursor.getInt(6)
        if (messageCount > 0) {
            val threadId = cursor.getLong(0)
            val contactName = StringBuilder()

            // Column 1 holds space-separated recipient ids; a null value becomes an empty string,
            // which gives no recipients and so an empty name and number.
            val recipients = parseRecipients(cursor.getString(1) ?: "", context)
            var phoneNumber = StringBuilder()
            var phoneUri = ""
            // Both name and number are joined with commas, and the photo uri comes from the first
            // recipient only. Example: recipients A, known as "Ann", and B, with no contact, give
            // the name "Ann,", the number "A,B" and Ann's photo uri, since an unmatched number
            // contributes an empty name.
            recipients.forEach { recipient ->
                lookupContactByNumber(recipient.number, context).let {
                    if (phoneNumber.isEmpty()) {
                        contactName.clear()
                        contactName.append(it[0])
                        phoneUri = it[1].toString()
                    } else {
                        contactName.append("," + it[0])
                    }
                }
                if (phoneNumber.isEmpty()) {
                    phoneNumber.clear()
                    phoneNumber.append(recipient.number)
                } else {
                    phoneNumber.append("," + recipient.number)
                }
            }
            // The thread id fills both of the first two fields; after it come the snippet (2),
            // date (3), has-attachment (5) and read (4) columns, and the two trailing flags are
            // always false here.
            return ConversationModel(
                threadId,
                cursor.getLong(0),
                contactName.toString(),
                cursor.getString(2) ?: "",
                phoneNumber.toString(),
                phoneUri,
                cursor.getLong(3),
                cursor.getInt(5),
                cursor.getInt(4),
                false,
                false
            )
        } else return null
    }

    /**
     * SMS rows come first, newest first, followed by MMS rows in the default MMS order; the two
     * groups are not merged or re-sorted. MMS dates are scaled to milliseconds in readMmsMessage,
     * so dates compare across both groups. Each MMS row triggers its own part queries, so this
     * grows with the MMS count.
     */
    fun getAllMessages(context: Context): ArrayList<MessageChatModel> {
        val list = arrayListOf<MessageChatModel>()
        val uri = Uri.parse("content://sms")
        val uriMms = Uri.parse("content://mms")

        /**
         * @return Sms messages
         */
        try {
            context.contentResolver.query(uri, smsColumnsSub, null, null, "date DESC")?.let { cursor: Cursor ->
                list.addAll(readMessages(context, cursor))
                cursor.close()
            }
        } catch (e: Exception) {
            context.contentResolver.query(uri, smsColumns, null, null, "date DESC")?.let { cursor: Cursor ->
                list.addAll(readMessages(context, cursor))
                cursor.close()
            }
        }

        /**
         * @return MMS messages
         */
        try {
            context.contentResolver.query(uriMms, mmsColumnsSub, null, null, Telephony.Mms.DEFAULT_SORT_ORDER)?.let { cursor: Cursor ->
                list.addAll(readMmsMessages(context, cursor))
                cursor.close()
            }
        } catch (e: Exception) {
            // Only the MMS fallback prints the first exception before retrying with the plain
            // columns.
            e.printStackTrace()
            context.contentResolver.query(uriMms, mmsColumns, null, null, Telephony.Mms.DEFAULT_SORT_ORDER)?.let { cursor: Cursor ->
                list.addAll(readMmsMessages(context, cursor))
                cursor.close()
            }
        }
        return list
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it change the cache. Once the
     * list is non-empty, later calls skip the provider, even if the contacts have changed since. A
     * null cursor or zero rows leaves the list empty, so the next call queries again.
     */
    fun loadContacts(context: Context): ArrayList<ContactModel> {
        // Return cached list if already loaded
        synchronized(this) {
            if (contacts.isEmpty()) {
                val projection =
                    arrayOf(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                    )

                val cursor = context.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    null,
                    null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
                )
                // Clearing first keeps the map in step with the list being rebuilt, instead of
                // mixing in entries from an earlier load.
                RepositoryHolder.repository.contactsByNumber.clear() // Clear the map before populating

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Null columns become empty strings, so a row with no number is stored in
                        // the map under the empty key.
                        val phoneNum = cursor.getString(2) ?: ""
                        val name = cursor.getString(0) ?: ""
                        val photoUri = cursor.getString(1) ?: ""
                        val contactTemp = ContactModel(name, phoneNum, photoUri)

                        contacts.add(contactTemp)
                        RepositoryHolder.repository.contactsByNumber[phoneNum] = contactTemp
                    }
                    cursor.close()
                }
            }
            return contacts
        }
    }

    /**
     * Below API 22 this returns the cached list, which is never filled on that path, so it is
     * empty. Otherwise it returns the cache if non-empty; if not, it needs READ_PHONE_STATE and a
     * non-empty active list to fill it. A missing permission, an empty list or any exception
     * returns the current, still empty, cache, so later calls try again.
     */
    fun getSubscriptions(context: Context): List<SubscriptionInfo> {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (cachedSubscriptions.isNotEmpty())
                    return cachedSubscriptions
                val localSubscriptionManager =
                    context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED
                )
                    return cachedSubscriptions
                if (localSubscriptionManager.activeSubscriptionInfoList.isNullOrEmpty())
                    return cachedSubscriptions
                cachedSubscriptions = localSubscriptionManager.activeSubscriptionInfoList!!
                return cachedSubscriptions
            } else {
                return cachedSubscriptions
            }
        } catch (ex: Exception) {
            return cachedSubscriptions
        }
    }

    /**
     * Builds an SMS model from the current row: body (2), date (3, already in milliseconds), read
     * (5), message type (4) and subject (6, or empty), with the type fixed to "sms" and the link
     * left empty.
     */
    private fun readMessage(cursor: Cursor, context: Context): MessageChatModel {
        var simSlot = -1
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                val subscriptionIdColumnIndex = cursor.getColumnIndex(Telephony.Sms.SUBSCRIPTION_ID)
                if (subscriptionIdColumnIndex != -1) {
                    val subscriptionId = cursor.getLong(subscriptionIdColumnIndex)
                    getSubscriptions(context).let {
                        // The slot stays -1 without the column, below API 22, or with fewer than
                        // two active subscriptions. Example: subscriptions 3 in slot 0 and 5 in
                        // slot 1. A row with id 5 sets 0 on the first pass and then 2 on the
                        // match; a row with id 9 matches none and ends at 0.
                        if (it.isNotEmpty() && it.size > 1) {
                            for (subInfo in it) {
                                if (subscriptionId == subInfo.subscriptionId.toLong()) {
                                    simSlot = subInfo.simSlotIndex + 1
                                    break
                                }
                                // No match on this SIM so far
                                simSlot = 0
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return MessageChatModel(
            cursor.getLong(0),
            cursor.getLong(1),
            cursor.getString(2),
            "sms",
            cursor.getLong(3),
            "",
            cursor.getInt(5),
            "",
            simSlot,
            cursor.getInt(4),
            cursor.getString(6) ?: ""
        )
    }

    /**
     * Reads from the cursor's current position onward; the caller remains responsible for closing
     * the cursor.
     */
    private fun readMessages(
        context: Context,
        cursor: Cursor
    ): ArrayList<MessageChatModel> {
        val list: ArrayList<MessageChatModel> = arrayListOf()
        while (cursor.moveToNext()) {
            val chatMessage = readMessage(cursor, context)
            list.add(chatMessage)
        }
        return list
    }


    /**
     * The lock on this instance covers the whole walk, including any reload of the address table.
     */
    private fun parseRecipients(
        recipients: String,
        context: Context
    ): List<Recipient> {
        synchronized(this) {
            val result = ArrayList<Recipient>()

            // Walk through all recipients and get their phone number
            for (recipientId in recipients.split(" ").dropLastWhile { it.isEmpty() }) {
                val recipientIdLong = recipientId.toLongOrNull()
                    ?: continue
                var canonicalAddress = RepositoryHolder.repository.canonicalAddresses[recipientIdLong]
                // Each id missing from the map reloads the whole address table, so unknown ids
                // cost one full query each.
                if (canonicalAddress == null) {
                    loadCanonicalAddresses(context)
                    canonicalAddress = RepositoryHolder.repository.canonicalAddresses[recipientIdLong]
                }
                // Ids with no or empty address are logged and dropped, so the result can be
                // shorter than the id list.
                if (canonicalAddress.isNullOrEmpty()) {
                    Log.w(AppLogger.tag, "RecipientId $recipientIdLong has empty number!")
                } else {
                    result.add(Recipient(recipientIdLong, canonicalAddress))
                }
            }
            return result
        }
    }

    /**
     * Builds an MMS model from the current row, then reads the message's parts to fill the body,
     * type and media link.
     */
    private fun readMmsMessage(cursor: Cursor, context: Context): MessageChatModel {

        val mmsId = cursor.getLong(0)
        val threadId = cursor.getLong(1)
        // MMS dates are stored in seconds; multiplying gives milliseconds, matching SMS rows.
        val messageDate = cursor.getLong(2) * 1000
        val messageType = cursor.getInt(3)
        val messageRead = cursor.getInt(4)
        val subject = cursor.getString(5) ?: ""

        var simSlot = -1
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                val subscriptionIdColumnIndex = cursor.getColumnIndex(Telephony.Mms.SUBSCRIPTION_ID)
                if (subscriptionIdColumnIndex != -1) {
                    val subscriptionId = cursor.getLong(subscriptionIdColumnIndex)
                    getSubscriptions(context).let {
                        if (it.isNotEmpty() && it.size > 1) {
                            for (subInfo in it) {
                                if (subscriptionId == subInfo.subscriptionId.toLong()) {
                                    simSlot = subInfo.simSlotIndex + 1
                                    break
                                }
                                // No match on this SIM so far
                                simSlot = 0
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var lastPart: MMSModel? = null
        var linkMediaUri = ""
        // Example: message id 123 gives the selection "mid=123", matching every part of that
        // message.
        val selectionPart = "mid=$mmsId"
        val uri = Uri.parse("content://mms/part/")
        val cursorMms = context.contentResolver.query(uri, null, selectionPart, null, null)
        if (cursorMms != null) {
            // Only the last part the provider returns is kept, so the earlier parts of a
            // multi-part message are ignored.
            while (cursorMms.moveToNext()) {
                val partId = cursorMms.getString(cursorMms.getColumnIndex("_id"))
                val type = cursorMms.getString(cursorMms.getColumnIndex("ct"))
                val uriTemp = "content://mms/part/$partId"
                lastPart = MMSModel(partId, uriTemp, type)
            }
            cursorMms.close()
        }
        var bodyMms = ""
        var typeMMs = ""
        lastPart?.let {
            typeMMs = it.typeMMS
            if ("text/plain" == typeMMs) {
                val sel = "$selectionPart AND ct='text/plain'"
                val uriTemp = Uri.parse("content://mms/part")
                val textCursor = context.contentResolver.query(uriTemp, null, sel, null, null)
                if (textCursor != null) {
                    while (textCursor.moveToNext()) {
                        val body = textCursor.getString(textCursor.getColumnIndex("text"))
                        if (body != null) {
                            bodyMms = body
                            break
                        }
                    }
                    textCursor.close()
                }
                typeMMs = "sms"
            } else {
                linkMediaUri = it.linkUri
            }
        }

        return MessageChatModel(
            mmsId,
            threadId,
            bodyMms,
            typeMMs,
            messageDate,
            linkMediaUri,
            messageRead,
            "",
            simSlot,
            messageType,
            subject
        )


    }

    /**
     * Each row costs at least one extra part query, and a second one when its last part is text.
     */
    private fun readMmsMessages(
        context: Context,
        cursor: Cursor
    ): ArrayList<MessageChatModel> {

        val list: ArrayList<MessageChatModel> = arrayListOf()
        while (cursor.moveToNext()) {
            val messageChat =
                readMmsMessage(cursor, context)
            list.add(messageChat)
        }
        return list
    }

    /**
     * Returns [name, photo uri], both empty when no stored number matches. Only NSN_MATCH and
     * EXACT_MATCH count, so numbers written in different formats can still match. Every key is
     * checked with no early exit, so when several stored numbers match, the last one in the
     * HashMap's iteration order, which is unspecified, wins.
     */
    private fun lookupContactByNumber(recipientNumber: String, context: Context): Array<String> {
        synchronized(this) {
            val contactNumber = arrayOf("", "")
            val phoneNumberUtil = PhoneNumberUtil.getInstance()

            // An empty map triggers loadContacts under the same reentrant lock; with no contacts
            // on the device it stays empty, and each call queries again.
            if (RepositoryHolder.repository.contactsByNumber.isEmpty()) {
               loadContacts(context)
            }

            RepositoryHolder.repository.contactsByNumber.keys.forEach { number ->
                val matchType = phoneNumberUtil.isNumberMatch(number, recipientNumber)
                if (matchType == PhoneNumberUtil.MatchType.NSN_MATCH || matchType == PhoneNumberUtil.MatchType.EXACT_MATCH) {
                    val contact = RepositoryHolder.repository.contactsByNumber[number]
                    contactNumber[0] = contact?.name ?: ""
                    contactNumber[1] = contact?.photoUri ?: ""
                }
            }
            return contactNumber
        }
    }

        /**
         * Handler() binds to the calling thread's Looper, so this must be called from a thread
         * that has one. After 1000 ms, a new background thread marks the thread's unread inbox SMS
         * rows, then its unread inbox MMS rows, as read, updating one row per id. Sent or other
         * non-inbox rows are not touched, and nothing reports when the work is done.
         */
        fun markThreadRead(context: Context, idMarkRead: Long) {
            Handler().postDelayed({
                Thread {
                    val uriSms = Uri.parse("content://sms/inbox")
                    val cursorSms =
                        context.contentResolver.query(
                            uriSms,
                            null,
                            "thread_id=$idMarkRead AND read=0",
                            null,
                            null
                        )
                    if (cursorSms != null) {
                        while (cursorSms.moveToNext()) {
                            val smsId = cursorSms.getString(cursorSms.getColumnIndex("_id"))
                            val values = ContentValues()
                            values.put("read", 1)
                            context.contentResolver.update(
                                Uri.parse("content://sms/inbox"),
                                values,
                                "_id=$smsId",
                                null
                            )
                        }
                        cursorSms.close()
                    }

                    val uriMms = Uri.parse("content://mms/inbox")
                    val cursorMms =
                        context.contentResolver.query(
                            uriMms,
                            null,
                            "thread_id=$idMarkRead AND read=0",
                            null,
                            null
                        )
                    if (cursorMms != null) {
                        while (cursorMms.moveToNext()) {
                            val mmsId = cursorMms.getString(cursorMms.getColumnIndex("_id"))
                            val values = ContentValues()
                            values.put("read", 1)
                            context.contentResolver.update(
                                Uri.parse("content://mms/inbox"),
                                values,
                                "_id=$mmsId",
                                null
                            )
                        }
                        cursorMms.close()
                    }

                }.start()
            }, 1000)
        }

        /**
         * Returns [name, photo uri]. When the contact map is filled, this does the same
         * last-match-wins scan as lookupContactByNumber but never loads contacts, and a miss there
         * gives empty strings with no provider lookup. When the map is empty, one PhoneLookup
         * query is made and its first row is used, whose values may be null. Any exception gives
         * two empty strings.
         */
        fun lookupContact(recipientNumber: String, context: Context): Array<String?> {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            val contactNumber = arrayOf<String?>("", "")
            try {
                val repository = RepositoryHolder.repository
                if (repository.contactsByNumber.isNotEmpty()) {
                    repository.contactsByNumber.keys.forEach { number ->
                        val matchType = phoneNumberUtil.isNumberMatch(number, recipientNumber)
                        if (matchType == PhoneNumberUtil.MatchType.NSN_MATCH || matchType == PhoneNumberUtil.MatchType.EXACT_MATCH) {
                            val contact = repository.contactsByNumber[number]
                            contactNumber[0] = contact?.name ?: ""
                            contactNumber[1] = contact?.photoUri ?: ""
                        }
                    }
                } else {

                    val lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(recipientNumber))
                    val columns = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI)

                    val cursorName = context.contentResolver.query(lookupUri, columns, null, null, null)
                    if (cursorName != null) {
                        if (cursorName.moveToFirst()) {
                            contactNumber[0] = cursorName.getString(0)
                            contactNumber[1] = cursorName.getString(1)
                        }
                        cursorName.close()
                    }
                }
                return contactNumber
            } catch (ex: Exception) {
                ex.printStackTrace()
                return arrayOf("", "")
            }
        }

        /**
         * Rows are listed in display order. The fourth argument is 3 for the five appearance rows,
         * 1 for the toggle, 4 for the three app rows and 0 for the remaining rows. The toggle's
         * state comes from status_visible_contact, defaulting to true. While key_remove_ads_app is
         * false, its default, there are 13 rows; when it is true, the four rows inside the if are
         * left out, leaving 9.
         */
        fun buildSettingsItems(context: Context): ArrayList<AppModel> {
            val mList = ArrayList<AppModel>();

            val strThemes = context.resources.getString(R.string.themes)
            mList.add(AppModel("id_themes", strThemes, "ic_theme", 3, false))

            val strBackground = context.resources.getString(R.string.background)
            mList.add(AppModel("id_background", strBackground, "ic_background", 3, false))

            val strFont = context.resources.getString(R.string.font)
            mList.add(AppModel("id_font", strFont, "ic_font", 3, false))

            val strBubble = context.resources.getString(R.string.bubble)
            mList.add(AppModel("id_bubble", strBubble, "bubble", 3, false))

            val strSound = context.resources.getString(R.string.sounds)
            mList.add(AppModel("id_sound", strSound, "ic_sound", 3, false))

            val strVisibleContact = context.resources.getString(R.string.visible_contact)
            val visibleContact = AppPreferences.instance.getBoolean("status_visible_contact", true)
            mList.add(AppModel("id_visible_contact", strVisibleContact, "ic_contact", 1, visibleContact))

            val isRemoveAds = AppPreferences.instance.getBoolean("key_remove_ads_app", false)
            if (!isRemoveAds) {
                mList.add(AppModel("id_ads_app", "Color Keyboard", "ic_color_keyboard", 4, false, "com.keyboard3d.colorkeyboard.neonrgb"))
                mList.add(AppModel("id_ads_app", "Music Player 2020", "ic_music_player", 4, false, "com.musicrgb.colorfull.musicthemes"))
                mList.add(AppModel("id_ads_app", "Edge Lighting Colors", "ic_round_light", 4, false, "com.edgeround.lightingcolors.rgb"))

                val strRemoveAds = context.resources.getString(R.string.remove_ads)
                mList.add(AppModel("id_remove_ads", strRemoveAds, "ic_remove_ads", 0, false))

            }

            val strFeedBack = context.resources.getString(R.string.feed_back)
            mList.add(AppModel("id_feed_back", strFeedBack, "feedback", 0, false))

            val strRate = context.resources.getString(R.string.rate)
            mList.add(AppModel("id_rate", strRate, "rate", 0, false))

            val strPrivacyPolicy = context.resources.getString(R.string.privacy_policy)
            mList.add(AppModel("id_policy", strPrivacyPolicy, "policy", 0, false))

            return mList
        }


    /**
     * getInstance and repository both return the holder's shared instance, never a new one.
     */
    companion object {
        @JvmStatic
        fun getInstance() = RepositoryHolder.repository

        val repository get() = RepositoryHolder.repository

        /**
         * Builds a new list of 11 themes on each call, all with the same preview file name; each
         * theme takes its style resource and two colour values from the arguments listed for it.
         */
        @JvmStatic
        fun buildThemes(): ArrayList<ThemesModel> {
            val arrayTheme = ArrayList<ThemesModel>()
            arrayTheme.add(ThemesModel("preview_1.webp", "Default", "light", ChatTheme.ThemeStyle.LIGHT, R.style.AppTheme_Base_Light, Color.WHITE, Color.BLACK))
            arrayTheme.add(ThemesModel("preview_1.webp", "Dark", "black", ChatTheme.ThemeStyle.DARK, R.style.AppTheme_Base_Dark, Color.WHITE, Color.BLACK))
            arrayTheme.add(ThemesModel("preview_1.webp", "Star", "star_wars", ChatTheme.ThemeStyle.STAR_WARS, R.style.AppTheme_Base_Dark, Color.WHITE, Color.BLACK))
            arrayTheme.add(ThemesModel("preview_1.webp", "iMessenger", "messenger_os", ChatTheme.ThemeStyle.MESSENGER_OS, R.style.AppTheme_Base_Light, Color.WHITE, Color.BLACK))
            arrayTheme.add(ThemesModel("preview_1.webp", "Noel", "noel", ChatTheme.ThemeStyle.NOEL, R.style.AppTheme_Base_Noel, Color.WHITE, Color.BLACK))
            arrayTheme.add(ThemesModel("preview_1.webp", "Ryan", "ryan", ChatTheme.ThemeStyle.RYAN, R.style.AppTheme_Base_Ryan, Color.BLACK, Color.BLACK))
            arrayTheme.add(ThemesModel("preview_1.webp", "Pink", "pink", ChatTheme.ThemeStyle.PINK, R.style.AppTheme_Base_Pink, Color.WHITE, Color.BLACK))
            arrayTheme.add(ThemesModel("preview_1.webp", "Gold", "gold", ChatTheme.ThemeStyle.GOLD, R.style.AppTheme_Base_Gold, Color.WHITE, Color.WHITE))
            arrayTheme.add(ThemesModel("preview_1.webp", "Electronic", "electronic", ChatTheme.ThemeStyle.ELECTRONIC, R.style.AppTheme_Base_Electronic, Color.WHITE, Color.parseColor("#00FFCD")))
            arrayTheme.add(ThemesModel("preview_1.webp", "City", "city", ChatTheme.ThemeStyle.CITY, R.style.AppTheme_Base_City, Color.parseColor("#FF00FF"), Color.parseColor("#02DBFE")))
            arrayTheme.add(ThemesModel("preview_1.webp", "Rain", "rain", ChatTheme.ThemeStyle.RAIN, R.style.AppTheme_Base_Rain, Color.WHITE, Color.WHITE))
            return arrayTheme
        }
    }


}
