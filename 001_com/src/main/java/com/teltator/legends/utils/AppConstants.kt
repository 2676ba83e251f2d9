/*
 * Compile-time constants shared across the app: the target game package name, a broadcast action
 * string with its two argument keys, config and preference keys, and numeric defaults.
 */
package com.teltator.legends.utils

const val DEFAULT_BUILD_NUMBER = 500

const val LEGEND_APP_PKG_NAME = "com.mobile.legends"

const val VA_PROTECT_UR_DATA_ARG = "_UR_|_data_"

const val ACTIVITY_CREATED_BROADCAST_ACTION = "com.teltator.legends.activity_created.RECEIVE"
const val BROADCAST_PACKAGE_NAME_ARG = "package_name_arg"
const val BROADCAST_ACTIVITY_FULL_NAME_ARG = "activity_full_name_arg"

const val KEY_APP_CONFIG = "app_config"

const val KEY_SP_BANNER_CONFIG = "key_sp_banner_config"

const val LEGENDS_32_VERCODE = 103
