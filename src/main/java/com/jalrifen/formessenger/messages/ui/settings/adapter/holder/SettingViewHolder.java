/*
 * Holds the views of one settings row, which are looked up once when the holder is created. It
 * also tints the next arrow with the theme hint color.
 */
package com.jalrifen.formessenger.messages.ui.settings.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.views.MessengerTextView;
import com.jalrifen.formessenger.messages.views.SquareImageView;

public final class SettingViewHolder extends RecyclerView.ViewHolder {

  /**
   * Field initializers run after super(itemView), so itemView is already set when these lookups
   * execute.
   */
  public final MessengerTextView nameText = (MessengerTextView) itemView.findViewById(R.id.txt_name_setting);;
  public final ImageView iconView = (ImageView) itemView.findViewById(R.id.img_icon_settings);

  public final Switch switchView = (Switch) itemView.findViewById(R.id.img_icon_switch);

  public final SquareImageView gradientView = (SquareImageView) itemView.findViewById(R.id.img_gradient_settings);

  public final ImageView nextView = (ImageView) itemView.findViewById(R.id.img_icon_next);
  public final MessengerTextView adsText = (MessengerTextView) itemView.findViewById(R.id.txt_ad_settings);

  public SettingViewHolder(View itemView) {
    super(itemView);
    // Tint the "next" arrow with the theme's hint color
    int hTextColor = ChatTheme.getHintColor();
    // This runs after all field initializers, so nextView has already been looked up.
    ChatTheme.helper.tintImageViews(hTextColor, nextView);
  }
}
