// Stand-in for the app's backend, which can't be had here: an HTTP server on loopback, started
// in-process on a free port, that answers in the reply shape HttpUtils reads (BaseResponse). It
// serves the schools it is given and keeps the addresses posted to it.
package com.dorronor.common.utils

import com.dorronor.common.model.AddressBean
import com.dorronor.waimai.model.SchoolInfoBean
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class BackendStandIn(private val schools: List<SchoolInfoBean>) {

    // The stored addresses by addr_id.
    val addresses = mutableMapOf<String, AddressBean>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port get() = server.address.port

    init {
        server.createContext("/client/member/addr/") { exchange ->
            val address = Gson().fromJson(exchange.requestBody.reader().readText(), AddressBean::class.java)
            val reply = when (exchange.requestURI.path.substringAfterLast('/')) {
                "school" -> mapOf("status" to 1, "data" to mapOf("items" to schools))
                "createAddr" -> synchronized(addresses) {
                    address.addr_id = (1..addresses.size + 1).map(Int::toString).first { it !in addresses }
                    addresses[address.addr_id!!] = address
                    mapOf("status" to 1)
                }
                "updateAddr" -> synchronized(addresses) {
                    if (addresses.containsKey(address.addr_id)) {
                        addresses[address.addr_id!!] = address
                        mapOf("status" to 1)
                    } else {
                        mapOf("status" to 0, "msg" to "地址不存在")
                    }
                }
                else -> mapOf("status" to 0, "msg" to "没有这个接口")
            }
            val bytes = Gson().toJson(reply).toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
