/*
 * Plays one section of my lessons through the general streaming player, after copying the section
 * ID into the extra the player reads.
 */
package com.taltador.zbszx1.media;

import android.os.Bundle;

/**
 * Plays a section of my lessons: the section id is the video id, so this is the streaming
 * player fed with the "sectionid" extra.
 */
public class HistoryPlayVideoActivity extends PlayVideoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This has to run before super.onCreate, so that the intent already carries videoId when
		// the player's own onCreate starts.
		getIntent().putExtra("videoId", getIntent().getStringExtra("sectionid"));
		super.onCreate(savedInstanceState);
	}
}
