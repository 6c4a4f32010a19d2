/*
 * Streams a local file to a device through HttpThroughUtil as a series of register write commands,
 * then confirms delivery by reading back a status block. sendFile writes the file name and
 * modification time, waits, and polls until the device reports status 1 with all-zero package
 * numbers. Only then is the file split into 200-byte packages, sent one at a time. After every
 * 50th package and after the last one, the package numbers the device reports are compared with
 * what was sent, missing ones are resent, and the status read repeats. Progress, success and
 * failure all go to downloadCallback, and one counter, checkStatus, limits retries in every
 * polling stage.
 */
package com.zallavia.local.ui.upgradebluetooth.util

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.clj.fastble.utils.HexUtil
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.base.http.callback.DownloadCallback
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.upgrade.util.upgrade.UpgradeErrorType
import com.zallavia.local.ui.upgradebluetooth.bean.BluetoothStatusBean
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.AnalysisBluetoothStatusType
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.password.PermissionPasswordBean
import com.zallavia.local.util.password.PermissionPasswordListener

import java.util.Locale

import timber.log.Timber

/**
 * filePath is read twice: once for its name and modification time, and again for its bytes once
 * the device reports it is ready.
 */
class BluetoothSendFile
(
    val filePath: String,
    val downloadCallback: DownloadCallback<String>? = null
)
{
    // Six two-digit hex fields (year offset, month, day, hour, minute, second) built in
    // sendFileName and reused at the head of every package header.
    var lastFileChangeTime = ""
    // Header shared by every package write: the time fields, the file size in 8 hex digits and the
    // package count in 4, making 24 hex digits in all.
    var pageBeginHex = ""
    // The whole file as hex, padded so its length is exactly totalPackage * 400 characters. This
    // lets getCurrentIndexDataHex cut every package at a fixed 400-character stride.
    var mFileDataHex = ""

    var totalFileSize = 0      //文件大小
    var totalPackage = 0       //总包数
    // 1-based index of the package last sent in sequence. Batch checks and the end-of-file test
    // compare it with totalPackage; completePackageIndex moves in step with it and only feeds the
    // progress figure.
    var packageIndex = 0
    var completePackageIndex = 0
    var lastPackageDataCount = 0 //最后一帧的数量
    // Retry counter shared by the status polls. A failing stage gives up once it reaches 6, and
    // success paths reset it to 0.
    var checkStatus = 0 //检查升级状态

    // Reports the start and begins with the name step; every later step is triggered from a
    // callback.
    fun sendFile()
    {
        downloadCallback?.onStart()
        sendFileName()
    }

    // The payload is 64 values of name bytes, 16 values of FFFF and 3 values of time: 83
    // four-hex-digit values in all, matching registers 13400 through 13482 inclusive.
    private fun sendFileName()
    {
        val fileName = FileUtils.getFileName(filePath)
        Timber.tag("UpgradeUtil").d("下发文件名：${fileName}\n文件路径：${filePath}")
        val fileNameHex = getFileNameHex(fileName!!) //转成16进制
        var fileNameEnd = ""
        repeat(16) { fileNameEnd += "FFFF" }
        //文件时间
        var fileTime = ""
        val time = FileUtils.getFileLastModified(filePath)
        val year = TimeUtils.millis2String(time, "yyyy")
        val month = TimeUtils.millis2String(time, "MM")
        val day = TimeUtils.millis2String(time, "dd")
        val hour = TimeUtils.millis2String(time, "HH")
        val minute = TimeUtils.millis2String(time, "mm")
        val second = TimeUtils.millis2String(time, "ss")
        // Years after 2000 are sent as an offset, so 2024 becomes 24, written "18".
        fileTime += if (NumberUtil.parseInt(year) > 2000)
        {
            intToHexString(NumberUtil.parseInt(year) - 2000)
        } else
        {
            intToHexString(NumberUtil.parseInt(year))
        }
        fileTime += intToHexString(NumberUtil.parseInt(month))
        fileTime += intToHexString(NumberUtil.parseInt(day))
        fileTime += intToHexString(NumberUtil.parseInt(hour))
        fileTime += intToHexString(NumberUtil.parseInt(minute))
        fileTime += intToHexString(NumberUtil.parseInt(second))
        // Saved for pageBeginHex, so the package headers repeat exactly the time that was sent
        // with the name.
        lastFileChangeTime = fileTime
        val cmd = Instruct.newWriteCmdWithFuncode(
            224, 0, 13400,
            13482,
            stringToValues(fileNameHex + fileNameEnd + lastFileChangeTime)
        )
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String>
        {
            override fun onStart()
            {}

            override fun onSuccess(result: String?)
            {
                Timber.tag("UpgradeUtil").d("下发文件名成功：${result}")
                downloadCallback?.sendBroadcastFrame(true)
                // The device is given 5 seconds before its status is read. The status poll re-runs
                // this method on a miss, so each retry also waits 5 seconds.
                ThreadUtils.runOnUiThreadDelayed({ requestUpdateStatus() }, 5000)
            }

            // A failed name write ends the transfer at once, without using the retry counter.
            override fun onFail(error: String?, e: Exception?)
            {
                Timber.tag("UpgradeUtil").e(e, "下发文件名失败：${error}")
                downloadCallback?.onfinish()
                downloadCallback?.sendBroadcastFrame(false)
                val errorString =
                    StringUtils.getString(R.string.升级状态异常) + "：" + StringUtils.getString(R.string.无法获取到设备升级状态) + "（" + UpgradeErrorType.ERROR_TYPE_10105 + "）" + "\n" +
                            StringUtils.getString(R.string.处理建议) + "：\n\t1." + StringUtils.getString(R.string.请检查蓝牙连接或者重新上电后再试) + ";" + "\n\t2." + StringUtils.getString(R.string.请检查设备状态是否正常可以尝试重新上电后再升级) + ";" + "\n\n*" + StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                downloadCallback?.onFail(errorString, e)
            }

            override fun onfinish()
            {}
        })
    }

    /**
     * 请求蓝牙升级状态
     */
    private fun requestUpdateStatus()
    {
        // Reads 51 registers starting at 13590 with function code 3. checkPagkage reads the same
        // block, and AnalysisBluetoothStatusType turns it into a BluetoothStatusBean.
        val cmd = Instruct.newReadCmd(
            DeviceUtil.getAddress(), 3,
            13590, 51
        )
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String>
        {
            override fun onStart()
            {}

            override fun onSuccess(result: String?)
            {
                Timber.tag("UpgradeUtil").d("检查升级状态和包编号：${result}")
                AnalysisBluetoothStatusType(cmd, result,
                    object : AnalysisListener
                    {
                        override fun getResult(result: AnalysisResultBean?)
                        {
                            Timber.tag("UpgradeUtil").d("检查升级状态和包编号：${result?.data}")
                            var status = 0
                            val bean = result?.data
                            if (bean is BluetoothStatusBean)
                            {
                                status = bean.status
                                // The device counts as ready when it reports status 1 and every
                                // reported package number is zero.
                                if (bean.status == 1 && isInitNumber(bean.packageNumbers))
                                { //进入升级模式成功
                                    checkStatus = 0
                                    sendFileDataInit()
                                    return
                                }
                            }

                            // Starting from checkStatus 0, this allows six resends of the name, so
                            // at most seven status reads. After that the transfer fails with code
                            // 10106 and the last status seen, which is 0 when no bean was parsed.
                            if (checkStatus >= 6)
                            {
                                Timber.tag("UpgradeUtil").d("检查升级状态和包编号：超次数")
                                downloadCallback?.onfinish()
                                val errorString =
                                    StringUtils.getString(R.string.升级状态异常) + "：" + StringUtils.getString(R.string.无法进入升级状态) + "（" + UpgradeErrorType.ERROR_TYPE_10106 + ":$status" + "）" + "\n" +
                                            StringUtils.getString(R.string.处理建议) + "：\n\t1." + StringUtils.getString(R.string.请检查蓝牙连接或者重新上电后再试) + ";" + "\n\t2." + StringUtils.getString(R.string.请检查设备状态是否正常可以尝试重新上电后再升级) + ";" + "\n\t3." + StringUtils.getString(R.string.请检查设备升级包是否正确) + ";" +
                                            "\n\n*" + StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                                downloadCallback?.onFail(errorString, null)
                            } else
                            {
                                checkStatus++
                                sendFileName()
                            }
                        }
                    }).startAnalysis()
            }

            // A failed read is retried the same way as a not-ready reply, but when the limit is
            // reached it fails with code 10105.
            override fun onFail(error: String?, e: Exception?)
            {
                if (checkStatus >= 6)
                {
                    Timber.tag("UpgradeUtil").d("检查升级状态和包编号：超次数")
                    downloadCallback?.onfinish()
                    val errorString =
                        StringUtils.getString(R.string.升级状态异常) + "：" + StringUtils.getString(R.string.无法获取到设备升级状态) + "（" + UpgradeErrorType.ERROR_TYPE_10105 + "）" + "\n" +
                                StringUtils.getString(R.string.处理建议) + "：\n\t1." + StringUtils.getString(R.string.请检查蓝牙连接或者重新上电后再试) + ";" + "\n\t2." + StringUtils.getString(R.string.请检查设备状态是否正常可以尝试重新上电后再升级) + "" + ";" + "\n\n*" + StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                    downloadCallback?.onFail(errorString, e)
                } else
                {
                    checkStatus++
                    sendFileName()
                }
            }

            override fun onfinish()
            {}
        })
    }

    // Runs once the device is ready: it fixes the package layout and sends package 1.
    private fun sendFileDataInit()
    {
        val result = FileIOUtils.readFile2BytesByStream(filePath)
        totalFileSize = result.size
        // Package count is a ceiling division. A 1050-byte file gives 5 full packages plus 50
        // bytes, so totalPackage is 6 and lastPackageDataCount is 50.
        totalPackage = result.size / 200
        lastPackageDataCount = result.size % 200
        if (lastPackageDataCount > 0)
        {
            totalPackage++
        }
        packageIndex = 1
        completePackageIndex = 1
        val fileData = HexUtil.formatHexString(result, false)
        // Padding makes the last package a full 200 bytes. In the 1050-byte example, 150 zero
        // bytes are appended and the hex grows to 2400 characters.
        mFileDataHex = fileHexWithFileDataHex(fileData!!)
        val bytesSize = hexStringWithCountAddr(totalFileSize, 2)
        val packageSize = hexStringWithCountAddr(totalPackage, 1)
        // For a 1050-byte file in 6 packages, the size part is 0000041a and the count part is
        // 0006.
        pageBeginHex = lastFileChangeTime + bytesSize + packageSize
        makeNotify(packageIndex)
    }

    // The payload is 24 header digits, a 4-digit 1-based package index and 400 data digits: 428
    // hex digits, or 107 values, matching registers 13483 through 13589.
    private fun makeNotify(currentIndex: Int)
    {
        val cmd = Instruct.newWriteCmdWithFuncode(
            224, 0, 13483,
            13589,
            stringToValues(pageBeginHex + hexStringWithCountAddr(currentIndex, 1) + getCurrentIndexDataHex(currentIndex, mFileDataHex))
        )
        Timber.tag("UpgradeUtil").d("下发具体的包：$cmd")
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String>
        {
            override fun onStart()
            {}

            override fun onSuccess(result: String?)
            {
                Timber.tag("UpgradeUtil").d("下发具体的包：成功：$result")
                checkNotify()
            }

            // A failed write is not resent here. The package shows up as missing in the next
            // package-number check and is resent then.
            override fun onFail(error: String?, e: Exception?)
            {
                Timber.tag("UpgradeUtil").d("下发具体的包：异常：$currentIndex;;$error")
                checkNotify()
            }

            override fun onfinish()
            {}
        })
    }


    // Decides after each package write whether to check, finish or move on. Progress uses
    // completePackageIndex, so 3 of 6 packages gives 50.0.
    @Synchronized
    private fun checkNotify()
    {
        val progress = NumberUtil.parseDoubleScale((completePackageIndex * 100.0 / totalPackage).toString(), 2)
        downloadCallback?.onProgress(progress)

        // Every 50th package triggers a check, which goes through sendPassword first. This branch
        // is also taken when the last package index is a multiple of 50.
        if (packageIndex % 50 == 0)
        { //一次播50包验证一次
            sendPassword()
        } else
        {
            if (packageIndex == totalPackage)
            { //包发送完成
                // The last package is followed by a 3-second wait here, plus the 3-second wait
                // inside checkPagkage.
                ThreadUtils.runOnUiThreadDelayed({ checkPagkage() }, 3 * 1000)
                return
            }
            // Otherwise the next package is sent 300 ms later, and both indices advance together.
            ThreadUtils.runOnUiThreadDelayed({
                packageIndex++
                completePackageIndex++
                makeNotify(packageIndex)
            }, 300)
        }
    }

    /**
     * 查询升级状态和包编号
     */
    private fun checkPagkage()
    {
        // Every status check starts with a 3-second delay, including its own retries, so repeated
        // failures are spaced at least 3 seconds apart.
        ThreadUtils.runOnUiThreadDelayed({
            val cmd = Instruct.newReadCmd(
                DeviceUtil.getAddress(), 3,
                13590, 51
            )
            Timber.tag("UpgradeUtil").d("检查升级状态和包编号：发送指令：$cmd")
            HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String>
            {
                override fun onStart()
                {}

                override fun onSuccess(result: String?)
                {
                    Timber.tag("UpgradeUtil").d("检查升级状态和包编号：收到指令：$result")
                    AnalysisBluetoothStatusType(cmd, result,
                        object : AnalysisListener
                        {
                            override fun getResult(result: AnalysisResultBean?)
                            {
                                dealCheckPackage(result)
                            }
                        }).startAnalysis()
                }

                override fun onFail(error: String?, e: Exception?)
                {
                    Timber.tag("UpgradeUtil").d("检查升级状态和包编号：异常：$error")
                    // Starting from 0, six failed reads in a row are retried before the transfer
                    // fails with code 10001.
                    if (checkStatus >= 6)
                    {
                        downloadCallback?.onfinish()
                        val errorString =
                            StringUtils.getString(R.string.文件下发失败) + "：" + StringUtils.getString(R.string.文件下发中断) + "（" + UpgradeErrorType.ERROR_TYPE_10001 + "）" + "\n" +
                                    StringUtils.getString(R.string.处理建议) + "：\n" + "\t1." + StringUtils.getString(R.string.请检查蓝牙连接或者重新上电后再试) + ";" + "\n\n*" + StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                        downloadCallback?.onFail(errorString, null)
                    } else
                    {
                        checkStatus++
                        checkPagkage()
                    }
                }

                override fun onfinish()
                {}

            })

        }, 3000)
    }

    // Handles the status read that follows a batch. Status 1 compares package numbers, 2 ends in
    // success and 4 ends with code 10201.
    @Synchronized
    private fun dealCheckPackage(result: AnalysisResultBean?)
    {
        Timber.tag("UpgradeUtil").d("检查升级状态和包编号：getResult：${result?.data}")
        if (result != null)
        {
            val packageBean = result.data
            if (packageBean is BluetoothStatusBean)
            {
                // A status of 1, 2 or 4 clears the counter; any other reply counts toward the six
                // retries below.
                if (packageBean.status == 1 || packageBean.status == 2 || packageBean.status == 4) checkStatus = 0
                when (packageBean.status)
                {
                    1 ->
                    {
                        val packageArray = isRepairPackage(packageBean.packageNumbers)
                        //补包
                        if (packageArray.isEmpty())
                        { //不需要补包
                            checkStatus = 0
                            // With no gaps, the last batch ends in success 10 seconds later;
                            // otherwise the next batch starts with the following package.
                            if (packageIndex == totalPackage)
                            { //包发送完成
                                ThreadUtils.runOnUiThreadDelayed({
                                    downloadCallback?.onfinish()
                                    downloadCallback?.onSuccess(StringUtils.getString(R.string.文件上传成功))
                                }, 10 * 1000)
                                return
                            }
                            packageIndex++
                            completePackageIndex++
                            makeNotify(packageIndex)
                        } else
                        {
                            enterRepairPackage(packageArray, 0)
                        }
                        return
                    }

                    // Status 2 ends in success after the same 10-second delay, without checking
                    // package numbers.
                    2 ->
                    { //升级包发送完成
                        ThreadUtils.runOnUiThreadDelayed({
                            downloadCallback?.onfinish()
                            downloadCallback?.onSuccess(StringUtils.getString(R.string.文件上传成功))
                        }, 10 * 1000)
                        return
                    }

                    4 ->
                    { //升级异常
                        downloadCallback?.onfinish()
                        val errorString =
                            StringUtils.getString(R.string.升级失败) + "：" + StringUtils.getString(R.string.设备升级失败) + "（" + UpgradeErrorType.ERROR_TYPE_10201 + "）" + "\n" +
                                    StringUtils.getString(R.string.处理建议) + "：\n\t1." + StringUtils.getString(R.string.请检查设备升级包是否正确) + ";" + "\n\t2." + StringUtils.getString(R.string.请查看设备版本号是否匹配) + ";" + "" + "\n\t3." + StringUtils.getString(R.string.请检查设备状态是否正常可以尝试重新上电后再升级) + ";" + "\n\n*" + StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
                        downloadCallback?.onFail(errorString, null)
                        return
                    }
                }
            }
        }
        // Reached for a null result, data that is not a BluetoothStatusBean, and status values
        // other than 1, 2 and 4.
        if (checkStatus >= 6)
        {
            downloadCallback?.onfinish()
            val errorString =
                StringUtils.getString(R.string.文件下发失败) + "：" + StringUtils.getString(R.string.文件下发中断) + "（" + UpgradeErrorType.ERROR_TYPE_10001 + "）" + "\n" +
                        StringUtils.getString(R.string.处理建议) + "：\n" + "\t1." + StringUtils.getString(R.string.请检查蓝牙连接或者重新上电后再试) + ";" + "\n\n*" + StringUtils.getString(R.string.如果问题未解决请联系厂家) + "。"
            downloadCallback?.onFail(errorString, null)
        } else
        {
            checkStatus++
            checkPagkage()
        }
    }

    // Walks the repair list by index, waiting 600 ms between steps. Once index passes the end it
    // reads the status again, so a resend that still failed is found and sent again.
    @Synchronized
    private fun enterRepairPackage(repairPackages: List<Int>, index: Int)
    {
        ThreadUtils.runOnUiThreadDelayed({
            if (index >= repairPackages.size)
            { //补包完成
                checkPagkage()
                return@runOnUiThreadDelayed
            }
            toRepairPackage(index, repairPackages)
        }, 600)
    }

    // Resends one package with the same header and register range as makeNotify, taking the index
    // from the repair list instead of packageIndex.
    private fun toRepairPackage(index: Int, repairPackages: List<Int>)
    {
        val cmd = Instruct.newWriteCmdWithFuncode(
            224, 0, 13483,
            13589,
            stringToValues(pageBeginHex + hexStringWithCountAddr(repairPackages[index], 1) + getCurrentIndexDataHex(repairPackages[index], mFileDataHex))
        )
        Timber.tag("UpgradeUtil").d("补帧请求指令：${cmd}")
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String>
        {
            override fun onStart()
            {}

            override fun onSuccess(result: String?)
            {
                Timber.tag("UpgradeUtil").d("补帧请求指令成功：${result}")
                enterRepairPackage(repairPackages, index + 1)
            }

            // A failed resend still moves on to the next entry; the closing status check catches
            // it.
            override fun onFail(error: String?, e: Exception?)
            {
                Timber.tag("UpgradeUtil").e(e, "补帧请求指令异常：${error}")
                enterRepairPackage(repairPackages, index + 1)
            }

            override fun onfinish()
            {}
        })
    }

    /**
     * 发送密码
     */
    private fun sendPassword()
    {
        // Both outcomes of the password send lead to the same package check, so a password failure
        // does not stop the transfer.
        PermissionPasswordBean(object : PermissionPasswordListener
        {
            override fun onSuccess()
            {
                checkPagkage()
            }

            override fun onFail(reason: String?)
            {
                checkPagkage()
            }

            override fun onInfo(reason: String?)
            {
                Timber.tag("UpgradeUtil").d("权限密码：${reason}")
            }
        }).sendDirectPassword()
    }

    // Returns the package indices the device did not report. Example: packageIndex 100 compares
    // indices 51..100 with packageNumbers[0..49].
    private fun isRepairPackage(packageNumbers: IntArray): MutableList<Int>
    {
        var checkCount = 50
        // For a final partial batch, e.g. totalPackage 120, checkCount is 120 % 50 = 20,
        // covering indices 101..120.
        if (totalPackage == packageIndex && totalPackage % 50 != 0) checkCount = totalPackage % 50

        val repairPackage = mutableListOf<Int>()
        for (i in 0 until checkCount)
        {
            val index = packageIndex - checkCount + 1 + i
            // packageNumbers must hold at least checkCount values; position i is expected to
            // contain the i-th index of the batch.
            if (index != packageNumbers[i])
            {
                repairPackage.add(index)
                Timber.tag("UpgradeUtil").d("需要补帧位置：$index")
            }
        }
        return repairPackage
    }

    // Package 3 takes characters 800 to 1200, which is bytes 400 to 599 of the padded file. An
    // empty string is returned when the hex length is not a multiple of 4.
    private fun getCurrentIndexDataHex(currentIndex: Int, packageHex: String): String
    {
        if (packageHex.length % 4 != 0)
        {
            return ""
        }
        return packageHex.substring((currentIndex - 1) * 400, currentIndex * 400)
    }

    /**
     * 文件数据的hex拼最后要补齐的hex
     */
    private fun fileHexWithFileDataHex(fileDataHex: String): String
    {
        // A file that is an exact multiple of 200 bytes gets no padding.
        if (lastPackageDataCount == 0)
        {
            return fileDataHex
        }
        // The loop appends count "00" pairs, each standing for one zero byte.
        val count = 200 - lastPackageDataCount
        var d = ""
        for (i in 0 until count)
        {
            d = if (i == 0)
            {
                fileDataHex + "00"
            } else
            {
                d + "00"
            }
        }
        return d
    }

    /**
     * int类型转hex，默认一位+二位
     */
    private fun hexStringWithCountAddr(value: Int, len: Int): String
    {
        // The hex is first padded to an even digit count, then left-padded with zeros to len * 4
        // digits. For example, 1050 gives "41a", then "041a", then "0000041a" for len 2. A value
        // wider than len * 4 digits is returned unpadded and longer.
        var d = Integer.toHexString(value)
        if (d.length % 2 != 0)
        { //补齐位数
            d = "0$d"
        }
        var addhex = ""
        for (i in 0 until len * 4 - d.length)
        {
            addhex += "0"
        }
        return addhex + d
    }

    // True when every value is zero, and also for an empty array.
    private fun isInitNumber(nums: IntArray): Boolean
    {
        for (i in nums)
        {
            if (i != 0)
            {
                return false
            }
        }
        return true
    }

    // Splits the hex into 4-digit groups, each turned into one int value through ByteUtils. It
    // returns null when the length is not a multiple of 4, so callers must build their hex in
    // whole groups.
    private fun stringToValues(hexStr: String): IntArray?
    {
        if (hexStr.length % 4 != 0)
        {
            return null
        }
        val ints = IntArray(hexStr.length / 4)
        for (i in ints.indices)
        {
            ints[i] = ByteUtils.bytes2Int(ByteUtils.hexStringToBytes(hexStr.substring(i * 4, (i + 1) * 4)))
        }
        return ints
    }

    // Returns at least two uppercase digits; for example, 5 gives "05" and 24 gives "18".
    private fun intToHexString(data: Int): String
    {
        val tmp = StringBuilder()
        val dataStr = Integer.toHexString(data)
        if (dataStr.length < 2) //不足两位时前面补0
        {
            tmp.append(0)
        }
        tmp.append(dataStr)
        return tmp.toString().uppercase(Locale.getDefault())
    }

    /**
     * 文件名转hex
     */
    private fun getFileNameHex(fileName: String): String
    {
        // The output of ByteUtils.str2HexStr is split on spaces. The first 128 pieces are kept and
        // missing ones are filled with "00", so a longer name is cut.
        var fileHex = ByteUtils.str2HexStr(fileName)
        val needHexLength = 32 * 4
        val replaceFiles = fileHex.split(" ")
        fileHex = ""
        for (index in 0 until needHexLength)
        {
            fileHex += if (index < replaceFiles.size)
            {
                replaceFiles[index]
            } else
            {
                "00"
            }
        }
        return fileHex
    }
}
