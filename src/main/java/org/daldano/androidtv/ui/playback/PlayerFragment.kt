/*
 * Shows a full-screen player for the queue PlaybackHelper holds when the view is created, and
 * reports each track change back as the now-playing item. The view owns one ExoPlayer from
 * onCreateView to onDestroyView.
 */
package org.daldano.androidtv.ui.playback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import org.daldano.androidtv.util.PlaybackHelper
import org.daldano.sdk.model.api.BaseItemDto
import org.koin.android.ext.android.inject

/**
 * Plays PlaybackHelper's queue; Back leaves through the normal back stack.
 */
class PlayerFragment : Fragment() {
	private val playbackHelper by inject<PlaybackHelper>()
	private var player: ExoPlayer? = null
	private var queue = emptyList<Pair<BaseItemDto, String>>()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// The queue is read once; later changes to PlaybackHelper's queue do not reach this
		// player.
		val queue = playbackHelper.queue.value
		this.queue = queue
		val player = ExoPlayer.Builder(requireContext()).build()
		this.player = player
		player.addListener(object : Player.Listener {
			override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
				// The index maps back into the snapshot; getOrNull yields null instead of throwing
				// if the index falls outside it.
				playbackHelper.setNowPlaying(queue.getOrNull(player.currentMediaItemIndex)?.first)
			}
		})
		player.setMediaItems(queue.map { MediaItem.fromUri(it.second) })
		// Set before prepare, so playback starts on its own as soon as the first item is ready.
		player.playWhenReady = true
		player.prepare()
		return PlayerView(requireContext()).apply { this.player = player }
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		view.requestFocus()
	}

	override fun onDestroyView() {
		player?.release()
		player = null
		// A player opened after this one has set its own item already.
		if (playbackHelper.queue.value === queue) playbackHelper.setNowPlaying(null)
		super.onDestroyView()
	}
}
