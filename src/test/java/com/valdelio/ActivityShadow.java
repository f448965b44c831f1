/*
 * Makes Activity.showDialog(int, Bundle) run the framework's own method during tests. The @Direct
 * reflector calls the real code rather than this shadow again, so the call does not recurse. The
 * framework version then reaches onCreateDialog(int, Bundle), which screens overriding that form
 * rely on.
 */
package com.valdelio;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host side: Robolectric's own showDialog asks only onCreateDialog(int); this one runs Android's
 * showDialog, which asks onCreateDialog(int, Bundle) as Android does.
 */
@Implements(Activity.class)
public class ActivityShadow extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
