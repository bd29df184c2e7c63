package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.MessageServiceState;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.model.RtcPropertyAction;

/**
 * 启用消息传递操作的接口。
 */
public interface RtcMessageService {
    /**
     * 设置消息传递事件的回调函数指针。
     *
     * @param callback {@link Callback} : 回调函数指针。
     * @return {@link QResult}
     */
    QResult setCallback(Callback callback);

    /**
     * 设置属性。
     *
     * @param key {@code String}:  属性的键。
     * @param value  {@code byte[]}:  属性的值，其中用户需要在发送前进行编码，并在接收时进行解码。
     * @return {@link QResult}
     */
    QResult setProperty(String key, byte[] value);

    /**
     * 发送消息给指定用户。
     *
     * @param userId {@code long}:  接收方用户 ID。设为 SERVER_ID 可将消息发送到服务器端执行的应用程序服务。
     * @param msg    {@code byte[]}:  消息内容。
     * @return {@link QResult}
     */
    QResult sendMessage(long userId, byte[] msg);

    /**
     * 向所有类型为 EXTERNAL 的观察者广播消息。
     *
     * @param msg: {@code byte[]}:  消息内容。
     * @param relayToServers: {@code boolean}:  是否可在服务器端扩散消息。
     * @return {@link QResult}
     */
    QResult broadcastMessage(byte[] msg, boolean relayToServers);

    /**
     * 将消息发布到指定的主题，请注意，主题名称的长度(包括通道名称等)不必超过200个字符。
     *
     * @param topic          {@code String}: 要发布到的主题。
     * @param msg            {@code byte[]}: 消息内容。
     * @param replyRequestId {@code int}: 回复的消息id。 0表示不需要回复
     * @return {@link QResult}
     */
    QResult publish(String topic, byte[] msg, int replyRequestId);

    /**
     * 订阅主题。必须添加通道名称作为前缀，可以使用通配符“#”进行多级过滤。主题“joychannel/#”将匹配订阅主题“joychannel”。“主题joychanel/#”也将匹配“joychanel/whiteboard/set/bgimg”或“joychanel/whiteboard/set/stroke”。
     *
     * @param topic {@code String}: 订阅的主题。
     * @return {@link QResult}
     */
    QResult subscribe(String topic);

    /**
     * 取消订阅主题
     *
     * @param topic {@code String}: 订阅的主题。
     * @return {@link QResult}
     */
    QResult unsubscribe(String topic);

    /**
     * RtcMessageService 的事件回调。
     */
    interface Callback {
        /**
         * 当 RtcMessageService 变更其状态时会调用此函数。
         *
         * @param state {@link Constants.MessageServiceState}: 状态码。
         * @param reason {@link QResult}: 错误代码。
         */
        default void onServiceStateChanged(MessageServiceState state, QResult reason) {
        }

        /**
         * 接收到用户消息。
         *
         * @param fromUserId {@code long}: 发送方用户 ID 。
         * @param msg   {@code byte[]}: 消息内容。
         */
        default void onUserMessage(long fromUserId, byte[] msg) {
        }

        /**
         * 订阅已完成，并且其状态已确认。
         *
         * @param topic  {@code String}: 为其确认订阅的主题。
         * @param result {@link QResult}: 错误代码。
         */
        default void onSubscribeResult(String topic, QResult result) {
        }

        /**
         * 接收来自指定主题的消息。
         *
         * @param topic       {@code String}: 已收到消息的主题。
         * @param fromUserId  {@code long}: 发送方用户 ID 。
         * @param msg         {@code byte[]}: 消息内容。
         * @param timestamp {@code double}: 本地通道上消息的时间戳。
         */
        default void onTopicMessage(String topic, long fromUserId, byte[] msg, double timestamp) {
        }

        /**
         * 消息不能被发布到指定的主题。
         *
         * @param topic  {@code String}: 发布失败的主题。
         * @param userId {@code long}: 用户 ID 。
         * @param requestId {@code int}: 用户指定的值以跟踪对应请求。
         * @param result {@link QResult}: 错误代码。
         */
        default void onPublishTopicMessageFailed(String topic, long userId, int requestId, QResult result) {
        }

        /**
         * 属性已更改。
         *
         * @param props {@link RtcPropertyAction[]}: 属性发生了变化。
         */
        default void onPropertyChanged(RtcPropertyAction[] props) {
        }
    }
}
