package com.teltator.legends.ui

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Pages are the given views themselves. Every page counts as changed, so a new list redraws all.
 */
class BannerAdapter(context: Context) : PagerAdapter() {

    private var views: ArrayList<View>? = null

    fun setViews(views: ArrayList<View>?) {
        this.views = views
        notifyDataSetChanged()
    }

    override fun getCount(): Int = views?.size ?: 0

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views!![position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
