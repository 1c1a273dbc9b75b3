/*
 * Builds animation sets for grid and list items: the grid set wraps one fade animation loaded from
 * resources, while the list set is assembled in code.
 */
package com.dravinix.reference.trial.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.dravinix.reference.trial.R;

public class AnimationSets {
	
	public static AnimationSet loadGridAnimationSet(Context ctx) {
		// true makes the child animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.fade);
		set.addAnimation(anim);
		return set;
	}
	
	public static AnimationSet loadListAnimationSet() {
	    AnimationSet set = new AnimationSet(true);

	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(50);
	    set.addAnimation(animation);

	    // Y moves from minus one own height to zero, so the item slides down into place over 100
	    // ms while fading in during the first 50 ms.
	    animation = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
	    );
	    animation.setDuration(100);
	    set.addAnimation(animation);

	    return set;
	}	
}
