/*
 * Process-wide holder of live quiz state: one lazily created instance with getters and setters for
 * the quiz id, prize amount, chosen answer, answer count and flags, plus static labels and a
 * session id. declareLife is the only method here that contacts the server.
 */
package com.test.manager;

import com.test.Utils.AppUtils;
import com.test.Utils.ResultCallback;
import com.test.network.ShortPostTask;

import org.json.JSONObject;

public class QuizStateManager {


    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static QuizStateManager instance;
    /**
     * Not assigned in this class; QuizStartFragment reads both when it first builds its view.
     */
    public static String nextShowLabel;
    public static String priceLabel;
    private long quizAmount;
    private boolean ready;
    private String quizId;
    /**
     * enabled and showHints start true; lifeDeclared, markedWinner and lifeDeclarePending start
     * false.
     */
    private boolean enabled = true, lifeDeclared, markedWinner, lifeDeclarePending = false, showHints = true;
    private int selectedAnswer, answeredCount = 0;
    private boolean winner;
    private String answeredQuestionId = null;

    /**
     * Starts at 1 and is not changed in this class.
     */
    public static long sessionId = 1;

    public static QuizStateManager getInstance() {
        if (instance == null) {
            synchronized (QuizStateManager.class) {
                if (instance == null) {
                    instance = new QuizStateManager();
                }
            }
        }
        return instance;
    }


    public int getAnsweredCount() {
        return answeredCount;
    }

    public void setSelectedAnswer(int selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public void setQuizAmount(long quizAmount) {
        this.quizAmount = quizAmount;
    }

    public void setAnsweredQuestionId(String answeredQuestionId) {
        this.answeredQuestionId = answeredQuestionId;
    }

    public void setShowHints(boolean showHints) {
        this.showHints = showHints;
    }

    public String getAnsweredQuestionId() {
        return answeredQuestionId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Has the same effect as setQuizId.
     */
    public void resetQuizId(String quizId) {
        this.quizId = quizId;
    }

    public void setLifeDeclarePending(boolean lifeDeclarePending) {
        this.lifeDeclarePending = lifeDeclarePending;
        // Clearing lifeDeclared lets declareLife send again for the newly pending declaration.
        this.lifeDeclared = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setWinner(boolean winner) {
        this.winner = winner;
    }

    /**
     * Adds one per call; nothing in this class resets it.
     */
    public void incrementAnsweredCount() {
        this.answeredCount += 1;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isLifeDeclarePending() {
        return lifeDeclarePending;
    }

    public int getSelectedAnswer() {
        return selectedAnswer;
    }

    public boolean isWinner() {
        return winner;
    }

    public long getQuizAmount() {
        return quizAmount;
    }

    public String getQuizId() {
        return quizId;
    }

    public boolean isReady() {
        return ready;
    }

    public void declareLife() {
        // Sends only when a declaration is pending and not yet confirmed. Both flags change only
        // on SUCCESS, so after a failed request the next call tries again.
        if (lifeDeclarePending && !lifeDeclared) {
            ShortPostTask.post("api/v1/declife", new JSONObject(), new ResultCallback() {
                @Override
                public void onResult(AppUtils.LoadState loadState, Object data) {
                    if (loadState.equals(AppUtils.LoadState.SUCCESS)) {
                        lifeDeclared = true;
                        lifeDeclarePending = false;
                    }
                }
            }, true);
        }
    }

    public void markWinner() {
        // Sets markedWinner only; the winner flag is separate and is set through setWinner.
        markedWinner = true;
    }
}
