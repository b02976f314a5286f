// Stand-in for the view properties the Kotlin Android Extensions plugin generated for layout
// fragment_new_chat (the plugin is not part of this build): each reads findViewById.
package kotlinx.android.synthetic.main.fragment_new_chat

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.hal.mnger.os.R

/**
 * These are looked up again on every access, unlike the plugin's per-fragment cache.
 */
val Fragment.layout_send: View get() = requireView().findViewById(R.id.layout_send)
val Fragment.img_back_new: ImageView get() = requireView().findViewById(R.id.img_back_new)
val Fragment.recycler_view_contact: RecyclerView get() = requireView().findViewById(R.id.recycler_view_contact)
val Fragment.recycler_view_add_contact: RecyclerView get() = requireView().findViewById(R.id.recycler_view_add_contact)
val Fragment.recycler_view_chat: RecyclerView get() = requireView().findViewById(R.id.recycler_view_chat)
