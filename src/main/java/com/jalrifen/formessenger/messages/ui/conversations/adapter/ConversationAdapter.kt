/*
 * Shows Realm conversation records as RecyclerView rows with an avatar, preview text, a relative
 * date, unread and notification markers and swipe actions. The collection passed in is
 * auto-updated, and filterByQuery replaces it through updateData with a fresh query result whose
 * Realm stays open until the next search. A row tap goes to the ConversationListener when
 * selection mode is off, and toggles a per-position DeleteModel in selectedItems when it is on.
 * The selecting flag overrides that map and draws every row as ticked, and setSelecting rebinds
 * the list only when it is called for a long press.
 */
package com.jalrifen.formessenger.messages.ui.conversations.adapter

import android.animation.Animator
import android.annotation.SuppressLint
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hal.mnger.os.R
import com.jalrifen.formessenger.messages.model.ConversationModel
import com.jalrifen.formessenger.messages.model.DeleteModel
import com.jalrifen.formessenger.messages.ui.conversations.adapter.holder.ConversationViewHolder
import com.jalrifen.formessenger.messages.util.DateFormatter.Companion as formatter
import io.realm.Case
import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.RealmRecyclerViewAdapter
import io.realm.Sort
import rowswipe.SwipeHelper
import rowswipe.SwipeListener
import java.text.SimpleDateFormat
import java.util.Calendar

class ConversationAdapter(data: OrderedRealmCollection<ConversationModel>) : RealmRecyclerViewAdapter<ConversationModel, RecyclerView.ViewHolder>(data, true) {



    /**
     * Holds only the holder most recently built by onCreateViewHolder, since each creation
     * overwrites it.
     */
    private lateinit var viewHolder: ConversationViewHolder
    private set
    /**
     * One SwipeHelper is shared by all rows, and each new holder is attached to it when it is
     * created.
     */
    val animationHelper = SwipeHelper()

    /**
     * Keyed by adapter position, not thread id, so an entry belongs to whichever conversation sits
     * at that position. toggleSelection adds or flips entries and never removes them.
     */
    @JvmField var selectedItems: HashMap<Int, DeleteModel> = hashMapOf()
    /**
     * When true, every row shows circle_done whatever selectedItems holds.
     */
    @JvmField var selecting: Boolean = false

     /**
      * Decides whether a tap toggles selection or opens the conversation, and whether the tick
      * icon is shown at all.
      */
     var selectionMode: Boolean = false

      var listener: ConversationListener? = null
    // The Realm opened by the last search, closed when the next search replaces its results.
    private var searchRealm: Realm? = null

    /**
     * Each callback is invoked only after the row's Realm object has been checked as still valid.
     */
    interface ConversationListener {
        fun onConversationClick(conversation: ConversationModel)
        fun onConversationLongClick(conversation: ConversationModel)
        fun onNotificationClick(threadId: Long)
        fun onDeleteClick(threadId: Long)
    }

    /**
     * Only a long press triggers a full rebind, so other callers must refresh the rows themselves
     * before the new flag shows.
     */
    fun setSelecting(selecting: Boolean, isLongPress: Boolean) {
        this.selecting = selecting
        if (isLongPress) notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_conversation, viewGroup, false)
        viewHolder = ConversationViewHolder(view)

        animationHelper.attach(viewHolder)
        // Ends with any other code, and animation starts, leave the list untouched.
        viewHolder.setListener(object : SwipeListener() {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator, code: Int) {
                // code 20000 from the animation requires a full refresh of the list
                if (code == SwipeListener.CODE_REBIND) {
                    notifyDataSetChanged()
                }
            }

        })

        return viewHolder
    }


    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder = viewHolder as ConversationViewHolder
        val item1 = getItem(i)

        // getItem returns null when there is no valid item, and the row then keeps whatever it
        // showed before.
        if (item1 != null) {
            val selectionMode = selectionMode
            val selecting = selecting
            val selectedItems = selectedItems

            holder.titleText.text = if(item1.title.isNullOrEmpty()) item1.phoneNumber else item1.title
            //generating image from first letter of contact name ,if uriPhoto is empty
            val isGroup = item1.phoneNumber!!.contains (",")

            if (isGroup){
                holder.avatarImage.visibility = View.GONE
                holder.avatarView.visibility = View.VISIBLE
                holder.avatarView.setText("")
                holder.avatarView.setIsDrawText(true)
                holder.avatarView.setAvatarResource(R.drawable.ic_group_contact, true)
            }
            else {
                // Without a photo URI the letter avatar is used. An empty title gives the generic
                // ic_avatar icon, and otherwise the first character is drawn, so title "abc" draws
                // "a".
                if (item1.uriPhoto.isNullOrEmpty()) {
                    holder.avatarImage.visibility = View.GONE
                    holder.avatarView.visibility = View.VISIBLE
                    if (item1.title.isNullOrEmpty()) {
                        holder.avatarView.setIsDrawText(true)
                        holder.avatarView.setText("")
                        holder.avatarView.setAvatarResource(R.drawable.ic_avatar, false)
                    } else {
                        holder.avatarView.setIsDrawText(true)
                        val o = item1.title!![0].toString() + ""
                        holder.avatarView.setText(o)
                    }
                } else {
                    holder.avatarView.visibility = View.GONE
                    holder.avatarImage.visibility = View.VISIBLE
                    Glide.with(holder.itemView.context).load(item1.uriPhoto).into(holder.avatarImage)
                }
            }
            // selecting wins over selectionMode. Otherwise the icon is hidden outside selection
            // mode. Inside it, a position with no entry keeps the circle_not_tick image set just
            // above, and a position with an entry shows its isDelete state.
            if (selecting) {
                holder.selectDeleteIcon.visibility = View.VISIBLE
                holder.selectDeleteIcon.setImageResource(R.drawable.circle_done)
            }
            else {

                holder.selectDeleteIcon.setImageResource(R.drawable.circle_not_tick)
                if (!selectionMode) holder.selectDeleteIcon.visibility = View.INVISIBLE else {
                    holder.selectDeleteIcon.visibility = View.VISIBLE
                    val deleteModel = selectedItems[holder.adapterPosition]
                    if (deleteModel != null) {

                        if (!deleteModel.isDelete ){
                            holder.selectDeleteIcon.setImageResource(R.drawable.circle_not_tick)
                        }
                        else{
                            holder.selectDeleteIcon.setImageResource(R.drawable.circle_done)
                        }


                    }
                }
            }
            // A null or empty body is shown as the MMS placeholder string.
            holder.bodyText.text = if(item1.body.isNullOrEmpty()) holder.itemView.context.resources.getString(R.string.this_is_mms_message) else item1.body
            if(item1.isNotification)
                holder.notificationFalseIcon.visibility = View.VISIBLE
            else
                holder.notificationFalseIcon.visibility = View.GONE

            val date = item1.date


            val context = holder.itemView.context
            var dateString: String

            val smsDate = Calendar.getInstance()
            smsDate.timeInMillis = date

            val now = Calendar.getInstance()

            // Same-day messages show their time when fewer than 12 clock hours have passed, and
            // "Today " otherwise. With now at 15:xx, a 09:xx message gives 15 - 9 = 6 and shows
            // its time. With now at 23:xx, a 10:xx message gives 13 and shows "Today ". Minutes
            // are ignored.
            if (formatter.isSameDayAsNow(date)) {
                // same day, only show time (10:15 AM)
                if(now[Calendar.HOUR_OF_DAY] - smsDate[Calendar.HOUR_OF_DAY] < 12) {
                    dateString = formatter.adjustFor24Hour(context, SimpleDateFormat("hh:mm a")).format(date)
                }
                else {
                    dateString = "Today "
                }
            }
            else if (formatter.isSameWeekAsNow(date)) {
                // same week, show day of week (Tues)
                dateString = DateFormat.format("EEE", smsDate).toString()
            }
            else if (formatter.isSameMonthAsNow(date)) {
                // same month, show month and day (Jan 21)
                dateString = DateFormat.format("MMM dd", smsDate).toString()
            }
            else {
                // default, just show the date
                dateString = DateFormat.format("MMM dd,yyyy", smsDate).toString()
            }
            // The branches are tried from narrowest to widest, so a date earlier this week shows
            // its weekday even though it also falls in the current month.
            holder.dateText.text = dateString

            // A read value of 0 shows the new-message dot, and any other value hides it.
            if(item1.read == 0) holder.newSmsIcon.visibility = View.VISIBLE else holder.newSmsIcon.visibility = View.GONE

            holder.showCurrentState()
            holder.setSwipeView(holder.contentLayout)

            // The listeners capture item1 and position i from this bind. The isValid check skips
            // objects deleted since the bind, and exceptions are only printed.
            holder.itemLayout.setOnClickListener {
                try {
                    if (item1.isValid) {
                        if(this@ConversationAdapter.selectionMode) {
                            toggleSelection(i, item1.threadID)
                        }
                        else listener?.onConversationClick(item1)
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            holder.itemLayout.setOnLongClickListener {
                try {
                    if (item1.isValid) {
                        listener?.onConversationLongClick(item1)
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
                // Returning false reports the long press as not consumed.
                false
            }

            holder.notificationIcon.setOnClickListener {
                try {
                    if (item1.isValid) {
                        val threadId = item1.threadID
                        listener?.onNotificationClick(threadId)
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            holder.deleteIcon.setOnClickListener {
                try {
                    if (item1.isValid) {
                        val threadId = item1.threadID
                        listener?.onDeleteClick(threadId)
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Does nothing outside selection mode. The first tap on position 3 stores
     * DeleteModel(threadId, true), and the next tap flips isDelete to false while the entry stays
     * in the map. notifyItemChanged then rebinds only that row.
     */
    private fun toggleSelection(position: Int, threadId: Long) {
        if (selectionMode) {
            val deleteModel = selectedItems.get(position)
            if (deleteModel != null) {
                deleteModel.isDelete = !deleteModel.isDelete
                selectedItems.put(position, deleteModel)
            }
            else {
                selectedItems.put(position, DeleteModel(threadId, true))
            }
            notifyItemChanged(position)
        }
    }

    /**
     * performFiltering computes nothing. publishResults ignores the empty FilterResults and runs
     * the Realm query itself through filterByQuery.
     */
    class ConversationFilter(private val mAdapter: ConversationAdapter) : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            return FilterResults()
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            mAdapter.filterByQuery(constraint.toString())
        }
    }

    @SuppressLint("DefaultLocale")
    private fun filterByQuery(query: String?) {
        // Leading and trailing characters up to the space character are stripped. A null or empty
        // result skips the conditions, and every conversation is listed.
        val query = query?.lowercase()?.trim { it <= ' ' }
        val realm = Realm.getDefaultInstance()


        // Results come newest first. For a non-empty query, a row matches when its title,
        // phoneNumber or body contains the query, ignoring case.
        val search = realm.where(ConversationModel::class.java).sort("date", Sort.DESCENDING)
        if(query != null && query != "") {
            search.contains("title", query, Case.INSENSITIVE).or().contains("phoneNumber", query, Case.INSENSITIVE).or().contains("body", query, Case.INSENSITIVE)
        }

        // The adapter switches to the new results before the previous search Realm is closed, so
        // the shown collection never sits on a closed Realm. This Realm then stays open as
        // searchRealm until the next call.
        updateData(search.findAll())
        searchRealm?.close()
        searchRealm = realm
    }

}
