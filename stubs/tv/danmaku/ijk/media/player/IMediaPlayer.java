// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player, not served here): the player
// handle and the listener interfaces the Pili VideoView calls. No media is decoded.
package tv.danmaku.ijk.media.player;

/**
 * A media player, as its listeners see it.
 */
public interface IMediaPlayer {

    /** Playback stalls to fill the buffer. */
    int MEDIA_INFO_BUFFERING_START = 701;
    /** Playback goes on after buffering. */
    int MEDIA_INFO_BUFFERING_END = 702;

    long getCurrentPosition();

    long getDuration();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
