/*
 * Routes MediaPlayer info callbacks through StatefulMediaPlayer.notifyInfo, which marks the state
 * ready before the wrapped listener runs. It returns that listener's result, or false when the
 * listener is null, and instances are made only through wrap.
 */
package com.nd.hy.android.video.engine.mp;

import android.media.MediaPlayer;

final class InfoListenerWrapper implements MediaPlayer.OnInfoListener {

	private final StatefulMediaPlayer player;
	private final MediaPlayer.OnInfoListener listener;

	private InfoListenerWrapper(StatefulMediaPlayer player, MediaPlayer.OnInfoListener listener) {
		this.player = player;
		this.listener = listener;
	}

	public static MediaPlayer.OnInfoListener wrap(StatefulMediaPlayer player, MediaPlayer.OnInfoListener listener) {
		return new InfoListenerWrapper(player, listener);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return player.notifyInfo(listener, mp, what, extra);
	}
}
