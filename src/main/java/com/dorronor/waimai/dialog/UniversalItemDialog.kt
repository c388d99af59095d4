/*
 * Builds its ListView once, in onCreate, from the items set up to that point, so the rows come
 * from the list set before the dialog is first shown. A tap passes the position and the item at
 * that position to the listener, if any, and then closes the dialog.
 */
package com.dorronor.waimai.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

// Lists any items by their text; a tap hands on the item and closes the dialog.
class UniversalItemDialog<T>(context: Context) : Dialog(context) {

    private var items: List<T> = listOf()
    private var listener: OnItemSelectListener<T>? = null

    fun setItems(items: List<T>?) {
        // A null list becomes an empty one, and the dialog then shows no rows.
        this.items = items.orEmpty()
    }

    fun setOnItemSelectListener(listener: OnItemSelectListener<T>) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ListView(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
            setOnItemClickListener { _, _, i, _ ->
                listener?.onItemSelect(i, items[i])
                dismiss()
            }
        })
    }

    interface OnItemSelectListener<T> {
        fun onItemSelect(position: Int, item: T?)
    }
}
