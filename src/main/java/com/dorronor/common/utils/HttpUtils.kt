package com.dorronor.common.utils

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.lang.reflect.ParameterizedType
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

object HttpUtils {
    // The backend's base address, on this machine; tests point it at the stand-in's port.
    var baseUrl = "http://127.0.0.1:8080/"

    // POSTs param off the main thread and reads the reply into the callback's type argument; the
    // callback then runs on the main thread.
    @Suppress("UNCHECKED_CAST")
    fun <T> postUrlWithBaseResponse(
        context: Context,
        url: String,
        param: String,
        showLoading: Boolean,
        callback: OnRequestSuccess<T>
    ) {
        val loading = if (showLoading) ProgressDialog.show(context, null, "加载中…") else null
        val type = (callback.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        thread {
            val result: () -> Unit = try {
                val connection = URL(baseUrl + url).openConnection() as HttpURLConnection
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(param.toByteArray()) }
                val reply: BaseResponse<*> = Gson().fromJson(connection.inputStream.reader().readText(), type)
                if (reply.status == 1) {
                    { callback.onSuccess(url, reply as T) }
                } else {
                    { callback.onFailure(Exception(reply.msg)) }
                }
            } catch (e: Exception) {
                { callback.onFailure(e) }
            }
            Handler(Looper.getMainLooper()).post {
                loading?.dismiss()
                result()
            }
        }
    }
}
