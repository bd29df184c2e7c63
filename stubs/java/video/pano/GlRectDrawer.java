// Stand-in for the outside video layer: the default GL drawer of renderers. Draws nothing.
package video.pano;

public class GlRectDrawer implements RendererCommon.GlDrawer {
}
