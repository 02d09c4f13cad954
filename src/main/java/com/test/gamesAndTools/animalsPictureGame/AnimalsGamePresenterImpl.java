/*
 * Runs one round of the animal picture quiz and tells the view what to show. start sets up speech
 * and loading, then restart resets the counters and requests five shuffled questions; when the
 * callback delivers them, the first question is shown by moving the index from -1 with skip. A
 * correct answer comes back through nextQuestion, which counts it and advances. When the index
 * passes the last question the result dialog opens, and finished games decide whether an
 * interstitial appears on the next restart. The view reference is cleared on destroy, and the load
 * callback checks for that.
 */
package com.test.gamesAndTools.animalsPictureGame;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.Analytics;
import com.test.model.InterstitialAdManager;
import com.test.model.SettingEntry;
import com.test.gamesAndTools.ItemLoader;
import com.test.gamesAndTools.ShuffledItemLoader;

import java.util.List;

class AnimalsGamePresenterImpl implements AnimalsGameContract.AnimalsGamePresenter {

    /**
     * Set to 5 by resetCounters; it is both the number of questions requested and the length of a
     * round.
     */
    private int questionCount;
    private List<Question> questions;
    /**
     * -1 means no question has been shown yet; skip increments it before use.
     */
    private int currentIndex;

    private ItemLoader questionRepository;
    private int correctCount;
    /**
     * false until the first load callback runs; it is passed inverted to the loader, and it gates
     * skip.
     */
    private boolean loaded;
    private AnimalsGameContract.AnimalsGameView view;
    /**
     * Set by pause and consumed by resume so that the options are spoken again after an
     * interruption.
     */
    private boolean resumePending;
    private InterstitialAd interstitialAd;

    /**
     * Number of finished games; on restart the interstitial is only shown after every other one.
     */
    private int completedGames = 0;


    AnimalsGamePresenterImpl(AnimalsGameContract.AnimalsGameView view) {
        this.view = view;
        questionRepository = new ShuffledItemLoader();
    }


    /**
     * Keeps the entries' order, so text i goes to button i+1 and selectOption can map a button
     * back to its entry.
     */
    private String[] toOptionTexts(SettingEntry[] options) {
        String[] texts = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            texts[i] = options[i].getValue();
        }
        return texts;
    }

    private void resetCounters() {
        correctCount = 0;
        questionCount = 5;
        view.setSkipText("Skip");
    }


    private void loadQuestions() {
        // !loaded is true only for the request made before the first callback; later restarts pass
        // false.
        questionRepository.loadPictureAnimals(questionCount, !loaded, new ItemLoader.PictureAnimalsCallback() {
            @Override
            public void onPictureAnimalsLoaded(List<Question> questions) {
                // The callback may arrive after destroy has cleared the view; it is then ignored.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                loaded = true;
                // For a null or empty list the loading state is removed and no question is shown.
                if (questions == null || questions.isEmpty()) {
                    view.onReady();
                    return;
                }
                AnimalsGamePresenterImpl.this.questions = questions;
                startQuestions();
            }
        });
    }

    private void startQuestions() {
        // Starting at -1 lets skip's increment land on index 0 for the first question.
        currentIndex = -1;
        skip();
    }

    private String progressLabel() {
        // Example: currentIndex 0 with questionCount 5 gives "1/5".
        return (currentIndex + 1) + "/" + questionCount;
    }

    @Override
    public void start() {
        view.initOptionSpeech();
        view.showLoading();
        // restart runs before the interstitial exists, so the first game never shows an ad here.
        restart();
        interstitialAd = new InterstitialAd(FragmentNavigator.getContext());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        InterstitialAdManager.loadAd(interstitialAd);
    }

    @Override
    public void selectOption(int optionNumber) {
        Analytics.trackSignup("game_tool_button", "option_selected", "");
        Question question = questions.get(currentIndex);
        // The chosen entry's isEnabled flag is taken as correct; a true value leads, after the
        // animation, to nextQuestion.
        view.showAnswerFeedback(question.getOptions()[optionNumber - 1].isEnabled());
    }


    @Override
    public void destroy() {
        view.releaseSpeech();
        // Clearing the view makes any load callback still pending return without doing anything.
        view = null;
        questionRepository = null;
        questions = null;
    }

    @Override
    public void skip() {
        if (!loaded) {
            // Until the first load has delivered questions, skipping throws.
            throw new IllegalStateException("Call onStart() method first");
        }


        currentIndex++;
        // With 5 questions, indexes 0 to 4 show questions, and the call that reaches 5 ends the
        // game.
        if (currentIndex < questionCount) {
            Analytics.trackSignup("game_events", "question_loaded", "");
            Question question = questions.get(currentIndex);
            String[] options = toOptionTexts(question.getOptions());
            view.showQuestion(progressLabel(), question.getImageResId(), options);
            // On the last question (index 4 of 5) the next skip shows the result, so the button is
            // relabelled.
            if (currentIndex + 1 == questionCount) {
                view.setSkipText("Results");
            }
            view.speakOptions(options);
        } else {
            //game over
            view.stopSpeech();
            Analytics.trackSignup("game_events", "game_completed", "");
            // correctCount grows only through nextQuestion, so skipped questions are not counted;
            // for example, 3 right answers give "3/5".
            view.showResult(correctCount + "/" + questionCount);

            completedGames++;
        }


        // Requests another ad on each skip if none has loaded yet, so one is ready for restart or
        // exit.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            InterstitialAdManager.loadAd(interstitialAd);
        }
    }

    @Override
    public void nextQuestion() {
        // Called only after a correct answer's check animation finishes.
        correctCount++;
        skip();
    }

    @Override
    public void restart() {
        resetCounters();
        loadQuestions();
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                // The ad is shown when the count of finished games is odd: after game 1 (count 1)
                // it shows, and after game 2 (count 2) it does not.
                if ((completedGames % 2) == 1) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Analytics.trackSignup("full_add", "closed", "closed");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Analytics.trackSignup("full_add", "opened", "opened");
                        }
                    });
                    interstitialAd.show();
                }
            }
        }
    }

    @Override
    public void resume() {
        // Before the first load has delivered its list there is nothing to show yet; the load
        // shows the first question itself.
        if (resumePending && questions != null) {
            // Clamps the index, for example when it is still -1 or has reached the question count
            // after the game ended, so that the first question's options are spoken.
            if (currentIndex < 0 || currentIndex >= questions.size()) {
                currentIndex = 0;
            }
            Question question = questions.get(currentIndex);
            view.speakOptions(toOptionTexts(question.getOptions()));
            resumePending = false;
        }
    }

    @Override
    public void pause() {
        resumePending = true;
        view.stopSpeech();
    }

    @Override
    public void exit() {
        // On exit, any loaded ad is shown no matter how many games were played.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
}
