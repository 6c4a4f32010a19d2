/*
 * Plays asset sound files through one shared MediaPlayer and can keep a silent clip replaying to
 * keep the app alive. While keep-alive is on, the completion listener replays SOUND_FILE_SILENT
 * each time playback ends. startKeepAlive creates the player if needed and starts the first play.
 * stopKeepAlive only clears the flag, so the current clip finishes and is not replayed.
 */
package com.zallavia.local.util

import android.media.MediaPlayer
import android.text.TextUtils
import com.blankj.utilcode.util.Utils
import timber.log.Timber
import java.io.IOException

object MediaUtil {

    private var mediaPlayer: MediaPlayer? = null
    private var openKeepAlive = false
    val SOUND_FILE_SILENT: String = "silent_tts.wav"
    private val onCompletionListener = MediaPlayer.OnCompletionListener {
        Timber.tag("MediaUtil").d("KeepAlive")
        if (openKeepAlive) {
            playSound(SOUND_FILE_SILENT)
        }
    }

    fun init() {
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setOnCompletionListener(onCompletionListener)
    }

    /**开启保活*/
    fun startKeepAlive() {
        if (mediaPlayer == null) {
            init()
        }
        openKeepAlive = true
        playSound(SOUND_FILE_SILENT)
    }

    /**停止保活*/
    fun stopKeepAlive() {
        openKeepAlive = false
    }

    /**
     * 播放指定语音
     */
    fun playSound(fileName: String) {
        if (TextUtils.isEmpty(fileName)) {
            return
        }
        try {
            // Requires init or startKeepAlive to have created the player first, since every access
            // here uses !!.
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            // reset returns the player to idle so a new data source can be set. The asset
            // descriptor is closed once setDataSource has taken it.
            mediaPlayer!!.reset()
            val afd = Utils.getApp().assets.openFd(fileName)
            mediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            mediaPlayer!!.isLooping = false
            mediaPlayer!!.setOnCompletionListener(onCompletionListener)
            mediaPlayer!!.prepare()
            mediaPlayer!!.start()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            // On a state error the player is replaced with a new one, and the requested sound is
            // not retried.
            mediaPlayer = null
            mediaPlayer = MediaPlayer()
        }
    }

    fun onDestroy() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
    }
}
