// Stand-in for androidx.recyclerview's RecyclerView, which no registry here serves: a vertical
// LinearLayout that shows one row view per adapter item and binds them all again on
// notifyDataSetChanged.
package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class RecyclerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * The layout manager is never read here, whereas the real RecyclerView lays out no rows at all
     * until a layout manager is set.
     */
    var layoutManager: LayoutManager? = null

    var adapter: Adapter<*>? = null
        set(value) {
            field?.onChanged = null
            field = value
            value?.onChanged = ::showRows
            showRows()
        }

    init {
        orientation = VERTICAL
    }

    private fun showRows() {
        removeAllViews()
        adapter?.let { adapter ->
            for (position in 0 until adapter.getItemCount()) {
                addView(adapter.createAndBind(this, position))
            }
        }
    }

    open class LayoutManager

    abstract class ViewHolder(val itemView: View)

    abstract class Adapter<VH : ViewHolder> {
        internal var onChanged: (() -> Unit)? = null

        abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH

        abstract fun onBindViewHolder(holder: VH, position: Int)

        abstract fun getItemCount(): Int

        fun notifyDataSetChanged() {
            onChanged?.invoke()
        }

        internal fun createAndBind(parent: ViewGroup, position: Int) =
            onCreateViewHolder(parent, 0).also { onBindViewHolder(it, position) }.itemView
    }
}
