/*
 * Shows a list of themes as RecyclerView rows, each with a thumbnail that Glide loads from the
 * app's bundled assets and the theme's name. Tapping a row passes its ThemesModel to the listener
 * given at construction. Callers fill arrayThemes, which the adapter reads for its count and for
 * every bind.
 */
package com.jalrifen.formessenger.messages.ui.theme.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hal.mnger.os.R
import com.jalrifen.formessenger.messages.model.ThemesModel
import com.jalrifen.formessenger.messages.ui.theme.adapter.holder.ThemeViewHolder

class ThemeAdapter(private val onListenerThemes: ThemeSelectListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var arrayThemes: ArrayList<ThemesModel> = arrayListOf()
    private lateinit var settingViewHolder: ThemeViewHolder

    override fun getItemCount(): Int = arrayThemes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder builds only ThemeViewHolder rows.
        val themeHolder: ThemeViewHolder = holder as ThemeViewHolder
        val themes = arrayThemes[position]
        themeHolder.itemView.apply {
            // For nameTheme "Dark" and thumbTheme "a.png", this loads themes/dark/a.png from the
            // assets folder.
            Glide.with(context).load("file:///android_asset/themes/${themes.nameTheme?.lowercase()}/${themes.thumbTheme}")
                .into(themeHolder.themeImage)
            themeHolder.nameText.text = themes.nameTheme
            // The listener is set again on every bind, so a recycled row always reports the theme
            // at its current position.
            setOnClickListener {
                onListenerThemes.onThemeSelected(themes)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder =
            ThemeViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_theme, parent, false)
            )
        settingViewHolder = holder
        return holder
    }

    interface ThemeSelectListener {
        fun onThemeSelected(theme: ThemesModel)
    }
}
