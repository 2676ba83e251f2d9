package com.teltator.legends.ui

import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.ContextWrapper
import android.support.v4.app.FragmentActivity
import android.view.View
import com.lody.virtual.client.core.VCore
import com.teltator.legends.ui.viewModel.AppLaunchViewModel

/**
 * OK of the 32-bit helper dialog: closes it and opens the helper app's market page through the
 * HomeFragment's AppLaunchViewModel.
 */
class InstallDialogOkListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        var context = dialog.context
        while (context !is FragmentActivity) {
            context = (context as ContextWrapper).baseContext
        }
        val activity = context as FragmentActivity
        val homeFragment = activity.supportFragmentManager.fragments.first { it is HomeFragment }
        ViewModelProviders.of(homeFragment).get(AppLaunchViewModel::class.java)
            .launchAppMarketAction(activity, VCore.a().b(), null)
    }
}
