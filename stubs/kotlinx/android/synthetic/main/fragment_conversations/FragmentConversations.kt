// Stand-in for the view properties the Kotlin Android Extensions plugin generated for layout
// fragment_conversations (the plugin is not part of this build): each reads findViewById.
package kotlinx.android.synthetic.main.fragment_conversations

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.hal.mnger.os.R

/**
 * Each access searches the view tree again, and requireView() throws when there is no view, while
 * the plugin cached the lookups per fragment and gave null.
 */
val Fragment.recycler_view_conversations: RecyclerView get() = requireView().findViewById(R.id.recycler_view_conversations)
val Fragment.recycler_view_contact: RecyclerView get() = requireView().findViewById(R.id.recycler_view_contact)
val Fragment.img_search_conversation: ImageView get() = requireView().findViewById(R.id.img_search_conversation)
val Fragment.txt_edit: TextView get() = requireView().findViewById(R.id.txt_edit)
val Fragment.img_back_search: ImageView get() = requireView().findViewById(R.id.img_back_search)
val Fragment.app_bar_layout: AppBarLayout get() = requireView().findViewById(R.id.app_bar_layout)
val Fragment.txt_title_conversations: TextView get() = requireView().findViewById(R.id.txt_title_conversations)
val Fragment.img_new: ImageView get() = requireView().findViewById(R.id.img_new)
val Fragment.edt_search_conversations: EditText get() = requireView().findViewById(R.id.edt_search_conversations)
val Fragment.relative_search_conversation: View get() = requireView().findViewById(R.id.relative_search_conversation)
val Fragment.img_avatar: ImageView get() = requireView().findViewById(R.id.img_avatar)
val Fragment.relative_tool_bar: View get() = requireView().findViewById(R.id.relative_tool_bar)
val Fragment.search_layout_conversation: View get() = requireView().findViewById(R.id.search_layout_conversation)
