package com.teltator.legends.ui.view

import android.support.v4.view.ViewPager
import android.view.View

/**
 * The transformer a [BasePageTransformer] wraps by default: it leaves the page as it is.
 */
class NonPageTransformer private constructor() : ViewPager.PageTransformer {

    companion object {
        private val instance = NonPageTransformer()

        @JvmStatic
        fun getInstance(): ViewPager.PageTransformer = instance
    }

    override fun transformPage(page: View, position: Float) = Unit
}
