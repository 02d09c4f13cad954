/*
 * Reads a text file of quiz questions, one per line with fields separated by '_', and returns each
 * as the JSON of a QuizQuestion. Returns null if the file cannot be opened or read.
 */
package com.test.Utils;

import com.test.model.QuizQuestion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ItemFileLoader {

    public static ArrayList<JSONObject> loadItems(String filePath){

        File file = new File(filePath);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String line = "";
        ArrayList<JSONObject> items = new ArrayList<>();
        int index = 1;
        try {
            while ((line = br.readLine()) != null) {
                // Lines with fewer than five fields are skipped. A fifth field that is not an
                // integer throws NumberFormatException out of the method. Nine or more fields add
                // an "hi" translation from fields five to eight.
                String csv[] = line.split("_");
                if(csv != null && csv.length > 4){
                    QuizQuestion quizQuestion = new QuizQuestion("en",csv[0], csv[1], csv[2], csv[3],
                            System.currentTimeMillis() + (index++), Integer.parseInt(csv[4]), items.size() + 1);
                    if(csv.length > 8){
                        quizQuestion.addTranslation("hi", csv[5], csv[6], csv[7], csv[8]);
                    }
                    index++;
                    items.add(quizQuestion.toJson());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return items;
    }
}
