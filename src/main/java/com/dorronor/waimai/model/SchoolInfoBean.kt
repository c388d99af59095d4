package com.dorronor.waimai.model

// An area (school) with its buildings and their floors. Each bean reads as its title.
class SchoolInfoBean {
    var s_id: String? = null
    var title: String? = null
    var address: List<AddressBean> = listOf()

    override fun toString() = title.orEmpty()

    class AddressBean {
        var a_id: String? = null
        var title: String? = null
        var house: List<HouseBean> = listOf()

        override fun toString() = title.orEmpty()
    }

    class HouseBean {
        var h_id: String? = null
        var title: String? = null

        override fun toString() = title.orEmpty()
    }
}
