/*
 * Lets the user add a new delivery address or edit an existing one, then posts it to the server.
 * The caller starts it through buildIntent and passes an address only for editing. onCreate fills
 * the form from that address and then loads the school list from the server. The area and floor
 * dialogs write the shared selectedSchool, selectedAddress and selectedHouse fields, and the floor
 * dialog only offers buildings of the chosen school. On save, buildParam checks those fields and
 * the text inputs and builds a JSON body, and a successful post returns RESULT_OK to the caller.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.model.AddressBean
import com.dorronor.common.model.BaseItems
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.waimai.R
import com.dorronor.waimai.dialog.SelectAddressDialog
import com.dorronor.waimai.dialog.UniversalItemDialog
import com.dorronor.waimai.model.SchoolInfoBean
import kotlinx.android.synthetic.main.activity_add_address2.*
import org.json.JSONObject

// 编辑/增加地址页面
class AddAddressActivity2 : AppCompatActivity() {

    companion object {
        /**
         * Adds the "address" extra only when an address is given, so a null address starts the
         * page in add mode; initView reads the same key back.
         */
        fun buildIntent(context: Context, address: AddressBean?): Intent {
            val intent = Intent(context, AddAddressActivity2::class.java)
            address?.let {
                intent.putExtra("address", it)
            }
            return intent
        }
    }

    // 可选参数 不为空则是编辑地址
    private var editAddress: AddressBean? = null
    /**
     * Set once in initView; it chooses the title, the endpoint and whether addr_id is sent.
     */
    private var isEdit: Boolean = false
    private var selectedSchool: SchoolInfoBean? = null
    private var selectedAddress: SchoolInfoBean.AddressBean? = null
    private var selectedHouse: SchoolInfoBean.HouseBean? = null
    /**
     * Null until requestData succeeds; the area dialog refuses to open while it is null or empty.
     */
    private var schoolList:List<SchoolInfoBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address2)
        initView()
        // initView must run first because the response handler in requestData reads editAddress
        // and isEdit.
        requestData()
    }

    private fun initView() {
        // The as? cast gives null for a missing extra or one of another type, and both cases are
        // treated as adding.
        editAddress = intent.getSerializableExtra("address") as? AddressBean
        isEdit = editAddress != null

        if (isEdit) {
            editAddress?.let { address ->
                this.tv_area.text = address.s_title
                this.tv_floor.text = "${address.a_title} ${address.h_title}"
                this.et_address.setText(address.house)
                this.et_name.setText(address.contact)
                this.et_phone_num.setText(address.mobile)
                this.s_default.isChecked = "1" == address.is_default
            }
        }
        this.title_tv.setText(if (isEdit) R.string.编辑地址 else R.string.添加地址)

        this.back_iv.setOnClickListener { finish() }
        this.tv_area.setOnClickListener { showSelectSchoolDialog() }
        // In edit mode the fields above show the saved text, yet selectedSchool stays null until
        // the school list arrives, so this click is refused before then.
        this.tv_floor.setOnClickListener {
            if (selectedSchool == null) {
                Toast.makeText(this, "请先选择区域", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else {
                showSelectFloorDialog()
            }
        }
        tv_save.setOnClickListener { requestSaveOrEdit() }
    }

    private fun requestSaveOrEdit() {
        val param = buildParam()
        // A null param means a check in buildParam failed and has already shown a toast, so
        // nothing is posted.
        if (null != param) {
            HttpUtils.postUrlWithBaseResponse(
                this,
                if (isEdit) "client/member/addr/updateAddr" else "client/member/addr/createAddr",
                param,
                true,
                object :
                    OnRequestSuccess<BaseResponse<BaseItems<SchoolInfoBean>>?>() {
                    override fun onSuccess(
                        url: String?,
                        data: BaseResponse<BaseItems<SchoolInfoBean>>?
                    ) {
                        super.onSuccess(url, data)
                        Toast.makeText(this@AddAddressActivity2, "保存成功", Toast.LENGTH_SHORT)
                            .show()
                        // Tells the starting screen that the address was saved; on failure no
                        // result is set.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onFailure(e: Exception?) {
                        super.onFailure(e)
                        // A null exception, or one with no message, ends here without any toast.
                        val message: String = e?.message ?: return
                        Toast.makeText(this@AddAddressActivity2, message, Toast.LENGTH_SHORT)
                            .show()
                    }
                })
        }
    }

    /**
     * The checks run in this order and stop at the first gap, each showing its own toast and
     * returning null. For example, with a school picked but no building, the building prompt
     * appears and name and phone are not checked. A missing building and a missing house give the
     * same prompt.
     */
    private fun buildParam(): String? {
        val selectedSchool = this.selectedSchool ?: run {
            Toast.makeText(this, "请选择区域", Toast.LENGTH_SHORT).show()
            return null
        }

        val selectedAddress = this.selectedAddress ?: run {
            Toast.makeText(this, "请选择楼宇", Toast.LENGTH_SHORT).show()
            return null
        }
        val selectedHouse = this.selectedHouse ?: run {
            Toast.makeText(this, "请选择楼宇", Toast.LENGTH_SHORT).show()
            return null
        }

        val address = et_address.text.toString()

        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show()
            return null
        }

        val name = et_name.text.toString()
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show()
            return null
        }

        val phone = et_phone_num.text.toString()
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show()
            return null
        }

        return JSONObject()
            .put("s_id", selectedSchool.s_id)
            .put("a_id", selectedAddress.a_id)
            .put("h_id", selectedHouse.h_id)
            .put("house", address)
            .put("contact", name)
            .put("mobile", phone)
            .put("is_default", if (s_default.isChecked) "1" else "0")
            .apply {
                if (isEdit) {
                    // org.json drops a key whose value is put as null, so if the edited address
                    // has no addr_id the body goes out without it.
                    put("addr_id", editAddress?.addr_id)
                }
            }.toString()
    }

    private fun showSelectFloorDialog() {
        // isNullOrEmpty is also true when selectedSchool itself is null, so the !! below is
        // reached only with a school picked.
        if (selectedSchool?.address.isNullOrEmpty()) {
            Toast.makeText(this, "没有可选楼栋", Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = SelectAddressDialog(this, selectedSchool!!.address)
        // Preloads the current building and house so the dialog opens on them.
        dialog.address = selectedAddress
        dialog.house = selectedHouse
        dialog.onSelectListener = { address, house ->
            selectedAddress = address
            selectedHouse = house
            tv_floor.text = "$address $house"
        }
        dialog.show()
    }

    private fun requestData() {
        HttpUtils.postUrlWithBaseResponse(
            this,
            "client/member/addr/school",
            "",
            true,
            object :
                OnRequestSuccess<BaseResponse<BaseItems<SchoolInfoBean>>?>() {
                override fun onSuccess(
                    url: String?,
                    data: BaseResponse<BaseItems<SchoolInfoBean>>?
                ) {
                    super.onSuccess(url, data)
                    // A response without data leaves schoolList null, and the area dialog then
                    // shows its empty-list toast.
                    schoolList = data?.data?.items

                    // In edit mode the saved school, building and house are selected again where the lists
                    // still hold them, so the user can save without picking them anew.
                    if (isEdit) {
                        selectedSchool =
                            schoolList?.firstOrNull { editAddress?.s_id == it.s_id }
                        // For example, if the saved school is still listed but its building is
                        // gone, selectedAddress and selectedHouse stay null and saving asks for
                        // the building again.
                        if (selectedSchool != null) {
                            selectedAddress = selectedSchool?.address?.firstOrNull { editAddress?.a_id == it.a_id }
                            selectedHouse =
                                selectedAddress?.house?.firstOrNull { editAddress?.h_id == it.h_id }
                        } else {
                            // When the saved school is no longer listed, beans are built from the
                            // saved ids and titles so buildParam still passes and the old ids are
                            // sent unchanged.
                            selectedSchool = SchoolInfoBean().apply {
                                title = editAddress?.s_title
                                s_id = editAddress?.s_id
                            }
                            selectedAddress = SchoolInfoBean.AddressBean().apply {
                                title = editAddress?.a_title
                                a_id = editAddress?.a_id
                            }
                            selectedHouse = SchoolInfoBean.HouseBean().apply {
                                title = editAddress?.h_title
                                h_id = editAddress?.h_id
                            }
                        }
                    }

                }
            })
    }

    private fun showSelectSchoolDialog() {
        if (schoolList.isNullOrEmpty()) {
            Toast.makeText(this, "没有可选区域", Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = UniversalItemDialog<SchoolInfoBean>(this)
        dialog.setItems(schoolList)
        dialog.setOnItemSelectListener(object : UniversalItemDialog.OnItemSelectListener<SchoolInfoBean> {
            override fun onItemSelect(position: Int, item: SchoolInfoBean?) {
                // Picking the school that is already selected keeps the building and house. Only a
                // different s_id clears them, since they belong to the old school.
                if (item!!.s_id != selectedSchool?.s_id) {
                    selectedSchool = item
                    tv_area.text = item.title
                    tv_floor.text = null
                    selectedAddress = null
                    selectedHouse = null
                }
            }
        })
        dialog.show()
    }
}
