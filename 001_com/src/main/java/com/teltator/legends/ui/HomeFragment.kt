/*
 * Drives the home screen: a banner carousel, a launch or install button, link buttons and a
 * spinner of virtual users. init wires the views, then initViewModel subscribes to
 * AppLaunchViewModel, whose loading flag toggles a blocking dialog and whose config entity feeds
 * dispatchConfigEvent. That method picks default, update or regular banners, stores update info in
 * AppUpdateHelper, persists the share flag and may start a plugin download. The launch button
 * reads that stored update info and the spinner selection before handing install and launch to the
 * view model, while users are created and removed through VUserManager and mirrored in
 * ConfigAdapter. An MHandler reposts a delayed message to auto-advance banners while two or more
 * are shown, and the handler and subscriptions are released in onDestroyView and onDestroy.
 */
package com.teltator.legends.ui

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.lody.virtual.client.core.VCore
import com.lody.virtual.client.env.e
import com.lody.virtual.os.VUserInfo
import com.lody.virtual.os.VUserManager
import com.teltator.legends.R
import com.teltator.legends.bratadex.MultiProcessSharedPref
import com.teltator.legends.bratadex.utils.DialogCommonUtils
import com.teltator.legends.utils.ScreenUtils
import com.teltator.legends.ui.view.AlphaPageTransformer
import com.teltator.legends.ui.view.PageIndicator
import com.teltator.legends.ui.viewModel.AppLaunchViewModel
import com.teltator.legends.utils.AppBitUtils
import com.teltator.legends.utils.AppUpdateHelper
import com.teltator.legends.utils.ImageLoader
import com.teltator.legends.utils.LEGEND_APP_PKG_NAME
import com.teltator.legends.utils.LEGENDS_32_VERCODE
import com.teltator.legends.utils.LocalPicUtils
import com.teltator.legends.utils.PluginUpdater
import com.teltator.legends.utils.ShareApkUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Random
import app.bratadex.task.BasicConfig
import common.ConfigAdapter
import app.bratadex.task.Downloader
import common.VirtualUserSettings

/**
 * Listens to its own ViewPager so the auto-scroll handler resumes from whatever page the user
 * swiped to.
 */
class HomeFragment : Fragment(), ViewPager.OnPageChangeListener {
    companion object {
        private val TAG = HomeFragment::class.java.simpleName
        /**
         * Message code for the banner auto-advance; setData clears it before reposting so only one
         * timer runs.
         */
        const val BANNER_LOOP_MSG = 10
    }

    private var bannerPager: ViewPager? = null
    private var bannerAdapter: BannerAdapter? = null
    private var pageIndicator: PageIndicator? = null
    /**
     * Pages currently handed to bannerAdapter; setData, setDefaultData and setUpdateData each
     * clear and refill it, so the carousel shows exactly one of those three sets.
     */
    private var bannerViews: ArrayList<View>? = null
    private var appLaunchViewModel: AppLaunchViewModel? = null
    /**
     * Set once in initViewModel; decides both the button label and whether a click on it launches
     * anything.
     */
    private var isAppOutsideInstall = false
    private var btnApply: Button? = null
    private var loadingDialog: AlertDialog? = null
    /**
     * Created lazily the first time setData shows two or more banners.
     */
    private var handler: MHandler? = null
    private var adapter: ConfigAdapter? = null
    /**
     * Filled from VUserManager in init and passed to ConfigAdapter as its data; stays empty if
     * reading the users throws.
     */
    private val listUser = ArrayList<VUserInfo>()
    /**
     * Created on the first addSubscribe and disposed in onDestroy.
     */
    private var compositeDisposable: CompositeDisposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }

    private fun init(view: View) {
        btnApply = view.findViewById(R.id.btn_launch)
        bannerPager = view.findViewById(R.id.view_pager)
        // Gives an 8dp gap between pages, converted by dp2px below.
        bannerPager?.pageMargin = dp2px(8f)
        bannerPager?.offscreenPageLimit = 2 // 加载itemView数量
        bannerPager?.addOnPageChangeListener(this)
        bannerAdapter = BannerAdapter(context!!)
        pageIndicator = view.findViewById(R.id.page_indicator)
        pageIndicator?.setupWithViewPager(bannerPager!!)
        bannerPager?.adapter = bannerAdapter
        bannerPager?.setPageTransformer(true, AlphaPageTransformer())
        // Must run after btnApply is looked up, because initViewModel sets the button's label.
        initViewModel()

        btnApply?.setOnClickListener(View.OnClickListener {
            // A forced update that is meant to be fetched in a browser overrides launching, so the
            // click opens the APK URL instead. Otherwise the click does something only when
            // isAppOutsideInstall is true.
            if (AppUpdateHelper.getInstance().isNeedUpdate() && AppUpdateHelper.getInstance().updateInfo?.isOpenBrowser!!
                && AppUpdateHelper.getInstance().updateInfo?.isForce!!
            ) {
                openBrowser(AppUpdateHelper.getInstance().getApkUrl())
            } else {
                if (isAppOutsideInstall) {
                    installAndLaunchApp()
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tv_internet).setOnClickListener {
            // Falls back to a fixed page when AppUpdateHelper has no APK URL, for example before
            // any config has arrived.
            var url = AppUpdateHelper.getInstance().getApkUrl()
            if (TextUtils.isEmpty(url)) {
                url = "http://link.example/download"
            }
            openBrowser(url)
        }
        requireView().findViewById<TextView>(R.id.tv_discord).setOnClickListener {
            openBrowser("https://invite.example/community")
        }
        requireView().findViewById<TextView>(R.id.tv_whatsapp).setOnClickListener {
            // Shares the APK through ShareApkUtil, targeting the package named here.
            ShareApkUtil.shareApk(activity, "com.whatsapp")
        }
        val whatsapp = requireView().findViewById<TextView>(R.id.tv_whatsapp)
        // Initial visibility comes from the flag dispatchConfigEvent persisted earlier, so the
        // button is right before a fresh config arrives.
        if (MultiProcessSharedPref.getInstance().getBoolean("isShowWAShare", false)) whatsapp.visibility = View.VISIBLE
        else whatsapp.visibility = View.GONE

        // Any failure while reading users is swallowed, leaving the spinner empty.
        try {
            val userInfos = VUserManager.get().getUsers()
            listUser.clear()
            if (null != userInfos) {
                listUser.addAll(userInfos)
            }
        } catch (e: Throwable) {
        }
        val context = BasicConfig.getInstance().appContext
        val spinner = requireView().findViewById<Spinner>(R.id.spinner)
        // Removal requests coming from the adapter go through the confirmation dialog in
        // handleRemoveUser.
        adapter = ConfigAdapter(context, listUser, spinner,
            object : OnRemoveUser {
                override fun onRemove(userInfo: VUserInfo) {
                    handleRemoveUser(userInfo)
                }
            })
        spinner.adapter = adapter
        val addUser = requireView().findViewById<Button>(R.id.btn_add_user)
        // Any exception while creating a user shows a short failure toast instead of crashing.
        addUser.setOnClickListener {
            try {
                handleAddUser()
            } catch (e: Throwable) {
                Toast.makeText(activity, "Gagal!", Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Asks for confirmation before deleting; the neutral button uses DeleteCancelListener and
     * deletes nothing.
     */
    private fun handleRemoveUser(userInfo: VUserInfo) {
        AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle)
            .setTitle("Apakah Anda yakin ingin menghapusnya?")
            .setPositiveButton(
                "Oke"
            ) { di, _ ->
                handleRemoveUserInner(userInfo)
                di?.dismiss()
            }
            .setNeutralButton("Batalkan", DeleteCancelListener)
            .show()
    }


    private fun handleRemoveUserInner(info: VUserInfo) {
        // User 0 is never removed; the request is silently ignored.
        if (info.id == 0) {
            return
        }
        // Removes the user from VUserManager first, then from the adapter, then refreshes the
        // spinner.
        VUserManager.get().removeUser(info.id)
        adapter?.remove(info)
        adapter?.notifyDataSetChanged()
    }

    private fun handleAddUser() {
        val users: List<VUserInfo>? = VUserManager.get().getUsers()
        if (null != users) {
            // first free user id, or the next one after the existing users
            var index = users.size
            // Matches each position to its user id to find the first gap: ids 0, 1, 3 give index
            // 2, while ids 0, 1, 2 leave index at 3. This relies on the users arriving sorted by
            // id.
            for (i in users.indices) {
                if (users[i].id != i) {
                    index = i
                    break
                }
            }
            val count = adapter!!.count
            // An adapter count of 4 or more stops creation here.
            if (count >= 4) {
                Toast.makeText(activity, "Buat hingga 3!", Toast.LENGTH_LONG).show()
                return
            }
            // If the chosen id already exists, nothing is created and no message is shown.
            if (VUserManager.get().getUserInfo(index) != null) {
                return
            }
            val name = "Android $index"
            val userInfo = VUserManager.get().createUser(name, 2)
            // The label is rebuilt from the id that createUser returned rather than from the
            // guessed index.
            val userName = "Android ${userInfo.id}"
            VUserManager.get().setUserName(userInfo.id, userName)
            userInfo.name = userName
            // Enables the new user in VirtualUserSettings before adding it to the spinner.
            VirtualUserSettings.get().setEnabled(userInfo.id, true)
            adapter?.add(userInfo)
            adapter?.notifyDataSetChanged()
            val asp = requireView().findViewById<Spinner>(R.id.spinner)
            // Moves the spinner to its last entry so the newly added user is the one picked for
            // the next launch.
            asp.setSelection(adapter!!.count - 1)
            Toast.makeText(activity, "Terompet baru berhasil dibuat!", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        // Disposes subscriptions before the base class teardown.
        unSubscribe()
        super.onDestroy()
    }

    private fun unSubscribe() {
        if (null != compositeDisposable) compositeDisposable!!.dispose()
    }

    private fun addSubscribe(disposable: Disposable) {
        // Creates the container lazily; once onDestroy has disposed it, RxJava disposes anything
        // added to it immediately.
        if (compositeDisposable == null) compositeDisposable = CompositeDisposable()
        compositeDisposable!!.add(disposable)
    }

    private fun installAndLaunchApp() {
        val packageName = LEGEND_APP_PKG_NAME
        // The 64-bit result decides whether the dialogs below apply, and it is also passed on to
        // the view model.
        val is64BitApk = AppBitUtils.is64BitApp(packageName)

        // When both conditions hold, launching is blocked by a dialog: the install variant when
        // VCore.get().Q() is false, or the update variant when shouldUpdate64BitApk is true.
        if (e.d() && is64BitApk) {
            if (!VCore.get().Q()) {
                show32BitApkInstallDialog(false)
                return
            }
            if (shouldUpdate64BitApk()) {
                show32BitApkInstallDialog(true)
                return
            }
        }

        val spinner = requireView().findViewById<Spinner>(R.id.spinner)
        // Launches for the user currently chosen in the spinner.
        val config = spinner.selectedItem as VUserInfo
        appLaunchViewModel?.startInstallAndLaunchApp(is64BitApk, config)
    }

    // installed host package is older than version 103
    private fun shouldUpdate64BitApk(): Boolean {
        // Compares against the versionCode of the package named by VCore.a().b(); getPackageInfo
        // throws NameNotFoundException if that package is absent.
        return LEGENDS_32_VERCODE > BasicConfig.getInstance().appContext
            .packageManager.getPackageInfo(VCore.a().b(), 0).versionCode
    }

    /**
     * The dialog is not cancelable, so it closes only through InstallDialogOkListener. isUpdate
     * swaps the summary and button text between upgrade and first-install wording, while the title
     * stays the same.
     */
    private fun show32BitApkInstallDialog(isUpdate: Boolean) {
        val context = activity!!
        val dialog = DialogCommonUtils.showMiddleDialog(context, R.layout.common_dialog)
        dialog.setCancelable(false)
        val baseDialog: Dialog = dialog
        val okBtn = baseDialog.findViewById<Button>(R.id.btnOk)
        okBtn.setOnClickListener(InstallDialogOkListener(dialog))
        val textView = baseDialog.findViewById<TextView>(R.id.titleView)
        textView.text = getString(R.string.bit_32_apk_install_dialog_title)
        if (isUpdate) {
            val summaryText = baseDialog.findViewById<TextView>(R.id.contentView)
            summaryText.text = getString(R.string.bit_32_apk_upgrade_dialog_summary)
            okBtn.text = getString(R.string.bit_32_apk_update_dialog_button)
        } else {
            val summaryText = baseDialog.findViewById<TextView>(R.id.contentView)
            summaryText.text = getString(R.string.bit_32_apk_install_dialog_summary)
            okBtn.text = getString(R.string.bit_32_apk_install_dialog_button)
        }
        // Fixes the width at 328dp, with the height wrapping the content.
        dialog.window?.setLayout(ScreenUtils.dp2px(328f), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun openBrowser(url: String?) {
        // A null URL is ignored.
        if (url == null) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Starts nothing when no app can handle the URL, which avoids ActivityNotFoundException.
        if (intent.resolveActivity(context!!.packageManager) != null) {
            startActivity(intent)
        }
    }

    private fun initViewModel() {
        // Scoped to this fragment, so the same view model instance survives configuration changes.
        val viewModel = ViewModelProviders.of(this).get(AppLaunchViewModel::class.java)
        // Observers use viewLifecycleOwner, so they stop with the view and are not stacked up when
        // the view is recreated.
        viewModel.loadingAppEvent.observe(
            viewLifecycleOwner,
            Observer { loadingApp ->
                if (loadingApp == true) {
                    showLoadingDialog()
                } else {
                    dismissLoadingDialog()
                }
            })
        // A null config falls back to the default banner.
        viewModel.configEntity.observe(viewLifecycleOwner, Observer { configEntity ->
            if (configEntity != null) {
                dispatchConfigEvent(configEntity)
            } else {
                setDefaultData()
            }
        })
        appLaunchViewModel = viewModel
        // Checked only here, so the label and click behaviour stay as they are until the view is
        // built again.
        isAppOutsideInstall = appLaunchViewModel!!.isOutsideInstallApp(LEGEND_APP_PKG_NAME)
        if (isAppOutsideInstall) {
            btnApply?.setText(R.string.lg_play_now)
        } else {
            btnApply?.setText(R.string.lg_install)
        }
    }

    private fun dispatchConfigEvent(configEntity: ConfigEntity) {
        // A config can arrive after the fragment has left its activity; in that case nothing is
        // touched.
        if (!isAdded || isDetached) return
        if (configEntity.isShowDefault == true) {
            setDefaultData()
        } else {
            // Stored in the shared AppUpdateHelper so the launch button and the update dialog read
            // the same info.
            AppUpdateHelper.getInstance().updateInfo = configEntity.info
            if (!AppUpdateHelper.getInstance().isNeedUpdate()) {
                // When no update is needed, the config's banner list is shown; a null list keeps
                // the current banners.
                val bannerBeans = configEntity.bannerList
                if (bannerBeans != null) {
                    setData(bannerBeans)
                }
            } else {
                // When an update is needed, the carousel becomes a single update banner linking to
                // the APK URL, skipped if there is no banner or no URL. The in-app hint dialog
                // appears only when the update is not set to open in a browser.
                val url = AppUpdateHelper.getInstance().getApkUrl()
                val updateBanner = configEntity.info?.updateBanner
                if (updateBanner != null && !TextUtils.isEmpty(url)) {
                    setUpdateData(updateBanner, url!!)
                }
                if (!AppUpdateHelper.getInstance().updateInfo?.isOpenBrowser!!) {
                    showUpdateHintsDialog(activity!!)
                }
            }
        }
        // Persisted so that init can set the share button before the next config arrives.
        MultiProcessSharedPref.getInstance()
            .putBoolean("isShowWAShare", configEntity.isShowWAShare == true)
        val whatsapp = requireView().findViewById<TextView>(R.id.tv_whatsapp)
        if (configEntity.isShowWAShare == true) whatsapp.visibility = View.VISIBLE
        else whatsapp.visibility = View.GONE
        // Plugin handling runs on every config, including the default-banner case.
        configEntity.plugin?.let { handlePluginUpdate(it) }
    }

    private fun handlePluginUpdate(plugin: PluginInfo) {
        val md5 = plugin.md5
        val targetVersion = plugin.targetVersion

        // A plugin is downloaded only when isNeedUpdate returns true for this targetVersion and md5
        // and there is at least one URL. One URL is then picked at random, spreading downloads
        // across the list.
        if (PluginUpdater.isNeedUpdate(targetVersion, md5) &&
            plugin.downloadUrls!!.isNotEmpty()
        ) {
            val downloadUrl =
                plugin.downloadUrls?.get(Random().nextInt(plugin.downloadUrls!!.size)).toString()
            Log.d(TAG, "handlePluginUpdate downloadUrls size:${plugin.downloadUrls!!.size}, downloadUrl:$downloadUrl")
            if (!TextUtils.isEmpty(downloadUrl)){
                download(downloadUrl, targetVersion, md5)
            }
        }
    }

    private fun download(url: String?, version: String?, md5: String?) {
        // A missing url, version or md5 cancels the download before any dialog is shown.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(version) || TextUtils.isEmpty(md5)) {
            return
        }
        // Downloads into the parent directory and under the file name of
        // PluginUpdater.pluginsTmpFile.
        val file = PluginUpdater.pluginsTmpFile
        // The non-cancelable progress dialog is handed to PluginDownloadListener together with the
        // file, md5 and version.
        val progressDialog = ProgressDialog(activity, R.style.MyAlertDialogStyle)
        progressDialog.setTitle("Plugin Upgrade")
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
        Downloader.download(
            false, url!!, file.parentFile, file.name, 5,
            PluginDownloadListener(progressDialog, file, md5, version)
        )
    }

    private fun setData(datas: ArrayList<BannerBean>) {
        // Rebuilds the page list from scratch, inflating one item_banner_layout per bean.
        if (bannerViews == null) bannerViews = ArrayList()
        bannerViews?.clear()
        var view: View
        for (bean in datas) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.item_banner_layout, null, false)
            val tvDescription = view.findViewById<TextView>(R.id.tv_description)
            val ivBanner = view.findViewById<ImageView>(R.id.iv_banner)
            // When showLocalPic is set, a bundled picture is looked up by localPicName; otherwise
            // picUrl is loaded.
            if (bean.showLocalPic) {
                ImageLoader.showUrl(
                    LocalPicUtils.getLocalPic(
                        context!!,
                        bean.localPicName
                    ), ivBanner
                )
            } else {
                ImageLoader.showUrlDefault(bean.picUrl, ivBanner)
            }
            tvDescription?.text = bean.description
            // Only beans that have a click URL become clickable.
            if (!TextUtils.isEmpty(bean.clickUrl)) {
                view.setOnClickListener {
                    openBrowser(
                        bean.clickUrl
                    )
                }
            }
            bannerViews?.add(view)
        }
        // The indicator count follows datas.size; with fewer than two pages the indicator is
        // hidden and no auto-scroll starts.
        pageIndicator?.setIndicatorNum(datas.size)
        if (bannerViews!!.size < 2) {
            pageIndicator?.visibility = View.GONE
        } else {
            pageIndicator?.visibility = View.VISIBLE
            if (handler == null) handler = MHandler()
            // Clearing pending loop messages first stops a repeated setData from running two
            // timers; the first advance comes after 5000 ms.
            handler?.removeMessages(BANNER_LOOP_MSG)
            handler?.sendEmptyMessageDelayed(BANNER_LOOP_MSG, 5000)
        }
        bannerAdapter?.setViews(bannerViews)
    }

    private fun setDefaultData() {
        // Also called straight from the configEntity observer, which has no attachment check of
        // its own.
        if (!isAdded || isDetached) return
        if (bannerViews == null) bannerViews = ArrayList()
        bannerViews?.clear()
        // Shows a single page with the bundled default image and text, with no click action and no
        // indicator.
        val view = LayoutInflater.from(context).inflate(R.layout.item_banner_layout, null, false)
        val ivBanner = view.findViewById<ImageView>(R.id.iv_banner)
        ImageLoader.showResourceInView(R.drawable.img_banner_default, ivBanner)
        val tvDes = view.findViewById<TextView>(R.id.tv_description)
        tvDes?.setText(R.string.lg_default_des)
        bannerViews?.add(view)
        pageIndicator?.visibility = View.GONE
        bannerAdapter?.setViews(bannerViews)
    }

    /**
     * Replaces all banners with one page whose click always opens updateUrl, whatever clickUrl the
     * bean holds.
     */
    private fun setUpdateData(bean: BannerBean, updateUrl: String) {
        if (bannerViews == null) bannerViews = ArrayList()
        bannerViews?.clear()
        var view: View
        view = LayoutInflater.from(context).inflate(R.layout.item_banner_layout, null, false)
        val ivBanner = view.findViewById<ImageView>(R.id.iv_banner)
        if (bean.showLocalPic) {
            ImageLoader.showUrl(
                LocalPicUtils.getLocalPic(
                    context!!,
                    bean.localPicName
                ), ivBanner
            )
        } else {
            ImageLoader.showUrlDefault(bean.picUrl, ivBanner)
        }
        val tvDescription = view.findViewById<TextView>(R.id.tv_description)
        tvDescription?.text = bean.description
        view.setOnClickListener { openBrowser(updateUrl) }
        bannerViews?.add(view)
        pageIndicator?.visibility = View.GONE
        bannerAdapter?.setViews(bannerViews)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}
    /**
     * Keeps the handler's index in step with swipes, so auto-scroll continues from the visible
     * page.
     */
    override fun onPageSelected(position: Int) {
        handler?.index = position
    }

    private fun showLoadingDialog() {
        // Built once and reused afterwards; touching outside it does not close it.
        if (loadingDialog == null) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(getString(R.string.title_legend))
            builder.setMessage(getString(R.string.lg_launch_hint))
            loadingDialog = builder.create()
            loadingDialog?.setCanceledOnTouchOutside(false)
        }
        // Skips show() when the dialog is already visible, so repeated true events still show only
        // one dialog.
        if (loadingDialog != null && !loadingDialog!!.isShowing) {
            loadingDialog?.show()
        }
    }

    private fun dismissLoadingDialog() {
        // Only dismissed, never cleared, so showLoadingDialog reuses the same instance.
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Advances the banner every 5000 ms by reposting its own message.
     */
    inner class MHandler : Handler() {
        var index = 0
        override fun handleMessage(msg: Message?) {
            if (isAdded or !isDetached) {
                if (msg != null && msg.what == BANNER_LOOP_MSG && bannerPager != null && bannerAdapter != null) {
                    // index counts up and wraps with modulo: with 3 pages, index 2 becomes 3, and
                    // 3 % 3 selects page 0.
                    index++
                    bannerPager?.currentItem = index % bannerAdapter!!.count
                    // Reposts itself, so the loop continues until its messages are removed.
                    handler?.sendEmptyMessageDelayed(BANNER_LOOP_MSG, 5000)
                }
            } else {
                // Otherwise drops every pending message, which ends the loop.
                handler?.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Throws if the fragment has no view, so it only works between onCreateView and onDestroyView.
     */
    private fun requireView(): View = view!!

    private fun dp2px(dpValue: Float): Int {
        // Rounds half up by adding 0.5 before truncating: 8dp at density 2.625 gives 21.0 + 0.5,
        // which truncates to 21. With no context the density is 0, so the result is 0.
        val density = context?.resources?.displayMetrics?.density ?: 0f
        return BigDecimal.valueOf(dpValue.toDouble())
            .multiply(BigDecimal.valueOf(density.toDouble()))
            .add(BigDecimal.valueOf(0.5)).toInt()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the auto-scroll loop so it does not drive the ViewPager of a destroyed view.
        handler?.removeCallbacksAndMessages(null)
    }

    private fun showUpdateHintsDialog(context: Activity) {
        val dialog = android.app.AlertDialog.Builder(context, R.style.MyAlertDialogStyle).create()
        // Back press and outside touches close the dialog only when the update is not forced.
        dialog.setCanceledOnTouchOutside(!AppUpdateHelper.getInstance().updateInfo?.isForce!!)
        dialog.setCancelable(!AppUpdateHelper.getInstance().updateInfo?.isForce!!)
        // show() comes before setContentView so the custom layout replaces the AlertDialog's own
        // content.
        dialog.show()
        val window = dialog.window
        window.setContentView(R.layout.version_update_dialog)
        window.setBackgroundDrawable(null)
        window.setGravity(Gravity.CENTER)
        window.setLayout(ScreenUtils.dp2px(328f), ViewGroup.LayoutParams.WRAP_CONTENT)
        val params = dialog.window.attributes
        // Dims the screen behind the dialog to 0.8; FLAG_DIM_BEHIND makes that amount take effect.
        params.dimAmount = 0.8f
        window.setAttributes(params)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val titleView = window.findViewById<TextView>(R.id.titleView)
        titleView.text = AppUpdateHelper.getInstance().updateInfo?.title
        val contentView = window.findViewById<TextView>(R.id.contentView)
        contentView.text = AppUpdateHelper.getInstance().updateInfo?.description
        val okBtn = window.findViewById<View>(R.id.updateButton)
        // UpdateDialogClickListener receives both the dialog and the activity.
        okBtn.setOnClickListener(UpdateDialogClickListener(dialog, context))
    }

    /**
     * Lets ConfigAdapter pass a removal request back to the fragment, which confirms it in
     * handleRemoveUser.
     */
    interface OnRemoveUser {
        fun onRemove(info: VUserInfo)
    }

    private fun handleUpdate(updateInfo: UpdateInfo) {
    }

}
