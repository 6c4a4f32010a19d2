/*
 * Lists the two HTTP methods, Get and Post, each given a number.
 */
package com.zallavia.base.http

enum class HttpModel(type: Int) {
    Get(1), Post(2)
}
