/*
 * Fades ViewPager pages by their distance from the centre. Each call first lets the wrapped
 * transformer run through BasePageTransformer. It then sets alpha linearly from 1 at position 0
 * down to mMinAlpha at plus or minus 1, and holds mMinAlpha beyond that. The constructors only
 * choose the minimum alpha and the wrapped transformer.
 */
package com.teltator.legends.ui.view

import android.annotation.TargetApi
import android.os.Build
import android.support.v4.view.ViewPager
import android.view.View

/**
 * 调整透明度的PageTransformer，包装类
 */

class AlphaPageTransformer : BasePageTransformer {
    companion object {
        private const val DEFAULT_MIN_ALPHA = 0.5f//页面的最小透明度
    }
    private var mMinAlpha=DEFAULT_MIN_ALPHA

    constructor():super()

    @JvmOverloads
    constructor(minAlpha:Float,pageTransformer: ViewPager.PageTransformer
                =NonPageTransformer.getInstance()):super(){
        this.mMinAlpha=minAlpha
        mPageTransformer=pageTransformer
    }
    constructor(pageTransformer: ViewPager.PageTransformer)
            :this(DEFAULT_MIN_ALPHA,pageTransformer)

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun pageTransform(view: View?, position: Float) {
        view!!.scaleX=0.999f
        when{
            position<-1->{//[-Infinity,-1)
                //页面位于屏幕左边的最左边
                view.alpha=mMinAlpha
            }
            position<=1->{//[-1,1]
                when{
                    // Example with mMinAlpha 0.5: position -0.5 gives 0.5 + 0.5 * 0.5 = 0.75, and
                    // position -1 gives exactly 0.5, so the value meets the outer branch without a
                    // jump.
                    position<0->{//[-1,0)
                        //页面从右滑动到左，由屏幕右侧向左侧滑动
                        view.alpha=
                                mMinAlpha+(1-mMinAlpha)*(1+position)
                    }
                    else->{//[0,1]
                        //页面从左往右滑动，由屏幕的左侧向右侧滑动
                        view.alpha=mMinAlpha+(1-mMinAlpha)*(1-position)
                    }
                }
            }
            else->{//(1,+Infinity]
                //页面位于屏幕右边的最右边
                view.alpha=mMinAlpha
            }
        }
    }
}
