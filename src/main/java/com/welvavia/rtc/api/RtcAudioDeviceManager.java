package com.welvavia.rtc.api;

/**
 * The volume setters and getters use the 0–10 scale; getRecordingLevel and getPlayoutLevel state
 * no range. setMicrophoneMuteStatus silences what others hear from this side.
 * setPlayoutDataMuteStatus mutes the audio of others played here.
 */
public interface RtcAudioDeviceManager {
    /**
     * 当使用扬声器播放时，可以打开、关闭扬声器
     *
     * @param enabled true为打开，false为关闭
     * @return Constants.QResult.OK 调用成功，Constants.QResult.ERROR 失败
     */
    Constants.QResult setLoudspeakerStatus(boolean enabled);

    /**
     * 是否使用扬声器播放
     *
     * @return true使用扬声器播放，false使用耳机播放
     */
    boolean isLoudspeakerOn();

    /**
     * Mute 本地麦克风，设置为true后，其他人听不见本地音频
     *
     * @param mute 是否禁音
     * @return 成功返回QResult.OK，失败返回QResult.ERROR
     */
    Constants.QResult setMicrophoneMuteStatus(boolean mute);


    /**
     * 设置本地麦克音量
     *
     * @param volume 范围 [0 -10]
     * @return 成功返回QResult.OK，失败返回QResult.ERROR
     */
    Constants.QResult setRecordDeviceVolume(int volume);


    /**
     * 获取本地麦克音量
     */
    int getRecordDeviceVolume();


    /**
     * 设置扬声器音量，范围[0-10]
     *
     * @param volume 音量 [0 -10]
     * @return 成功返回QResult.OK，失败返回QResult.ERROR
     */
    Constants.QResult setPlayoutDeviceVolume(int volume);

    /**
     * 查询扬声器音量
     *
     * @return 返回当前播放音量 [0 -10]
     */
    int getPlayoutDeviceVolume();


    /**
     * 获取本地录音音量
     */
    int getRecordingLevel();

    /**
     * 获取对端播放音量
     */
    int getPlayoutLevel();


    /**
     * 设置播放音轨
     */
    Constants.QResult setPlayoutDevice(Constants.AudioDevice device);

    /**
     * 是否允许选择播放音轨
     */
    Constants.QResult enablePlayoutDeviceSelection(boolean enabled);

    /**
     * 打开本地录音
     */
    Constants.QResult startAudioRecording();

    /**
     * 关闭本地录音
     */
    Constants.QResult stopAudioRecording();

    /**
     * 打开对端音频播放
     */
    Constants.QResult startAudioPlayback();

    /**
     * 关闭对端音频播放
     */
    Constants.QResult stopAudioPlayback();

    /**
     * 对端音量mute
     */
    Constants.QResult setPlayoutDataMuteStatus(boolean mute);
}
