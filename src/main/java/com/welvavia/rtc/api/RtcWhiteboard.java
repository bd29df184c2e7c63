package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.WBHtmlState;
import com.welvavia.rtc.api.Constants.WBImageState;
import com.welvavia.rtc.api.Constants.WBRoleType;

import java.util.List;

/**
 * 涂鸦接口。
 * <p>
 * 注意：
 * RtcWhiteboard 和iOS 端的白板有差异. <br/>
 * 1、RtcWhiteboard 已经没有 setPageNumber 方法。对应的 iOS 白板 API 的 [setCurrentPageNumber:(int)number] 方法，不能设置当前的页码，需要使用 [nextPage] 或者 [prevPage] 进行切页。<br/>
 * 2、[RtcWhiteboard open] 方法始终是从一个新的空白页面开始显示画板，需要调用 gotoPage 进行跳转到指定页面。<br/>
 * 3、新增 CoursePageView 更合理管理画板相关 View 的方法。对应的 iOS 白板 API 的 [RtcWhiteboard openWb:(UIView *) container] 方法，更改为 [PanoCoursePageView open:(RtcWhiteboard *) wb]，明确不同 View 相应的工作。<br/>
 */
public interface RtcWhiteboard {
    /**
     * 设置白板事件的回调函数指针。
     *
     * @param callback {@link Callback} : 白板回调函数指针。
     * @return {@link QResult}
     */
    QResult setCallback(Callback callback);

    /**
     * 设置角色。<br/>
     * RtcWhiteboard 角色由多种角色组成：
     * 默认的角色是{@link Constants.WBRoleType#NONE_ROLE} 未设置用户角色。{@link Constants.WBRoleType#NONE_ROLE}
     * 只能看到正在绘画的内容。
     * 具有触控事件（动作）{@link #setToolType(Constants.WBToolType)}以便执行绘图操作。
     * <br/>
     * <br>
     *
     * 注意：
     * - 您必须通过 {@link PanoAnnotationManager#observeAnnotation(long[])}
     * 其他参与方 userIds，以了解其当前作画情况。
     * <br>
     *
     * @param roleType 角色类型。 见 {@link Constants.WBRoleType} 。
     * @return {@link QResult}
     */
    QResult setRoleType(Constants.WBRoleType roleType);

    /**
     * 打开与该类关联的白板。
     *
     * @param view {@link RtcWbView}: 白板视图参考。
     * @return {@link QResult}
     */
    @Deprecated
    QResult open(RtcWbView view);

    /**
     * 打开附加到CoursePageView 的白板。
     * @param view {@link PanoCoursePageView}: 白板视图参考。
     * @return {@link QResult}
     */
    QResult open(PanoCoursePageView view);

    /**
     * 关闭白板。
     *
     * @return {@link QResult}
     */
    QResult close();

    /**
     * 离开白板。
     *
     * @return {@link QResult}
     */
    QResult leave();

    /**
     * 停止白板，它将断开与频道的连接，并关闭附加的画板。
     *
     * @return {@link QResult}
     */
    QResult stop();

    /**
     * 从指定路径导入画板。
     *
     * @param path {@code String}: 文件路径。
     * @return {@link QResult}
     */
    QResult importFrom(String path);

    /**
     * 将画板导出到指定路径。
     *
     * @param path {@code String}: 文件路径。
     * @return {@link QResult}
     */
    QResult exportTo(String path);

    /**
     * 获取当前白板。
     *
     * @return 白板。
     */
    String getCurrentWhiteboardId();

    /**
     * 获取当前工具类型。
     *
     * @return 工具类型。
     */
    Constants.WBToolType getToolType();

    /**
     * 获取当前页码。
     *
     * @return 页码。
     */
    int getCurrentPageNumber();

    /**
     * 获取页数。
     *
     * @return 页数。
     */
    int getTotalNumberOfPages();

    /**
     * 获取当前缩放因子。
     *
     * @return 当前缩放因子。
     */
    float getCurrentScaleFactor();

    /**
     * 设置缩放系数。
     *
     * @param scale {@code float}: 缩放系数，此参数不应超过画布的最大大小。
     * @return {@link QResult}
     */
    QResult setCurrentScaleFactor(float scale);

    /**
     * 从指定路径添加后台图片。仅限管理员使用。
     *
     * @param path {@code String}: 文件路径。
     * @return {@link QResult}
     */
    QResult setBackgroundImage(String path);

    /**
     * 从指定的 path 添加一个页面的后台图。仅限管理员使用。
     *
     * @param path {@code String}: 文件路径。
     * @param number {@code int} page number to replace background. Only for onwer, 0 is clear current background
     * @return {@link QResult}
     */
    QResult setBackgroundImage(String path, int number);

    /**
     * 设置需要使用的缩放模式。
     *
     * @param imageScalingMode {@link Constants.WBImageScalingMode}
     * @return {@link QResult}
     */
    QResult setBackgroundImageScalingMode(Constants.WBImageScalingMode imageScalingMode);

    /**
     * 设置笔刷工具类型。默认为 {@link Constants.WBToolType#TOOL_BRUSH}。
     *
     * @param tool {@link Constants.WBToolType}: 工具类型。若要使用橡皮，请使用 {@link Constants.WBToolType#TOOL_ERASER}
     * @return {@link QResult}
     */
    QResult setToolType(Constants.WBToolType tool);

    /**
     * 获取绑定的视图。
     *
     * @return {@link RtcWbView} 或 {code null}
     * 注意：当 SDK 版本高时，返回 null。
     */
    RtcWbView getAttachedRtcWbView();

    /**
     * 获取绑定到已加载画板的视图。
     *
     * @return {@link PanoCoursePageView} 或 {code null}
     * 注意：当 SDK 版本过高时，返回null。
     */
    PanoCoursePageView getAttachedCoursePageView();

    /**
     * 设置画笔宽度。
     *
     * @param width {@code int}: 画笔宽度。
     * @return {@link QResult}
     */
    QResult setLineWidth(int width);

    /**
     * 设置填充模式。
     *
     * @param type {@link Constants.WBFillType}
     * @return {@link QResult}
     */
    QResult setFillType(Constants.WBFillType type);

    /**
     * 设置要涂色的颜色。
     *
     * @param color {@code int}: 颜色，格式为 RGB。
     * @return {@link QResult}
     */
    QResult setFillColor(int color);

    /**
     * 设置要绘制的颜色。
     *
     * @param red {@code float} 红色通道强度
     * @param green {@code float} 绿色通道强度
     * @param blue {@code float} 蓝色通道强度
     * @param alpha {@code float} alpha。
     * @return {@link QResult}
     */
    QResult setFillColor(float red, float green, float blue, float alpha);

    /**
     * 设置草绘操作的前景色。
     *
     * @param color {@code int}: 颜色，格式为 RGB。
     * @return {@link QResult}
     */
    QResult setForegroundColor(int color);

    /**
     * 色图操作的前景颜色。
     *
     * @param red {@code float} red channel strength
     * @param green {@code float} green channel strength
     * @param blue {@code float} blue channel strength
     * @param alpha {@code float} = alpha
     * @return {@link QResult}
     */
    QResult setForegroundColor(float red, float green, float blue, float alpha);

    /**
     * Set background colors for canvas
     *
     * @param color {@code int}: 颜色，格式为 RGB。
     * @return {@link QResult}
     */
    QResult setBackgroundColor(int color);

    /**
     * Set background colors for canvas
     *
     * @param red {@code float} red channel strength
     * @param green {@code float} green channel strength
     * @param blue {@code float} blue channel strength
     * @param alpha {@code float} = alpha
     * @return {@link QResult}
     */
    QResult setBackgroundColor(float red, float green, float blue, float alpha);

    /**
     * Set the font style.
     *
     * @param fontStyle {@link Constants.WBFontStyle}
     * @return {@link QResult}
     */
    QResult setFontStyle(Constants.WBFontStyle fontStyle);

    /**
     * Set the font size.
     *
     * @param fontSize {@code int}
     * @return {@link QResult}
     */
    QResult setFontSize(int fontSize);

    /**
     * Sets an stamp. It will sync to all participants command.
     * All participants can see the stamp on canvas.
     * To support multi stamps at same time, you can use unique {@link WBStamp#stampId} field.
     *
     * @param wbStamp the stamp
     * @return {@link QResult}
     */
    QResult addStamp(WBStamp wbStamp);

    /**
     * Sets an image stamp. It will sync to all participants command.
     * All participants can see the stamp on canvas.
     *
     * @param path the stamp image path
     * @return {@link QResult}
     */
    QResult setStamp(String path);

    /**
     * Undo operation
     *
     * @return {@link QResult}
     */
    QResult undo();

    /**
     * Redo operation
     *
     * @return {@link QResult}
     */
    QResult redo();

    /**
     * Add a new page to tail
     *
     * @param background whether to include the page background
     * @return {@link QResult}
     */
    QResult addPage(boolean background);

    /**
     * Insert a page to a specific page number
     *
     * @param number page number to add
     * @param background whether to include the page background
     * @return {@link QResult}
     */
    QResult insertPage(int number, boolean background);

    /**
     * remove a page by its page number
     * It will remove all page from this number.
     * Only for onwer.
     *
     * @param number the page number to remove
     * @return {@link QResult}
     */
    QResult removePage(int number);

    /**
     * remove a page by its page number
     * It will remove all page from this number
     * Only for onwer.
     *
     * @param number the page number to remove
     * @param sync if need sync to all users
     * @return {@link QResult}
     */
    QResult removePage(int number, boolean sync);

    /**
     * Goto a page number
     *
     * @param number the page number
     * @return {@link QResult}
     */
    QResult gotoPage(int number);

    /**
     * Goto the next page
     *
     * @return {@link QResult}
     */
    QResult nextPage();

    /**
     * Goto the previous page
     *
     * @return {@link QResult}
     */
    QResult prevPage();

    /**
     * Goto the next step
     *
     * @return {@link QResult}
     */
    QResult nextStep();

    /**
     * goto the previous step
     *
     * @return {@link QResult}
     */
    QResult prevStep();

    /**
     * add image file
     *
     * @param file the image path
     * @return {@link QResult}
     */
    QResult addImageFile(String file);

    /**
     * add audio file
     *
     * @param file the audio path
     * @return {@link QResult}
     */
    QResult addAudioFile(String file);

    /**
     * add video file
     *
     * @param file the video path
     * @return {@link QResult}
     */
    QResult addVideoFile(String file);

    /**
     * Add background documents when user in blank doc state
     *
     * @param files the file path to add
     * @return file id
     */
    String addBackgroundImages(List<String> files);

    /**
     * 开始同步外部URL to all clients, only in blank doc state
     *
     * @param url the url of external page
     * @param passwd non null if url need password
     * @return file id
     */
    String addH5File(String url, String passwd);

    /**
     * Add a doc content to wb
     *
     * @param content the doc content
     * @return file Id or null if fail
     */
    String addDoc(WBDocContents content);

    /**
     * Add a html content to wb
     *
     * @param ext the html content
     * @return file Id or null if fail
     */
    String addDoc(WBDocExtHtml ext);

    /**
     * Add a doc content to wb
     *
     * @param contents the doc contents
     * @return file Id or null if fail
     */
    String addDoc(WBDocExtContents contents);

    /**
     * Create a doc from background images
     *
     * @param files the image files path
     * @return file Id or null if fail
     */
    String createDoc(List<String> files);

    /**
     * Create a doc from a office document file or html file
     *
     * @param doc the doc file, support .docx/.pptx/.xlsx/.pdf/.page/.html/.htm extensions
     * @return file Id or null if fail
     */
    String createDoc(String doc);

    /**
     * Create a doc from a office document file or html file with height from specific page and length
     *
     * @param doc the doc file, support .docx/.pptx/.xlsx/.pdf/.page/.html/.htm extensions
     * @param config the config
     * @return file Id or null if fail
     */
    String createDoc(String doc, WBDocConvertConfig config);

    /**
     * Delete a doc
     *
     * @param id the doc file ID
     * @return {@link QResult}
     */
    QResult deleteDoc(String id);

    /**
     * Switch to a doc to access.
     *
     * @param id the doc file ID
     * @return {@link QResult}
     */
    QResult switchDoc(String id);

    /**
     * save doc content, available properties: {@link WBDocSaveMode}
     *
     * @param id the doc file ID
     * @param json the param in json, reference {@link WBDocSaveMode} properties
     * @return {@link QResult}
     */
    QResult saveDocToImages(String id, String json);

    /**
     * return all doc list
     *
     * @return doc file id list
     */
    List<String> enumerateFiles();

    /**
     * get current active doc file id
     *
     * @return doc file id or "" if no doc opened
     */
    String getCurrentFileId();

    /**
     * Get the doc file info
     *
     * @param id the doc file id
     * @return null if not found, doc file info
     */
    WBDocInfo getFileInfo(String id);

    /**
     * send a message to external html
     *
     * @param id the doc file id
     * @param msg the message
     * @return {@link QResult}
     */
    QResult sendMessageToExternalHtml(String id, String msg);

    /**
     * clear contents. For doc,image,addon
     *
     * @param bForce   {@code boolean}: Force close element by white board owner even if it's not in the 'working' status
     * @param clearType {@link Constants.WBClearType}: Specify the type of content to be cleaned.
     * @return {@link QResult}
     */
    QResult clearContents(boolean bForce, Constants.WBClearType clearType);

    /**
     * clear doc contents
     *
     * @param id doc id to clear
     * @param clearType {@link Constants.WBClearType}: to specify the clear type.
     * @return {@link QResult}
     */
    QResult clearDocContents(String id, Constants.WBClearType clearType);

    /**
     * clear current user content.
     *
     * @param userId  {@code long}: 需要清理的用户id
     * @param bForce    {@code boolean}: Force close element by white board owner even if it's not in the 'working' status
     * @param clearType {@link Constants.WBClearType}: Specify the type of content to be cleaned.
     * @return {@link QResult}
     */
    QResult clearUserContents(long userId, boolean bForce, Constants.WBClearType clearType);

    /**
     * snapshot content into local or upload to server
     *
     * @param mode {@link WBSnapshotMode}
     * @param detail filename or URL
     * @return {@link QResult}
     */
    QResult snapshot(Constants.WBSnapshotMode mode, String detail);

    /**
     * Init Vision
     *
     * @param config the config
     * @return QResult
     */
    QResult initVision(WBVisionConfig config);

    /**
     * reset Vision
     *
     * @return {@link QResult}
     */
    QResult resetVision();

    /**
     * 开始Vision分享
     *
     * @return {@link QResult}
     */
    QResult startShareVision();

    /**
     * 停止Vision分享
     *
     * @return {@link QResult}
     */
    QResult stopShareVision();

    /**
     * start follow new attached user viewpoint
     *
     * @return {@link QResult}
     */
    QResult startFollowVision();

    /**
     * stop follow new attached user viewpoint
     *
     * @return {@link QResult}
     */
    QResult stopFollowVision();

    /**
     * Sync current viewpoint to all follow users
     *
     * @return {@link QResult}
     */
    QResult syncVision();

    /**
     * 发送message to user
     *
     * @param userId the user Id
     * @param msg the message
     * @return {@link QResult}
     */
    QResult sendMessage(long userId, byte[] msg);

    /**
     * 广播message to all users
     *
     * @param msg the message
     * @return {@link QResult}
     */
    QResult broadcastMessage(byte[] msg);

    /**
     * set file cache folder to be used, default is as the default document.
     * Please delete this directory manually when the status is logged out.
     *
     * @param path the file cache path
     * @return {@link QResult}
     */
    QResult setFileCachePath(String path);

    /**
     * set current cursor UI enable and show
     *
     * @param enable true/false
     * @return {@link QResult}
     */
    QResult enableUIResponse(boolean enable);

    /**
     * set show other drawers status
     *
     * @param enable true/false
     * @return {@link QResult}
     */
    QResult enableShowDraws(boolean enable);

    /**
     * set move on whiteboard enable
     *
     * @param enable true/false
     * @return {@link QResult}
     */
    QResult enableScaleMove(boolean enable);

    /**
     * set auto select drawer after selection complete
     *
     * @param enable true/false
     * @return {@link QResult}
     */
    QResult enableAutoSelected(boolean enable);

    /**
     * set cursor pos sync
     *
     * @param enable true/false
     * @return {@link QResult}
     */
    QResult enableCursorPosSync(boolean enable);

    /**
     * set remote cursor show
     *
     * @param enable true/false
     * @return {@link QResult}
     */
    QResult enableShowRemoteCursor(boolean enable);

    /**
     * Six methods have no default body and must be supplied by every implementation:
     * onPageNumberChanged, onImageStateChanged, onViewScaleChanged, onRoleTypeChanged,
     * onContentUpdated and onMessage. With more than one abstract method, this interface cannot be
     * written as a lambda. Any method added here needs a default body, or every existing
     * implementation stops compiling. All remaining callbacks default to empty bodies and are
     * ignored unless overridden. The file-related callbacks pair a QResult with a file id, so the
     * outcome of addBackgroundImages and addH5File arrives through onAddBackgroundImages and
     * onAddH5File, in addition to the id those calls return directly.
     */
    interface Callback {
        /**
         * called when synced the whiteboard status
         */
        default void onStatusSynced() {
        }

        /**
         * 当前页面的页码/总页码已更改。
         *
         * @param current {@code int}: 活动页面的页码。
         * @param number {@code int}: 页数。
         */
        void onPageNumberChanged(int current, int number);

        /**
         * called when image state changed
         *
         * @param path the image path
         * @param state {@link WBImageState}
         */
        void onImageStateChanged(String path, WBImageState state);

        /**
         * called when html state changed
         *
         * @param file the wb file id
         * @param path the html path
         * @param state {@link WBHtmlState}
         */
        default void onHtmlStateChanged(String file, String path, WBHtmlState state) {
        }

        /**
         * when zoom in/out current whiteboard, the api will be callback
         *
         * @param scale the zoom value
         */
        void onViewScaleChanged(float scale);

         /**
         * called when role changed.
         *
         * @param roleType the role type
         */
        void onRoleTypeChanged(WBRoleType roleType);

        /**
         * When canvas contents updated this API will called
         */
        void onContentUpdated();

        /**
         * called when snapshot complete
         *
         * @param result {@link QResult}: Possible QResult: <br/>
         *                 OK: snapshot success. <br/>
         *                 BAD_STATE: whiteboard not opened. <br/>
         *                 FAIL: snapshot detail invalid.
         * @param detail filename or snapshot url
         */
        default void onSnapshotComplete(QResult result, String detail) {
        }

        /**
         * 当该组件接收到消息时发送。
         *
         * @param fromUserId  {@code long}: 发送方userId 。
         * @param msg       {@code byte[]}: 消息内容。
         */
        void onMessage(long fromUserId, byte[] msg);

        /**
         * Callback for {@link #addBackgroundImages(List)}
         *
         * @param result {@link QResult}
         * @param fileId the file Id
         */
        default void onAddBackgroundImages(QResult result, String fileId) {
        }

        /**
         * Callback for {@link #addH5File(String, String)}
         *
         * @param result {@link QResult}
         * @param fileId the file id
         */
        default void onAddH5File(QResult result, String fileId) {
        }

        /**
         * 文档转码状态回调
         *
         * @param result  {@link QResult}
         * @param docFileId the doc file Id
         * @param phase     转码阶段编号, "应用" 和 "上传" 已弃用，转换在服务器内部进行.
         * @param totalPage 该文档可用的总页数。
         */
        default void onDocTranscodeStatus(QResult result, String docFileId, int phase, int totalPage) {
        }

        /**
         * 文档创建的回调
         *
         * @param result   {@link QResult}
         * @param docFileId the doc file id
         */
        default void onCreateDoc(QResult result, String docFileId) {
        }

        /**
         * 删除文档的回调
         *
         * @param result   {@link QResult}
         * @param docFileId the doc file id
         */
        default void onDeleteDoc(QResult result, String docFileId) {
        }

        /**
         * 切换文档回调
         *
         * @param result   {@link QResult}
         * @param docFileId the doc file id
         */
        default void onSwitchDoc(QResult result, String docFileId) {
        }

        /**
         * 发出保存文档请求
         *
         * @param result   {@link QResult}
         * @param docFileId the doc file id
         * @param outputDir {@code String}: 输出目录。
         */
        default void onSaveDoc(QResult result, String docFileId, String outputDir) {
        }

        /**
         * called when the doc thumbnails ready
         *
         * @param docFileId the doc file id
         * @param thumbs    the thumb list
         */
        default void onDocThumbnailReady(String docFileId, List<String> thumbs) {
        }

        /**
         * Receive external html message
         *
         * @param docFileId the doc file id
         * @param msg       the message
         */
        default void onExternalHtmlMessageReceived(String docFileId, String msg) {
        }

        /**
         * notify the vision has started for specific user
         *
         * @param userId the user ID
         */
        default void onVisionShareStarted(long userId) {
        }

        /**
         * notify the vision has stopped for specific user
         *
         * @param userId the user ID
         */
        default void onVisionShareStopped(long userId) {
        }

        /**
         * called when new user joined canvas
         *
         * @param userId the user ID
         * @param userName the user name
         */
        default void onUserJoined(long userId, String userName) {
        }

        /**
         * called when new user left the canvas
         *
         * @param userId the user ID
         */
        default void onUserLeft(long userId) {
        }

        /**
         * called when undo status changed
         *
         * @param enabled {@code boolean}: enabled
         */
        default void onUndoStatusChanged(boolean enabled) {
        }

        /**
         * called when redo status changed
         *
         * @param enabled {@code boolean}: enabled
         */
        default void onRedoStatusChanged(boolean enabled) {
        }

        /**
         * notify the draw event, please not do long consuming operation in this callback
         *
         * @param event the draw event
         */
        default void onDrawEvent(WBDrawEvent event) {
        }
    }
}
