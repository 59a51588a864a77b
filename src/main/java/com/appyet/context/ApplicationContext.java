/*
 * Builds the app-wide objects that screens reach by casting getApplicationContext: Fresco, the
 * theme and preference helpers, and a ForumManager for the forum_address resource. A bad address
 * stops startup instead of leaving forumManager null.
 */
package com.appyet.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.tally.erp.training.R;

import app.core.data.Preferences;
import app.core.data.forum.ForumManager;
import app.core.data.model.Conversation;
import app.core.ui.ThemeManager;

/** The app: what its screens share. */
public class ApplicationContext extends Application {
	public ForumManager forumManager;
	public ThemeManager themeManager;
	public Preferences preferences;
	/**
	 * Created with the app, so selection itself is never null, but its conversation starts as
	 * null.
	 */
	public Selection selection = new Selection();

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco's Java pipeline: it needs none of the native image code.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true).build(), null, false);
		themeManager = new ThemeManager(this);
		preferences = new Preferences(this);
		try {
			forumManager = new ForumManager(getString(R.string.forum_address));
		} catch (Exception ex) {
			// Wrapped because onCreate cannot throw a checked exception.
			throw new IllegalStateException(ex);
		}
	}

	/** The screens start each other through the app: in a new task, as a context outside an activity must. */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** What the user last opened. */
	public static class Selection {
		public Conversation conversation;
	}
}
