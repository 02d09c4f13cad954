/*
 * Builds one quiz question in one or more languages and turns it into JSON with short keys and the
 * fixed type q_quiz. Its random id is set when the question is built.
 */
package com.test.model;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizQuestion {

    public int answerIndex;
    public long timestamp;
    public int sequence;
    public String questionId;
    HashMap<String, String> questionText = new HashMap<>();
    HashMap<String, String> optionAs = new HashMap<>();
    HashMap<String, String> optionBs = new HashMap<>();
    HashMap<String, String> optionCs = new HashMap<>();

    /**
     * The first language comes from these arguments; more go through addTranslation. The timestamp
     * is stored but toJson does not write it.
     */
    public QuizQuestion(String locale, String questionText, String optionA, String optionB, String optionC, long time, int answer, int sequenceNumber) {
        this.questionText.put(locale, questionText);
        optionAs.put(locale, optionA);
        optionBs.put(locale, optionB);
        optionCs.put(locale, optionC);
        timestamp = time;
        answerIndex = answer;
        sequence = sequenceNumber;
        // A new random UUID each time, so two questions built from the same text still get
        // different ids.
        questionId = UUID.randomUUID().toString();
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // Each map becomes an object keyed by locale; for example, q becomes an object with
            // the key "en" holding the question text.
            object.put("q", new JSONObject(questionText));
            object.put("optionA", new JSONObject(optionAs));
            object.put("optionB", new JSONObject(optionBs));
            object.put("optionC", new JSONObject(optionCs));
            object.put("seq", sequence);
            object.put("ra", answerIndex);
            object.put("questionId", questionId);
            object.put("ty","q_quiz");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Adding a locale that already exists overwrites its four texts. The answer index and sequence
     * are shared by all languages.
     */
    public void addTranslation(String locale, String questionText, String optionA, String optionB, String optionC) {
        this.questionText.put(locale, questionText);
        optionAs.put(locale, optionA);
        optionBs.put(locale, optionB);
        optionCs.put(locale, optionC);
    }
}
