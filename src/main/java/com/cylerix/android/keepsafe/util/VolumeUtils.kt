/*
 * Raises or halves the music stream volume and can switch the ringer to normal. It remembers the
 * originals in object-wide state so restoreVolume can put them back. Each setter records the
 * original only when nothing is saved yet. Repeated calls therefore keep the first value until
 * restoreVolume clears it.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import android.media.AudioManager

object VolumeUtils {
    /**
     * -1 means no stream volume is saved.
     */
    private var savedStreamVolume = -1
    /**
     * Uses the same -1 convention as the stream volume.
     */
    private var savedRingerMode = -1

    fun maximizeVolume(context: Context) {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (savedStreamVolume == -1)
            savedStreamVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        try {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setMediumVolume(context: Context) {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // For example a maximum of 15 gives 7.
        val volume = maxVolume / 2
        val nowVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Returns early only when the volume is already above half and the ringer is normal. A
        // quieter stream, or any non-normal ringer, still ends at exactly half.
        if (nowVolume > volume && audio.ringerMode == AudioManager.RINGER_MODE_NORMAL)
            return

        if (audio.ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            savedRingerMode = audio.ringerMode
            try {
                audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
            } catch (e: Exception) {
                e.printStackTrace()
                // Forgets the saved mode when the switch fails, so restoreVolume will not touch
                // the ringer.
                savedRingerMode = -1
            }
        }
        if (savedStreamVolume == -1)
            savedStreamVolume = nowVolume
        try {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun restoreVolume(context: Context) {
        if (savedStreamVolume == -1 && savedRingerMode == -1)
            return
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The ringer is restored before the volume, and its saved value is cleared even if
        // restoring fails.
        if (savedRingerMode != -1) {
            try {
                audio.ringerMode = savedRingerMode
            } catch (e: Exception) {
                e.printStackTrace()
            }
            savedRingerMode = -1
        }
        if (savedStreamVolume != -1) {
            try {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, savedStreamVolume, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        savedStreamVolume = -1
    }
}
