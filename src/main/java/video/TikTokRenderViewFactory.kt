/*
 * RenderViewFactory for the video player. Each render view is a TextureRenderView wrapped in
 * TikTokRenderView, which passes every IRenderView call through except setVideoSize. create() only
 * calls the constructor.
 */
package video

import android.content.Context
import xyz.doikki.videoplayer.player.VideoView
import xyz.doikki.videoplayer.render.IRenderView
import xyz.doikki.videoplayer.render.RenderViewFactory
import xyz.doikki.videoplayer.render.TextureRenderView

class TikTokRenderViewFactory : RenderViewFactory() {

    override fun createRenderView(context: Context): IRenderView {
        return TikTokRenderView(TextureRenderView(context))
    }

    // fills the screen with portrait videos, shows others whole
    class TikTokRenderView(private val proxy: IRenderView) : IRenderView by proxy {
        override fun setVideoSize(videoWidth: Int, videoHeight: Int) {
            // A zero or negative size is dropped before it reaches the view.
            if (videoWidth > 0 && videoHeight > 0) {
                proxy.setVideoSize(videoWidth, videoHeight)
                // Taller than wide crops: 720×1280 → center crop; 1920×1080 and a square 1080×1080
                // → default scaling.
                if (videoHeight > videoWidth) {
                    proxy.setScaleType(VideoView.SCREEN_SCALE_CENTER_CROP)
                } else {
                    proxy.setScaleType(VideoView.SCREEN_SCALE_DEFAULT)
                }
            }
        }
    }

    companion object {
        fun create(): TikTokRenderViewFactory = TikTokRenderViewFactory()
    }
}
