package com.welvavia.rtc.api;

import java.util.List;

/**
 * Whiteboard control. Most calls report through QResult, while addBackgroundImages and createDoc
 * return a batch id that later appears in the matching Callback result.
 */
public interface RtcWhiteboard {
    /**
     * onRoleTypeChanged, onPageNumberChanged, onContentUpdated, onViewScaleChanged,
     * onImageStateChanged and onMessage must be implemented. Every other callback has an empty
     * default, so results for images, snapshots and documents are silently dropped unless
     * overridden.
     */
    interface Callback {

        /**
         * 板书角色改变结果回调
         * Board role type changed notification.
         * @param newType
         */
        void onRoleTypeChanged(Constants.WBRoleType newType);

        /**
         * 当前页编号及总页数改变通知
         * Page number change notification.
         * @param currentPageNumber
         * @param totalPages
         */
        void onPageNumberChanged(int currentPageNumber, int totalPages);

        /**
         * 当前页内容改变通知
         * Current page contents update notification.
         */
        void onContentUpdated();

        /**
         * 绘图缩放比例改变通知
         * View scale notification.
         * @param scaleFactor scale factor
         */
        void onViewScaleChanged(float scaleFactor);

        /**
         * 添加背景图片结果回调
         * Image adding result notification.
         * @param result
         * @param fileId
         */
        default void onAddBackgroundImages(Constants.QResult result, String fileId) {}

        /**
         * 屏幕截图结果回调
         * Snapshot result notification.
         * @param result
         * @param filename
         */
        default void onSnapshotComplete(Constants.QResult result, String filename) {}

        /**
         * 文档转换进度回调
         * document transcoding progress notification.
         * @param result Returned when there is an error, the values include:
         *               <li> I_QERR_DOC_CONVERSION_CAN_NOT_CHECK_FOR_UPDATES("document conversion can not check for updates seriously") : means that the document has transcoded failed.
         *               <li> I_QERR_DOC_CONVERSION_UNKNOWN_ERROR("document conversion unknown error, error return") : means that the transcoding process is destroyed errors.
         *               <li> I_QERR_DOC_CONVERSION_PDF_ENCRYPTION("document conversion pdf encryption") : indicates PDF encrypted during transcoding.
         *               <li> I_QERR_DOC_CONVERSION_PDF_NOT_SUPPORT("document conversion pdf not support") : indicates PDF format is not supported.
         *               <li> I_QERR_DOC_CONVERSION_IMG_NOT_SUPPORT("document conversion img not support") : indicates IMG format is not supported.
         * @param fileId
         * @param progress
         * @param totalPage
         */
        default void onDocTranscodeStatus(Constants.QResult result, String fileId, int progress, int totalPage) {}

        /**
         * 创建文档结果回调
         * Document creation result notification.
         * @param result
         * @param fileId
         */
        default void onCreateDoc(Constants.QResult result, String fileId) {}

        /**
         * 删除文档结果回调
         * Document deletion result notification.
         * @param result
         * @param fileId
         */
        default void onDeleteDoc(Constants.QResult result, String fileId) {}

        /**
         * 切换文档结果回调
         * Document switch result notification.
         * @param result
         * @param fileId
         */
        default void onSwitchDoc(Constants.QResult result, String fileId) {}

        /**
         * 保存文档结果回调
         * Document saving result notification.
         * @param result
         * @param fileId
         * @param outputDir
         */
        default void onSaveDoc(Constants.QResult result, String fileId, String outputDir) {}

        /**
         * 背景图片状态回调
         * Background image state notification.
         * @param fileId
         * @param imageState
         */
        void onImageStateChanged(String fileId, Constants.WBImageState imageState);

        /**
         * 同步状态回调
         * Board status synced notification.
         */
        default void onStatusSynced() {}

        /**
         * 数据通道当前消息回调
         * IM message received.
         * @param userId user id
         * @param message message content
         */
        void onMessage(long userId, byte[] message);

        /**
         * 远端用户加入房间的回调
         * @param userId
         * @param userName
         */
        default void onUserJoined(long userId, String userName) {};

        /**
         * 远端用户离开房间的回调
         * @param userId
         */
        default void onUserLeft(long userId) {};
    }

    /**
     * Registers the receiver for every Callback notification listed above.
     */
    Constants.QResult setCallback(Callback callback);

    /**
     * 设置角色权限控制
     * 该方法仅在打开状态发挥作用，否则，设置角色权限无效
     * Set the role type to control the authority of the whiteboard.
     * Setting the role authority is only valid in the open state. Otherwise, it is invalid
     *
     * @param type 角色权限  permission type.
     *             <li> Watcher: Can only watch, can not operate. </li>
     *             <li> Writer: Can write and edit content but can't add documents or Settings background pages.
     *          It can erase anyone's content, not just that person. </li>
     *             <li> AdmiNistrator: has all permissions. </li>
     * @return 0: success, <0: error.
     */
    Constants.QResult setRoleType(Constants.WBRoleType type);

    /**
     * 打开白板
     * @param rtcWbView 白板绘图视图
     * @return 0: success, <0: error.
     */
    Constants.QResult open(RtcWbView rtcWbView);

    /**
     * 暂停白板
     * @return 0: success, <0: error.
     */
    Constants.QResult close();

    /**
     * 关闭白板
     * @return 0: success, <0: error.
     */
    Constants.QResult stop();

    /**
     * 当前页编号
     * @return current page number, start from 1.
     */
    int getCurrentPageNumber();

    /**
     * 总页数
     * @return total page number.
     */
    int getTotalNumberOfPages();

    /**
     * 当前模版内容缩放比
     * The scale of the current page, which is calculated based on the current page width
     * @return scale factor
     */
    float getCurrentScaleFactor();

    /**
     * 设置当前模版内容缩放比
     * Set the new scale of the template. When scaleFactor is smaller than 1, it will scale down the content. When scaleFactor > 1, it will zoom in on the content.
     * @param scaleFactor new scale factor.
     * @return 0: success, <0: error.
     */
    Constants.QResult setCurrentScaleFactor(float scaleFactor);

    /**
     * 设置背景图片，白板会自动增加一页并从第一页填充图片。
     * 支持图片为 png，jpg，webp格式，文档为 word，excel，ppt，pdf格式
     * 支持文件路径为 本地SDcard文件路径 和 网络地址
     * 例如本地地址文件路径："/sdcard/Pictures/1.jpg"，网络地址路径（http:地址1，http:地址2..)
     * Set background images.
     * Background images will be filled from page one.
     * The supported image format includes png, jpg and webp.
     * json, office and pdf are also supported as background images.
     * A local resource file path or a http url.
     * For example, a local file path "/sdcard/Pictures/1.jpg",
     * and network address path (http:add1, http:add2..)
     * @param filePath local file path or http url.
     * @return 0: success, <0: error.
     */
    Constants.QResult setBackgroundImage(String filePath);

    /**
     * 从某一页设置背景图片，若为第n页，则从第n页后填充图片，会新增页数。
     * Set background images.
     * Background images will be filled from page n(included).
     * The supported image format includes png, jpg and webp.
     * json, office and pdf are also supported as background images.
     * A local resource file path or a http url.
     * For example, a local file path "/sdcard/Pictures/1.jpg",
     * and network address path (http:add1, http:add2..)
     * @param filePath local file path or http url.
     * @param startPageNumber start page to set background
     * @return 0: success, <0: error.
     */
    Constants.QResult setBackgroundImage(String filePath, int startPageNumber);

    /**
     * 设置获取到的背景图片的缩放模式
     * 默认 WBImageScalingMode.Fill_Width
     * Set the scaling type of the background image.
     * Default WBImageScalingMode.Fill_Width
     * @param scalingMode scaling mode.
     * @return 0: success, <0: error.
     */
    Constants.QResult setBackgroundImageScalingMode(Constants.WBImageScalingMode scalingMode);

    /**
     * 设置绘图工具类型
     * @param toolType
     * @return 0: success, <0: error.
     */
    Constants.QResult setToolType(Constants.WBToolType toolType);

    /**
     * 设置线条、笔刷和形状的线条宽
     * @param width
     * @return 0: success, <0: error.
     */
    Constants.QResult setLineWidth(int width);

    /**
     * 设置形状的填充类型填色、实心和透明
     * @param fillType
     * @return 0: success, <0: error.
     */
    Constants.QResult setFillType(Constants.WBFillType fillType);

    /**
     * 设置形状填充颜色范围为0~1
     * @param red
     * @param green
     * @param blue
     * @param alpha
     * @return 0: success, <0: error.
     */
    Constants.QResult setFillColor(float red, float green, float blue, float alpha);

    /**
     * 设置前景颜色
     * @param red
     * @param green
     * @param blue
     * @param alpha
     * @return 0: success, <0: error.
     */
    Constants.QResult setForegroundColor(float red, float green, float blue, float alpha);

    /**
     * 设置画布背景颜色范围为0~1
     * @param red
     * @param green
     * @param blue
     * @param alpha
     * @return 0: success, <0: error.
     */
    Constants.QResult setBackgroundColor(float red, float green, float blue, float alpha);

    /**
     * 设置文本的字体样式。
     * Set the font style.
     * @param style
     * @return 0: success, <0: error.
     */
    Constants.QResult setFontStyle(Constants.WBFontStyle style);

    /**
     * 设置文本的像素，0表示使用缺省字体大小。
     * Set the pixel of a font. The default is 0.
     * @param size
     * @return 0: success, <0: error.
     */
    Constants.QResult setFontSize(int size);

    /**
     * 撤销，如果白板自己处理了则返回而不会触发回调
     * Undo, triggered from the board.
     * @return 0: success, <0: error.
     */
    Constants.QResult undo();

    /**
     * 重做，如果白板自己处理了则返回而不会触发回调
     * Redo, triggered from the board.
     * @return 0: success, <0: error.
     */
    Constants.QResult redo();

    /**
     * 添加白页，所有角色都可以添加白页。
     * Create a new white page, all roles can do.
     * @param bVisible 是否可见
     * @return 0: success, <0: error.
     */
    Constants.QResult addPage(boolean bVisible);

    /**
     * 插入白页，所有角色都可以插入白页。
     * Insert a new white page, all roles can do.
     * @param pageNumber 插入目标页位置
     * @param bVisible 是否可见
     * @return 0: success, <0: error.
     */
    Constants.QResult insertPage(int pageNumber, boolean bVisible);

    /**
     * 删除白页，仅限管理员角色。
     * 调用该函数会遵循“总页数不可为0原则”，若目标删除页，为最后一页时，删除失败，返回错误原因：NOT_ALLOW_REMOVE_PAGE。若删除后，总页数为零时，则自动添加一页白页。
     * Remove a white page. Only admin can do.
     * When the last page is deleted, the error reason is: "NOT_ALLOW_REMOVE_PAGE".
     * @param pageNumber 需要删除的页码
     * @return 0: success, <0: error.
     */
    Constants.QResult removePage(int pageNumber);

    /**
     * 删除白页，仅限管理员角色
     * 调用该函数会遵循“总页数不可为0原则”，若目标删除页，为最后一页时，删除失败，返回错误原因：NOT_ALLOW_REMOVE_PAGE。若删除后，总页数为零时，自动添加一页【只读】白页。
     * Remove a white page. Only admin can do.
     * When the last page is deleted, the error reason is: "NOT_ALLOW_REMOVE_PAGE".
     * If the total page is zero after removing, a read-only white page will be added automatically.
     * @param pageNumber 需要删除的页码
     * @param bKeepContent 是否强行删除内容, 即使有内容也可以删除。内容的决定标志是：SnapshotMode＝SCRREN时的截图是否为空
     * @return 0: success, <0: error.
     */
    Constants.QResult removePage(int pageNumber, boolean bKeepContent);

    /**
     * 跳转某页，低版本此接口不会触发【白板状态同步】回调，请使用removePage(int pageNumber, boolean bVisible)。
     * A new page with white background, except for the administrator, will not be automatically switched to the page after creating a new page.
     * It will also not trigger the status synchronization callback, goToPage will trigger the callback.
     * Go to page, except for the administrator, will not trigger callback.
     * When the total page number is 100, 0 means the last page. So when gotoPage(0) is called, jup to the last page.
     * When the total page number is 0, the target page number will be counted off as follows:
     * Label_gotoPage_10: when target_page_number is 0, target_page_number = 10;
     * ...
     * when target_page_number > 10, target_page_number = 10.
     * @param pageNumber 要跳转到的目标页码
     * @return 0: success, <0: error.
     */
    Constants.QResult gotoPage(int pageNumber);

    /**
     * 进入下一页，下一页不可超过最后一页
     * Go to next page.
     * @return 0: success, <0: error.
     */
    Constants.QResult nextPage();

    /**
     * 进入上一页，上一页不可小于第一页
     * Go to previous page.
     * @return 0: success, <0: error.
     */
    Constants.QResult prevPage();

    /**
     * 添加背景图片，所有角色都可以添加图片。如果其他人添加图片成功了，当前管理员的白板也会收到添加图片的通知。
     * 背景图片作为白板上传文件的统一处理，背景图片会被加入到图片列表中；其他情况下，会占用文件会占用ID的内存（大概1k）
     * 可使用朋友圈的图片九宫格或更多图片展示扩展功能
     *1. 调用onAddBackgroundImages()函数添加多张图片，第二个参数是传入的本地文件路径列表或者是网络路径列表；
     *2. I_IMAGESTATE_PREPARING 表示白板已经准备添加图片，请耐心等待，不需要操作；
     *3. I_IMAGESTATE_NORMAL 表示多张图片加载完成，此时请调用enumerateImages()函数；
     *4. enumerateImages()可以遍历图片列表把所有的图片ID、宽、高取出来，作后续展示用；
     *5. 调用setCurrentImage()函数展示当前图片或者直接进入下一页nextPage()展示下一张图片。
     *
     * Add background images.
     * If other people's addition is successful, the board of current admin will also receive a notification.
     * After adding, start downloading all picture resources.
     * When added, the ID of memory will be allocated (about 1k for each in the board). If not used, do not add it at one time, or it will cause a waste of memory space.
     * 【WARNING】Can not add background images again when the added images is not deleteed.
     * Background images will be add in order after page N.
     * For example, when called addBackgroundImages() on page 3, three pictures a, b and c will be added from page 4, 5, and 6 respectively.
     * Then calling addBackgroundImages() again on page 1 will add three pictures d, e and f to page 2, 3 and 4, b, c will be moved to page 5, 6.
     * Picture quantity does not exceed 15.
     * @param filePaths list of file paths
     * filePath should start with "http://" or "file://".
     * Supported pictures generate folders and files in the default cache directory, as follows:
     *  Note: {cacheFolder} is the folder you set by iTransWhiteboard.setFileCachePath(String cacheFolder)
     *  /com.welvavia/whiteboard/bg/{cacheFolder}/doc_{tempDocName_id}_{userId}:  downloaded document directory
     *  /com.welvavia/whiteboard/pic/{cacheFolder}/pic_{md5}: image filenames
     *  ** An error may occur when the number is too many:
     *  **   'Add background image failed, maybe too many', This occurs when there are too many file descriptors.
     * @return unique id for adding this batch, contained in the result from onAddBackgroundImages.
     */
    String addBackgroundImages(List<String> filePaths);

    /**
     * 创建文件
     * @param localPaths file path list
     * @return unique id for adding this batch, contained in the result from onCreateDoc.
     */
    String createDoc(List<String> localPaths);

    /**
     * 创建文件
     * @param localPath file path
     * @return unique id for adding this batch, contained in the result from onCreateDoc.
     */
    String createDoc(String localPath);

    /**
     * 删除文档
     * @param fileId  file id or "global"
     * @return 0: success, <0: error.
     */
    Constants.QResult deleteDoc(String fileId);

    /**
     * 切换文档
     * @param fileId file id or "global"
     * @return 0: success, <0: error.
     */
    Constants.QResult switchDoc(String fileId);

    /**
     * 保存文档为图片
     * @param fileId file id
     * @param outputDir output directory
     * @return 0: success, <0: error.
     */
    Constants.QResult saveDocToImages(String fileId, String outputDir);

    /**
     * 列出所有文档
     * @return file list
     */
    List<String> enumerateFiles();

    /**
     * 获得当前文件id
     * @return current file id
     */
    String getCurrentFileId();

	/**
     * 清除板书内容
     * @param bKeepRemovedPage true: 清除内容后正式删除页面
     * @param type 清除的类型
     * @return 0: success, <0: error.
     */
    Constants.QResult clearContents(boolean bKeepRemovedPage, Constants.WBClearType type);

    /**
     * 清理某用户的所有画笔内容， 操作者必须为管理员
     * @param userId 要清理内容的目标用户
     * @param bKeepRemovedPage true：清除内容后正式删除页面
     * @param type 清除的类型
     * @return 0: success, <0: error.
     */
    Constants.QResult clearUserContents(long userId, boolean bKeepRemovedPage, Constants.WBClearType type);

    /**
     * 生成某页板书快照，实际的filename会加上_时间戳，请先使用onSnapshotComplete(filename)回调生成结果和filename
     * 保存目录请使用setFileCachePath
     * When generating a snapshot, the timestamp will be added to the suffix of the filename {_xxx}.
     * The actual file name is like filename_1222630435.png
     * @param mode 快照的对象
     * @param filename 输出文件名
     * @return 0: success, <0: error.
     */
    Constants.QResult snapshot(Constants.WBSnapshotMode mode, String filename);

    /**
     * 数据通道消息发送
     * @param toUid uid
     * @param message message content
     * @return 0: success, <0: error.
     */
    Constants.QResult sendMessage(long toUid, byte[] message);

    /**
     * 数据通道消息广播
     * @param message message content
     * @return 0: success, <0: error.
     */
    Constants.QResult broadcastMessage(byte[] message);

    /**
     * 设置文件缓存目录
     * @param folderName cache folder path directory
     * @return 0: success, <0: error.
     */
    Constants.QResult setFileCachePath(String folderName);

    /**
     * 打开关闭板书内扩展的UI手势，例如undo、redo、清空、上下页切换、缩放等
     * 默认true
     * @param enable
     * @return 0: success, <0: error.
     */
    Constants.QResult enableUIResponse(boolean enable);
}
