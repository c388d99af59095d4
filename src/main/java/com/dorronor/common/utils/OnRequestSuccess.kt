package com.dorronor.common.utils

// T is the type that HttpUtils reads the reply into.
abstract class OnRequestSuccess<T> {
    open fun onSuccess(url: String?, data: T) {}

    open fun onFailure(e: Exception?) {}
}
