// Stand-in for the outside video layer: the hardware/software video encoder factory.
package video.pano;

public class DefaultVideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean flag,
                                      boolean h264HighProfile) {
    }
}
