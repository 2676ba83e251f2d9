package com.teltator.legends.ui

import android.content.DialogInterface

/**
 * Cancel of the delete-user dialog: closes it.
 */
object DeleteCancelListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
