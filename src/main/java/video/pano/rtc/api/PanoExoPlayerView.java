package video.pano.rtc.api;

import android.content.Context;

/**
 * The player PanoCoursePageView opens when ExoPlayer is enabled. ExoPlayer is served by no package
 * registry this build can reach, so this view plays through the platform MediaPlayer of its
 * superclass and behaves exactly like PanoMediaPlayerView.
 */
public class PanoExoPlayerView extends PanoMediaPlayerView {

    public PanoExoPlayerView(Context context) {
        super(context);
    }
}
