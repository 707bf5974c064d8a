/*
 * Loads a video into an empty player, prepares it and seeks to the position cached for its URL.
 */
package com.video.reelrewards.screens

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.video.reelrewards.models.VideoModel
import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.loadSavedVideoPosition(exoPlayer: ExoPlayer, video: VideoModel) {
    // A player that already holds media is left alone, so it is not reset or re-seeked.
    if (exoPlayer.mediaItemCount == 0) {
        exoPlayer.setMediaItem(MediaItem.fromUri(video.videoUrl))
        exoPlayer.prepare()

        val savedPosition = PlaybackCache.savedPositions[video.videoUrl] ?: 0L
        exoPlayer.seekTo(savedPosition)
    }
}
