/*
 * Holds the metadata for one image in an HTTP response; its fields are read-only and default to
 * null, or 0 for the file id.
 */
package com.map.gaodemap.base.http

class ImageResponse {

    /** 图片地址 */
    val url: String? = null

    /** 文件id */
    val fileId: Int = 0

    /** 文件md5 */
    val md5: String? = null

    /** 图片名称 */
    val fileName: String? = null

    /** 图片格式 */
    val fileSuffix: String? = null

    /** 创建时间 */
    val createTime: String? = null

    /** 更新时间 */
    val updateTime: String? = null
}
