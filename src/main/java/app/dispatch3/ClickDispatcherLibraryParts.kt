package app.dispatch3

import android.view.View

import com.mbridge.msdk.widget.MBAdChoice
import com.my.target.d_2
import com.my.target.l9_2
import com.my.target.x8_2
import com.my.target.x_2
import com.yandex.div.core.view2.errors.ErrorView
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity
import com.yandex.mobile.ads.mediation.mintegral.mio
import yads.rb_2

// Out of the build: the library roles (Yandex ads and DivKit, Mintegral, myTarget click handlers)
// that the optimizer merged into app/dispatch3/ClickDispatcher.kt, moved out unchanged; the app
// part (sort menu, favorites row, dialog dismissal, login code refresh) stays there.
class ClickDispatcher(
    val type: Int,
    val target: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        with(target) {
            when (type) {
                0 -> rb_2.a(this as rb_2, view)
                2 -> IntegrationInspectorActivity.d(this as IntegrationInspectorActivity, view)
                3 -> mio.a(this as MBAdChoice, view)
                7 -> (this as d_2).a(view)
                8 -> (this as l9_2).a(view)
                9 -> (this as x_2).a(view)
                10 -> (this as x8_2).a(view)
                11 -> ErrorView.a(this as ErrorView, view)
            }
        }
    }
}
