/*
 * Gives fragments a template in which the view lifecycle drives a fixed sequence of subclass
 * hooks. onCreateView calls prepare before inflating getLayoutId. onViewCreated stores the view,
 * opens a default Realm, then calls initFragment, setupViews, loadData and setupListeners in that
 * order. onDestroyView closes the Realm and calls release before the framework tears the view
 * down. Subclasses also get a per-id view cache and the host activity typed as BaseActivity.
 */
package com.jalrifen.formessenger.messages.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import io.realm.Realm

abstract class BaseFragment : Fragment(), MessageView {

    abstract fun getLayoutId(): Int

    /**
     * Set in onViewCreated; reading it earlier throws UninitializedPropertyAccessException, and
     * after onDestroyView it still refers to the old view.
     */
    lateinit var viewFragment : View
        protected set

    /**
     * Stays null when Realm.getDefaultInstance throws, so subclass hooks must cope with a null
     * Realm.
     */
    @JvmField var realm : Realm? = null

    abstract fun prepare()

    abstract fun initFragment(savedInstanceState: Bundle?)

    abstract fun setupViews()

    /**
     * load the data for this view
     */
    abstract fun loadData()

    /**
     * assign listeners for the views
     */
    abstract fun setupListeners()

    /**
     * release memory
     */
    abstract fun release()

    /**
     * get [BaseActivity] from this [BaseFragment]
     */
    fun getBaseActivity(): BaseActivity {
        // Throws when the fragment is detached, so activity is null, or when the host is not a
        // BaseActivity.
        return activity as BaseActivity
    }

    val baseActivity: BaseActivity
        /**
         * The JvmName rename keeps this getter from clashing on the JVM with the getBaseActivity()
         * function above.
         */
        @JvmName("baseActivity") get() = getBaseActivity()

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Views of this fragment's layout by id, looked up once. Before the view exists this returns
     * null without caching.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var cachedView = viewCache!![id]
        // Entries survive view recreation until clearViewCache is called; an id missing from the
        // layout is never cached, so it is searched again on each call.
        if (cachedView == null) {
            cachedView = view?.findViewById(id) ?: return null
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        realm?.close()
        release()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewFragment = view
        try{
            realm = Realm.getDefaultInstance()
        }
        catch (ex : Exception){
            ex.printStackTrace()
        }
        initFragment(savedInstanceState)
        setupViews()
        loadData()
        setupListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        prepare()
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * using for show message with toast
     */
    final override fun showToast(message: String) {
        Toast.makeText(getBaseActivity(), message, Toast.LENGTH_LONG)
            .show()
    }

    /**
     * logging hook, does nothing here
     */
    final override fun logMessage(message: String) {
    }
}
