/*
 * Lets subclasses stack effects. ViewPager calls transformPage for each page, which first passes
 * the view and position to the wrapped mPageTransformer, if any, and then calls the subclass's
 * pageTransform with the same arguments. The subclass's changes therefore overwrite any property
 * both of them set.
 */
package com.teltator.legends.ui.view

import android.annotation.TargetApi
import android.os.Build
import android.support.v4.view.ViewPager
import android.view.View

/**
 * 所有PageTransformer的基类
 */

abstract class BasePageTransformer : ViewPager.PageTransformer {
    companion object {
        const val DEFAULT_CENTER=0.5f//默认的中间值
    }
    //被包装的PageTransformer，先于本类的效果执行
    var mPageTransformer: ViewPager.PageTransformer? =NonPageTransformer.getInstance()

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun transformPage(view: View, position: Float) {
        mPageTransformer?.let {
            it.transformPage(view, position)
        }
        pageTransform(view, position)
    }

    /**
     * 只需要子类关心如何实现页面切换动画效果的计算
     *
     * @param position :-1 [(-Infinity,-1)] , 0, 1 [(1,+Infinity)]
     */
    protected abstract fun pageTransform(view: View?, position: Float)
}
