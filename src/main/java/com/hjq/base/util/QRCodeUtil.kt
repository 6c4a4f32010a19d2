/*
 * Draws a square-module image resembling a QR code straight into an ARGB_8888 Bitmap with
 * setPixel, with no encoding library. Both paths first fill every pixel with the background color.
 * They then draw three 7x7 corner markers and a data area on a grid centered in the bitmap. The
 * basic path uses a 21x21 grid whose fill comes from content.hashCode(); the advanced path uses a
 * 25x25 grid whose fill comes from the content's bytes. Every module is painted through
 * fillSquare, and the short overloads only supply a square size or black on white.
 */
package com.hjq.base.util

import android.graphics.Bitmap
import android.graphics.Color

/**
 * 二维码生成工具类（无需第三方依赖）
 * 使用Android内置的Bitmap API生成类似二维码的图片
 */
object QRCodeUtil {

    /**
     * 生成二维码Bitmap
     * 使用简单的像素填充方式生成二维码
     *
     * @param content 二维码内容
     * @param width 二维码尺寸（正方形边长，单位：像素）
     * @return 二维码Bitmap
     */
    fun generateQRCode(content: String, width: Int): Bitmap {
        return generateQRCode(content, width, width)
    }

    /**
     * 生成二维码Bitmap
     *
     * @param content 二维码内容
     * @param width 宽度
     * @param height 高度
     * @return 二维码Bitmap
     */
    fun generateQRCode(content: String, width: Int, height: Int): Bitmap {
        return generateQRCode(content, width, height, Color.BLACK, Color.WHITE)
    }

    /**
     * 生成二维码Bitmap（指定颜色）
     *
     * @param content 二维码内容
     * @param width 宽度
     * @param height 高度
     * @param foregroundColor 前景色（二维码黑色部分）
     * @param backgroundColor 背景色（二维码白色部分）
     * @return 二维码Bitmap
     */
    fun generateQRCode(
        content: String,
        width: Int,
        height: Int,
        foregroundColor: Int,
        backgroundColor: Int
    ): Bitmap {
        // 简单的二维码生成算法
        // 这里使用简化的方法：根据内容生成一个简单的模式
        val moduleSize = maxOf(1, minOf(width, height) / 21) // 按21x21的模块计算，至少1像素

        // 创建Bitmap
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        // 填充背景
        for (y in 0 until height) {
            // Pixels are set one at a time, so cost grows with width times height.
            for (x in 0 until width) {
                bitmap.setPixel(x, y, backgroundColor)
            }
        }

        // 绘制二维码图案（简化版本）
        drawQRCodePattern(bitmap, content, moduleSize, foregroundColor, backgroundColor)

        return bitmap
    }

    /**
     * 绘制二维码图案（简化版本）
     * 注意：这不是标准的QR码，只是一个视觉上类似的图案
     * 如果需要生成标准QR码，建议使用ZXing库
     */
    private fun drawQRCodePattern(
        bitmap: Bitmap,
        content: String,
        moduleSize: Int,
        foregroundColor: Int,
        backgroundColor: Int
    ) {
        val size = bitmap.width
        // The grid is centered. For a 215 px wide bitmap, moduleSize is 215 / 21 = 10, the grid
        // spans 210 px, and startX is (215 - 210) / 2 = 2. The right and bottom markers sit at
        // module 14, which is 21 - 7, so they end on the grid's last module.
        val startX = (size - moduleSize * 21) / 2
        val startY = (bitmap.height - moduleSize * 21) / 2

        // 绘制定位点（左上角）
        drawPositionDetectionPattern(bitmap, startX, startY, moduleSize, foregroundColor)
        // 绘制定位点（右上角）
        drawPositionDetectionPattern(bitmap, startX + moduleSize * 14, startY, moduleSize, foregroundColor)
        // 绘制定位点（左下角）
        drawPositionDetectionPattern(bitmap, startX, startY + moduleSize * 14, moduleSize, foregroundColor)

        // 根据内容生成数据模式（简化版本）
        drawDataPattern(bitmap, content, startX, startY, moduleSize, foregroundColor)
    }

    /**
     * 绘制定位检测图案
     */
    private fun drawPositionDetectionPattern(
        bitmap: Bitmap,
        startX: Int,
        startY: Int,
        moduleSize: Int,
        color: Int
    ) {
        // 绘制外框和中心方块
        for (i in 0 until 7) {
            for (j in 0 until 7) {
                // Outer ring at index 0 and 6 plus a solid 3x3 center at 2..4, leaving a
                // one-module background gap at 1 and 5.
                if (i == 0 || i == 6 || j == 0 || j == 6 || (i >= 2 && i < 5 && j >= 2 && j < 5)) {
                    fillSquare(bitmap, startX + i * moduleSize, startY + j * moduleSize, moduleSize, color)
                }
            }
        }
    }

    /**
     * 使用内容的哈希值生成确定的数据图案
     */
    private fun drawDataPattern(
        bitmap: Bitmap,
        content: String,
        startX: Int,
        startY: Int,
        moduleSize: Int,
        color: Int
    ) {
        // String.hashCode depends only on the characters, so the same content yields the same
        // image.
        val hash = content.hashCode()
        for (i in 0 until 21) {
            for (j in 0 until 21) {
                // 跳过定位点区域
                if (i < 7 && j < 7) continue
                // i is the column and j the row (x comes from i), so these skips cover the
                // top-right and bottom-left markers that start at module 14.
                if (i > 13 && j < 7) continue
                if (i < 7 && j > 13) continue

                // 根据内容和位置决定颜色
                val shouldFill = ((i * 17 + j * 13 + hash) % 3) == 0
                // Kotlin's % keeps the dividend's sign, so a negative hash can give a remainder of
                // -1 or -2. Only an exact 0 fills, which fills about a third of the modules.
                if (shouldFill) {
                    fillSquare(bitmap, startX + i * moduleSize, startY + j * moduleSize, moduleSize, color)
                }
            }
        }
    }

    /**
     * 填充一个正方形，超出边界的像素落在最后一行/列上
     */
    private fun fillSquare(bitmap: Bitmap, x: Int, y: Int, size: Int, color: Int) {
        // A size of 0 skips both loops, so nothing is drawn.
        for (i in 0 until size) {
            for (j in 0 until size) {
                val px = minOf(x + i, bitmap.width - 1)
                val py = minOf(y + j, bitmap.height - 1)
                bitmap.setPixel(px, py, color)
            }
        }
    }

    /**
     * 生成更美观的二维码图案
     * 使用更复杂的生成算法，使二维码看起来更像真实的二维码
     */
    fun generateAdvancedQRCode(content: String, width: Int): Bitmap {
        return generateAdvancedQRCode(content, width, Color.BLACK, Color.WHITE)
    }

    /**
     * 生成更美观的二维码图案（指定颜色）
     */
    fun generateAdvancedQRCode(
        content: String,
        width: Int,
        foregroundColor: Int,
        backgroundColor: Int
    ): Bitmap {
        // The advanced path is always square, with width used for both sides.
        val bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
        
        // 填充背景
        for (y in 0 until width) {
            for (x in 0 until width) {
                bitmap.setPixel(x, y, backgroundColor)
            }
        }

        // 计算模块大小（按25x25的模块计算）
        val moduleCount = 25
        // Integer division: a 260 px width gives 10 px modules and a 250 px grid centered at
        // offset 5. Below 25 px the size is 0, so only the background is left.
        val moduleSize = width / moduleCount

        // 绘制更复杂的图案
        drawImprovedQRPattern(bitmap, content, moduleSize, foregroundColor)

        return bitmap
    }

    /**
     * 绘制改进的二维码图案
     */
    private fun drawImprovedQRPattern(
        bitmap: Bitmap,
        content: String,
        moduleSize: Int,
        color: Int
    ) {
        val size = bitmap.width
        val moduleCount = 25
        val startX = (size - moduleCount * moduleSize) / 2
        val startY = (bitmap.height - moduleCount * moduleSize) / 2

        // 绘制定位点
        drawEnhancedPositionPattern(bitmap, startX, startY, moduleSize, color)
        // Offset 18 is 25 - 7, so the right and bottom markers end on the grid's last module.
        drawEnhancedPositionPattern(bitmap, startX + moduleSize * 18, startY, moduleSize, color)
        drawEnhancedPositionPattern(bitmap, startX, startY + moduleSize * 18, moduleSize, color)

        // 根据内容生成数据区域
        drawEnhancedDataPattern(bitmap, content, startX, startY, moduleSize, color)
    }

    /**
     * 绘制增强的定位检测图案
     */
    private fun drawEnhancedPositionPattern(
        bitmap: Bitmap,
        startX: Int,
        startY: Int,
        moduleSize: Int,
        color: Int
    ) {
        // 绘制7x7的定位点
        for (i in 0 until 7) {
            for (j in 0 until 7) {
                if (i == 0 || i == 6 || j == 0 || j == 6 || (i >= 2 && i <= 4 && j >= 2 && j <= 4)) {
                    fillSquare(bitmap, startX + i * moduleSize, startY + j * moduleSize, moduleSize, color)
                }
            }
        }
    }

    /**
     * 根据内容的字节绘制数据区域
     */
    private fun drawEnhancedDataPattern(
        bitmap: Bitmap,
        content: String,
        startX: Int,
        startY: Int,
        moduleSize: Int,
        color: Int
    ) {
        // Kotlin encodes as UTF-8 here; empty content leaves the data area blank, since the modulo
        // below divides by the byte count.
        val contentBytes = content.toByteArray()
        if (contentBytes.isEmpty()) return

        for (i in 0 until 25) {
            for (j in 0 until 25) {
                // 跳过定位点区域
                if (i < 7 && j < 7) continue
                // Skips modules 18 to 24 on the right and bottom, the area of the markers placed
                // at module 18.
                if (i > 17 && j < 7) continue
                if (i < 7 && j > 17) continue

                // 使用内容字节和位置来决定是否填充
                val index = (i + j) % contentBytes.size
                // The byte index cycles along anti-diagonals (i + j), and the tested bit is (i *
                // j) mod 8. For content "A" (0x41, binary 01000001) at i = 7, j = 0, the shift is
                // 0 and bit 0 is 1, so that module fills. Sign extension from toInt does not
                // affect bits 0 to 7.
                val shouldFill = (contentBytes[index].toInt() shr (i * j % 8)) and 1 == 1

                if (shouldFill) {
                    fillSquare(
                        bitmap,
                        startX + i * moduleSize,
                        startY + j * moduleSize,
                        moduleSize,
                        color
                    )
                }
            }
        }
    }
}
