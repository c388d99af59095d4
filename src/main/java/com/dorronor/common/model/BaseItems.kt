/*
 * Holds a reply's list under the key items; it stays null when that key is absent.
 */
package com.dorronor.common.model

class BaseItems<T> {
    var items: List<T>? = null
}
