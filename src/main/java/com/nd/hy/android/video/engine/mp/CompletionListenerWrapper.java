/*
 * Forwards MediaPlayer completion callbacks to StatefulMediaPlayer.notifyCompletion, which records
 * the new state before calling the wrapped listener. Instances come only from wrap, and
 * StatefulMediaPlayer installs one each time a completion listener is set, even a null one.
 */
package com.nd.hy.android.video.engine.mp;

import android.media.MediaPlayer;

/**
 * 包装{@link MediaPlayer.OnCompletionListener}，回调前先更新播放器状态
 */
final class CompletionListenerWrapper implements MediaPlayer.OnCompletionListener {
	private final StatefulMediaPlayer player;
	private final MediaPlayer.OnCompletionListener listener;

	private CompletionListenerWrapper(StatefulMediaPlayer player, MediaPlayer.OnCompletionListener listener) {
		this.player = player;
		this.listener = listener;
	}

	public static MediaPlayer.OnCompletionListener wrap(StatefulMediaPlayer player, MediaPlayer.OnCompletionListener listener) {
		return new CompletionListenerWrapper(player, listener);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		player.notifyCompletion(listener, mp);
	}
}
