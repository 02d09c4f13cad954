/*
 * Both loaders draw animal indices from one shared deck through deal, then map each index to a
 * name and a picture. Each hands its list to the callback through a main-thread Handler post, so
 * the callback runs after the call returns. deal reshuffles all indices when fresh is set or the
 * deck holds fewer than count. Otherwise it removes the first count entries from the front of the
 * deck.
 */
package com.test.gamesAndTools;

import android.os.Handler;
import android.os.Looper;

import com.baby.android.R;
import com.test.gamesAndTools.animalsPictureGame.Question;
import com.test.gamesAndTools.learnAnimals.QuizQuestion;
import com.test.model.SettingEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Deals the animals from a shuffled deck: a fresh load shuffles a new deck, a replay deals on from
 * it so the next round shows other animals, and a deck too short for a round is shuffled anew.
 * The pictures are placeholder drawables.
 */
public class ShuffledItemLoader implements ItemLoader {

    /**
     * NAMES and PICTURES are parallel arrays, where index i in both is one animal; the loops index
     * PICTURES by NAMES positions, so the two must stay the same length.
     */
    private static final String[] NAMES = {"Cat", "Dog", "Cow", "Horse", "Lion",
            "Elephant", "Monkey", "Duck", "Sheep", "Tiger"};
    private static final int[] PICTURES = {R.drawable.animal_cat, R.drawable.animal_dog,
            R.drawable.animal_cow, R.drawable.animal_horse, R.drawable.animal_lion,
            R.drawable.animal_elephant, R.drawable.animal_monkey, R.drawable.animal_duck,
            R.drawable.animal_sheep, R.drawable.animal_tiger};
    private static final int OPTION_COUNT = 4;

    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Integer> deck = new ArrayList<>();

    private List<Integer> deal(int count, boolean fresh) {
        // Example: with 10 animals and count 4, a fresh deal leaves 6 and a replay leaves 2; the
        // next replay finds 2 < 4 and reshuffles all 10.
        if (fresh || deck.size() < count) {
            deck.clear();
            for (int i = 0; i < NAMES.length; i++) {
                deck.add(i);
            }
            Collections.shuffle(deck, random);
        }
        // A count above the deck size yields the whole deck, so a round never has more than
        // NAMES.length items.
        List<Integer> dealt = deck.subList(0, Math.min(count, deck.size()));
        List<Integer> hand = new ArrayList<>(dealt);
        // Clearing the subList view removes the dealt entries from the deck itself; the copy taken
        // just before keeps them for the caller.
        dealt.clear();
        return hand;
    }

    @Override
    public void loadLearnAnimals(int count, boolean fresh, final LearnAnimalsCallback callback) {
        final List<QuizQuestion> list = new ArrayList<>();
        for (int animal : deal(count, fresh)) {
            list.add(new QuizQuestion(PICTURES[animal], NAMES[animal]));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLearnAnimalsLoaded(list);
            }
        });
    }

    @Override
    public void loadPictureAnimals(int count, boolean fresh, final PictureAnimalsCallback callback) {
        final List<Question> questions = new ArrayList<>();
        for (int animal : deal(count, fresh)) {
            // The right animal and three others, in random order.
            List<Integer> others = new ArrayList<>();
            // Picking three wrong options needs at least OPTION_COUNT animals in NAMES.
            for (int i = 0; i < NAMES.length; i++) {
                if (i != animal) {
                    others.add(i);
                }
            }
            Collections.shuffle(others, random);
            List<Integer> picked = new ArrayList<>(others.subList(0, OPTION_COUNT - 1));
            picked.add(animal);
            // Shuffled again so that the right answer is not always the last option.
            Collections.shuffle(picked, random);
            SettingEntry[] options = new SettingEntry[OPTION_COUNT];
            for (int i = 0; i < OPTION_COUNT; i++) {
                // The flag is true only for the option that names the pictured animal.
                options[i] = new SettingEntry(NAMES[picked.get(i)], picked.get(i) == animal);
            }
            questions.add(new Question(PICTURES[animal], options));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPictureAnimalsLoaded(questions);
            }
        });
    }
}
