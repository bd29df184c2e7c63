package com.welvavia.rtc.api;

import java.util.List;

/**
 * Calls report their outcome as a QResult, except the add and create document calls, which return
 * a String, and the getters. Results of document operations also arrive later through Callback.
 */
public interface RtcWhiteboard {
    Constants.QResult setCallback(Callback callback);

    Constants.QResult setRoleType(Constants.WBRoleType roleType);

    /**
     * @deprecated Use {@link #open(PanoCoursePageView)} instead.
     * 传入PanoCoursePageView，当从文档页面切换到白板页面，会自动添加已有的白板skb到到平台
     * 传入RtcWbView，忽略根据CoursePage创建的状态
     */
    @Deprecated
    Constants.QResult open(RtcWbView panoCoursePageView);

    /**
     * 目前必须是由PanoCoursePageView创建出来的才支持动态创建
     * 传入PanoCoursePageView后，会根据CoursePage状态自动添加白板，这里需要设置正确的角色和工具状态
     */
    Constants.QResult open(PanoCoursePageView panoCoursePageView);

    Constants.QResult close();

    Constants.QResult leave();

    Constants.QResult stop();

    String getCurrentWhiteboardId();

    Constants.WBToolType getToolType();

    int getCurrentPageNumber();

    int getTotalNumberOfPages();

    float getCurrentScaleFactor();

    Constants.QResult setCurrentScaleFactor(float scaleFactor);

    Constants.QResult setBackgroundImage(String imagePath);

    /**
     * Overload of setBackgroundImage that takes an extra pixels value next to the image path.
     */
    Constants.QResult setBackgroundImage(String imagePath, int pixels);

    Constants.QResult setBackgroundImageScalingMode(Constants.WBImageScalingMode mode);

    Constants.QResult setToolType(Constants.WBToolType toolType);

    RtcWbView getAttachedRtcWbView();

    PanoCoursePageView getAttachedCoursePageView();

    Constants.QResult setLineWidth(int lineWidth);

    Constants.QResult setFillType(Constants.WBFillType fillType);

    Constants.QResult setFillColor(int fillColor);

    /**
     * Two ways to give each color: a packed int, or separate red, green, blue and alpha floats.
     */
    Constants.QResult setFillColor(float r, float g, float b, float alpha);

    Constants.QResult setForegroundColor(int colorFG);

    Constants.QResult setForegroundColor(float r, float g, float b, float alpha);

    Constants.QResult setBackgroundColor(int colorBG);

    Constants.QResult setBackgroundColor(float r, float g, float b, float alpha);

    Constants.QResult setFontStyle(Constants.WBFontStyle fontStyle);

    Constants.QResult setFontSize(int size);

    Constants.QResult addStamp(WBStamp stamp);

    Constants.QResult setStamp(String stampId);

    Constants.QResult undo();

    Constants.QResult redo();

    Constants.QResult addPage(boolean background);

    Constants.QResult insertPage(int index, boolean background);

    Constants.QResult removePage(int index);

    Constants.QResult removePage(int index, boolean background);

    Constants.QResult gotoPage(int index);

    Constants.QResult nextPage();

    Constants.QResult prevPage();

    Constants.QResult nextStep();

    Constants.QResult prevStep();

    Constants.QResult addImageFile(String urlString);

    Constants.QResult addAudioFile(String urlString);

    Constants.QResult addVideoFile(String urlString);

    /**
     * The outcome is reported again through Callback.onAddBackgroundImages, together with the
     * fileId.
     */
    String addBackgroundImages(List<String> urlStrings);

    String addH5File(String url, String skbPath);

    String addDoc(WBDocContents docContents);

    String addDoc(WBDocExtHtml docSource);

    String addDoc(WBDocExtContents docSource);

    String createDoc(List<String> urlStrings);

    String createDoc(String url);

    String createDoc(String url, WBDocConvertConfig config);

    Constants.QResult deleteDoc(String docId);

    Constants.QResult switchDoc(String docId);

    Constants.QResult saveDocToImages(String docId, String directory);

    List<String> enumerateFiles();

    String getCurrentFileId();

    WBDocInfo getFileInfo(String fileId);

    Constants.QResult sendMessageToExternalHtml(String id, String msg);

    Constants.QResult clearContents(boolean clearAllContents, Constants.WBClearType type);

    /**
     * Like clearContents, but limited to one user's content. The user is named by the same long id
     * that sendMessage and onMessage use.
     */
    Constants.QResult clearUserContents(long userId, boolean clearAllContents, Constants.WBClearType type);

    Constants.QResult clearDocContents(String docId, Constants.WBClearType type);

    Constants.QResult snapshot(Constants.WBSnapshotMode mode, String filePath);

    /**
     * 展台初始化，分为初始化展台、设置媒体设备
     */
    Constants.QResult initVision(WBVisionConfig config);
    Constants.QResult resetVision();
    Constants.QResult startShareVision();
    Constants.QResult stopShareVision();

    Constants.QResult startFollowVision();
    Constants.QResult stopFollowVision();
    Constants.QResult syncVision();

    /**
     * sendMessage targets one user and broadcastMessage targets everyone. Receivers get the raw
     * bytes through Callback.onMessage, along with the sender id.
     */
    Constants.QResult sendMessage(long userId, byte[] message);

    Constants.QResult broadcastMessage(byte[] message);

    Constants.QResult setFileCachePath(String cachePath);

    Constants.QResult enableUIResponse(boolean enable);
    Constants.QResult enableShowDraws(boolean enable);
    Constants.QResult enableScaleMove(boolean enable);
    Constants.QResult enableAutoSelected(boolean enable);
    Constants.QResult enableCursorPosSync(boolean enable);
    Constants.QResult enableShowRemoteCursor(boolean enable);


    /**
     * Only the methods without a default body must be implemented. The others are empty by
     * default, so implementers override just the events they need.
     */
    interface Callback {
        default void onStatusSynced() {
        }

        /**
         * Page changes report both the new page number and the current total, so one event is
         * enough to refresh a page indicator.
         */
        void onPageNumberChanged(int pageNumber, int totalNumberOfPages);

        void onImageStateChanged(String url, Constants.WBImageState state);

        default void onHtmlStateChanged(String fileId, String url, Constants.WBHtmlState state) {

        }

        void onViewScaleChanged(float scaleFactor);

        void onRoleTypeChanged(Constants.WBRoleType roleType);

        void onContentUpdated();

        default void onSnapshotComplete(Constants.QResult result, String filename) {

        }

        void onMessage(long fromId, byte[] message);

        /**
         * 接收方在onAddBackgroundImages的result返回非OK状态且fileId返回空字符串，则视为添加文档失败
         */
        default void onAddBackgroundImages(Constants.QResult result, String fileId) {

        }

        default void onAddH5File(Constants.QResult result, String fileId) {

        }

        /**
         * @param progress：-1表示转换文件(失败或完成)，大于0表示转换成功的页数(每增加一页机会回调一次)
         */
        default void onDocTranscodeStatus(Constants.QResult result, String fileId, int progress, int totalPage) {

        }

        /**
         * 发送方接收到addBgImages的回调，result返回为OK且fileId返回非空字符串且docInfo有正常值，则视为添加文档成功
         * 或者，接收方接收到onCreateDoc的回调，result返回为OK且fileId返回非空字符串，则视为添加文档成功
         */
        default void onCreateDoc(Constants.QResult result, String fileId) {

        }

        default void onDeleteDoc(Constants.QResult result, String fileId) {

        }

        default void onSwitchDoc(Constants.QResult result, String fileId) {

        }

        default void onSaveDoc(Constants.QResult result, String fileId, String outputDir) {

        }

        default void onDocThumbnailReady(String fileId, List<String> urls) {

        }

        default void onExternalHtmlMessageReceived(String fileId, String msg) {

        }

        default void onVisionShareStarted(long userId) {

        }

        default void onVisionShareStopped(long userId) {

        }

        default void onUserJoined(long userId, String userName) {

        }

        default void onUserLeft(long userId) {

        }

        /**
         * Undo and redo availability arrive as separate events, each carrying the new flag.
         */
        default void onUndoStatusChanged(boolean canUndo){}

        default void onRedoStatusChanged(boolean canRedo){}
    }
}
