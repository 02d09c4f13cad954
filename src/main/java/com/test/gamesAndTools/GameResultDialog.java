/*
 * newInstance puts the result text into the fragment arguments and keeps the listener in a plain
 * field. onCreateView inflates the layout, formats the score string from that argument and wires
 * both buttons to onClick. onClick dismisses first and then calls the listener method for the
 * button that was pressed.
 */
package com.test.gamesAndTools;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baby.android.R;

/**
 * Shows the score at the end of a game with a choice to exit or to play again.
 */
public class GameResultDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key for the score text that is formatted into R.string.game_result_score.
     */
    private static final String KEY_RESULT = "result";

    public interface ResultListener {
        void onExit();

        void onPlayAgain();
    }

    private ResultListener listener;

    public static GameResultDialog newInstance(String result, ResultListener listener) {
        GameResultDialog dialog = new GameResultDialog();
        Bundle args = new Bundle();
        args.putString(KEY_RESULT, result);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_game_result, container, false);
        ((TextView) view.findViewById(R.id.game_result_score)).setText(
                getString(R.string.game_result_score, getArguments().getString(KEY_RESULT)));
        view.findViewById(R.id.btn_game_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_game_play_again).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The listener is not kept when the dialog is recreated by the system.
        if (listener == null) {
            return;
        }
        // Of the two buttons wired in onCreateView, any view other than exit is play-again.
        if (v.getId() == R.id.btn_game_exit) {
            listener.onExit();
        } else {
            listener.onPlayAgain();
        }
    }
}
