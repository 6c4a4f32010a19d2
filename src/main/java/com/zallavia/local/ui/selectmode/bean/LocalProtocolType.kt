/*
 * Lists exactly two protocol kinds as enum constants with no extra data.
 */
package com.zallavia.local.ui.selectmode.bean

enum class LocalProtocolType {
    PROTOCOL,
    INTERNATIONAL
}
