/*
 * Contract the themes screen fulfils: the themes presenter's view receives the full theme list
 * through showThemes.
 */
package com.jalrifen.formessenger.messages.ui.themes;

import com.jalrifen.formessenger.messages.model.ThemesModel;
import com.jalrifen.formessenger.messages.ui.MessageView;

import java.util.ArrayList;

public interface ThemesView extends MessageView {
    public abstract void showThemes(ArrayList<ThemesModel> theme);
}
