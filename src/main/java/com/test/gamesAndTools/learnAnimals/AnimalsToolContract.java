package com.test.gamesAndTools.learnAnimals;

import com.test.LoadingView;
import com.test.Lifecycle;

/**
 * The view/presenter pair for the animal learning tool.
 */
interface AnimalsToolContract {


    /**
     * View operations called by AnimalsToolPresenter. releaseSpeech is called on destroy, and
     * stopSpeech on pause and at the end of a round.
     */
    interface AnimalsToolViewApi extends LoadingView {

        void speak(String text);

        void showQuestion(String progressText, int imageResId, String title);

        void setPrevVisible(boolean show);

        void setNextText(String text);

        void initTitleHelper();

        void releaseSpeech();

        void stopSpeech();
    }


    /**
     * Button and lifecycle events that AnimalsToolFragment forwards.
     */
    interface AnimalsToolPresenterApi extends Lifecycle {

        void onTitleClicked();

        void onPrevClicked();

        void onNextClicked();

        void onResume();

        void onPause();
    }
}
