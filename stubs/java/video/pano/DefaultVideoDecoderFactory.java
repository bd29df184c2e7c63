// Stand-in for the outside video layer: the hardware/software video decoder factory.
package video.pano;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
