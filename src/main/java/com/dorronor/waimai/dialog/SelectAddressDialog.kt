/*
 * Presents a bottom-anchored dialog in which the user first picks an address, then a building from
 * that address's houses. One RecyclerView is used for both lists, and its adapter is swapped
 * between two AddressAdapter2 instances. The tv_address and tv_floor tabs switch between the
 * lists, and changeDivider moves the indicator under the active tab. The address and house fields
 * hold the current picks; if they are set before the dialog is first shown, initView highlights
 * the matching rows. tv_confirm hands both picks to onSelectListener and closes the dialog.
 */
package com.dorronor.waimai.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.listener.BaseListener
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.AddressAdapter2
import com.dorronor.waimai.model.SchoolInfoBean.AddressBean
import com.dorronor.waimai.model.SchoolInfoBean.HouseBean

class SelectAddressDialog(
    context: Context,
    private val addressList: List<Any>
) : Dialog(context, R.style.Dialog) {

    private lateinit var addressAdapter: AddressAdapter2
    private lateinit var floorAdapter: AddressAdapter2

    /**
     * Public so a caller can preset the picks, but matching rows are highlighted only once, inside
     * initView, so later assignments do not change the highlighted rows.
     */
    var address: AddressBean? = null
    var house: HouseBean? = null
    var onSelectListener: ((AddressBean, HouseBean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_address_layout)
        window?.let {
            it.attributes?.let { lp ->
                lp.width = context.resources.displayMetrics.widthPixels
                // The dialog spans the full screen width and takes 40% of its height. For example,
                // a 2000 px tall display gives an 800 px tall dialog.
                lp.height = (context.resources.displayMetrics.heightPixels * 0.4).toInt()
                it.attributes = lp
                it.setGravity(Gravity.BOTTOM)
            }
        }
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_address).setOnClickListener {
            // Tapping the tab that is already active does nothing.
            if (it.isSelected) {
                return@setOnClickListener
            }
            changeDivider(it.id)
            it.isSelected = true
            findViewById<TextView>(R.id.tv_floor).isSelected = false
            findViewById<RecyclerView>(R.id.rvList).adapter = addressAdapter
        }
        findViewById<TextView>(R.id.tv_floor).setOnClickListener {
            if (it.isSelected) {
                return@setOnClickListener
            }
            // The building tab stays locked until an address is picked, because floorAdapter holds
            // no houses before then.
            if (address == null) {
                Toast.makeText(context, "请先选择地址", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            changeDivider(it.id)
            it.isSelected = true
            findViewById<TextView>(R.id.tv_address).isSelected = false
            findViewById<RecyclerView>(R.id.rvList).adapter = floorAdapter
        }
        findViewById<RecyclerView>(R.id.rvList).run {
            layoutManager = LinearLayoutManager(context)
            addressAdapter = AddressAdapter2(context)
            addressAdapter.addData(addressList)
            // Every entry of addressList is cast to AddressBean here and in the click listener
            // below, so the list must contain only AddressBean items or a ClassCastException is
            // thrown.
            address?.let {
                addressList.forEachIndexed { index, item ->
                    if ((item as AddressBean).a_id == it.a_id) {
                        addressAdapter.setSelectedIndex(index)
                    }
                }
            }
            adapter = addressAdapter
            addressAdapter.setOnItemClickListener(object : BaseListener<Any>() {
                override fun onItemClick(position: Int, data: Any) {
                    val item = data as AddressBean
                    // Re-tapping the current address keeps the chosen house. Picking a different
                    // address reloads the houses, clears the highlight and drops the old house. In
                    // both cases the view then switches to the building tab.
                    if (item.a_id != address?.a_id) {
                        address = item
                        floorAdapter.clearData()
                        floorAdapter.addData(item.house)
                        floorAdapter.setSelectedIndex(-1)
                        house = null
                    }
                    changeDivider(R.id.tv_floor)
                    this@SelectAddressDialog.findViewById<TextView>(R.id.tv_floor).isSelected = true
                    this@SelectAddressDialog.findViewById<TextView>(R.id.tv_address).isSelected = false
                    findViewById<RecyclerView>(R.id.rvList).adapter = floorAdapter
                }
            })
        }

        // Created after the address listener is registered. This works because that listener only
        // reads floorAdapter on a later tap.
        floorAdapter = AddressAdapter2(context)
        address?.house?.apply {
            floorAdapter.addData(this)
            forEachIndexed { index, item ->
                if (item.h_id == house?.h_id) {
                    floorAdapter.setSelectedIndex(index)
                }
            }
        }
        floorAdapter.setOnItemClickListener(object : BaseListener<Any>() {
            override fun onItemClick(position: Int, data: Any) {
                house = data as HouseBean
                // Redraws the building list after a house is picked. The house field itself is
                // what confirm reads.
                floorAdapter.notifyDataSetChanged()
            }
        })
        // These two null checks guard the !! below, so the listener always receives two non-null
        // picks, and it runs before dismiss.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (address == null) {
                Toast.makeText(context, "请选择地址", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (house == null) {
                Toast.makeText(context, "请选择楼栋", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            onSelectListener?.invoke(address!!, house!!)
            dismiss()
        }
    }

    // Aligns the divider under the tab with the given view id.
    private fun changeDivider(id: Int) {
        // The cast requires the divider's parent to be a ConstraintLayout. Constraining both start
        // and end to the same view centers the divider across that tab's width.
        findViewById<View>(R.id.divider).run {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            layoutParams.startToStart = id
            layoutParams.endToEnd = id
            setLayoutParams(layoutParams)
        }
    }

}
