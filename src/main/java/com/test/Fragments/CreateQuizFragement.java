/*
 * Lets an operator build and run a live quiz. The add button needs a quiz amount already held in
 * QuizStateManager. It loads question objects from a file, shows them when there are exactly ten,
 * and posts them to the server only while no quiz id is held. A reply with code "700" stores the
 * returned quiz id and resets the shared realtime-database nodes for a new quiz. The end button
 * moves those nodes to the ended state and, five seconds later, reads Winners once and reports
 * them with the quiz id. While the view exists, a listener on the Quiz node keeps the list in step
 * with its children.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.test.Utils.ApiClient;
import com.test.Utils.AppUtils;
import com.test.Utils.UiIds;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ItemFileLoader;
import com.test.Views.UniversalRecyclerView;
import com.test.database.LiveUserCounter;
import com.test.manager.QuizStateManager;
import com.test.model.QuizQuestion;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateQuizFragement extends BaseFragment implements View.OnClickListener {

    ArrayList<QuizQuestion> quizItems = new ArrayList<>();

    @BindView(R.id.cq_add)
    public TextView addQuestions;
    @BindView(R.id.cq_end)
    public TextView endQuiz;
    @BindView(R.id.cq_list)
    public UniversalRecyclerView listView;
    /**
     * Set in onCreateView on the first inflation and released in onDestroy.
     */
    private Unbinder unbinder;
    /**
     * Kept across view re-creations so the layout, the bindings and the Quiz listener are set up
     * only once per fragment instance.
     */
    private View rootView;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cq_add) {
            // A zero or negative amount means no amount has arrived yet, so nothing is loaded or
            // sent until one has.
            if (QuizStateManager.getInstance().getQuizAmount() <= 0) {
                AppUtils.showLongToast("Amount is not received yet");
                return;
            }
            // The questions are read from the Download folder of the primary external storage,
            // under the fixed name questions.text.
            String questionsFilePath = Environment.getExternalStorageDirectory().getPath() + "/Download/questions.text";
            ArrayList<JSONObject> jsonObjects = ItemFileLoader.loadItems(questionsFilePath);
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray(jsonObjects);
            // The loaded questions are shown only when there are exactly ten, while the request
            // below is built from the same array.
            if (jsonObjects != null && jsonObjects.size() == 10)
                listView.setItems(jsonObjects);
            // A quiz id held from an earlier successful post stops any further creation request.
            if (QuizStateManager.getInstance().getQuizId() != null) return;
            try {
                // The request body has one key, qs, holding the array of question objects.
                object.put("qs", array);
                ApiClient.enqueuePost(0, "api/v1/cquiz", object, null, new ApiClient.ResponseCallback() {
                    @Override
                    public void onError(int responseCode, Exception exception) {
                        AppUtils.showLongToast("No Network");
                    }

                    @Override
                    public void onSuccess(int responseCode, String response) {
                        // The reply can arrive after the fragment is detached, and it is then
                        // ignored.
                        if (!isAdded()) return;
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = "Try Again.";
                            // Only the code "700" in msc counts as success, so any other reply or
                            // a missing msc shows the retry message.
                            if (json.optString("msc").equals("700")) {
                                msg = "Quiz is created on the server, do not create again";
                                QuizStateManager.getInstance().setQuizId(json.optString("quiz_id"));
                                // Resets the shared state for a new quiz: old questions, the
                                // current question and the winner count are removed, EndQuiz
                                // becomes false and StartQuiz true, and the amount is published
                                // under QuizAmount.
                                LiveUserCounter.getInstance().getDatabase().child("Quiz").removeValue();
                                LiveUserCounter.getInstance().getDatabase().child("EndQuiz").setValue(false);
                                LiveUserCounter.getInstance().getDatabase().child("StartQuiz").setValue(true);
                                LiveUserCounter.getInstance().getDatabase().child("CurrentQuestion").removeValue();
                                LiveUserCounter.getInstance().getDatabase().child("WinnersUpdated").removeValue();
                                LiveUserCounter.getInstance().getDatabase().child("QuizAmount").setValue(QuizStateManager.getInstance().getQuizAmount());
                                // Winners and WinnersUpdated are also cleared through
                                // FirebaseDatabase's root reference, apart from the nodes under
                                // LiveUserCounter's database reference.
                                FirebaseDatabase.getInstance().getReference("Winners").removeValue();
                                FirebaseDatabase.getInstance().getReference("WinnersUpdated").removeValue();
                            }
                            AppUtils.showLongToast(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.cq_end) {
            // Writing false and then true 300 ms later makes EndQuiz change to true even when it
            // already held true, so value listeners on it fire.
            LiveUserCounter.getInstance().getDatabase().child("EndQuiz").setValue(false);
            GeneralUtils.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveUserCounter.getInstance().getDatabase().child("EndQuiz").setValue(true);
                }
            }, 300);
            // Ending also stops the quiz and removes the current question and the question list,
            // which sends the Quiz listener in onCreateView to its empty branch.
            LiveUserCounter.getInstance().getDatabase().child("StartQuiz").setValue(false);
            LiveUserCounter.getInstance().getDatabase().child("CurrentQuestion").removeValue();
            LiveUserCounter.getInstance().getDatabase().child("Quiz").removeValue();
            // After a delay, read the winners and report them to the server
            GeneralUtils.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    FirebaseDatabase.getInstance().getReference("Winners").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // Read once: later changes to Winners, such as the next quiz's reset,
                            // are not reported again.
                            FirebaseDatabase.getInstance().getReference("Winners").removeEventListener(this);
                            // Winners holds nested maps, and the whole tree is converted to JSON
                            // as it is and sent as win together with the quiz id stored at
                            // creation.
                            if (snapshot != null && snapshot.getValue() instanceof HashMap) {
                                HashMap<String, HashMap<String, HashMap<String, String>>> hashMap = (HashMap) snapshot.getValue();
                                JSONObject record = new JSONObject(hashMap);
                                try {
                                    JSONObject updateWinners = new JSONObject();
                                    updateWinners.put("quiz_id", QuizStateManager.getInstance().getQuizId());
                                    updateWinners.put("win", record);

                                    ApiClient.enqueuePost(0, "api/v1/updateqw", updateWinners, null, new ApiClient.ResponseCallback() {
                                        @Override
                                        public void onError(int responseCode, Exception exception) {
                                            // A failure leaves WinnersUpdated unset, and the toast
                                            // asks the operator to end again, which repeats the
                                            // whole end sequence.
                                            AppUtils.showLongToast("End Quiz again, network issue");
                                        }

                                        @Override
                                        public void onSuccess(int responseCode, String response) {
                                            try {
                                                JSONObject json = new JSONObject(response);
                                                // On success the server's win count is published as
                                                // WinnersUpdated, so a reply with win 3 writes 3,
                                                // and a reply without win writes 0.
                                                if (json.optString("msc").equals("700")) {
                                                    long updatedWinners = json.optLong("win");
                                                    LiveUserCounter.getInstance().getDatabase().child("WinnersUpdated").setValue(updatedWinners);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (snapshot.getValue() == null)
                                LiveUserCounter.getInstance().getDatabase().child("WinnersUpdated").setValue(0);
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {

                        }
                    });
                }
            }, 5000);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is set on every view creation, whether the view is new or reused.
        UiIds.createQuizVisible = true;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.create_quiz, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            addQuestions.setOnClickListener(this);
            endQuiz.setOnClickListener(this);
            LiveUserCounter.getInstance().getDatabase().child("Quiz").orderByKey().addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Updates can arrive while the fragment is detached, and they are skipped
                    // then.
                    if (!isAdded()) return;
                    // When Quiz is missing or is not a map, the list is reloaded through loadPage
                    // with an empty argument.
                    if (snapshot != null && snapshot.getValue() instanceof HashMap) {
                        HashMap<String, HashMap<String, String>> hashMap = (HashMap) snapshot.getValue();
                        ArrayList<JSONObject> items = new ArrayList<>();
                        JSONObject item;
                        // Each child of Quiz becomes one item: its fields, plus questionId set to
                        // the child key and ty set to q_quiz. For example, child q1 with fields a
                        // and b gives a, b, questionId q1 and ty q_quiz.
                        for (String key : hashMap.keySet()) {
                            item = new JSONObject(hashMap.get(key));
                            try {
                                item.put("questionId", key);
                                item.put("ty", "q_quiz");
                                items.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        listView.setItems(items);
                    } else
                        listView.loadPage("");
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        } else {
            // A reused view may still be attached to the previous container, so it is detached
            // before the framework adds it again.
            ViewManager parent = (ViewManager) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bindings made in onCreateView, which leaves the three view fields null.
        unbinder.unbind();
    }
}
