/*
 * Drives MainActivity under Robolectric to check the launch button and the virtual-user spinner.
 * Each test fakes installed packages with install, which writes an APK zip of empty
 * lib/<abi>/libg.so entries and registers it with the shadow package manager. It may then add a
 * launcher activity with addLauncher and call start, which fixes the device's 64-bit ABI list,
 * builds the activity and subscribes result to the home fragment's launchAppFinishEvent. waitFor
 * then alternates real sleeps with short main-looper advances until the io thread has answered.
 * tearDown removes every virtual user but 0 and restores the ABI list, because both are static and
 * would otherwise leak into later tests.
 */
package com.teltator.legends.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.lody.virtual.client.core.VCore
import com.lody.virtual.os.VUserInfo
import com.lody.virtual.os.VUserManager
import com.teltator.legends.R
import com.teltator.legends.bratadex.MultiProcessSharedPref
import com.teltator.legends.ui.viewModel.AppLaunchViewModel
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class LaunchAndUsersTest {
    private val game = "com.mobile.legends"
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read once at construction so that tearDown can put back the static field that start
     * overwrites.
     */
    private val abis64 = Build.SUPPORTED_64_BIT_ABIS
    /**
     * Stays null until launchAppFinishEvent fires. After that it holds true for a launch that
     * succeeded and false for one that failed, as the tests below assert.
     */
    private var result: Boolean? = null
    private lateinit var act: MainActivity

    @After
    fun tearDown() {
        // User 0 is kept. Removing every other id lets each test start with only the default user,
        // which addUserCreatesAndSelectsAndroid1 relies on when it expects the new user to get id
        // 1.
        VUserManager.get().users.filter { it.id != 0 }.forEach { VUserManager.get().removeUser(it.id) }
        ReflectionHelpers.setStaticField(Build::class.java, "SUPPORTED_64_BIT_ABIS", abis64)
    }

    private fun install(pkg: String, ver: Int, vararg abis: String) {
        val apk = File(app.filesDir, "$pkg.apk")
        // Only the entry names matter here. Each ABI becomes one empty lib/<abi>/libg.so entry, so
        // install(game, 1, "arm64-v8a", "armeabi-v7a") yields two entries.
        ZipOutputStream(FileOutputStream(apk)).use { z -> abis.forEach { z.putNextEntry(ZipEntry("lib/$it/libg.so")); z.closeEntry() } }
        // sourceDir points at the zip just written, so any code that inspects the game's APK sees
        // these library entries.
        shadowOf(app.packageManager).installPackage(PackageInfo().also {
            it.packageName = pkg; it.versionCode = ver
            it.applicationInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = apk.path }
        })
    }

    private fun addLauncher() {
        val cn = ComponentName(game, "$game.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(cn)
        // Without a MAIN/LAUNCHER filter the game has no launchable activity.
        // noActivityCreatedIn15sFailsLoading leaves this call out for that reason.
        shadowOf(app.packageManager).addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun start(bit64: Boolean = false) {
        // An empty array makes the device look 32-bit only, while bit64 puts arm64-v8a in the
        // list.
        ReflectionHelpers.setStaticField(Build::class.java, "SUPPORTED_64_BIT_ABIS", if (bit64) arrayOf("arm64-v8a") else arrayOf<String>())
        act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // first throws if no HomeFragment is attached, so the main looper is idled beforehand to
        // let pending fragment transactions run.
        val home = act.supportFragmentManager.fragments.first { it is HomeFragment }
        // observeForever needs no lifecycle owner, so the observer stays attached for the rest of
        // the test.
        ViewModelProviders.of(home).get(AppLaunchViewModel::class.java).launchAppFinishEvent.observeForever { result = it }
    }

    private fun click(id: Int) = act.findViewById<Button>(id).performClick()
    private fun spinner() = act.findViewById<Spinner>(R.id.spinner)
    private fun text(id: Int) = act.findViewById<TextView>(id).text.toString()
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    private fun waitFor(cond: () -> Boolean) {
        // real time for the io thread (10 s at most), little clock time so the 15 s timeout stays away
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            if (cond()) return
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        }
        fail("timed out")
    }

    @Test
    fun playNowLaunchesGameForSelectedUser() {
        install(game, 1, "arm64-v8a")
        // A helper at versionCode 103 passes the check here, whereas
        // missingOrOldHelperAsksToInstallOrUpdateIt shows that 102 still gets the update prompt.
        install(VCore.a().b(), 103)
        addLauncher()
        start(bit64 = true)
        assertEquals("Play now", text(R.id.btn_launch))
        // A user is added before launching, so the launch targets user 1, which isAppRunning(game,
        // 1) checks below.
        click(R.id.btn_add_user)
        click(R.id.btn_launch)
        waitFor { result != null }
        assertTrue(result!!)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("$game.Main", shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(VCore.get().isAppRunning(game, 1))
    }

    @Test
    fun missingOrOldHelperAsksToInstallOrUpdateIt() {
        // The game has arm64 and armeabi-v7a libraries on a 64-bit device, and no helper package
        // is installed. In this setup, launching asks for the helper instead of starting the game.
        install(game, 1, "arm64-v8a", "armeabi-v7a")
        start(bit64 = true)
        click(R.id.btn_launch)
        assertEquals(app.getString(R.string.bit_32_apk_install_dialog_summary), dialogText(R.id.contentView))
        assertEquals("Install", dialogText(R.id.btnOk))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.btnOk).performClick()
        assertFalse(dialog.isShowing)
        // Confirming the install prompt opens the market page of the helper package.
        assertEquals("market://details?id=com.teltator.legends.arm32", shadowOf(app).nextStartedActivity.dataString)
        // Once a helper at version 102 is present, the prompt changes from install to update.
        install(VCore.a().b(), 102)
        click(R.id.btn_launch)
        assertEquals(app.getString(R.string.bit_32_apk_upgrade_dialog_summary), dialogText(R.id.contentView))
        assertEquals("Update", dialogText(R.id.btnOk))
        // Neither prompt ends the launch, so no finish event has arrived.
        assertNull(result)
    }

    @Test
    fun noActivityCreatedIn15sFailsLoading() {
        // The package has only a 32-bit library and no launcher activity, so no activity ever
        // starts and only the timeout can end loading.
        install(game, 1, "armeabi-v7a")
        start()
        click(R.id.btn_launch)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // 14 s of clock time stays just short of the 15 s limit, so result is still null. The next
        // second crosses the limit and yields false.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS)
        assertNull(result)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(result!!)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun failedInstallEndsLoadingAtOnce() {
        install(game, 1, "armeabi-v7a")
        addLauncher()
        start()
        // The package disappears after start, so the launch fails and reports false at once, with
        // no 15 s wait and no activity started.
        shadowOf(app.packageManager).removePackage(game)
        click(R.id.btn_launch)
        waitFor { result != null }
        assertFalse(result!!)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun addUserCreatesAndSelectsAndroid1() {
        start()
        // With no game installed, the button reads Install rather than Play now.
        assertEquals("Install", text(R.id.btn_launch))
        click(R.id.btn_add_user)
        assertEquals("Android 1", (spinner().selectedItem as VUserInfo).name)
        assertEquals("Android 1", VUserManager.get().getUserInfo(1).name)
        // Adding a user also enables it in the multi-process preferences, under a key that ends
        // with the user id.
        assertTrue(MultiProcessSharedPref.getInstance().getBoolean("virtual_user_enabled_1", false))
        assertEquals("Terompet baru berhasil dibuat!", ShadowToast.getTextOfLatestToast())
    }

    private fun delete(pos: Int, button: Int) {
        // The delete icon sits in the dropdown row, so that row is built from the adapter rather
        // than looked up in the activity.
        spinner().adapter.getDropDownView(pos, null, spinner()).findViewById<android.view.View>(R.id.iv_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun userLimitDeleteAndFirstFreeId() {
        start()
        // The fourth add is refused with the limit toast. The spinner holds user 0 plus three
        // added users, which makes 4.
        repeat(4) { click(R.id.btn_add_user) }
        assertEquals("Buat hingga 3!", ShadowToast.getTextOfLatestToast())
        assertEquals(4, spinner().count)
        // The neutral button closes the dialog without deleting.
        delete(2, AlertDialog.BUTTON_NEUTRAL)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(4, spinner().count)
        delete(2, AlertDialog.BUTTON_POSITIVE)
        assertNull(VUserManager.get().getUserInfo(2))
        assertEquals(3, spinner().count)
        // Deleting user 0 is confirmed, but the user remains.
        delete(0, AlertDialog.BUTTON_POSITIVE)
        assertNotNull(VUserManager.get().getUserInfo(0))
        // The new user takes the lowest free id, 2, yet it is appended after Android 3, so the
        // spinner follows creation order rather than id order.
        click(R.id.btn_add_user)
        assertEquals(listOf("Android 0", "Android 1", "Android 3", "Android 2"), (0 until 4).map { (spinner().getItemAtPosition(it) as VUserInfo).name })
    }
}
