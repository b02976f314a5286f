/*
 * Shows a first-run setup panel whose title, body and button text depend on the current step. It
 * checks for three states: the app is not the default SMS app, it is the default but permissions
 * are missing, or both conditions are met and the layout's own text stays. Pressing the begin
 * button checks the same conditions again at click time and reports the outcome to the
 * PolicyListener. The privacy link opens a URL taken from resources. Views are looked up through a
 * lazily built id cache.
 */
package com.jalrifen.formessenger.messages.ui.main.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.util.ThreadUtils;
import com.jalrifen.formessenger.messages.permissions.PermissionHelper;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

import java.util.HashMap;

/**
 * The only constructor takes a listener, so the framework cannot inflate this view from XML; the
 * lint warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
public final class LayoutPolicy extends RelativeLayout {

    public LayoutPolicy(Context context, PolicyListener onListenerPolicy) {
        super(context);
        this.policyListener = onListenerPolicy;

        // Inflating with this as the parent attaches the layout's children directly, so
        // findViewById on this view finds them.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_policy_first, this);
        // This is a snapshot taken at construction; later changes to the preference are not
        // reflected in it.
        this.dataLoaded = AppPreferences.Companion.getInstance().getBoolean("key_load_data_success", false);

        // Only this branch changes the button text; in the permissions branch the button keeps the
        // text set by the layout.
        if (!ThreadUtils.Helper.isDefaultSmsApp(getContext())) {
            MessengerTextView txt_title_policy = (MessengerTextView)findCachedView(R.id.txt_title_policy);
            txt_title_policy.setText(getContext().getResources().getString(R.string.use_default_app));
            MessengerTextView txt_body_policy = (MessengerTextView)findCachedView(R.id.txt_body_policy);
            txt_body_policy.setText(getContext().getResources().getString(R.string.default_body));
            MessengerTextView txt_begin_policy = (MessengerTextView)findCachedView(R.id.txt_begin_policy);
            txt_begin_policy.setText(getContext().getResources().getString(R.string.ok));
        } else if (!PermissionHelper.Companion.checkPermissions(getContext())) {
            MessengerTextView txt_title_policy = (MessengerTextView)findCachedView(R.id.txt_title_policy);
            txt_title_policy.setText(getContext().getResources().getString(R.string.almost_done));
            MessengerTextView txt_body_policy = (MessengerTextView)findCachedView(R.id.txt_body_policy);
            txt_body_policy.setText(getContext().getResources().getString(R.string.finish_default));
        }

        ((MessengerTextView)findCachedView(R.id.txt_begin_policy)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!ThreadUtils.Helper.isDefaultSmsApp(getContext())) {
                    LayoutPolicy.getPolicyListener(LayoutPolicy.this).onDefaultAppRequired();
                } else if (!PermissionHelper.Companion.checkPermissions(getContext())) {
                    // Permissions are still missing here, so the listener only hears that the
                    // policy was accepted, not that setup is complete.
                    LayoutPolicy.getPolicyListener(LayoutPolicy.this).onPolicyAccepted();
                } else {
                    LayoutPolicy.getPolicyListener(LayoutPolicy.this).onPolicyAccepted();
                    // When everything is in place, both callbacks fire, always in the order
                    // accepted then complete.
                    LayoutPolicy.getPolicyListener(LayoutPolicy.this).onSetupComplete();
                }

            }
        });
        ((MessengerTextView)findCachedView(R.id.txt_privacy_policy)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                ThreadUtils.Helper.openUrl(getContext().getResources().getString(R.string.link_policy), getContext());
            }
        });
    }

    private HashMap viewCache;
    public PolicyListener policyListener;
    public boolean dataLoaded;
    private View rootView;

    /**
     * Static accessor that the anonymous click listeners use to reach the listener field.
     */
    public static final PolicyListener getPolicyListener(LayoutPolicy policy) {
        return policy.policyListener;
    }

    // Looks a view up by id once and keeps it for later calls.
    public final View findCachedView(int id)  {
        if (viewCache == null) {
            viewCache = new HashMap<Integer, View>();
        }

        View results = (View)viewCache.get(id);
        // A missing id is stored as null, so every later call for that id searches the views again
        // instead of reusing the cached entry.
        if (results == null) {
            results = findViewById(id);
            viewCache.put(id, results);
        }
        return results;
    }

    /**
     * Receives the outcome of a click on the begin button.
     */
    public interface PolicyListener {
        void onPolicyAccepted();
        void onDefaultAppRequired();
        void onSetupComplete();
    }
}
