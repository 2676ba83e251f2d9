/*
 * Builds and immediately shows an AlertDialog that is centered, full width, has a transparent
 * background and dims 80% of what is behind it. The caller's layout is inflated as the dialog's
 * content, with 16dp spacing on every side. The dialog is returned already visible, so callers can
 * look up views or dismiss it. AlertCallback is a click listener whose default does nothing.
 */
package com.teltator.legends.bratadex.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import com.teltator.legends.utils.ScreenUtils

object DialogCommonUtils {

    /**
     * 显示一个中间位置的Dialog
     *
     */
    fun showMiddleDialog(context: Context, layoutResId: Int): AlertDialog {
        // 动态设置
        val dialog = AlertDialog.Builder(context).create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.CENTER)
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full screen width, with the height
            // fitting the content.
            window.setLayout(-1, -2)
            val layout = window.attributes
            // 变暗效果
            layout.dimAmount = 0.8f
            window.attributes = layout
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        dialog.setCanceledOnTouchOutside(true)
        val root = LayoutInflater.from(context).inflate(layoutResId, null)
        val margin = ScreenUtils.dp2px(16f)
        // The margins go to setView as view spacing, so the inflated layout has no parent and no
        // root LayoutParams.
        dialog.setView(root, margin, margin, margin, margin)
        dialog.show()
        return dialog
    }

    interface AlertCallback {
        fun onClick(isLeft: Boolean) {}
    }
}
