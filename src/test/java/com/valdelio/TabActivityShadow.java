package com.valdelio;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host side: Robolectric's own TabActivity shadow hands out a new, detached TabHost; this one
 * gives the screen's real TabHost (the one in its layout), as Android does.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
	@RealObject
	private TabActivity realTabActivity;

	@Implementation
	protected TabHost getTabHost() {
		return reflector(TabActivityReflector.class, realTabActivity).getTabHost();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();
	}
}
