package com.rallador.assistant.app.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tab specs aside and puts no tab indicator into the
 * TabWidget, so the main screen's tab bar would stay empty. These shadows take its place: every
 * TabHost and TabSpec method runs the framework's real code.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
	/** The tab spec, likewise left to the framework. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
