package com.k4.k4protv.adapter

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.model.SettingsSubOptionsModel
import com.k4.k4protv.utils.AppConst

/**
 * A settings list: each row shows its icon, title and current value; choosing a row changes the
 * setting its key names ([onOptionClicked]), saves it to the login preferences and shows the new value.
 */
abstract class SettingsOptionsAdapter(
    val context: Context,
    private val settingsList: ArrayList<SettingsSubOptionsModel>
) : RecyclerView.Adapter<SettingsOptionsAdapter.ViewHolder>() {

    /**
     * The preferences are opened once per adapter. They are the same login file the player reads
     * its settings from.
     */
    val prefs: SharedPreferences =
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon: ImageView = view.findViewById(R.id.iv_icon)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvValue: TextView = view.findViewById(R.id.tv_value)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_settings_option, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = settingsList[position]
        holder.ivIcon.setImageResource(option.icon)
        holder.tvTitle.text = option.title
        holder.tvValue.text = option.value
        holder.itemView.setOnClickListener {
            // The position is read at click time. A click with no position, as while the row is
            // being removed, is ignored.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) onOptionClicked(settingsList[at], at)
        }
    }

    override fun getItemCount(): Int = settingsList.size

    /**
     * An implementation must save the setting itself. show only changes what the row displays.
     */
    abstract fun onOptionClicked(option: SettingsSubOptionsModel, position: Int)

    /** The row at [position] now shows [value]. */
    fun show(position: Int, value: String) {
        // The value is kept in the model, so a later rebind still shows it.
        settingsList[position].value = value
        notifyItemChanged(position)
    }

    fun enabledText(enabled: Boolean): String = context.getString(if (enabled) R.string.enabled else R.string.disabled)

    /** Offers [labels] with [checked] ticked; picking one closes the list and reports its index. */
    fun choose(title: String, labels: Array<String>, checked: Int, onChosen: (Int) -> Unit) {
        // A checked index of -1 ticks nothing. The list closes before onChosen runs, and which is
        // an index into labels.
        AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(labels, checked) { dialog, which ->
            dialog.dismiss()
            onChosen(which)
        }.show()
    }
}
