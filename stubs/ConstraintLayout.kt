// Stand-in for androidx.constraintlayout's ConstraintLayout, which no registry here serves: a
// vertical LinearLayout that also lines a child up under the views named by its startToStart and
// endToEnd.
package androidx.constraintlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class ConstraintLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    override fun generateLayoutParams(attrs: AttributeSet?) = LayoutParams(context, attrs)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val params = child.layoutParams as LayoutParams
            val start = findViewById<View>(params.startToStart) ?: continue
            val end = findViewById<View>(params.endToEnd) ?: continue
            child.layout(leftOf(start), child.top, leftOf(end) + end.width, child.bottom)
        }
    }

    private fun leftOf(view: View): Int = view.left + if (view.parent === this) 0 else leftOf(view.parent as View)

    class LayoutParams(context: Context, attrs: AttributeSet?) : LinearLayout.LayoutParams(context, attrs) {
        var startToStart = View.NO_ID
        var endToEnd = View.NO_ID
    }
}
