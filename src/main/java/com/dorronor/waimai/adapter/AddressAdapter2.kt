/*
 * Draws each item as a padded TextView holding its toString text and marks at most one row as
 * selected; a tap selects that row and then passes the row's position and item to the listener, if
 * one is set. addData appends, clearData empties, and both redraw every row.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.listener.BaseListener
import com.dorronor.waimai.R

// One row a building or floor; the selected row is drawn in the selected colour.
class AddressAdapter2(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = mutableListOf<Any>()
    private var selectedIndex = -1
    private var listener: BaseListener<Any>? = null

    fun addData(list: List<Any>) {
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    // -1 marks no row.
    fun setSelectedIndex(i: Int) {
        selectedIndex = i
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: BaseListener<Any>) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(context).apply {
            setPadding(48, 32, 48, 32)
            setTextColor(context.getColorStateList(R.color.tab))
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = data[position].toString()
        // isSelected drives the colour state list set on the row, and every bind sets it again, so
        // a row that was selected before loses its mark after notifyDataSetChanged.
        holder.itemView.isSelected = position == selectedIndex
        holder.itemView.setOnClickListener {
            setSelectedIndex(position)
            // The row is selected and all rows are redrawn before the listener runs, so the
            // listener sees the tapped row already marked. The position used is the one captured
            // at bind time.
            listener?.onItemClick(position, data[position])
        }
    }

    override fun getItemCount() = data.size
}
