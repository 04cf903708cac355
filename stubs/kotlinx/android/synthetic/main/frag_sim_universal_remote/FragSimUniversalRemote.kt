// Stand-in for the views that the Kotlin Android Extensions plugin (a Gradle-only compiler
// plugin) generates for layout frag_sim_universal_remote: each looks its id up in the
// fragment's view.
package kotlinx.android.synthetic.main.frag_sim_universal_remote

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.iotpowers.winkee.R
import com.oe.platform.android.widget.TintImageView

val Fragment.rlTitle: RelativeLayout get() = view!!.findViewById<RelativeLayout>(R.id.rlTitle)!!
val Fragment.tvTitle: TextView get() = view!!.findViewById<TextView>(R.id.tvTitle)!!
val Fragment.ivBack: TintImageView get() = view!!.findViewById<TintImageView>(R.id.ivBack)!!
val Fragment.ivAdd: ImageView get() = view!!.findViewById<ImageView>(R.id.ivAdd)!!
val Fragment.pager: ViewPager get() = view!!.findViewById<ViewPager>(R.id.pager)!!
val Fragment.tabLayout: TabLayout get() = view!!.findViewById<TabLayout>(R.id.tabLayout)!!
