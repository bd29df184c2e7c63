/*
 * Plays a media URL with Android's MediaPlayer inside a surface view and keeps its state in step
 * with native code through a handle and a shape id. Native code drives playback through
 * updatePlayerStatus, which starts, pauses, seeks and sets looping. Controller actions (start,
 * pause, seekTo) report back through onSyncPlayerStatus, and a handler repeats that report every
 * three seconds while playing. Errors from preparing or playing go to onPlayerError. setMediaUrl
 * begins preparation, and play requested earlier takes effect in onPrepared; close or detaching
 * from the window resets and releases the player.
 */
package video.pano.rtc.api;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.welvavia.rtc.impl.PLogger;

public class PanoMediaPlayerView extends PanoPlayerView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaController.MediaPlayerControl {

    private static final String TAG = "PanoMediaPlayerView";

    private static final Object handleLock = new Object();
    private final SurfaceView mSurfaceView;
    private final MediaController mediaController;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private boolean mIsPrepared = false;
    /**
     * Target position in milliseconds from the last updatePlayerStatus; onPrepared seeks here, so
     * a position sent before preparation is not lost.
     */
    private int mSyncTS = 0;

    private static final int SHOW_CONTROLLER = 1;
    private static final int HIDE_CONTROLLER = 2;
    private static final int UPDATE_PROGRESS = 3;
    /**
     * Runs on the thread that created the view; UPDATE_PROGRESS reposts itself every 3000 ms only
     * while the player is playing, so pausing or stopping ends the loop.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_CONTROLLER:
                    mediaController.show();
                    break;
                case HIDE_CONTROLLER:
                    mediaController.hide();
                    break;
                case UPDATE_PROGRESS:
                    if(mPlayer != null) {
                        updateTime();
                        if (mPlayer.isPlaying())
                            mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 3000);
                    }
                    break;
            }
        }
    };

    private MediaPlayer mPlayer;
    /**
     * Zero means there is no native peer: syncPlayerStatus skips its callback, and close and
     * detaching clear it before tearing down the player.
     */
    private long mNativeHandle;
    private String mShapeId;
    private String mMediaUrl = "";
    private boolean mIsPlay = false;
    private float mPlayTS = 0.f;
    /**
     * Drift in milliseconds allowed before a sync during playback forces a seek.
     */
    private static int kDefaultPlayReseekInterval = 3000;

    public PanoMediaPlayerView(Context context) {
        super(context);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        FrameLayout.LayoutParams svParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        svParams.gravity = Gravity.CENTER;
        addView(mSurfaceView, svParams);

        mediaController = new MediaController(context);
        mediaController.setAnchorView(this);
        mediaController.setMediaPlayer(this);

        initPlayer();
    }

    public PanoMediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context, attrs);
        mSurfaceView.getHolder().addCallback(this);
        FrameLayout.LayoutParams svParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        svParams.gravity = Gravity.CENTER;
        addView(mSurfaceView, svParams);

        mediaController = new MediaController(context);
        mediaController.setAnchorView(this);
        mediaController.setMediaPlayer(this);

        initPlayer();
    }

    private void initPlayer() {
        PLogger.i(TAG, "initPlayer");

        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * Releases the player for good; methods that check for null do nothing afterwards.
     */
    public void close() {
        PLogger.i(TAG,"close");
        mNativeHandle = 0;
        if(mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Clears the pending progress report and resets the player to idle, which needs setMediaUrl
     * again before another playback.
     */
    public void stopPlay() {
        PLogger.i(TAG,"stopPlay");
        mHandler.removeMessages(UPDATE_PROGRESS);
        if(mPlayer != null) {
            if(mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cleared so that no native report follows detachment; the player is then released as in
        // close.
        mNativeHandle = 0;
        stopPlay();

        if(mPlayer != null){
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

    }

    public void setShapeId(String shapeId) {
        mShapeId = shapeId;
    }

    public String getShapeId() {
        return mShapeId;
    }

    public void setNativeHandle(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    /**
     * Preparation is asynchronous, and onPrepared or onError follows. Any exception thrown here is
     * printed and reported to native code with the handle, shape id and URL.
     */
    public void setMediaUrl(String url) {
        mMediaUrl = url;
        try {
            mPlayer.setDataSource(mMediaUrl);
            mPlayer.prepareAsync();
            mPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } catch (Exception e) {
            e.printStackTrace();
            onPlayerError(mNativeHandle, mShapeId, mMediaUrl, "err:" + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        PLogger.i(TAG, "surfaceChanged " + w + "," + h);
    }

    /**
     * The player can render only once the surface exists. Touches on the surface show the
     * controller after preparation and return false so the event goes on.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        PLogger.i(TAG, "surfaceCreated");
        if(mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
        mSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaController != null && mIsPrepared) {
                    mediaController.show();
                }
                return false;
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        PLogger.i(TAG, "surfaceDestroyed");
    }

    /**
     * Seeks to the last synced position, using SEEK_CLOSEST on API 26 and above to land on the
     * nearest frame. It starts playback only if native code has asked for play.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        PLogger.i(TAG,"onPrepared");
        mediaController.setEnabled(true);
        mIsPrepared = true;
        mHandler.sendEmptyMessage(SHOW_CONTROLLER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mPlayer.seekTo(mSyncTS, MediaPlayer.SEEK_CLOSEST);
        } else {
            mPlayer.seekTo(mSyncTS);
        }

        if(mIsPlay) {
            mPlayer.start();
        }
    }

    /**
     * Without looping, the player is paused at the end and the controller stays up for five
     * seconds.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        PLogger.i(TAG,"onCompletion");
        if (!mPlayer.isLooping()) {
            mPlayer.pause();
        }
        if (mediaController != null) {
            mediaController.show(5000);
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not then call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        PLogger.i(TAG,"onError " + what + "," + extra);
        onPlayerError(mNativeHandle, mShapeId, mMediaUrl, "err:" + what + "," + extra);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        PLogger.i(TAG,"onSeekComplete "+ mp.getCurrentPosition() / 1000.f);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        PLogger.i(TAG,"onVideoSizeChanged " + width + ", " + height);
        mVideoWidth = width;
        mVideoHeight = height;
        // Posted so that the resize runs on the view's UI thread.
        post(() -> updateSurfaceViewSize());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaController != null && mIsPrepared) {
            mediaController.show();
        }
        return false;
    }

    private void updateTime() {
        syncPlayerStatus(mPlayer.getCurrentPosition());
    }

    /**
     * Starts the progress loop and reports the new state at once.
     */
    @Override
    public void start() {
        PLogger.i(TAG, "start");
        if(mPlayer != null) {
            mPlayer.start();
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
            syncPlayerStatus(mPlayer.getCurrentPosition());
        }
    }

    @Override
    public void pause() {
        PLogger.i(TAG, "pause");
        if(mPlayer != null) {
            mPlayer.pause();
            syncPlayerStatus(mPlayer.getCurrentPosition());
        }
    }

    @Override
    public void seekTo(int pos) {
        PLogger.i(TAG, "seekTo");
        if(mPlayer != null) {
            mPlayer.seekTo(pos);
            // the seek completes later: the position asked for is the one to share
            syncPlayerStatus(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return (mPlayer != null && mPlayer.isPlaying());
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getDuration() {
        return (mPlayer != null) ? mPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return (mPlayer != null) ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * playTS is in seconds, so 12.5 becomes mSyncTS 12500 ms. Play and pause are applied first,
     * then a seek if needSeekToTS asks for one, then looping. Before preparation, only mIsPlay and
     * mSyncTS are stored for onPrepared to use.
     */
    public void updatePlayerStatus(boolean isPlay, float playTS, boolean isRepeat) {
        PLogger.i(TAG, "updatePlayerStatus " + isPlay + ", ts:" + playTS + ", " + isRepeat);
        mIsPlay = isPlay;
        if(mIsPrepared && !mPlayer.isPlaying() && mIsPlay)
            mPlayer.start();

        if(mPlayer.isPlaying() && !mIsPlay)
            mPlayer.pause();

        mSyncTS = (int)(playTS * 1000.f);
        if(needSeekToTS(mSyncTS, isPlay)) {
            if(mIsPrepared) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    mPlayer.seekTo(mSyncTS, MediaPlayer.SEEK_CLOSEST);
                } else {
                    mPlayer.seekTo(mSyncTS);
                }
            }
        }
        mPlayer.setLooping(isRepeat);
    }

    @Override
    public void updateSize() {
        updateSurfaceViewSize();
    }

    /**
     * During playback, drift within 3000 ms is left alone: at 10000 ms a target of 12500 needs no
     * seek, while 14000 does because 10000 < 11000. While paused, every sync seeks.
     */
    private boolean needSeekToTS(int playTS, boolean isPlay) {
        int curTS = mPlayer.getCurrentPosition();
        if (isPlay) {
            if (curTS < playTS - kDefaultPlayReseekInterval || curTS > playTS + kDefaultPlayReseekInterval){
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Stays silent only when the player is stopped and play was not requested. Otherwise mIsPlay
     * is updated from the player, so a change from playing to paused is reported once; playTS goes
     * out in seconds.
     */
    private void syncPlayerStatus(int playTS) {
        PLogger.i(TAG, "syncPlayerStatus " + playTS + "," + mPlayer.isPlaying());
        if(!mPlayer.isPlaying() && !mIsPlay)
           return;

        mIsPlay = mPlayer.isPlaying();
        if(mNativeHandle != 0)
            onSyncPlayerStatus(mNativeHandle, mShapeId, mPlayer.isPlaying(), playTS / 1000.f, mPlayer.isLooping());
    }

    /**
     * Fits the video's aspect ratio inside the view. Video 1920x1080 in a 1000x1000 view gives
     * 1920*1000 > 1080*1000, so width stays 1000 and height = 1080*1000/1920 = 562 after integer
     * division. Skipped until the video size is known.
     */
    private void updateSurfaceViewSize() {
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            return ;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (mVideoWidth * viewHeight > mVideoHeight * viewWidth) {
            //(4, 3) > (3, 2), 以宽为基准
            viewHeight = mVideoHeight * viewWidth / mVideoWidth;
        } else {
            viewWidth = mVideoWidth * viewHeight / mVideoHeight;
        }
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        // Only parameters of the layout's own LayoutParams type get the new size; any other type
        // is set back unchanged.
        if (params instanceof LayoutParams) {
            LayoutParams lp = (LayoutParams)params;
            lp.width = viewWidth;
            lp.height = viewHeight;
        }
        mSurfaceView.setLayoutParams(params);
    }

    /**
     * Reports the shared play state to native code, with the position in seconds.
     */
    public static native void onSyncPlayerStatus(long nativeHandle, String shapeId, boolean isPlay, float playTS, boolean isLooping);
    public static native void onPlayerError(long nativeHandle, String shapeId, String mediaUrl, String errorMessage);
}
