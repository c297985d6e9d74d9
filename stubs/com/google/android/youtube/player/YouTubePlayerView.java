// Stand-in for the YouTube Android Player API's YouTubePlayerView: an empty frame that hands out a stand-in player.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
	private YouTubePlayer player;

	public YouTubePlayerView(Context context) {
		super(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A missing key fails; otherwise the view's player (made once) goes to the listener, never restored. */
	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		// Answers at once; the library's player starts through the YouTube app and reports back
		// later.
		if (developerKey == null || developerKey.length() == 0) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
			return;
		}
		if (player == null) {
			player = new YouTubePlayer();
		}
		listener.onInitializationSuccess(this, player, false);
	}
}
