// Stand-in for the view property the Kotlin Android Extensions plugin generated for the
// conversation list layout (the plugin is not part of this build): it reads findViewById.
package kotlinx.android.synthetic.main.fragment_conversation

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.hal.mnger.os.R

val Fragment.recycler_view_contact: RecyclerView get() = requireView().findViewById(R.id.recycler_view_contact)
