/*
 * Shows one quiz question from JSON as a tappable title. A tap publishes the question under the
 * "CurrentQuestion" child of LiveUserCounter's database reference. The LocalizedText built during
 * bind is captured by the click listener. Each tap therefore writes that same object, after
 * stamping its screenId with QuizStateManager's current quiz id.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baby.android.R;
import com.test.database.LiveUserCounter;
import com.test.manager.QuizStateManager;
import com.test.model.LocalizedText;

import org.json.JSONObject;

public class QuizQuestionViewHolder extends RecyclerView.ViewHolder {

    TextView titleText;

    public QuizQuestionViewHolder(View itemView) {
        super(itemView);
        this.titleText = (TextView) itemView.findViewById(R.id.qq_title);
    }

    public void bind(JSONObject json){
        final LocalizedText text = new LocalizedText(json.optJSONObject("q"),
                json.optJSONObject("optionA"),
                json.optJSONObject("optionB"),
                json.optJSONObject("optionC"),
                json.optString("questionId"),
                json.optInt("ra"),
                json.optInt("seq"));
        // The title is followed by two spaces, the sequence number and a blank line. For example,
        // title "Q" and seq 3 give "Q  3 \n\n"; a missing "seq" shows 0.
        titleText.setText(text.getTitle() + "  " + json.optInt("seq") + " \n\n");
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question goes out with the quiz id the create request has stored by now.
                text.screenId = QuizStateManager.getInstance().getQuizId();
                LiveUserCounter.getInstance().getDatabase().child("CurrentQuestion").setValue(text);
            }
        });
    }
}
