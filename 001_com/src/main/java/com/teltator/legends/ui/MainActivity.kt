/*
 * Main screen: it makes the status bar transparent, inflates the layout and, on Lollipop and
 * later, requests storage read/write permissions before it builds the content. initView runs
 * whether the permissions are granted or denied, and it runs directly on older versions. It adds
 * HomeFragment, shows a version label and links the settings icon to SettingActivity.
 * MobclickAgent resume/pause calls bracket each period in which the screen is visible.
 */
package com.teltator.legends.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.teltator.legends.R
import com.umeng.analytics.MobclickAgent
import com.ysbing.ypermission.PermissionManager

class MainActivity : AppCompatActivity() {

    companion object {
        const val TAG = "MainActivity"
        val PERMISSIONS_STORAGE = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
    }

    private fun setTransparentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Fullscreen layout lets content draw under the status bar, and the light-status-bar
            // flag asks for dark icons so they stay readable on the transparent bar.
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            decorView.systemUiVisibility = option
            // 状态栏透明
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatus()
        setContentView(R.layout.activity_main)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both listener outcomes call initView, so the screen is built even without storage
            // access, but the container stays empty until the callback arrives.
            PermissionManager.requestPermission(
                this@MainActivity, PERMISSIONS_STORAGE,
                object : PermissionManager.PermissionsListener() {
                    override fun onPermissionDenied(noPermissionsList: MutableList<PermissionManager.NoPermission>) {
                        super.onPermissionDenied(noPermissionsList)
                        initView()
                    }

                    override fun onPermissionGranted() {
                        initView()
                    }
                }
            )
        } else {
            initView()
        }
    }

    private fun initView() {
        // commitAllowingStateLoss lets the add go through even if the permission callback arrives
        // after the activity state was saved.
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container, HomeFragment())
            .commitAllowingStateLoss()
        val version: TextView? = findViewById(R.id.Version)
        // Unlike version, this is typed non-null, so a layout without iv_setting fails at this
        // assignment.
        val ivSetting: View = findViewById(R.id.iv_setting)
        // The label text is a fixed string and is not read from the build configuration.
        version?.text = "ver:1.8.9"
        version?.visibility = View.VISIBLE
        ivSetting.setOnClickListener {
            SettingActivity.startSettingActivity(this)
        }
    }
}
