/*
 * Abstract base for player screens that implements only the failure half of the player's
 * initialization listener. On failure it shows a long toast made of the error text and the
 * reason's string form. Subclasses handle success and supply the provider.
 */
package com.cynoren.youtube;

import android.widget.Toast;

import com.cynoren.app.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base of the screens that show a video: a player that cannot start is reported with
 * R.string.error_player and the reason. Subclasses cue their video in onInitializationSuccess.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		Toast.makeText(this, getString(R.string.error_player) + " (" + errorReason + ")", Toast.LENGTH_LONG).show();
	}

	/**
	 * Each subclass returns the player provider it initializes.
	 */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
