/*
 * Abstract base for video engines that declares PlaybackControl and adds no members of its own.
 */
package com.nd.hy.android.video.engine;

import com.nd.hy.android.video.engine.render.PlaybackControl;

public abstract class AbstractVideoEngine implements PlaybackControl {

}
