/*
 * Binds one native whiteboard to Java. Most public calls pass the native handle and the whiteboard
 * id to a private native method, then wrap the int result with QResult.valueOf; strings, arrays
 * and objects come back as native code returns them. open() attaches a view: it registers a view
 * callback that opens, resizes and closes the native board as the surface changes, and it starts
 * the touch drawer on that view. detachView undoes this, and open, close, leave, stop and destroy
 * each run it first. Native events arrive at the @CalledByNative handlers, which turn raw ints
 * into API enums where needed before calling the user callback.
 */
package com.welvavia.rtc.impl;

import android.view.Surface;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.PanoCoursePageView;
import com.welvavia.rtc.api.RtcWbView;
import com.welvavia.rtc.api.RtcWhiteboard;
import com.welvavia.rtc.api.WBDocContents;
import com.welvavia.rtc.api.WBDocConvertConfig;
import com.welvavia.rtc.api.WBDocExtContents;
import com.welvavia.rtc.api.WBDocExtHtml;
import com.welvavia.rtc.api.WBDocInfo;
import com.welvavia.rtc.api.WBDrawEvent;
import com.welvavia.rtc.api.WBStamp;
import com.welvavia.rtc.api.WBVisionConfig;
import com.welvavia.rtc.base.annotation.CalledByNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import video.pano.rtc.impl.whiteboard.RtcWbDrawer;

/**
 * Wraps one native whiteboard, addressed by the native handle plus mWhiteboardId on every call,
 * and forwards native events to the user Callback as API enums.
 */
public class RtcWhiteboardImpl implements RtcWhiteboard {
    /**
     * Log prefix used by the open and close log lines.
     */
    private static final String TAG = "[pano]";

    /**
     * Not final because destroy() sets it to 0; every native call reads the current value.
     */
    private long mNativeHandle;
    /**
     * Fixed for the life of this object and also handed to the drawer, so every native call and
     * every drawn stroke target the same board.
     */
    private final String mWhiteboardId;
    /**
     * The user callback; while it is null, each native event handler returns without doing
     * anything.
     */
    private Callback mCallback;
    /**
     * Kept so that detachView can remove exactly the callback that open added to the view.
     */
    private RtcWbView.Callback mViewCallback;
    /**
     * The attached view, or null when none is attached. setToolType and the drawer callbacks below
     * read it.
     */
    private RtcWbView mWbView;
    /**
     * Set only by open(PanoCoursePageView) and cleared with the other view fields in detachView.
     */
    private PanoCoursePageView mCoursePageView;
    /**
     * One drawer per board, created once in the constructor; open starts it and detachView stops
     * it.
     */
    private final RtcWbDrawer mWbDrawer;

    RtcWhiteboardImpl(long nativeHandle, String whiteboardId) {
        mNativeHandle = nativeHandle;
        mWhiteboardId = whiteboardId;
        // Strokes are drawn by touch as on an annotation, the whiteboard id standing for the
        // annotation id. The drawer runs only while a view is attached (open to detachView).
        mWbDrawer = new RtcWbDrawer(nativeHandle, whiteboardId, new RtcWbDrawer.Callback() {
            @Override
            public void onGestureHandlerAdd(GestureHandler gesHandler) {
                // mWbView is read when the drawer calls back, not when the drawer is built, so
                // touches go to whichever view is attached at that moment.
                mWbView.setRtcTouchListener((view, event) -> gesHandler.handleEvent(event));
            }

            @Override
            public void onGestureHandlerRemove() {
                // A null listener leaves the view with no touch handling from this board.
                mWbView.setRtcTouchListener(null);
            }

            // Drawing action begin needs no work in this class.
            @Override
            public void onActionBegin() { }

            // Drawing action end needs no work in this class.
            @Override
            public void onActionEnd() { }
        });
    }

    /**
     * Only the handle is cleared, after the attached view is let go; later calls reach native code
     * with handle 0.
     */
    void destroy() {
        // The view callback is removed before the handle is cleared, so a later surface event
        // cannot reach native code through this board.
        detachView();
        mNativeHandle = 0;
    }

    @Override
    public QResult setCallback(Callback callback) {
        // This object is registered with native code even when callback is null. Events are then
        // dropped by the null checks in the handlers below.
        mCallback = callback;
        // Passing this registers the @CalledByNative handlers below with native code for this
        // whiteboard id.
        return QResult.valueOf(setCallback(mNativeHandle, mWhiteboardId, this));
    }

    @Override
    public QResult setRoleType(Constants.WBRoleType roleType) {
        // The enum's getValue code is what native code receives.
        return QResult.valueOf(setRoleType(mNativeHandle, mWhiteboardId, roleType.getValue()));
    }

    @Override
    public QResult open(final RtcWbView view) {
        // A view opened before is let go first, so only the latest view drives the board.
        detachView();
        // The handle is read when each event fires, so events after destroy() pass 0.
        mViewCallback = new RtcWbView.Callback() {
            @Override
            public void onViewReady(int viewId, int renderMode) {
                // Runs when the surface becomes ready after open() has returned; its native result
                // is dropped because no caller is waiting for it.
                open(mNativeHandle, mWhiteboardId, view.getHolder().getSurface());
            }

            @Override
            public void onViewSizeChanged(int width, int height) {
                // Each size change of the view is passed on in pixels, so the native board can
                // redraw at the new size.
                updateViewSize(mNativeHandle, mWhiteboardId, width, height);
            }

            @Override
            public void onViewDestroyed() {
                // The native board is closed, but the view callback stays registered, so a later
                // onViewReady opens it again on the new surface.
                close(mNativeHandle, mWhiteboardId);
            }
        };
        // The callback is added before the ready check below, so a surface that becomes ready
        // after the check is still caught by onViewReady.
        view.addCallback(mViewCallback);
        mWbView = view;
        // The drawer gets the application context rather than the view's context, together with
        // the view it attaches its touch handler to.
        mWbDrawer.start(GlobalRef.applicationContext, view);
        PLogger.i(TAG, "RtcWhiteboard.open " + mWhiteboardId + ", ready " + view.isViewReady());

        // If the surface is already ready, the board is opened here. Otherwise onViewReady opens
        // it later and OK is returned at once.
        if (view.isViewReady()) {
            // Only this path returns the real native open result; the deferred path returns OK.
            return QResult.valueOf(open(mNativeHandle, mWhiteboardId, view.getHolder().getSurface()));
        }
        return QResult.OK;
    }

    @Override
    public QResult open(PanoCoursePageView view) {
        // The RtcWbView inside the course page view is what gets opened and drawn on.
        QResult ret = open(view.getAttachRtcWbView());
        // Set after open(), because open runs detachView, which clears mCoursePageView; with the
        // order reversed the course page view would be lost right away.
        mCoursePageView = view;
        return ret;
    }

    /**
     * Lets the attached view go before the native board is closed.
     */
    @Override
    public QResult close() {
        PLogger.i(TAG, "RtcWhiteboard.close " + mWhiteboardId);
        detachView();
        return QResult.valueOf(close(mNativeHandle, mWhiteboardId));
    }

    /**
     * Leaving the board lets the attached view go, as in close().
     */
    @Override
    public QResult leave() {
        detachView();
        return QResult.valueOf(leave(mNativeHandle, mWhiteboardId));
    }

    /**
     * Stopping also closes the attached board, so the view is let go as in close().
     */
    @Override
    public QResult stop() {
        detachView();
        return QResult.valueOf(stop(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult importFrom(String path) {
        // The path is passed to native code unchanged; no file checks happen on the Java side.
        return QResult.valueOf(importFrom(mNativeHandle, mWhiteboardId, path));
    }

    @Override
    public QResult exportTo(String path) {
        // The path is passed to native code unchanged, as in importFrom.
        return QResult.valueOf(exportTo(mNativeHandle, mWhiteboardId, path));
    }

    @Override
    public String getCurrentWhiteboardId() {
        // Read from the field with no native call, so it still works after destroy().
        return mWhiteboardId;
    }

    @Override
    public Constants.WBToolType getToolType() {
        // The native int is mapped back to the tool enum with WBToolType.valueOf.
        return Constants.WBToolType.valueOf(getToolType(mNativeHandle, mWhiteboardId));
    }

    @Override
    public int getCurrentPageNumber() {
        // The page number comes from native code as it is, with no conversion here.
        return getCurrentPageNumber(mNativeHandle, mWhiteboardId);
    }

    @Override
    public int getTotalNumberOfPages() {
        // The count comes from native code as it is.
        return getTotalNumberOfPages(mNativeHandle, mWhiteboardId);
    }

    @Override
    public float getCurrentScaleFactor() {
        return getCurrentScaleFactor(mNativeHandle, mWhiteboardId);
    }

    @Override
    public QResult setCurrentScaleFactor(float scale) {
        return QResult.valueOf(setCurrentScaleFactor(mNativeHandle, mWhiteboardId, scale));
    }

    @Override
    public QResult setBackgroundImage(String path) {
        return QResult.valueOf(setBackgroundImage(mNativeHandle, mWhiteboardId, path));
    }

    @Override
    public QResult setBackgroundImage(String path, int number) {
        // The page-numbered overload uses a separate native method, setPageBackgroundImage, which
        // takes the page number as well.
        return QResult.valueOf(setPageBackgroundImage(mNativeHandle, mWhiteboardId, path, number));
    }

    @Override
    public QResult setBackgroundImageScalingMode(Constants.WBImageScalingMode imageScalingMode) {
        // Only the mode's getValue code crosses to native code.
        return QResult.valueOf(setBackgroundImageScalingMode(mNativeHandle, mWhiteboardId,
                imageScalingMode.getValue()));
    }

    @Override
    public QResult setToolType(Constants.WBToolType tool) {
        // With no view attached, only the native tool is changed and the pass-through setting is
        // left alone.
        if (mWbView != null) {
            // Tool None makes the view pass touches through to the pages below. Any other tool
            // makes it take them.
            mWbView.setPassThrough(tool == Constants.WBToolType.None);
        }
        return QResult.valueOf(setToolType(mNativeHandle, mWhiteboardId, tool.getValue()));
    }

    @Override
    public RtcWbView getAttachedRtcWbView() {
        // Returns null when no view is attached, including after close, leave, stop or destroy.
        return mWbView;
    }

    @Override
    public PanoCoursePageView getAttachedCoursePageView() {
        // Returns null unless the last open was the course page view overload and no detach has
        // run since.
        return mCoursePageView;
    }

    @Override
    public QResult setLineWidth(int width) {
        return QResult.valueOf(setLineWidth(mNativeHandle, mWhiteboardId, width));
    }

    @Override
    public QResult setFillType(Constants.WBFillType type) {
        return QResult.valueOf(setFillType(mNativeHandle, mWhiteboardId, type.getValue()));
    }

    @Override
    public QResult setFillColor(int color) {
        // The packed ARGB int is split into four 0..1 floats, e.g. 0xFF00FF00 gives r=0, g=1.0,
        // b=0, a=1.0, then the float overload is called.
        return setFillColor(red(color), green(color), blue(color), alpha(color));
    }

    @Override
    public QResult setFillColor(float red, float green, float blue, float alpha) {
        return QResult.valueOf(setFillColor(mNativeHandle, mWhiteboardId, red, green, blue, alpha));
    }

    @Override
    public QResult setForegroundColor(int color) {
        // Same unpacking as setFillColor before the float overload is called.
        return setForegroundColor(red(color), green(color), blue(color), alpha(color));
    }

    @Override
    public QResult setForegroundColor(float red, float green, float blue, float alpha) {
        return QResult.valueOf(setForegroundColor(mNativeHandle, mWhiteboardId, red, green, blue, alpha));
    }

    @Override
    public QResult setBackgroundColor(int color) {
        // Same unpacking as setFillColor; 0x00000000 gives all four values 0.
        return setBackgroundColor(red(color), green(color), blue(color), alpha(color));
    }

    @Override
    public QResult setBackgroundColor(float red, float green, float blue, float alpha) {
        return QResult.valueOf(setBackgroundColor(mNativeHandle, mWhiteboardId, red, green, blue, alpha));
    }

    @Override
    public QResult setFontStyle(Constants.WBFontStyle fontStyle) {
        return QResult.valueOf(setFontStyle(mNativeHandle, mWhiteboardId, fontStyle.getValue()));
    }

    @Override
    public QResult setFontSize(int fontSize) {
        return QResult.valueOf(setFontSize(mNativeHandle, mWhiteboardId, fontSize));
    }

    @Override
    public QResult addStamp(WBStamp wbStamp) {
        // The stamp object itself is handed to native code.
        return QResult.valueOf(addStamp(mNativeHandle, mWhiteboardId, wbStamp));
    }

    @Override
    public QResult setStamp(String path) {
        return QResult.valueOf(setStamp(mNativeHandle, mWhiteboardId, path));
    }

    @Override
    public QResult undo() {
        return QResult.valueOf(undo(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult redo() {
        return QResult.valueOf(redo(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult addPage(boolean background) {
        // The flag is passed through; the new page's position is chosen by native code.
        return QResult.valueOf(addPage(mNativeHandle, mWhiteboardId, background));
    }

    @Override
    public QResult insertPage(int number, boolean background) {
        // Both the page number and the background flag go to native code unchanged.
        return QResult.valueOf(insertPage(mNativeHandle, mWhiteboardId, number, background));
    }

    @Override
    public QResult removePage(int number) {
        // This overload uses native removePage; the overload with a sync flag uses a separate
        // native method.
        return QResult.valueOf(removePage(mNativeHandle, mWhiteboardId, number));
    }

    @Override
    public QResult removePage(int number, boolean sync) {
        // Maps to removePageWithSync, which also takes the sync flag.
        return QResult.valueOf(removePageWithSync(mNativeHandle, mWhiteboardId, number, sync));
    }

    @Override
    public QResult gotoPage(int number) {
        // The page number is not range-checked here; native code returns the result code.
        return QResult.valueOf(gotoPage(mNativeHandle, mWhiteboardId, number));
    }

    @Override
    public QResult nextPage() {
        return QResult.valueOf(nextPage(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult prevPage() {
        return QResult.valueOf(prevPage(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult nextStep() {
        return QResult.valueOf(nextStep(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult prevStep() {
        return QResult.valueOf(prevStep(mNativeHandle, mWhiteboardId));
    }

    /**
     * The file path is passed on as given; addAudioFile and addVideoFile below work the same way.
     */
    @Override
    public QResult addImageFile(String file) {
        return QResult.valueOf(addImageFile(mNativeHandle, mWhiteboardId, file));
    }

    @Override
    public QResult addAudioFile(String file) {
        return QResult.valueOf(addAudioFile(mNativeHandle, mWhiteboardId, file));
    }

    @Override
    public QResult addVideoFile(String file) {
        return QResult.valueOf(addVideoFile(mNativeHandle, mWhiteboardId, file));
    }

    @Override
    public String addBackgroundImages(List<String> files) {
        // The list is turned into an array; a null list becomes a null array, and the id string
        // native code returns is passed back as is.
        return addBackgroundImages(mNativeHandle, mWhiteboardId, toArray(files));
    }

    @Override
    public String addH5File(String url, String passwd) {
        // The returned string comes from native code with no null mapping, unlike
        // getCurrentFileId.
        return addH5File(mNativeHandle, mWhiteboardId, url, passwd);
    }

    @Override
    public String addDoc(WBDocContents content) {
        return addDoc(mNativeHandle, mWhiteboardId, content);
    }

    @Override
    public String addDoc(WBDocExtHtml ext) {
        return addDocExtHtml(mNativeHandle, mWhiteboardId, ext);
    }

    @Override
    public String addDoc(WBDocExtContents contents) {
        return addDocExtContents(mNativeHandle, mWhiteboardId, contents);
    }

    @Override
    public String createDoc(List<String> files) {
        // Like addBackgroundImages, a null list reaches native code as a null array.
        return createDocFromImages(mNativeHandle, mWhiteboardId, toArray(files));
    }

    @Override
    public String createDoc(String doc) {
        return createDoc(mNativeHandle, mWhiteboardId, doc);
    }

    @Override
    public String createDoc(String doc, WBDocConvertConfig config) {
        // The config object goes to native code as is, through a separate native method from the
        // one-argument createDoc.
        return createDocWithConfig(mNativeHandle, mWhiteboardId, doc, config);
    }

    @Override
    public QResult deleteDoc(String id) {
        return QResult.valueOf(deleteDoc(mNativeHandle, mWhiteboardId, id));
    }

    @Override
    public QResult switchDoc(String id) {
        return QResult.valueOf(switchDoc(mNativeHandle, mWhiteboardId, id));
    }

    @Override
    public QResult saveDocToImages(String id, String json) {
        return QResult.valueOf(saveDocToImages(mNativeHandle, mWhiteboardId, id, json));
    }

    /**
     * A null array from native code gives an empty list.
     */
    @Override
    public List<String> enumerateFiles() {
        return toList(enumerateFiles(mNativeHandle, mWhiteboardId));
    }

    /**
     * A null id from native code gives "", as documented for no open doc.
     */
    @Override
    public String getCurrentFileId() {
        String fileId = getCurrentFileId(mNativeHandle, mWhiteboardId);
        return fileId != null ? fileId : "";
    }

    @Override
    public WBDocInfo getFileInfo(String id) {
        // The info object is returned exactly as native code builds it.
        return getFileInfo(mNativeHandle, mWhiteboardId, id);
    }

    @Override
    public QResult sendMessageToExternalHtml(String id, String msg) {
        return QResult.valueOf(sendMessageToExternalHtml(mNativeHandle, mWhiteboardId, id, msg));
    }

    @Override
    public QResult clearContents(boolean bForce, Constants.WBClearType clearType) {
        // clearType crosses as its getValue code, and bForce is passed unchanged.
        return QResult.valueOf(clearContents(mNativeHandle, mWhiteboardId, bForce, clearType.getValue()));
    }

    @Override
    public QResult clearDocContents(String id, Constants.WBClearType clearType) {
        return QResult.valueOf(clearDocContents(mNativeHandle, mWhiteboardId, id, clearType.getValue()));
    }

    @Override
    public QResult clearUserContents(long userId, boolean bForce, Constants.WBClearType clearType) {
        return QResult.valueOf(clearUserContents(mNativeHandle, mWhiteboardId, userId, bForce,
                clearType.getValue()));
    }

    @Override
    public QResult snapshot(Constants.WBSnapshotMode mode, String detail) {
        // The mode crosses as its getValue code; detail is a plain string.
        return QResult.valueOf(snapshot(mNativeHandle, mWhiteboardId, mode.getValue(), detail));
    }

    @Override
    public QResult initVision(WBVisionConfig config) {
        return QResult.valueOf(initVision(mNativeHandle, mWhiteboardId, config));
    }

    @Override
    public QResult resetVision() {
        return QResult.valueOf(resetVision(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult startShareVision() {
        return QResult.valueOf(startShareVision(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult stopShareVision() {
        return QResult.valueOf(stopShareVision(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult startFollowVision() {
        return QResult.valueOf(startFollowVision(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult stopFollowVision() {
        return QResult.valueOf(stopFollowVision(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult syncVision() {
        return QResult.valueOf(syncVision(mNativeHandle, mWhiteboardId));
    }

    @Override
    public QResult sendMessage(long userId, byte[] msg) {
        // The byte array is passed to native code as is, with no copy made on the Java side.
        return QResult.valueOf(sendMessage(mNativeHandle, mWhiteboardId, userId, msg));
    }

    @Override
    public QResult broadcastMessage(byte[] msg) {
        return QResult.valueOf(broadcastMessage(mNativeHandle, mWhiteboardId, msg));
    }

    @Override
    public QResult setFileCachePath(String path) {
        return QResult.valueOf(setFileCachePath(mNativeHandle, mWhiteboardId, path));
    }

    @Override
    public QResult enableUIResponse(boolean enable) {
        return QResult.valueOf(enableUIResponse(mNativeHandle, mWhiteboardId, enable));
    }

    @Override
    public QResult enableShowDraws(boolean enable) {
        return QResult.valueOf(enableShowDraws(mNativeHandle, mWhiteboardId, enable));
    }

    @Override
    public QResult enableScaleMove(boolean enable) {
        return QResult.valueOf(enableScaleMove(mNativeHandle, mWhiteboardId, enable));
    }

    @Override
    public QResult enableAutoSelected(boolean enable) {
        return QResult.valueOf(enableAutoSelected(mNativeHandle, mWhiteboardId, enable));
    }

    @Override
    public QResult enableCursorPosSync(boolean enable) {
        return QResult.valueOf(enableCursorPosSync(mNativeHandle, mWhiteboardId, enable));
    }

    @Override
    public QResult enableShowRemoteCursor(boolean enable) {
        return QResult.valueOf(enableShowRemoteCursor(mNativeHandle, mWhiteboardId, enable));
    }

    /**
     * Removes this board's callback from the attached view and forgets the view and the course
     * page view that holds it.
     */
    private void detachView() {
        // Stopped while mWbView is still set, since the drawer callbacks above read mWbView.
        mWbDrawer.stop();
        if (mWbView != null) {
            // Null when nothing is attached yet, e.g. on the first open(), so detachView is safe
            // to run at any time.
            mWbView.removeCallback(mViewCallback);
        }
        mViewCallback = null;
        mWbView = null;
        mCoursePageView = null;
    }

    // ARGB unpacking: 0x80FF0000 gives r=1.0, g=0, b=0 and a=128/255. Alpha uses >>>, so an alpha
    // of 0x80 or more, which makes the int negative, still gives a value from 0 to 1.
    private static float red(int color) {
        // The mask clears the top byte before the shift, so the signed shift gives 0..255, e.g.
        // 0x7F000000 gives 0.
        return ((color & 0x00FF0000) >> 16) / 255.0f;
    }

    private static float green(int color) {
        // Green is the second-lowest byte: 0x0000FF00 gives 1.0 and 0x00008000 gives 128/255.
        return ((color & 0x0000FF00) >> 8) / 255.0f;
    }

    private static float blue(int color) {
        // Blue is the low byte and needs no shift: 0x000000FF gives 1.0.
        return (color & 0x000000FF) / 255.0f;
    }

    private static float alpha(int color) {
        return (color >>> 24) / 255.0f;
    }

    private static String[] toArray(List<String> list) {
        // An empty array of length 0 is passed so toArray sizes the result to the list; a null
        // list stays null.
        return list != null ? list.toArray(new String[0]) : null;
    }

    private static List<String> toList(String[] array) {
        // Arrays.asList is fixed-size, so the elements are copied into an ArrayList that the
        // caller can change.
        return array != null ? new ArrayList<>(Arrays.asList(array)) : new ArrayList<>();
    }

    /**
     * Any image state with no matching WBImageState is reported as LoadFail.
     */
    private static Constants.WBImageState toWBImageState(int v) {
        // Linear search over every enum constant, comparing each getValue with the native int.
        for (Constants.WBImageState state : Constants.WBImageState.values()) {
            if (state.getValue() == v) {
                return state;
            }
        }
        return Constants.WBImageState.LoadFail;
    }

    /**
     * Any html state with no matching WBHtmlState is reported as LoadFail.
     */
    private static Constants.WBHtmlState toWBHtmlState(int v) {
        // Same search as toWBImageState, over the html states.
        for (Constants.WBHtmlState state : Constants.WBHtmlState.values()) {
            if (state.getValue() == v) {
                return state;
            }
        }
        return Constants.WBHtmlState.LoadFail;
    }

    /**
     * Each native event is dropped while no callback is set. Integer results are converted with
     * QResult.valueOf.
     */
    @CalledByNative
    public void onStatusSynced() {
        if (mCallback != null) {
            mCallback.onStatusSynced();
        }
    }

    @CalledByNative
    public void onPageNumberChanged(int current, int number) {
        // Both numbers are passed through unchanged from native code.
        if (mCallback != null) {
            mCallback.onPageNumberChanged(current, number);
        }
    }

    @CalledByNative
    public void onImageStateChanged(String path, int state) {
        if (mCallback != null) {
            // The raw state int is mapped with toWBImageState, so a code with no match arrives as
            // LoadFail.
            mCallback.onImageStateChanged(path, toWBImageState(state));
        }
    }

    @CalledByNative
    public void onHtmlStateChanged(String file, String path, int state) {
        if (mCallback != null) {
            // The raw state int is mapped with toWBHtmlState, so a code with no match arrives as
            // LoadFail.
            mCallback.onHtmlStateChanged(file, path, toWBHtmlState(state));
        }
    }

    @CalledByNative
    public void onViewScaleChanged(float scale) {
        if (mCallback != null) {
            mCallback.onViewScaleChanged(scale);
        }
    }

    @CalledByNative
    public void onRoleTypeChanged(int roleType) {
        if (mCallback != null) {
            // The role code is mapped by PanoAnnotationImpl.ToWBRoleType, so boards and
            // annotations share one mapping.
            mCallback.onRoleTypeChanged(PanoAnnotationImpl.ToWBRoleType(roleType));
        }
    }

    @CalledByNative
    public void onContentUpdated() {
        if (mCallback != null) {
            mCallback.onContentUpdated();
        }
    }

    @CalledByNative
    public void onSnapshotComplete(int result, String detail) {
        if (mCallback != null) {
            // The int result is turned into a QResult; detail is passed on as is.
            mCallback.onSnapshotComplete(QResult.valueOf(result), detail);
        }
    }

    @CalledByNative
    public void onMessage(long fromUserId, byte[] msg) {
        if (mCallback != null) {
            mCallback.onMessage(fromUserId, msg);
        }
    }

    @CalledByNative
    public void onAddBackgroundImages(int result, String fileId) {
        if (mCallback != null) {
            // The result code is converted and the file id from native code is passed on as is.
            mCallback.onAddBackgroundImages(QResult.valueOf(result), fileId);
        }
    }

    @CalledByNative
    public void onAddH5File(int result, String fileId) {
        if (mCallback != null) {
            mCallback.onAddH5File(QResult.valueOf(result), fileId);
        }
    }

    @CalledByNative
    public void onDocTranscodeStatus(int result, String docFileId, int phase, int totalPage) {
        if (mCallback != null) {
            // Only the result is converted; phase and totalPage reach the callback as raw ints.
            mCallback.onDocTranscodeStatus(QResult.valueOf(result), docFileId, phase, totalPage);
        }
    }

    @CalledByNative
    public void onCreateDoc(int result, String docFileId) {
        if (mCallback != null) {
            mCallback.onCreateDoc(QResult.valueOf(result), docFileId);
        }
    }

    @CalledByNative
    public void onDeleteDoc(int result, String docFileId) {
        if (mCallback != null) {
            mCallback.onDeleteDoc(QResult.valueOf(result), docFileId);
        }
    }

    @CalledByNative
    public void onSwitchDoc(int result, String docFileId) {
        if (mCallback != null) {
            mCallback.onSwitchDoc(QResult.valueOf(result), docFileId);
        }
    }

    @CalledByNative
    public void onSaveDoc(int result, String docFileId, String outputDir) {
        if (mCallback != null) {
            mCallback.onSaveDoc(QResult.valueOf(result), docFileId, outputDir);
        }
    }

    @CalledByNative
    public void onDocThumbnailReady(String docFileId, String[] thumbs) {
        if (mCallback != null) {
            // A null thumbnail array from native code reaches the callback as an empty list.
            mCallback.onDocThumbnailReady(docFileId, toList(thumbs));
        }
    }

    @CalledByNative
    public void onExternalHtmlMessageReceived(String docFileId, String msg) {
        if (mCallback != null) {
            mCallback.onExternalHtmlMessageReceived(docFileId, msg);
        }
    }

    @CalledByNative
    public void onVisionShareStarted(long userId) {
        if (mCallback != null) {
            mCallback.onVisionShareStarted(userId);
        }
    }

    @CalledByNative
    public void onVisionShareStopped(long userId) {
        if (mCallback != null) {
            mCallback.onVisionShareStopped(userId);
        }
    }

    @CalledByNative
    public void onUserJoined(long userId, String userName) {
        if (mCallback != null) {
            mCallback.onUserJoined(userId, userName);
        }
    }

    @CalledByNative
    public void onUserLeft(long userId) {
        if (mCallback != null) {
            mCallback.onUserLeft(userId);
        }
    }

    @CalledByNative
    public void onUndoStatusChanged(boolean enabled) {
        if (mCallback != null) {
            // The boolean flag is forwarded as is; onRedoStatusChanged below works the same way.
            mCallback.onUndoStatusChanged(enabled);
        }
    }

    @CalledByNative
    public void onRedoStatusChanged(boolean enabled) {
        if (mCallback != null) {
            mCallback.onRedoStatusChanged(enabled);
        }
    }

    @CalledByNative
    public void onDrawEvent(WBDrawEvent event) {
        if (mCallback != null) {
            // The event object is forwarded exactly as native code built it.
            mCallback.onDrawEvent(event);
        }
    }

    /**
     * Declared with an Object parameter; setCallback above passes this instance.
     */
    private native int setCallback(long handle, String wbId, Object callback);

    private native int setRoleType(long handle, String wbId, int roleType);

    /**
     * Returns a raw result code that QResult.valueOf converts, both in open and in the deferred
     * onViewReady path.
     */
    private native int open(long handle, String wbId, Surface surface);

    private native int updateViewSize(long handle, String wbId, int width, int height);

    private native int close(long handle, String wbId);

    private native int leave(long handle, String wbId);

    private native int stop(long handle, String wbId);

    private native int importFrom(long handle, String wbId, String path);

    private native int exportTo(long handle, String wbId, String path);

    private native int getToolType(long handle, String wbId);

    private native int getCurrentPageNumber(long handle, String wbId);

    private native int getTotalNumberOfPages(long handle, String wbId);

    private native float getCurrentScaleFactor(long handle, String wbId);

    private native int setCurrentScaleFactor(long handle, String wbId, float scale);

    private native int setBackgroundImage(long handle, String wbId, String path);

    private native int setPageBackgroundImage(long handle, String wbId, String path, int number);

    private native int setBackgroundImageScalingMode(long handle, String wbId, int mode);

    private native int setToolType(long handle, String wbId, int tool);

    private native int setLineWidth(long handle, String wbId, int width);

    private native int setFillType(long handle, String wbId, int type);

    private native int setFillColor(long handle, String wbId, float red, float green, float blue, float alpha);

    private native int setForegroundColor(long handle, String wbId, float red, float green, float blue, float alpha);

    private native int setBackgroundColor(long handle, String wbId, float red, float green, float blue, float alpha);

    private native int setFontStyle(long handle, String wbId, int fontStyle);

    private native int setFontSize(long handle, String wbId, int fontSize);

    private native int addStamp(long handle, String wbId, WBStamp stamp);

    private native int setStamp(long handle, String wbId, String path);

    private native int undo(long handle, String wbId);

    private native int redo(long handle, String wbId);

    private native int addPage(long handle, String wbId, boolean background);

    private native int insertPage(long handle, String wbId, int number, boolean background);

    private native int removePage(long handle, String wbId, int number);

    private native int removePageWithSync(long handle, String wbId, int number, boolean sync);

    private native int gotoPage(long handle, String wbId, int number);

    private native int nextPage(long handle, String wbId);

    private native int prevPage(long handle, String wbId);

    private native int nextStep(long handle, String wbId);

    private native int prevStep(long handle, String wbId);

    private native int addImageFile(long handle, String wbId, String file);

    private native int addAudioFile(long handle, String wbId, String file);

    private native int addVideoFile(long handle, String wbId, String file);

    /**
     * One of the natives that return a String, which the public methods return without change.
     */
    private native String addBackgroundImages(long handle, String wbId, String[] files);

    private native String addH5File(long handle, String wbId, String url, String passwd);

    private native String addDoc(long handle, String wbId, WBDocContents content);

    private native String addDocExtHtml(long handle, String wbId, WBDocExtHtml ext);

    private native String addDocExtContents(long handle, String wbId, WBDocExtContents contents);

    private native String createDocFromImages(long handle, String wbId, String[] files);

    private native String createDoc(long handle, String wbId, String doc);

    private native String createDocWithConfig(long handle, String wbId, String doc, WBDocConvertConfig config);

    private native int deleteDoc(long handle, String wbId, String id);

    private native int switchDoc(long handle, String wbId, String id);

    private native int saveDocToImages(long handle, String wbId, String id, String json);

    /**
     * May return null, which enumerateFiles turns into an empty list through toList.
     */
    private native String[] enumerateFiles(long handle, String wbId);

    /**
     * May return null, which getCurrentFileId turns into an empty string.
     */
    private native String getCurrentFileId(long handle, String wbId);

    private native WBDocInfo getFileInfo(long handle, String wbId, String id);

    private native int sendMessageToExternalHtml(long handle, String wbId, String id, String msg);

    private native int clearContents(long handle, String wbId, boolean bForce, int clearType);

    private native int clearDocContents(long handle, String wbId, String id, int clearType);

    private native int clearUserContents(long handle, String wbId, long userId, boolean bForce, int clearType);

    private native int snapshot(long handle, String wbId, int mode, String detail);

    private native int initVision(long handle, String wbId, WBVisionConfig config);

    private native int resetVision(long handle, String wbId);

    private native int startShareVision(long handle, String wbId);

    private native int stopShareVision(long handle, String wbId);

    private native int startFollowVision(long handle, String wbId);

    private native int stopFollowVision(long handle, String wbId);

    private native int syncVision(long handle, String wbId);

    private native int sendMessage(long handle, String wbId, long userId, byte[] msg);

    private native int broadcastMessage(long handle, String wbId, byte[] msg);

    private native int setFileCachePath(long handle, String wbId, String path);

    private native int enableUIResponse(long handle, String wbId, boolean enable);

    private native int enableShowDraws(long handle, String wbId, boolean enable);

    private native int enableScaleMove(long handle, String wbId, boolean enable);

    private native int enableAutoSelected(long handle, String wbId, boolean enable);

    private native int enableCursorPosSync(long handle, String wbId, boolean enable);

    /**
     * Like the other enable methods, returns a raw int that the public method wraps with
     * QResult.valueOf.
     */
    private native int enableShowRemoteCursor(long handle, String wbId, boolean enable);
}
