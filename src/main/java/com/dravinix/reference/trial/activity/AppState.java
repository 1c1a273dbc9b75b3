package com.dravinix.reference.trial.activity;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class AppState extends Application {
    protected boolean animationOn;

    protected List<Long> passwordGiven = new ArrayList<Long>();

    public boolean addPasswordCheckedItem(Long itemId) {
        return passwordGiven.add(itemId);

    }

    public boolean checkPasswordPassed(Long itemId) {
        return passwordGiven.contains(itemId);
    }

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
