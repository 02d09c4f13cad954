/*
 * Declares the view and presenter pair for the picture quiz: the view shows loading, questions,
 * answer feedback, spoken options and the result, while the presenter takes option picks, skips
 * and lifecycle calls and decides what the view shows next.
 */
package com.test.gamesAndTools.animalsPictureGame;

import com.test.LoadingView;
import com.test.Lifecycle;

interface AnimalsGameContract {

    interface AnimalsGameView extends LoadingView {

        void showResult(String result);

        void showQuestion(String progressText, int imageResId, String[] options);

        void showAnswerFeedback(boolean correct);

        void speakOptions(String[] options);

        void setSkipText(String text);

        void initOptionSpeech();

        void releaseSpeech();

        void onReady();

        void stopSpeech();
    }

    interface AnimalsGamePresenter extends Lifecycle {

        /**
         * optionNumber is 1-based; the fragment passes 1 to 4 for the four option buttons, and the
         * presenter subtracts one to index the question's options.
         */
        void selectOption(int optionNumber);

        void skip();

        void nextQuestion();

        void restart();

        void resume();

        void pause();

        void exit();
    }
}
