/*
 * Feeds ItemFileLoader.loadItems a file in its underscore-separated format: a question, three
 * options, the index of the right one, then optionally the question and options again in a second
 * language. A line with too few fields is skipped. seq counts only the kept lines, so the third
 * line of the file gets seq 2.
 */
package com.test.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quiz questions file that the quiz admin runs a quiz from. */
@RunWith(RobolectricTestRunner.class)
public class ItemFileLoaderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsQuestionsWithTranslationsAndSkipsShortLines() throws Exception {
        File file = folder.newFile("questions.txt");
        try (FileWriter writer = new FileWriter(file)) {
            // Five fields: question, options A to C, and 1 as the right answer, read into "ra".
            writer.write("Colour of the sky?_Blue_Green_Red_1\n");
            // A single field with no underscores, so the line is dropped.
            writer.write("not a question\n");
            // The last four fields become the "hi" texts beside the "en" ones, so optionB holds
            // both "Four" and "Char".
            writer.write("Legs of a cat?_Two_Four_Six_2_Billi ke pair?_Do_Char_Chhe\n");
        }
        ArrayList<JSONObject> items = ItemFileLoader.loadItems(file.getPath());

        assertEquals(2, items.size());
        JSONObject first = items.get(0);
        assertEquals("Colour of the sky?", first.getJSONObject("q").getString("en"));
        assertEquals("Red", first.getJSONObject("optionC").getString("en"));
        assertEquals(1, first.getInt("ra"));
        assertEquals(1, first.getInt("seq"));
        assertEquals("q_quiz", first.getString("ty"));
        JSONObject second = items.get(1);
        assertEquals(2, second.getInt("seq"));
        assertEquals("Char", second.getJSONObject("optionB").getString("hi"));
        assertEquals("Four", second.getJSONObject("optionB").getString("en"));
    }

    @Test
    public void missingFileGivesNull() {
        // A missing file gives null rather than an empty list.
        assertNull(ItemFileLoader.loadItems(new File(folder.getRoot(), "none.txt").getPath()));
    }
}
