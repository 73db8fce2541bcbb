/*
 * Lists the playlist's live categories and opens TVGuideActivity for the chosen one. The
 * categories are read on the IO dispatcher inside lifecycleScope, then the empty message, the
 * adapter and the focus are set back on the main thread. The inner adapter reads the activity's
 * categories field directly, so that field must be set before the adapter is attached.
 */
package com.k4.k4protv.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.callback.LiveStreamCategoriesCallback
import com.k4.k4protv.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The TV guide's first screen: the live categories of the playlist. Choosing one opens its guide
 * (TVGuideActivity).
 */
class TVGuideCategoriesActivity : BaseActivity() {

    /**
     * Stays empty until the coroutine replaces it; the adapter only exists after that.
     */
    private var categories = ArrayList<LiveStreamCategoriesCallback>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tvguide_categories)
        val list = findViewById<RecyclerView>(R.id.rv_categories)
        list.layoutManager = LinearLayoutManager(this)
        lifecycleScope.launch {
            // A null database handler gives an empty list, which shows the no-categories message.
            categories = withContext(Dispatchers.IO) { Common.liveStreamDBHandler?.getAllLiveCategories() } ?: ArrayList()
            findViewById<View>(R.id.tv_no_categories).visibility = if (categories.isEmpty()) View.VISIBLE else View.GONE
            // The adapter is attached only after loading, so its first count is already the loaded
            // size.
            list.adapter = CategoriesAdapter()
            // post defers focus until the newly attached adapter's rows are laid out.
            list.post { list.requestFocus() }
        }
    }

    private fun openGuide(category: LiveStreamCategoriesCallback) {
        val intent = Intent(this, TVGuideActivity::class.java)
        // TVGuideActivity receives both the category id and its name under its own extra keys.
        intent.putExtra(TVGuideActivity.SELECTED_CATEGORY_ID, category.categoryId)
        intent.putExtra(TVGuideActivity.SELECTED_CATEGORY_NAME, category.categoryName)
        startActivity(intent)
    }

    private inner class CategoriesAdapter : RecyclerView.Adapter<CategoriesAdapter.Holder>() {

        inner class Holder(val name: TextView) : RecyclerView.ViewHolder(name)

        /**
         * Reads the activity's current list on each call, not a copy.
         */
        override fun getItemCount(): Int = categories.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.tvguide_category_item, parent, false) as TextView)

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.name.text = categories[position].categoryName
            // The position is read at click time, so a recycled or moved row opens the category it
            // now shows.
            holder.name.setOnClickListener { openGuide(categories[holder.bindingAdapterPosition]) }
        }
    }
}
