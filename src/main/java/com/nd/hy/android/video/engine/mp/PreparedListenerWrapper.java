/*
 * Routes MediaPlayer prepared callbacks through StatefulMediaPlayer.notifyPrepared. This is how an
 * asynchronous preparation started with prepareAsync reaches its final state code, including when
 * the client registered a null listener.
 */
package com.nd.hy.android.video.engine.mp;

import android.media.MediaPlayer;

/**
 * 包装{@link MediaPlayer.OnPreparedListener}，回调前先更新播放器状态
 */
final class PreparedListenerWrapper implements MediaPlayer.OnPreparedListener {

	private final StatefulMediaPlayer player;
	private final MediaPlayer.OnPreparedListener listener;

	private PreparedListenerWrapper(StatefulMediaPlayer player, MediaPlayer.OnPreparedListener listener) {
		this.player = player;
		this.listener = listener;
	}

	public static MediaPlayer.OnPreparedListener wrap(StatefulMediaPlayer player, MediaPlayer.OnPreparedListener listener) {
		return new PreparedListenerWrapper(player, listener);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		player.notifyPrepared(listener, mp);
	}
}
