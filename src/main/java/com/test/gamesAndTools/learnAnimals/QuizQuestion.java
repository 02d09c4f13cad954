/*
 * Immutable pair of a drawable resource id and the animal name shown and spoken with it.
 */
package com.test.gamesAndTools.learnAnimals;

public class QuizQuestion {

    private int imageResId;
    private String title;

    public QuizQuestion(int imageResId, String title) {
        this.imageResId = imageResId;
        this.title = title;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTitle() {
        return title;
    }
}
