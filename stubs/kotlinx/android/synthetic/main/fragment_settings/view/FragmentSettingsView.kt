// Stand-in for the View properties the Kotlin Android Extensions plugin generated for layout
// fragment_settings (the plugin is not part of this build): each reads findViewById.
package kotlinx.android.synthetic.main.fragment_settings.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.hal.mnger.os.R

val View.fl_ad_settings: FrameLayout get() = findViewById(R.id.fl_ad_settings)
val View.pb_load: ProgressBar get() = findViewById(R.id.pb_load)
val View.unified_native_ad_view: UnifiedNativeAdView get() = findViewById(R.id.unified_native_ad_view)
