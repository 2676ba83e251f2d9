package com.teltator.legends.arm32

import com.fd.virtual.EmptyActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The helper app's start under Robolectric, its host here: the Application from the manifest, then
 * the launcher activity, which finishes at once; prints what happened.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(EmptyActivity::class.java).setup().get()
        println("${App.instance().javaClass.name} started ${activity.javaClass.name}, finishing: ${activity.isFinishing}")
    }
}
