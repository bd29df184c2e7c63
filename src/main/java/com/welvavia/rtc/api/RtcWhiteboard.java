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
 * Whiteboard control. Most calls report through QResult, while addBackgroundImages and createDoc
 * return a batch id that later appears in the matching Callback result.
 * Calls report their outcome as a QResult, except the add and create document calls, which return
 * a String, and the getters. Results of document operations also arrive later through Callback.
 */
public interface RtcWhiteboard {
    /**
     * 设置白板事件的回调函数指针。
     * Registers the receiver for every Callback notification listed above.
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
     * 设置角色权限控制
     * 该方法仅在打开状态发挥作用，否则，设置角色权限无效
     * Set the role type to control the authority of the whiteboard.
     * Setting the role authority is only valid in the open state. Otherwise, it is invalid
     *             <li> Watcher: Can only watch, can not operate. </li>
     *             <li> Writer: Can write and edit content but can't add documents or Settings background pages.
     *          It can erase anyone's content, not just that person. </li>
     *             <li> AdmiNistrator: has all permissions. </li>
     * @return 0: success, <0: error.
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
     * 打开白板
     * 传入PanoCoursePageView，当从文档页面切换到白板页面，会自动添加已有的白板skb到到平台
     * 传入RtcWbView，忽略根据CoursePage创建的状态
     *
     * @param view {@link RtcWbView}: 白板视图参考。
     * @return {@link QResult}
     */
    @Deprecated
    QResult open(RtcWbView view);

    /**
     * 打开附加到CoursePageView 的白板。
     * 目前必须是由PanoCoursePageView创建出来的才支持动态创建
     * 传入PanoCoursePageView后，会根据CoursePage状态自动添加白板，这里需要设置正确的角色和工具状态
     * @param view {@link PanoCoursePageView}: 白板视图参考。
     * @return {@link QResult}
     */
    QResult open(PanoCoursePageView view);

    /**
     * 关闭白板。
     * 暂停白板
     * @return 0: success, <0: error.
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
     * 关闭白板
     * @return 0: success, <0: error.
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
     * 当前页编号
     * @return current page number, start from 1.
     *
     * @return 页码。
     */
    int getCurrentPageNumber();

    /**
     * 获取页数。
     * 总页数
     * @return total page number.
     *
     * @return 页数。
     */
    int getTotalNumberOfPages();

    /**
     * 获取当前缩放因子。
     * 当前模版内容缩放比
     * The scale of the current page, which is calculated based on the current page width
     * @return scale factor
     *
     * @return 当前缩放因子。
     */
    float getCurrentScaleFactor();

    /**
     * 设置缩放系数。
     * 设置当前模版内容缩放比
     * Set the new scale of the template. When scaleFactor is smaller than 1, it will scale down the content. When scaleFactor > 1, it will zoom in on the content.
     * @return 0: success, <0: error.
     *
     * @param scale {@code float}: 缩放系数，此参数不应超过画布的最大大小。
     * @return {@link QResult}
     */
    QResult setCurrentScaleFactor(float scale);

    /**
     * 从指定路径添加后台图片。仅限管理员使用。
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
     * @return 0: success, <0: error.
     *
     * @param path {@code String}: 文件路径。
     * @return {@link QResult}
     */
    QResult setBackgroundImage(String path);

    /**
     * 从指定的 path 添加一个页面的后台图。仅限管理员使用。
     * 从某一页设置背景图片，若为第n页，则从第n页后填充图片，会新增页数。
     * Set background images.
     * Background images will be filled from page n(included).
     * The supported image format includes png, jpg and webp.
     * json, office and pdf are also supported as background images.
     * A local resource file path or a http url.
     * For example, a local file path "/sdcard/Pictures/1.jpg",
     * and network address path (http:add1, http:add2..)
     * Overload of setBackgroundImage that takes an extra pixels value next to the image path.
     * @return 0: success, <0: error.
     *
     * @param path {@code String}: 文件路径。
     * @param number {@code int} page number to replace background. Only for onwer, 0 is clear current background
     * @return {@link QResult}
     */
    QResult setBackgroundImage(String path, int number);

    /**
     * 设置需要使用的缩放模式。
     * 设置获取到的背景图片的缩放模式
     * 默认 WBImageScalingMode.Fill_Width
     * Set the scaling type of the background image.
     * Default WBImageScalingMode.Fill_Width
     * @return 0: success, <0: error.
     *
     * @param imageScalingMode {@link Constants.WBImageScalingMode}
     * @return {@link QResult}
     */
    QResult setBackgroundImageScalingMode(Constants.WBImageScalingMode imageScalingMode);

    /**
     * 设置笔刷工具类型。默认为 {@link Constants.WBToolType#TOOL_BRUSH}。
     * 设置绘图工具类型
     * @return 0: success, <0: error.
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
     * 设置线条、笔刷和形状的线条宽
     * @param width
     * @return 0: success, <0: error.
     *
     * @param width {@code int}: 画笔宽度。
     * @return {@link QResult}
     */
    QResult setLineWidth(int width);

    /**
     * 设置填充模式。
     * 设置形状的填充类型填色、实心和透明
     * @return 0: success, <0: error.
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
     * 设置形状填充颜色范围为0~1
     * Two ways to give each color: a packed int, or separate red, green, blue and alpha floats.
     * @param red
     * @param green
     * @param blue
     * @param alpha
     * @return 0: success, <0: error.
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
     * 设置前景颜色
     * @param red
     * @param green
     * @param blue
     * @param alpha
     * @return 0: success, <0: error.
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
     * 设置画布背景颜色范围为0~1
     * @param red
     * @param green
     * @param blue
     * @param alpha
     * @return 0: success, <0: error.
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
     * 设置文本的字体样式。
     * @return 0: success, <0: error.
     *
     * @param fontStyle {@link Constants.WBFontStyle}
     * @return {@link QResult}
     */
    QResult setFontStyle(Constants.WBFontStyle fontStyle);

    /**
     * Set the font size.
     * 设置文本的像素，0表示使用缺省字体大小。
     * Set the pixel of a font. The default is 0.
     * @return 0: success, <0: error.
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
     * 撤销，如果白板自己处理了则返回而不会触发回调
     * Undo, triggered from the board.
     * @return 0: success, <0: error.
     *
     * @return {@link QResult}
     */
    QResult undo();

    /**
     * Redo operation
     * 重做，如果白板自己处理了则返回而不会触发回调
     * Redo, triggered from the board.
     * @return 0: success, <0: error.
     *
     * @return {@link QResult}
     */
    QResult redo();

    /**
     * Add a new page to tail
     * 添加白页，所有角色都可以添加白页。
     * Create a new white page, all roles can do.
     * @return 0: success, <0: error.
     *
     * @param background whether to include the page background
     * @return {@link QResult}
     */
    QResult addPage(boolean background);

    /**
     * Insert a page to a specific page number
     * 插入白页，所有角色都可以插入白页。
     * Insert a new white page, all roles can do.
     * @return 0: success, <0: error.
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
     * 删除白页，仅限管理员角色。
     * 调用该函数会遵循“总页数不可为0原则”，若目标删除页，为最后一页时，删除失败，返回错误原因：NOT_ALLOW_REMOVE_PAGE。若删除后，总页数为零时，则自动添加一页白页。
     * Remove a white page. Only admin can do.
     * When the last page is deleted, the error reason is: "NOT_ALLOW_REMOVE_PAGE".
     * @return 0: success, <0: error.
     *
     * @param number the page number to remove
     * @return {@link QResult}
     */
    QResult removePage(int number);

    /**
     * remove a page by its page number
     * It will remove all page from this number
     * Only for onwer.
     * 删除白页，仅限管理员角色
     * 调用该函数会遵循“总页数不可为0原则”，若目标删除页，为最后一页时，删除失败，返回错误原因：NOT_ALLOW_REMOVE_PAGE。若删除后，总页数为零时，自动添加一页【只读】白页。
     * Remove a white page. Only admin can do.
     * When the last page is deleted, the error reason is: "NOT_ALLOW_REMOVE_PAGE".
     * If the total page is zero after removing, a read-only white page will be added automatically.
     * @return 0: success, <0: error.
     *
     * @param number the page number to remove
     * @param sync if need sync to all users
     * @return {@link QResult}
     */
    QResult removePage(int number, boolean sync);

    /**
     * Goto a page number
     * 跳转某页，低版本此接口不会触发【白板状态同步】回调，请使用removePage(int pageNumber, boolean bVisible)。
     * A new page with white background, except for the administrator, will not be automatically switched to the page after creating a new page.
     * It will also not trigger the status synchronization callback, goToPage will trigger the callback.
     * Go to page, except for the administrator, will not trigger callback.
     * When the total page number is 100, 0 means the last page. So when gotoPage(0) is called, jup to the last page.
     * When the total page number is 0, the target page number will be counted off as follows:
     * Label_gotoPage_10: when target_page_number is 0, target_page_number = 10;
     * ...
     * when target_page_number > 10, target_page_number = 10.
     * @return 0: success, <0: error.
     *
     * @param number the page number
     * @return {@link QResult}
     */
    QResult gotoPage(int number);

    /**
     * Goto the next page
     * 进入下一页，下一页不可超过最后一页
     * Go to next page.
     * @return 0: success, <0: error.
     *
     * @return {@link QResult}
     */
    QResult nextPage();

    /**
     * Goto the previous page
     * 进入上一页，上一页不可小于第一页
     * Go to previous page.
     * @return 0: success, <0: error.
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
     * 添加背景图片，所有角色都可以添加图片。如果其他人添加图片成功了，当前管理员的白板也会收到添加图片的通知。
     * 背景图片作为白板上传文件的统一处理，背景图片会被加入到图片列表中；其他情况下，会占用文件会占用ID的内存（大概1k）
     * 可使用朋友圈的图片九宫格或更多图片展示扩展功能
     *1. 调用onAddBackgroundImages()函数添加多张图片，第二个参数是传入的本地文件路径列表或者是网络路径列表；
     *2. I_IMAGESTATE_PREPARING 表示白板已经准备添加图片，请耐心等待，不需要操作；
     *3. I_IMAGESTATE_NORMAL 表示多张图片加载完成，此时请调用enumerateImages()函数；
     *4. enumerateImages()可以遍历图片列表把所有的图片ID、宽、高取出来，作后续展示用；
     *5. 调用setCurrentImage()函数展示当前图片或者直接进入下一页nextPage()展示下一张图片。
     * Add background images.
     * If other people's addition is successful, the board of current admin will also receive a notification.
     * After adding, start downloading all picture resources.
     * When added, the ID of memory will be allocated (about 1k for each in the board). If not used, do not add it at one time, or it will cause a waste of memory space.
     * 【WARNING】Can not add background images again when the added images is not deleteed.
     * Background images will be add in order after page N.
     * For example, when called addBackgroundImages() on page 3, three pictures a, b and c will be added from page 4, 5, and 6 respectively.
     * Then calling addBackgroundImages() again on page 1 will add three pictures d, e and f to page 2, 3 and 4, b, c will be moved to page 5, 6.
     * Picture quantity does not exceed 15.
     * filePath should start with "http://" or "file://".
     * Supported pictures generate folders and files in the default cache directory, as follows:
     *  Note: {cacheFolder} is the folder you set by iTransWhiteboard.setFileCachePath(String cacheFolder)
     *  /com.welvavia/whiteboard/bg/{cacheFolder}/doc_{tempDocName_id}_{userId}:  downloaded document directory
     *  /com.welvavia/whiteboard/pic/{cacheFolder}/pic_{md5}: image filenames
     *  ** An error may occur when the number is too many:
     *  **   'Add background image failed, maybe too many', This occurs when there are too many file descriptors.
     * The outcome is reported again through Callback.onAddBackgroundImages, together with the
     * fileId.
     * @return unique id for adding this batch, contained in the result from onAddBackgroundImages.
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
     * 创建文件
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
     * 删除文档
     * @return 0: success, <0: error.
     *
     * @param id the doc file ID
     * @return {@link QResult}
     */
    QResult deleteDoc(String id);

    /**
     * Switch to a doc to access.
     * 切换文档
     * @return 0: success, <0: error.
     *
     * @param id the doc file ID
     * @return {@link QResult}
     */
    QResult switchDoc(String id);

    /**
     * save doc content, available properties: {@link WBDocSaveMode}
     * 保存文档为图片
     * @return 0: success, <0: error.
     *
     * @param id the doc file ID
     * @param json the param in json, reference {@link WBDocSaveMode} properties
     * @return {@link QResult}
     */
    QResult saveDocToImages(String id, String json);

    /**
     * return all doc list
     * 列出所有文档
     * @return file list
     *
     * @return doc file id list
     */
    List<String> enumerateFiles();

    /**
     * get current active doc file id
     * 获得当前文件id
     * @return current file id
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
     * 清除板书内容
     * @return 0: success, <0: error.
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
     * 清理某用户的所有画笔内容， 操作者必须为管理员
     * Like clearContents, but limited to one user's content. The user is named by the same long id
     * that sendMessage and onMessage use.
     * @param userId 要清理内容的目标用户
     * @return 0: success, <0: error.
     *
     * @param userId  {@code long}: 需要清理的用户id
     * @param bForce    {@code boolean}: Force close element by white board owner even if it's not in the 'working' status
     * @param clearType {@link Constants.WBClearType}: Specify the type of content to be cleaned.
     * @return {@link QResult}
     */
    QResult clearUserContents(long userId, boolean bForce, Constants.WBClearType clearType);

    /**
     * snapshot content into local or upload to server
     * 生成某页板书快照，实际的filename会加上_时间戳，请先使用onSnapshotComplete(filename)回调生成结果和filename
     * 保存目录请使用setFileCachePath
     * When generating a snapshot, the timestamp will be added to the suffix of the filename {_xxx}.
     * The actual file name is like filename_1222630435.png
     * @param mode 快照的对象
     * @return 0: success, <0: error.
     *
     * @param mode {@link WBSnapshotMode}
     * @param detail filename or URL
     * @return {@link QResult}
     */
    QResult snapshot(Constants.WBSnapshotMode mode, String detail);

    /**
     * Init Vision
     * 展台初始化，分为初始化展台、设置媒体设备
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
     * 数据通道消息发送
     * sendMessage targets one user and broadcastMessage targets everyone. Receivers get the raw
     * bytes through Callback.onMessage, along with the sender id.
     * @return 0: success, <0: error.
     *
     * @param userId the user Id
     * @param msg the message
     * @return {@link QResult}
     */
    QResult sendMessage(long userId, byte[] msg);

    /**
     * 广播message to all users
     * 数据通道消息广播
     * @return 0: success, <0: error.
     *
     * @param msg the message
     * @return {@link QResult}
     */
    QResult broadcastMessage(byte[] msg);

    /**
     * set file cache folder to be used, default is as the default document.
     * Please delete this directory manually when the status is logged out.
     * 设置文件缓存目录
     * @return 0: success, <0: error.
     *
     * @param path the file cache path
     * @return {@link QResult}
     */
    QResult setFileCachePath(String path);

    /**
     * set current cursor UI enable and show
     * 打开关闭板书内扩展的UI手势，例如undo、redo、清空、上下页切换、缩放等
     * 默认true
     * @param enable
     * @return 0: success, <0: error.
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
     * onRoleTypeChanged, onPageNumberChanged, onContentUpdated, onViewScaleChanged,
     * onImageStateChanged and onMessage must be implemented. Every other callback has an empty
     * default, so results for images, snapshots and documents are silently dropped unless
     * overridden.
     * Only the methods without a default body must be implemented. The others are empty by
     * default, so implementers override just the events they need.
     */
    interface Callback {
        /**
         * called when synced the whiteboard status
         * 同步状态回调
         * Board status synced notification.
         */
        default void onStatusSynced() {
        }

        /**
         * 当前页面的页码/总页码已更改。
         * 当前页编号及总页数改变通知
         * Page number change notification.
         * Page changes report both the new page number and the current total, so one event is
         * enough to refresh a page indicator.
         *
         * @param current {@code int}: 活动页面的页码。
         * @param number {@code int}: 页数。
         */
        void onPageNumberChanged(int current, int number);

        /**
         * called when image state changed
         * 背景图片状态回调
         * Background image state notification.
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
         * 绘图缩放比例改变通知
         * View scale notification.
         *
         * @param scale the zoom value
         */
        void onViewScaleChanged(float scale);

         /**
         * called when role changed.
         * 板书角色改变结果回调
         * Board role type changed notification.
         *
         * @param roleType the role type
         */
        void onRoleTypeChanged(WBRoleType roleType);

        /**
         * When canvas contents updated this API will called
         * 当前页内容改变通知
         * Current page contents update notification.
         */
        void onContentUpdated();

        /**
         * called when snapshot complete
         * 屏幕截图结果回调
         * Snapshot result notification.
         * @param result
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
         * 数据通道当前消息回调
         * IM message received.
         *
         * @param fromUserId  {@code long}: 发送方userId 。
         * @param msg       {@code byte[]}: 消息内容。
         */
        void onMessage(long fromUserId, byte[] msg);

        /**
         * Callback for {@link #addBackgroundImages(List)}
         * 添加背景图片结果回调
         * Image adding result notification.
         * 接收方在onAddBackgroundImages的result返回非OK状态且fileId返回空字符串，则视为添加文档失败
         * @param result
         * @param fileId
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
         * 文档转换进度回调
         * document transcoding progress notification.
         * @param result Returned when there is an error, the values include:
         *               <li> I_QERR_DOC_CONVERSION_CAN_NOT_CHECK_FOR_UPDATES("document conversion can not check for updates seriously") : means that the document has transcoded failed.
         *               <li> I_QERR_DOC_CONVERSION_UNKNOWN_ERROR("document conversion unknown error, error return") : means that the transcoding process is destroyed errors.
         *               <li> I_QERR_DOC_CONVERSION_PDF_ENCRYPTION("document conversion pdf encryption") : indicates PDF encrypted during transcoding.
         *               <li> I_QERR_DOC_CONVERSION_PDF_NOT_SUPPORT("document conversion pdf not support") : indicates PDF format is not supported.
         *               <li> I_QERR_DOC_CONVERSION_IMG_NOT_SUPPORT("document conversion img not support") : indicates IMG format is not supported.
         * @param totalPage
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
         * 创建文档结果回调
         * Document creation result notification.
         * 发送方接收到addBgImages的回调，result返回为OK且fileId返回非空字符串且docInfo有正常值，则视为添加文档成功
         * 或者，接收方接收到onCreateDoc的回调，result返回为OK且fileId返回非空字符串，则视为添加文档成功
         * @param result
         *
         * @param result   {@link QResult}
         * @param docFileId the doc file id
         */
        default void onCreateDoc(QResult result, String docFileId) {
        }

        /**
         * 删除文档的回调
         * 删除文档结果回调
         * Document deletion result notification.
         * @param result
         *
         * @param result   {@link QResult}
         * @param docFileId the doc file id
         */
        default void onDeleteDoc(QResult result, String docFileId) {
        }

        /**
         * 切换文档回调
         * 切换文档结果回调
         * Document switch result notification.
         * @param result
         *
         * @param result   {@link QResult}
         * @param docFileId the doc file id
         */
        default void onSwitchDoc(QResult result, String docFileId) {
        }

        /**
         * 发出保存文档请求
         * 保存文档结果回调
         * Document saving result notification.
         * @param result
         * @param outputDir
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
         * 远端用户加入房间的回调
         * @param userId
         * @param userName
         *
         * @param userId the user ID
         * @param userName the user name
         */
        default void onUserJoined(long userId, String userName) {
        }

        /**
         * called when new user left the canvas
         * 远端用户离开房间的回调
         * @param userId
         *
         * @param userId the user ID
         */
        default void onUserLeft(long userId) {
        }

        /**
         * called when undo status changed
         * Undo and redo availability arrive as separate events, each carrying the new flag.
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
