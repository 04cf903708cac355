/*
 * Shows one device's remote control as swipeable tabs with a title bar. setupViews reads the
 * device name, shortId and type from the arguments, then builds a pager adapter once and keeps it
 * in pagerAdapter. The adapter creates each page's fragment by index, passing shortId, isGroup
 * false and devType, and the tab layout is bound to that pager. The add button opens the device
 * detail screen, but only for an admin of the network.
 */
package com.oe.platform.android.styles.sim

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.iotpowers.winkee.R
import com.oe.platform.android.base.BaseFragment
import com.oe.platform.android.base.BaseFragment2
import com.oe.platform.android.fragment.MusicFragment
import com.oe.platform.android.fragment.OnOffFragment
import com.oe.platform.android.util.ToastUtil
import com.oe.platform.android.widget.TintImageView
import com.oe.platform.android.widget.replace.TabPagerAdapter
import com.ws.up.frame.network.device.DeviceInfo
import kotlinx.android.synthetic.main.frag_sim_universal_remote.*

class SimUniversalRemoteFragment : BaseFragment2() {

    // Device id passed to every page and to the detail screen.
    private var shortId: Int = 0
    // Sets the tab count: five for the universal remote, four otherwise.
    private var deviceType = DeviceInfo.Types.UNIVERSAL_REMOTE
    // Once built, the adapter is reused, so a later setupViews call binds the same adapter to the
    // new pager instead of making a new one.
    private var pagerAdapter: PagerAdapter? = null

    override fun isBackEnabled(): Boolean {
        return false
    }

    override fun getTitleContainer(): ViewGroup? {
        rlTitle.tag = true
        return rlTitle
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        return inflater.inflate(R.layout.frag_sim_universal_remote, container, false) as LinearLayout
    }

    override fun setupViews(contentView: View?, savedInstanceState: Bundle?) {
        super.setupViews(contentView, savedInstanceState)

        // With no arguments, shortId stays 0 and deviceType stays the universal remote, so five
        // tabs are shown.
        val arg = arguments
        if (arg != null) {
            tvTitle.text = arg.getString("name", "")
            shortId = arg.getInt("shortId", 0)
            deviceType = arg.getInt("type", DeviceInfo.Types.UNIVERSAL_REMOTE)
        }

        ivBack.setOnClickListener { goBack() }
        ivAdd.setOnClickListener {
            // A null network compares as not true, so it gets the same toast as a non-admin.
            if (network?.isAdmin() == true) {
                openDetail()
            } else {
                ToastUtil.show(R.string.admin_permission_req)
            }
        }

        var adapter = pagerAdapter
        if (adapter == null) {
            adapter = object : TabPagerAdapter(childFragmentManager) {
                override fun createPageFragment(i: Int): BaseFragment {
                    // Index 4 only exists when getPageCount returns 5, so OnOffFragment is reached
                    // only for the universal remote.
                    val fragment = when (i) {
                        0 -> RemoteControlFragment()
                        1 -> ColorControlFragment()
                        2 -> SceneFragment()
                        3 -> MusicFragment()
                        else -> OnOffFragment()
                    }
                    // Every page gets its own Bundle with the page's own deviceType.
                    val b = Bundle()
                    b.putInt("shortId", shortId)
                    b.putBoolean("isGroup", false)
                    b.putInt("devType", deviceType)

                    fragment.arguments = b

                    return fragment
                }

                // The universal remote gets the extra on/off tab
                override fun getPageCount(): Int {
                    // deviceType is read on each call, so the count follows the value set from the
                    // arguments.
                    return if (deviceType == DeviceInfo.Types.UNIVERSAL_REMOTE) 5 else 4
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return getPageTitleText(position)
                }

                fun getPageTitleText(i: Int): String {
                    // The titles follow the same index order as createPageFragment, so tab labels
                    // line up with their pages.
                    val titleRes = when (i) {
                        0 -> R.string.remote
                        1 -> R.string.colors
                        2 -> R.string.scene_
                        3 -> R.string.music
                        else -> R.string.onoff

                    }
                    return ToastUtil.getString(titleRes)
                }
            }
            pagerAdapter = adapter
        }

        pager.adapter = adapter
        // This runs after the adapter is set, so the tabs are built from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(pager)

    }

    // Only shortId is passed to the detail screen; the name and type are not.
    private fun openDetail() {
        val b = Bundle()
        b.putInt("shortId", shortId)
        startFragment(DeviceDetailFragment::class.java, b)
    }

}
