package com.teltator.legends.ui

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.teltator.legends.utils.AppUpdateHelper

/**
 * The update dialog's button: downloads and installs the new APK. A forced update keeps its dialog.
 */
class UpdateDialogClickListener(private val dialog: Dialog, private val activity: Activity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (AppUpdateHelper.getInstance().updateInfo?.isForce != true) {
            dialog.dismiss()
        }
        AppUpdateHelper.getInstance().downloadAndInstall(activity)
    }
}
