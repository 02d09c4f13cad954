package com.test.gamesAndTools;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.baby.android.R;
import com.test.Activities.BaseActivity;
import com.test.Utils.FragmentNavigator;
import com.test.gamesAndTools.animalsPictureGame.AnimalsGameFragment;
import com.test.gamesAndTools.learnAnimals.AnimalsToolFragment;

/**
 * Offers the two animal games and opens the chosen one over this screen, on the back stack, so
 * back (or the game's exit) returns here. The choice is hidden while a game is open.
 */
public class GamesActivity extends BaseActivity implements View.OnClickListener,
        FragmentManager.OnBackStackChangedListener {

    private View chooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);
        chooser = findViewById(R.id.games_chooser);
        findViewById(R.id.btn_learn_animals).setOnClickListener(this);
        findViewById(R.id.btn_animals_picture_game).setOnClickListener(this);
        getFragmentManager().addOnBackStackChangedListener(this);
        // Sets the chooser's visibility from the start, e.g. hidden when the activity is recreated
        // with a game still on the back stack.
        onBackStackChanged();
    }

    @Override
    public void onClick(View v) {
        // Any click other than learn animals opens the picture game.
        Fragment game = v.getId() == R.id.btn_learn_animals ? new AnimalsToolFragment() : new AnimalsGameFragment();
        FragmentNavigator.addFragment(game, true, true);
    }

    @Override
    public void onBackStackChanged() {
        chooser.setVisibility(getFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
