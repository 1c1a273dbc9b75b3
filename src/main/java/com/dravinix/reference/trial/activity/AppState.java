/*
 * Process-wide state held by the Application object: an animation switch, the ids of items whose
 * password was given during this process, and a lazily created Firebase Analytics instance.
 */
package com.dravinix.reference.trial.activity;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class AppState extends Application {
    protected boolean animationOn;

    protected List<Long> passwordGiven = new ArrayList<Long>();

    protected FirebaseAnalytics analytics;

    public FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        return analytics;
    }

    public boolean addPasswordCheckedItem(Long itemId) {
        return passwordGiven.add(itemId);

    }

    public boolean checkPasswordPassed(Long itemId) {
        return passwordGiven.contains(itemId);
    }

    /**
     * A Long argument selects List.remove(Object), which removes one equal id; add accepts
     * duplicates, so an id added twice stays unlocked after one removal.
     */
    public boolean removePasswordCheckedItem(Long itemId) {
        return passwordGiven.remove(itemId);
    }

    public void setAnimationOn(boolean animationOn) {
        this.animationOn = animationOn;
    }

    public boolean isAnimationOn() {
        return animationOn;
    }
}
