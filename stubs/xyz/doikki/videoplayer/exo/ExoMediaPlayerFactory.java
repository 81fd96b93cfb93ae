/* Stand-in for DKPlayer's ExoMediaPlayerFactory (its ExoPlayer module is not served here): it hands on to DKPlayer's own
 * Android MediaPlayer, as AndroidMediaPlayerFactory does. */
package xyz.doikki.videoplayer.exo;

import android.content.Context;
import xyz.doikki.videoplayer.player.AndroidMediaPlayer;
import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.PlayerFactory;

public class ExoMediaPlayerFactory extends PlayerFactory<AndroidMediaPlayer> {
    private final AndroidMediaPlayerFactory androidFactory = AndroidMediaPlayerFactory.create();

    public static ExoMediaPlayerFactory create() {
        return new ExoMediaPlayerFactory();
    }

    @Override
    public AndroidMediaPlayer createPlayer(Context context) {
        return androidFactory.createPlayer(context);
    }
}
