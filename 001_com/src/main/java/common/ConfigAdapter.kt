package common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.lody.virtual.os.VUserInfo
import com.teltator.legends.R
import com.teltator.legends.ui.HomeFragment

/**
 * Spinner adapter over users (the list itself, so add/remove change it): the spinner shows the
 * user's name, and each dropdown row has a delete control that hands its user to onRemove.
 */
class ConfigAdapter(
    context: Context,
    users: MutableList<VUserInfo>,
    spinner: Spinner,
    private val onRemove: HomeFragment.OnRemoveUser
) : ArrayAdapter<VUserInfo>(context, android.R.layout.simple_spinner_item, users) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        view.text = getItem(position)!!.name
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_user, parent, false)
        val user = getItem(position)!!
        view.findViewById<TextView>(R.id.tv_name).text = user.name
        view.findViewById<View>(R.id.iv_delete).setOnClickListener { onRemove.onRemove(user) }
        return view
    }
}
