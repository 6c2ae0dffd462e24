/*
 * Turns a MediaPlayer error callback's what/extra codes into a PlayError with a type, a readable
 * detail and a raw message. buildError starts from an UNKNOWN default and lets what mark a dead
 * media server. It then lets extra pick a more specific type. For malformed or system codes it
 * hands off to a helper that uses the URL suffix to tell an unsupported container from a decode or
 * system failure.
 */
package com.nd.hy.android.video.engine.mp;

import android.media.MediaPlayer;

import com.hy.frame.core.common.util.file.FileUtils2;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.engine.model.PlayErrorType;

public class PlayErrorBuilder {

    public PlayError buildError(MediaPlayer mp, String url, int what, int extra) {

        PlayError error = new PlayError();
        error.setType(PlayErrorType.UNKNOWN);
        error.setDetail("无法检测错误类型");
        // The message keeps both raw codes even when the type is narrowed later; for example, what
        // 1 and extra -1005 give "1 -- -1005".
        error.setMessage(what + " -- " + extra);

        // 服务器错误
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            error.setType(PlayErrorType.MEDIA_PLAYER_DEATH);
            error.setDetail("媒体服务器死亡");
        }

        // This switch runs after the server-died check, so a matching extra code replaces
        // MEDIA_PLAYER_DEATH, while extra values not listed leave the earlier type in place.
        switch (extra) {
        // io相关的操作有错误（文件/网络）
        case MediaPlayer.MEDIA_ERROR_IO:
            error.setType(PlayErrorType.IO_ERROR);
            error.setDetail("文件或网络相关的操作错误");
            break;
        // 格式错误
        case MediaPlayer.MEDIA_ERROR_MALFORMED:
            fillUnsupportedOrDecodeError(url, error);
            break;

        // 系统错误
        case MediaPlayer.MEDIA_ERROR_SYSTEM:
            fillSystemOrFormatError(url, error);
            break;

        case -1005:// 网络中断

            error.setType(PlayErrorType.NETWORK_ERROR);
            error.setDetail("失去连接");
            break;

        case -1002:// 无法解析

            error.setType(PlayErrorType.NETWORK_ERROR);
            error.setDetail("未知的主机");
            break;

        case -1003:// 无法连接

            error.setType(PlayErrorType.NETWORK_ERROR);
            error.setDetail("无法连接");
            break;

        case -1000:// 已经连接

            error.setType(PlayErrorType.NETWORK_ERROR);
            error.setDetail("已经连接");
            break;

        case -1001:// 无连接

            error.setType(PlayErrorType.NETWORK_ERROR);
            error.setDetail("无连接");
            break;
        }

        return error;

    }

    private void fillUnsupportedOrDecodeError(String url, PlayError error) {

        String urlSuffix = FileUtils2.getSuffix(url);

        // Only a suffix of exactly ".mp4" counts as a known container, so the error is put down to
        // the bitstream; any other suffix is reported as an unsupported format.
        if (!urlSuffix.equals(".mp4")) {
            error.setType(PlayErrorType.UNSUPPORTED_MEDIA);
            error.setDetail("不支持的视频格式");
        } else {
            error.setType(PlayErrorType.UNDECODE_MEDIA);
            error.setDetail("比特流不符合相关的编码标准或文件规范");
        }
    }

    private void fillSystemOrFormatError(String url, PlayError error) {

        String urlSuffix = FileUtils2.getSuffix(url);

        // Same suffix rule as for malformed media: non-.mp4 URLs become UNSUPPORTED_MEDIA and .mp4
        // URLs a generic SYSTEM_ERROR.
        if (!urlSuffix.equals(".mp4")) {
            error.setType(PlayErrorType.UNSUPPORTED_MEDIA);
            error.setDetail("不支持的视频格式");
        } else {
            error.setType(PlayErrorType.SYSTEM_ERROR);
            error.setDetail("系统错误");
        }
    }

}
