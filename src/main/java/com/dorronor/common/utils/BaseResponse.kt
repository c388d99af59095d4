package com.dorronor.common.utils

// The backend's reply: status 1 is success; otherwise msg tells why not.
class BaseResponse<T> {
    var status: Int = 0
    var msg: String? = null
    var data: T? = null
}
