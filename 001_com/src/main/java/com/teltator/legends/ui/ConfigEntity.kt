package com.teltator.legends.ui

/**
 * Gson shapes of the remote "app_config" JSON. JSON field names are the property names (a Kotlin
 * property isX keeps the field name isX); every field is optional.
 */
data class ConfigEntity(
    val isShowDefault: Boolean? = null,
    val info: UpdateInfo? = null,
    val bannerList: ArrayList<BannerBean>? = null,
    val isShowWAShare: Boolean? = null,
    val plugin: PluginInfo? = null
)

data class UpdateInfo(
    val targetVersionCode: Int? = null,
    val apkUrls: List<String>? = null,
    val apkMd5: String? = null,
    val isOpenBrowser: Boolean? = null,
    val isForce: Boolean? = null,
    val title: String? = null,
    val description: String? = null,
    val updateBanner: BannerBean? = null
)

data class BannerBean(
    val showLocalPic: Boolean = false,
    val localPicName: String? = null,
    val picUrl: String? = null,
    val description: String? = null,
    val clickUrl: String? = null
)

data class PluginInfo(
    val md5: String? = null,
    val targetVersion: String? = null,
    val downloadUrls: List<String>? = null
)
