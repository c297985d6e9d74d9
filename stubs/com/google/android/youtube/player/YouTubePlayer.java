// Stand-in for the YouTube Android Player API's YouTubePlayer: takes the cued video id; plays nothing.
package com.google.android.youtube.player;

/**
 * A class here; in the library it is an interface.
 */
public class YouTubePlayer {

	/** What a player can be initialised from (YouTubePlayerView). */
	public interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	public interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}

	YouTubePlayer() {
	}

	/** Loads the video's thumbnail without playing it; the stand-in shows nothing. */
	public void cueVideo(String videoId) {
	}
}
