/*
 * Runs a learn-animals slideshow of five items on behalf of the view. loadQuiz resets the controls
 * and asks ShuffledItemLoader for a list; the callback marks the presenter loaded and shows the
 * first item. Next and previous move currentIndex through the list, and each item shown has its
 * title spelled out and then spoken in full. Moving past the last item starts a new load. Pause
 * stops the speech and resume repeats it, and destroy drops the view so late callbacks do nothing.
 */
package com.test.gamesAndTools.learnAnimals;

import com.test.Utils.Analytics;
import com.test.gamesAndTools.ItemLoader;
import com.test.gamesAndTools.ShuffledItemLoader;

import java.util.List;

class AnimalsToolPresenter implements AnimalsToolContract.AnimalsToolPresenterApi {

    private AnimalsToolContract.AnimalsToolViewApi view;
    private ItemLoader repository;
    private List<QuizQuestion> questions;

    /**
     * totalQuestions is 5 after setupControls. currentIndex is -1 before the first item and runs
     * from 0 to totalQuestions - 1 while an item is shown.
     */
    private int totalQuestions, currentIndex;
    /**
     * loaded turns true on the first load callback and is never cleared; paused is set by onPause
     * and cleared by onResume.
     */
    private boolean paused, loaded;

    AnimalsToolPresenter(AnimalsToolContract.AnimalsToolViewApi view) {
        this.view = view;
        repository = new ShuffledItemLoader();
    }

    private void setupControls() {
        totalQuestions = 5;
        view.setNextText("Next");
        view.setPrevVisible(false);
    }

    private void loadQuestions() {
        // The second argument is true only while no load has completed yet.
        repository.loadLearnAnimals(totalQuestions, !loaded, new ItemLoader.LearnAnimalsCallback() {
            @Override
            public void onLearnAnimalsLoaded(List<QuizQuestion> list) {
                if (view == null) return;
                view.hideLoading();
                loaded = true;
                // With a null or empty list, hideLoading still runs and loaded is set, but no
                // question is shown and questions keeps its old value.
                if (list != null && !list.isEmpty()) {
                    questions = list;
                    showFirstQuestion();
                }
            }
        });
    }

    private void showFirstQuestion() {
        // Starting at -1 lets onNextClicked's increment land on index 0. At index 0 neither
        // control branch fires, so the hidden previous button and the Next label set by
        // setupControls stay as they are.
        currentIndex = -1;
        onNextClicked();
    }

    private String questionLabel() {
        // For example, currentIndex 2 with 5 items gives 3/5.
        return (currentIndex + 1) + "/" + totalQuestions;
    }

    @Override
    public void start() {
        view.initTitleHelper();
        view.showLoading();
        loadQuiz();
    }

    /**
     * Releases the speech helper, then drops the view so late load callbacks return early.
     */
    @Override
    public void destroy() {
        view.releaseSpeech();
        view = null;
        repository = null;
        questions = null;
    }

    @Override
    public void onTitleClicked() {
        // Spell the title letter by letter, then say the whole word
        String title = questions.get(currentIndex).getTitle();
        // With the title Cat, the array holds C, a and t, each followed by a comma and a space,
        // and the spoken text is C, a, t, Cat.
        int len = title.length();
        char[] spelled = new char[len * 3];
        for (int i = 0; i < len; i++) {
            int base = i * 3;
            spelled[base] = title.charAt(i);
            spelled[base + 1] = ',';
            spelled[base + 2] = ' ';
        }
        view.speak(String.valueOf(spelled) + title);
    }

    @Override
    public void onPrevClicked() {
        if (loaded) {
            currentIndex--;
            if (currentIndex >= 0) {
                QuizQuestion question = questions.get(currentIndex);
                view.showQuestion(questionLabel(), question.getImageResId(), question.getTitle());
                // Going back from the last item, where the button reads Play Again, to index 3 of
                // 5 restores the Next label.
                if (currentIndex == 0) {
                    view.setPrevVisible(false);
                } else if (currentIndex + 1 != totalQuestions) {
                    view.setNextText("Next");
                }
                onTitleClicked();
            } else {
                view.stopSpeech();
            }
        } else throw new IllegalStateException("Call onStart() method first");
    }

    @Override
    public void onNextClicked() {
        if (loaded) {
            currentIndex++;
            if (currentIndex < totalQuestions) {
                Analytics.trackSignup("tool_events", "question_displayed", "");
                QuizQuestion question = questions.get(currentIndex);
                view.showQuestion(questionLabel(), question.getImageResId(), question.getTitle());
                // At index 4 of 5 the label becomes Play Again. One more click makes the index 5,
                // which takes the else branch, stops speech and reloads.
                if (currentIndex + 1 == totalQuestions) {
                    view.setNextText("Play Again");
                } else if (currentIndex != 0) {
                    view.setPrevVisible(true);
                }
                onTitleClicked();
            } else {
                Analytics.trackSignup("tool_events", "questions_completed", "");
                view.stopSpeech();
                // currentIndex stays past the end until the new list arrives and showFirstQuestion
                // resets it.
                loadQuiz();
            }
        } else throw new IllegalStateException("Call onStart() method first");
    }

    @Override
    public void onResume() {
        // Before the first load has delivered its list there is no title to say; the load says it.
        if (paused && questions != null) {
            // Repeats the spelled title of the item that was showing before the pause.
            onTitleClicked();
            paused = false;
        }
    }

    @Override
    public void onPause() {
        paused = true;
        view.stopSpeech();
    }

    public void loadQuiz() {
        setupControls();
        loadQuestions();
    }

}
