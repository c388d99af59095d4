/*
 * Base class for item-click callbacks; onItemClick does nothing until it is overridden.
 */
package com.dorronor.common.listener

abstract class BaseListener<T> {
    open fun onItemClick(position: Int, data: T) {}
}
