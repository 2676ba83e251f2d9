package com.teltator.legends.utils

import android.app.Activity
import android.support.v4.app.Fragment

object LifecycleUtils {

    /** An activity that is neither finishing nor destroyed. */
    @JvmStatic
    fun isValid(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    /** A fragment that is added, not detached, and whose activity is valid. */
    @JvmStatic
    fun isValid(fragment: Fragment?): Boolean =
        fragment != null && fragment.isAdded && !fragment.isDetached && isValid(fragment.activity)
}
