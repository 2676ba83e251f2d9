package base

import android.os.Bundle
import app.bratadex.task.BasicConfig
import com.umeng.analytics.MobclickAgent

/**
 * Runs the call a bundle names by its "method": "report" sends its "key"/"value" to the analytics.
 */
object RemoteCaller {

    @JvmStatic
    fun call(bundle: Bundle) {
        if (bundle.getString("method") == "report") {
            MobclickAgent.onEvent(BasicConfig.getInstance().appContext, bundle.getString("key"), bundle.getString("value"))
        }
    }
}
