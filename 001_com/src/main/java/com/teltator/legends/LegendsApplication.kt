package com.teltator.legends

import android.app.Application
import android.content.Intent
import app.bratadex.task.BasicConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.liulishuo.okdownload.OkDownload
import com.lody.virtual.client.core.VCore
import com.lody.virtual.client.env.c
import com.lody.virtual.remote.BroadcastIntentData
import com.teltator.legends.bratadex.MultiProcessSharedPref
import com.teltator.legends.bratadex.utils.LocaleUtil
import com.teltator.legends.push.FcmUtil
import com.teltator.legends.utils.ACTIVITY_CREATED_BROADCAST_ACTION
import com.teltator.legends.utils.BROADCAST_ACTIVITY_FULL_NAME_ARG
import com.teltator.legends.utils.BROADCAST_PACKAGE_NAME_ARG
import com.teltator.legends.utils.PluginUpdater
import com.teltator.legends.utils.VA_PROTECT_UR_DATA_ARG

class LegendsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        BasicConfig.getInstance().appContext = this
        BasicConfig.getInstance().versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
        MultiProcessSharedPref.getInstance().init(this)
        VCore.get().startup(this)
        // Tells AppLaunchViewModel which app's activity the space just created.
        VCore.get().setAppCallback { pkg, activityName ->
            sendBroadcast(Intent(c.f(ACTIVITY_CREATED_BROADCAST_ACTION)).putExtra(VA_PROTECT_UR_DATA_ARG,
                BroadcastIntentData(Intent(ACTIVITY_CREATED_BROADCAST_ACTION)
                    .putExtra(BROADCAST_PACKAGE_NAME_ARG, pkg).putExtra(BROADCAST_ACTIVITY_FULL_NAME_ARG, activityName))))
        }
        // Library manifests' providers (FirebaseInitProvider, OkDownloadProvider) are not merged, so
        // both start here; the ids are this app's own local values, no cloud project. Both are
        // process singletons: an Application created again in the same process (Robolectric, once
        // per test) keeps the first ones.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
                .setApplicationId("1:0:android:0").setProjectId("legends-local").setApiKey("legends-local-key").build())
        }
        try {
            OkDownload.setSingletonInstance(OkDownload.Builder(this).build())
        } catch (alreadySet: IllegalArgumentException) {
        }
        PluginUpdater.initLocalPlugin()
        FcmUtil.fetchFcmToken()
        LocaleUtil.modifyLocaleBelow24(this)
    }
}
