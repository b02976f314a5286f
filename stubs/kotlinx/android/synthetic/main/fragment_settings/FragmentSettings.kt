// Stand-in for the view properties the Kotlin Android Extensions plugin generated for layout
// fragment_settings (the plugin is not part of this build): each reads findViewById.
package kotlinx.android.synthetic.main.fragment_settings

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.hal.mnger.os.R

/**
 * This is looked up on every access, not cached as the plugin did.
 */
val Fragment.recycler_view_settings: RecyclerView get() = requireView().findViewById(R.id.recycler_view_settings)
