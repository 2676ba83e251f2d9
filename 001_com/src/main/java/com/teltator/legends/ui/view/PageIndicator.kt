/*
 * Draws a row of dot images that follows a ViewPager. The constructor reads the gap and the two
 * drawables from styled attributes, and setIndicatorNum adds one ImageView per page. As a
 * registered page change listener, onPageSelected records the index and resets every dot's image.
 * A selection made before setIndicatorNum only stores the index, which then picks the selected dot
 * when the views are built.
 */
package com.teltator.legends.ui.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.teltator.legends.R
import java.math.BigDecimal

class PageIndicator @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?=null, styleInt: Int=0
) :LinearLayout(context, attributeSet, styleInt),
        ViewPager.OnPageChangeListener {
    private var indicatorNum=0
    private var currentIndex=0
    private var indicatorGap:Float? =null
    private var selectPic=0
    private var unSelectPic=0
    init {
        val typedArray=
                context.obtainStyledAttributes(attributeSet,R.styleable.PageIndicator)
        //索引0：指示器间距，1：选中图片，2：未选中图片
        indicatorGap=typedArray.getDimension(
                0,
                dp2px(4f).toFloat()
        )
        // Drawable ids fall back to 0 when the attribute is absent.
        selectPic=
                typedArray.getResourceId(1,0)
        unSelectPic=
                typedArray.getResourceId(2,0)
        typedArray.recycle()
        orientation= HORIZONTAL
    }
    /**
     * 装载viewpager，监听其页面切换
     */
    fun setupWithViewPager(viewPager: ViewPager){
        // Only registers this view as a listener; the dot count must still be set through
        // setIndicatorNum.
        viewPager.addOnPageChangeListener(this)
    }
    override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
    ) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {
        currentIndex=position
        resetIndicatorState()
    }

    fun setIndicatorNum(indicatorNum:Int){
        this.indicatorNum=indicatorNum
        for (i in 0 until indicatorNum) {
            val imageView= ImageView(context)
            when(i){
                // currentIndex is 0 unless a page was selected earlier, so the first dot starts
                // out selected.
                currentIndex->{
                    imageView.setImageResource(
                            selectPic
                    )
                }
                else->{
                    imageView.setImageResource(
                            unSelectPic
                    )
                }
            }
            imageView.scaleType=ImageView.ScaleType.CENTER_CROP
            val layoutParams=
                    LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT)
            layoutParams.gravity= Gravity.CENTER_VERTICAL
            // Branches are tried in order, so with a single dot index 0 takes the first branch.
            // Example: an 8px gap gives the first dot a right margin of 8, middle dots 8 on each
            // side and the last dot a left margin of 8, so neighbours sit 16px apart.
            when(i){
                0->{
                    layoutParams.apply {
                        leftMargin=0
                        rightMargin= indicatorGap!!.toInt()
                    }
                }
                indicatorNum-1->{
                    layoutParams.apply {
                        rightMargin=0
                        leftMargin= indicatorGap!!.toInt()
                    }
                }
                else->{
                    layoutParams.apply {
                        leftMargin= indicatorGap!!.toInt()
                        rightMargin= indicatorGap!!.toInt()
                    }
                }
            }
            addView(imageView,layoutParams)
        }
    }
    private fun resetIndicatorState(){
        // Relies on the first indicatorNum children being the ImageViews that setIndicatorNum
        // added.
        for (i in 0 until indicatorNum) {
            val imageView=
                    getChildAt(i) as ImageView
            when(i){
                currentIndex->{
                    imageView.setImageResource(
                            selectPic
                    )
                }
                else->{
                    imageView.setImageResource(
                            unSelectPic
                    )
                }
            }
        }

    }
    private fun dp2px(dpValue:Float):Int{
        val density=context.resources.displayMetrics.density
        // Rounds half up by adding 0.5 before truncating: 4dp at density 1.875 is 7.5, plus 0.5 is
        // 8.0, giving 8.
        return BigDecimal.valueOf(dpValue.toDouble())
                .multiply(BigDecimal.valueOf(
                        density.toDouble()
                ))
                .add(BigDecimal.valueOf(0.5))
                .toInt()
    }
}
