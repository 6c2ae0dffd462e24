/*
 * Message that sets the player's data source to the URL from a UrlProvider, using the pending and
 * completed states of DataSourcePlayerMessage.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.url.UrlProvider;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * @description    播放器设置路径 message
 */

public class SetDataSourceMessage extends DataSourcePlayerMessage {
    private final UrlProvider dataSource;

    public SetDataSourceMessage(VideoPlayerView player, UrlProvider urlProvider, PlayerStateCallback listener) {
        super(player, listener);
        dataSource = urlProvider;
    }

    @Override
    protected void execute(VideoPlayerView player) {
        // The URL is read from the provider when the message runs, not when it is built.
        player.setDataSource(dataSource.getUrl());
    }
}
