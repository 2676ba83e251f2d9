/*
 * Base activity that applies LocaleUtil to its context, sends the back key through fragments
 * implementing IBackPress before falling back to the fragment back stack, and offers window
 * helpers that subclasses call themselves.
 */
package com.teltator.legends.bratadex

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import app.bratadex.task.IBackPress
import com.teltator.legends.bratadex.utils.LocaleUtil
import tv.athena.platform.components.AeFragmentActivity

open class BaseActivity : AeFragmentActivity() {

    companion object{
        /**打日志TAG**/
        private const val TAG ="BaseActivity"
    }

    /**
     * Passes the context through LocaleUtil.modifyLocale before super attaches it, so this
     * activity's resources resolve via the returned context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleUtil.modifyLocale(newBase))
    }

    override fun onBackPressed() {
        val fragmentList = supportFragmentManager.fragments

        // Walks fragments from last added to first, skipping those without IBackPress. One that
        // consumes the event ends the method; one that declines and has no child fragments
        // finishes the activity.
        fragmentList.reversed().forEach {
            if (it is IBackPress){
                //消息向下传递
                if (it.onBackPressed()){
                    //只要有一个子fragment消耗了返回事件,则直接结束遍历
                    return@onBackPressed
                }else{
                    val fragments = it.childFragmentManager.fragments

                    if (fragments.size == 0){
                        //指定没有孩子的那个activity/fragment
                        finish()
                        return@onBackPressed
                    }
                }
            }
        }

        // Reached only when no fragment handled the key: with 2 back stack entries one is popped,
        // with 1 or 0 the activity finishes.
        if (supportFragmentManager.backStackEntryCount > 1){
            supportFragmentManager.popBackStack()
        }else{
            finish()
        }
    }

    fun setTransparentStatus(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.parseColor("#212121")
        }
    }

    protected fun setFullScreenOrNot(fullScreen:Boolean){
        if (fullScreen){
            // The attributes are read, changed and assigned back, since the window applies flag
            // changes on reassignment.
            val lp = window.attributes
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = lp
        }else{
            val attr = window.attributes
            attr.flags = attr.flags and (WindowManager.LayoutParams.FLAG_FULLSCREEN.inv())
            window.attributes = attr
        }
    }

    protected fun setStatusBarTextWhite(){
        // Assigns rather than ORs, so any other visibility flags set earlier are dropped.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }

    protected fun setStatusBarWhite(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.run {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.WHITE
            }
        }
    }
}
