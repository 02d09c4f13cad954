/*
 * Holds one quiz item: the drawable resource id of its picture and its answer entries, whose
 * isEnabled flag the presenter reads as the correct answer.
 */
package com.test.gamesAndTools.animalsPictureGame;

import com.test.model.SettingEntry;

public class Question {

    private int imageResId;
    private SettingEntry[] options;

    public Question(int imageResId, SettingEntry[] options) {
        this.imageResId = imageResId;
        this.options = options;
    }

    public int getImageResId() {
        return imageResId;
    }

    public SettingEntry[] getOptions() {
        return options;
    }
}
