/*
 * Routes MediaPlayer error callbacks through StatefulMediaPlayer.notifyError so the error state is
 * recorded first. The boolean returned, which is false when no listener was given, tells
 * MediaPlayer whether the error was handled.
 */
package com.nd.hy.android.video.engine.mp;

import android.media.MediaPlayer;

final class ErrorListenerWrapper implements MediaPlayer.OnErrorListener {

	private final StatefulMediaPlayer player;
	private final MediaPlayer.OnErrorListener listener;

	private ErrorListenerWrapper(StatefulMediaPlayer player, MediaPlayer.OnErrorListener listener) {
		this.player = player;
		this.listener = listener;
	}

	public static MediaPlayer.OnErrorListener wrap(StatefulMediaPlayer player, MediaPlayer.OnErrorListener listener) {
		return new ErrorListenerWrapper(player, listener);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return player.notifyError(listener, mp, what, extra);
	}
}
