/*
 * Binds AppModel settings to item_settings_message rows and routes taps back to an
 * OnSettingClickListener. Each row's badgeCount picks which trailing widget is visible: the
 * switch, the gradient swatch, the next arrow, the ad text, or none. The icon comes from a
 * drawable resource name stored in summary. Both the row and its switch get click listeners that
 * carry the setting and its position.
 */
package com.jalrifen.formessenger.messages.ui.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.AppModel;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.settings.adapter.holder.SettingViewHolder;

import java.util.ArrayList;

public final class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> {

  OnSettingClickListener listener;
  /**
   * Starts empty; getItemCount reads its size directly, so callers must notify the adapter after
   * replacing or filling it.
   */
  public ArrayList<AppModel> settings;

  /**
   * Holds the most recently created holder; only onCreateViewHolder writes it.
   */
  private SettingViewHolder settingViewHolder;

  public SettingsAdapter(OnSettingClickListener onListenerSettings) {
    listener = onListenerSettings;
    settings = new ArrayList<>();
  }

  @Override
  public int getItemCount() {
    return settings.size();
  }

  @Override
  public void onBindViewHolder(SettingViewHolder settingViewHolder, int position) {
    final AppModel setting = settings.get(position);

    // Every branch sets all four trailing views because holders are recycled, and a widget left
    // VISIBLE from an earlier row would otherwise still show. For example, 1 shows only the
    // switch, checked from isEnabled; 2 shows only the swatch; 3 shows only the arrow; 4 shows
    // only the ad text; any other value hides all four.
    switch (setting.badgeCount) {
      case 1:
        settingViewHolder.adsText.setVisibility(View.GONE);
        settingViewHolder.switchView.setVisibility(View.VISIBLE);
        settingViewHolder.nextView.setVisibility(View.GONE);
        settingViewHolder.gradientView.setVisibility(View.GONE);

        settingViewHolder.switchView.setChecked(setting.isEnabled);
        break;
      case 3:
        settingViewHolder.adsText.setVisibility(View.GONE);
        settingViewHolder.switchView.setVisibility(View.GONE);
        settingViewHolder.gradientView.setVisibility(View.GONE);
        settingViewHolder.nextView.setVisibility(View.VISIBLE);
        break;
      case 4:
        settingViewHolder.adsText.setVisibility(View.VISIBLE);
        settingViewHolder.switchView.setVisibility(View.GONE);
        settingViewHolder.nextView.setVisibility(View.GONE);
        settingViewHolder.gradientView.setVisibility(View.GONE);
        break;
      case 2:
        settingViewHolder.adsText.setVisibility(View.GONE);
        settingViewHolder.nextView.setVisibility(View.GONE);
        settingViewHolder.switchView.setVisibility(View.GONE);
        settingViewHolder.gradientView.setVisibility(View.VISIBLE);
        // The swatch shows the gradient colors currently stored by ChatTheme.helper, not a
        // per-setting value.
        ChatTheme.helper.setGradientBackground((ImageView) settingViewHolder.gradientView, ChatTheme.helper.loadGradientColors());
        break;
      default:
        settingViewHolder.adsText.setVisibility(View.GONE);
        settingViewHolder.gradientView.setVisibility(View.GONE);
        settingViewHolder.nextView.setVisibility(View.GONE);
        settingViewHolder.switchView.setVisibility(View.GONE);
        break;
    }

    if (setting.summary != null) {
      // The icon is referenced by its drawable resource name
      Context context = settingViewHolder.itemView.getContext();
      // getIdentifier resolves the name at runtime and returns 0 when no drawable has that name.
      int id = context.getResources().getIdentifier(setting.summary, "drawable", context.getPackageName());
      settingViewHolder.iconView.setImageResource(id);
    } else {
      // Clear the icon so a recycled row does not keep the previous setting's image.
      settingViewHolder.iconView.setImageDrawable(null);
    }
    settingViewHolder.nameText.setText(setting.title);

    // Listeners are recreated on each bind so they capture this bind's setting and position.
    settingViewHolder.itemView.setOnClickListener(new SettingItemClickListener(this, setting, position));
    settingViewHolder.switchView.setOnClickListener(new SettingSwitchClickListener(this, setting, position));
  }

  @Override
  public SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_settings_message, viewGroup, false);
    settingViewHolder = new SettingViewHolder(view);
    return settingViewHolder;
  }

  public interface OnSettingClickListener {
    void onSettingClick(AppModel setting, int position);
  }
}
