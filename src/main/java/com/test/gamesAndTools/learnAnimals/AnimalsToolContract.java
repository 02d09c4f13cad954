package com.test.gamesAndTools.learnAnimals;

import com.test.LoadingView;
import com.test.Lifecycle;

/**
 * The view/presenter pair for the animal learning tool.
 */
interface AnimalsToolContract {


    /**
     * View operations called by AnimalsToolPresenter. playTitle is called on destroy, and
     * showCompleted on pause and at the end of a round.
     */
    interface AnimalsToolViewApi extends LoadingView {

        void speak(String s);

        void showQuestion(String curNo, int imgId, String title);

        void setPrevVisible(boolean show);

        void setNextText(String text);

        void initTitleHelper();

        void playTitle();

        void showCompleted();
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
