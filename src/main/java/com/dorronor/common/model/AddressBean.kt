package com.dorronor.common.model

import java.io.Serializable

// A saved delivery address. The ids have the type of SchoolInfoBean's ids; is_default is "1" or "0".
class AddressBean : Serializable {
    var addr_id: String? = null
    var s_id: String? = null
    var s_title: String? = null
    var a_id: String? = null
    var a_title: String? = null
    var h_id: String? = null
    var h_title: String? = null
    var house: String? = null
    var contact: String? = null
    var mobile: String? = null
    var is_default: String? = null
}
