/*
 * Defines the int codes used across the API as enums, each pairing a named constant with the code
 * it passes back out through getValue(). Two enums also turn a code back into a constant: QResult
 * uses a map built once when the class loads, and WBToolType scans its constants. Each lookup
 * falls back to a fixed constant rather than returning null. MessageServiceState and AudioDevice
 * hold no code, so their position in the list is their code. A few plain int constants for page,
 * channel service and stream ids close the class.
 */
package com.welvavia.rtc.api;

import java.util.HashMap;
import java.util.Map;

/**
 * audio/video constants and enums
 */
public class Constants {

    /**
     * Supported result codes
     */
    public enum QResult {
        /**
         * Codes are grouped by range: 0 is success, -1 to -15 are general errors, -101 and below
         * concern users, -151 and below channels, -301 network.
         */
        OK(0),
        /**
         * Because valueOf(int) also maps unknown codes here, a caller cannot tell a real -1 from a
         * code this enum does not list.
         */
        Failed(-1),
        Fatal(-2),
        InvalidArgs(-3),
        InvalidState(-4),
        InvalidIndex(-5),
        alreadyExist(-6),
        NotExist(-7),
        NotFound(-8),
        NotSupported(-9),
        NotImplemented(-10),
        NotInitialized(-11),
        LimitReached(-12),
        NoPrivilege(-13),
        InProgress(-14),
        WrongThread(-15),

        AuthFailed(-101),
        UserRejected(-102),
        UserExpelled(-103),
        UserDuplicate(-104),

        ChannelClosed(-151),
        ChannelFull(-152),
        ChannelLocked(-153),
        ChannelMode(-154),

        NetworkError(-301),
        ;

        /**
         * Final and set only by the constructor, so the code that keys the map cannot change after
         * the map is built.
         */
        private final int value;

        /**
         * Keyed by the int code, not the constant. Filled once in the static initializer, so every
         * lookup sees all constants.
         */
        private static final Map<Integer, QResult> map = new HashMap<>();
        /**
         * Codes must stay unique; a repeated code would let the later constant replace the earlier
         * one in the map.
         */
        static private void initMap() {
            // Runs once, so later lookups cost a single hash probe instead of a scan over the 26
            // constants.
            for (QResult q : values()) {
                map.put(q.value, q);
            }
        }

        static {
            // Enum constants are built before any other static initializer runs, so values() is
            // complete here; the constructor could not fill the map itself, because map is still
            // null while the constants are being built.
            initMap();
        }

        QResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads Enum.valueOf(String) by taking an int. Unknown codes never yield null:
         * valueOf(-200) returns Failed.
         */
        public static QResult valueOf(int qResultCode) {
            // The int is boxed for the lookup; for example, valueOf(-152) finds ChannelFull.
            QResult result = map.get(qResultCode);
            if (result == null) {
                // A code not in the map, such as -200 or a positive number, ends up here.
                return QResult.Failed;
            }
            return result;
        }
    }

    /**
     * Supported video rotations
     */
    public enum VideoRotation {
        /**
         * Values are degrees in steps of 90.
         */
        Rotation_0(0),
        Rotation_90(90),
        Rotation_180(180),
        Rotation_270(270);

        private int value;

        VideoRotation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Predefined video profiles
     */
    public enum VideoProfileType {
        /**
         * Profiles are listed from lowest to highest quality, with values rising in the same
         * order.
         */
        Lowest(0),
        Low(1),
        Standard(2),
        HD720P(3),
        HD1080P(4),
        ;

        private int value;

        VideoProfileType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Reasons why a user is offline
     */
    public enum UserLeaveReason {
        /**
         * Leave reasons count up from 0 in their own code space, so they cannot be passed where a
         * QResult code is expected.
         */
        Normal(0),
        Expelled(1),
        Disconnected(2),
        ChannelEnd(3),
        DuplicateUserID(4),
        ;

        private int value;
        UserLeaveReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The result of subscribing a remote media stream, as reported by
     * {@link RtcVideoStreamManager.Callback#onUserVideoSubscribe}
     */
    public enum MediaSubscribeResult {
        /**
         * Success is 0; any other value is a failure cause.
         */
        Success(0),
        /**
         * This Failed(1) is a different constant from QResult.Failed(-1); the import decides which
         * one a bare Failed means.
         */
        Failed(1),
        UserNotFound(2),
        /**
         * Likewise unrelated to QResult.LimitReached(-12), despite the shared name.
         */
        LimitReached(3)
        ;

        private int value;
        MediaSubscribeResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioDeviceType {
        /**
         * Unknown takes code 0 here, as it does in VideoDeviceType, VideoCaptureState and the two
         * codec enums.
         */
        Unknown(0),
        Record(1),
        Playout(2),
        ;

        private int value;
        AudioDeviceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioDeviceState {
        Active(0),
        Inactive(1),
        ;

        private int value;
        AudioDeviceState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioAecType {
        /**
         * Off has code 0, so echo cancellation is disabled by the lowest code.
         */
        Off(0),
        Default(1),
        Software(2),
        ;

        private int value;
        AudioAecType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioEqualizationMode {
        /**
         * None has code 0, meaning no equalization preset; the presets count up from 1 to 13.
         */
        None(0),
        Bass(1),
        Loud(2),
        VocalMusic(3),
        Strong(4),
        Pop(5),
        Live(6),
        DanceMusic(7),
        Club(8),
        Soft(9),
        Rock(10),
        Party(11),
        Classical(12),
        Test(13),
        ;
        private int value;
        AudioEqualizationMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioReverbMode {
        /**
         * As with the equalizer, None is 0 and the presets follow from 1.
         */
        None(0),
        VocalI(1),
        VocalII(2),
        Bathroom(3),
        SmallRoomBright(4),
        SmallRoomDark(5),
        MediumRoom(6),
        LargeRoom(7),
        ChurchHall(8),
        Cathedral(9),
        ;
        private int value;
        AudioReverbMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Values are sample rates in Hz.
     */
    public enum PanoAudioSampleRate {
        /**
         * Sample rate times channel count gives samples per second: for example, 48000 Hz in
         * Stereo is 96000.
         */
        AudioSampleRate16KHz(16000),
        AudioSampleRate48KHz(48000);

        private int value;
        PanoAudioSampleRate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PanoAudioChannel {
        /**
         * Values are channel counts.
         */
        Mono(1),
        /**
         * getValue() gives the channel count directly, so it can be used as a multiplier without a
         * lookup.
         */
        Stereo(2);
        
        private int value;
        PanoAudioChannel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PanoAudioProfileQuality {
        Default(0),
        High(1);

        private int value;
        PanoAudioProfileQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VideoDeviceType {
        Unknown(0),
        Capture(1),
        ;

        private int value;
        VideoDeviceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VideoDeviceState {
        /**
         * These two states report a device appearing or disappearing, not whether it is capturing;
         * VideoCaptureState covers capture.
         */
        Added(0),
        Removed(1),
        ;

        private int value;
        VideoDeviceState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VideoCaptureState {
        /**
         * Reported through RtcVideoStreamManager.Callback.onVideoCaptureStateChanged together with
         * the stream id and device id.
         */
        Unknown(0),
        Normal(1),
        Suspended(2),
        ;

        private int value;
        VideoCaptureState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FailoverState {
        Reconnecting(0),
        Success(1),
        Failed(2),
        ;
        private int value;
        FailoverState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WBRoleType {
        /**
         * Passed to PanoAnnotation.setRoleType and reported back by Callback.onAnnoRoleChanged.
         */
        Admin(0),
        Attendee(1),
        Viewer(2),
        ;
        private int value;
        WBRoleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WBToolType {
        /**
         * None has code 0 and is also the result of valueOf(int) for any code not listed.
         */
        None(0),
        Select(1),
        Path(2),
        Line(3),
        Rect(4),
        Ellipse(5),
        Image(6),
        Text(7),
        Eraser(8),
        Brush(9),
        Arrow(10),
        ;
        private int value;
        WBToolType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks a tool up by its code; an unknown code gives None.
         */
        public static WBToolType valueOf(int value) {
            // A linear scan over eleven constants, with no map as QResult has: valueOf(10) returns
            // Arrow, and valueOf(11) falls through to None.
            for (WBToolType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return None;
        }
    }

    public enum WBFillType {
        /**
         * Color makes shapes use the colour set by PanoAnnotation.setFillColor.
         */
        None(0),
        Color(1),
        ;
        private int value;
        WBFillType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WBFontStyle {
        Normal(0),
        Bold(1),
        Italic(2),
        BoldItalic(3),
        ;
        private int value;
        WBFontStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WBImageState {
        /**
         * LoadStart is followed by either LoadComplete or LoadFail for the same image.
         */
        LoadStart(0),
        LoadComplete(1),
        LoadFail(2),
        ;
        private int value;
        WBImageState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WBHtmlState {
        /**
         * Uses the same three codes as WBImageState, but the two enums are separate types and
         * cannot be swapped.
         */
        LoadStart(0),
        LoadComplete(1),
        LoadFail(2),
        ;
        private int value;
        WBHtmlState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WBDocType {
        NORMAL(0),
        ;
        private int value;
        WBDocType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WBImageScalingMode {
        Fit(0),
        AutoFill(1),
        FillWidth(2),
        FillHeight(3),
        ;
        private int value;
        WBImageScalingMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Bit values. All is 0xFF, which contains Draws | BackgroundImage (0x03) and every other low
     * bit.
     */
    public enum WBClearType {
        /**
         * Test a mask by AND with a value: All.getValue() & BackgroundImage.getValue() is 0x02,
         * which is non-zero, so All includes the background image.
         */
        Draws(0x01),
        BackgroundImage(0x02),
        All(0xFF),
        ;
        private int value;
        WBClearType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WBSnapshotMode {
        /**
         * View has code 0 and All code 1.
         */
        View(0),
        All(1),
        ;
        private int value;
        WBSnapshotMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Unknown is -1, so real categories start at 0.
     */
    public enum FeedbackType {
        Unknown(-1),
        General(0),
        Audio(1),
        Video(2),
        Whiteboard(3),
        Screen(4),
        ;
        private int value;
        FeedbackType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum TextureType {
        TextureOES(0),
        Texture2D(1),
        ;
        private int value;
        TextureType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioMixingState {
        /**
         * Started and Finished are the two reported states of a mixing run.
         */
        Started(0),
        Finished(1),
        ;
        private int value;
        AudioMixingState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Higher values mean better quality; 0 means no rating is available.
     */
    public enum QualityRating {
        Unavailable(0),
        VeryBad(1),
        Bad(2),
        Poor(3),
        Good(4),
        Excellent(5);

        private int value;
        QualityRating(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Audio and video rating of this device, as returned by RtcEngine.queryDeviceRating.
     */
    public enum DeviceRating {
        /**
         * As with QualityRating, 0 means no rating, and higher codes mean a more capable device.
         */
        Unavailable(0),
        Low(1),
        Medium(2),
        High(3);

        private int value;
        DeviceRating(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Read by ordinal: the native state code is the position in this list.
     */
    public enum MessageServiceState {
        /**
         * Reordering or inserting constants shifts every later code; moving Available first would
         * make code 0 read as Available.
         */
        Unavailable,
        Available,
    }

    /**
     * Playout devices, in the order of the device codes 0 to 3.
     */
    public enum AudioDevice {
        /**
         * Bluetooth sits at ordinal 3, so a new device must be added at the end to keep the
         * existing codes.
         */
        Speakerphone,
        WiredHeadset,
        Earpiece,
        Bluetooth,
    }

    public enum ImageFileFormat {
        JPEG(0),
        PNG(1),
        BMP(2);

        private int value;
        ImageFileFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VideoFrameRateType {
        Low(0),
        Standard(1);

        private int value;
        VideoFrameRateType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VideoCodecType {
        Unknown(0),
        /**
         * Unknown is 0; H264 and AV1 follow as 1 and 2.
         */
        H264(1),
        AV1(2),
        ;
        private int value;
        VideoCodecType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AudioCodecType {
        Unknown(0),
        G711(1),
        G722(2),
        ILBC(3),
        ISAC(4),
        OPUS(5),
        ;
        private int value;
        AudioCodecType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Audio processors use 1 to 3 and the video processor 100. The codes are not contiguous, so
     * getValue() must be used rather than ordinal().
     */
    public enum MediaProcessorType {
        AudioCaptureExProcessor(1),
        AudioCaptureExEffectProcessor(2),
        AudioRenderExProcessor(3),
        /**
         * 100 keeps the video processor apart from the audio range 1 to 3, leaving room for more
         * audio codes.
         */
        VideoTexturePreprocessor(100),
        ;
        private int value;
        MediaProcessorType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Sentinel for "no page"; real page numbers never take this value.
     */
    public static final int kInvalidPageNumber = -1;
    /**
     * Media and whiteboard services are told apart by these two ids, 1 and 2.
     */
    public static final int kChannelServiceMedia = 1;
    public static final int kChannelServiceWhiteboard = 2;
    /**
     * Stream id used when no stream is named explicitly.
     */
    public static final int kDefaultVideoStreamId = 0;

    /**
     * Option codes skip 3 to 5, so an option's code is not its position in this list.
     */
    public enum PanoOptionType {
        /**
         * EnableUploadDebugLogs and EnableUploadDebugLogsAtFailure (8) are separate options with
         * separate codes.
         */
        EnableUploadDebugLogs(1),
        EnableUploadAudioDump(2),
        EnableAudioEarMonitoring(6),
        PanoOptionBuiltinTransform(7),
        EnableUploadDebugLogsAtFailure(8),
        EnableCpuAdaption(9),
        EnablePanoAudioProfile(10),
        VideoQuadTransform(11),//视频切分内建渲染
        /**
         * FaceBeautify, PanoOptionBuiltinTransform, VideoQuadTransform and VideoBrightnessAdjuster
         * are the options RtcVideoStreamManager.setOption takes for one stream.
         */
        FaceBeautify(12),
        VideoBrightnessAdjuster(13),
        ;

        private int value;
        PanoOptionType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * 左上、右上、左下、右下
     */
    public enum QuadIndex {
        /**
         * Here each value equals its ordinal, which matches the order given in the comment above.
         */
        TopLeft(0),
        TopRight(1),
        BottomLeft(2),
        BottomRight(3);

        /**
         * Final, as in QResult, whereas the value fields in most other enums here are not declared
         * final.
         */
        private final int value;
        QuadIndex(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
}
