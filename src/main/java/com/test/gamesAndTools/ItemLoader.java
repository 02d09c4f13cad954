package com.test.gamesAndTools;

import com.test.gamesAndTools.animalsPictureGame.Question;
import com.test.gamesAndTools.learnAnimals.QuizQuestion;

import java.util.List;

/**
 * Loads the items of the two animal games. Results arrive through the callbacks, later than the
 * call, on the main thread.
 */
public interface ItemLoader {

    /**
     * Loads count animal cards; fresh is true on a screen's first load and false on a replay.
     */
    void loadLearnAnimals(int count, boolean fresh, LearnAnimalsCallback callback);

    /**
     * Loads count picture questions of four options each, one of them right.
     */
    void loadPictureAnimals(int count, boolean fresh, PictureAnimalsCallback callback);

    /**
     * Receives the cards of a loadLearnAnimals call.
     */
    interface LearnAnimalsCallback {
        void onLearnAnimalsLoaded(List<QuizQuestion> list);
    }

    /**
     * Receives the questions of a loadPictureAnimals call.
     */
    interface PictureAnimalsCallback {
        void onPictureAnimalsLoaded(List<Question> questions);
    }
}
