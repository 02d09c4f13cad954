/*
 * Holds static rhyme data: a fixed list of id strings and rhymeItems, a PromoItem list rebuilt
 * from offline blocks saved in AppPrefs. getLocalBlocks parses that saved JSON into "ovv" rows of
 * up to two blocks and refills rhymeItems in the same order, and getNextRhyme and getPreviousRhyme
 * walk that list cyclically. The two navigation methods return null until a getLocalBlocks call
 * has found at least one block. buildRhymeJson, getLaunchVideos and createVideoEntry build JSON
 * entries for other screens.
 */
package com.test.database;

import android.text.TextUtils;

import com.test.Activities.LaunchActivity;
import com.test.Utils.AppPrefs;
import com.test.model.PromoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RhymeVideos {

    /**
     * Shared order for next/previous navigation; cleared and refilled on each getLocalBlocks call.
     */
    private static ArrayList<PromoItem> rhymeItems = new ArrayList<>();
    public static List<String> videoIds =new ArrayList<>();

    static {
      // Filled once at class load with 38 entries in this order; the list is public and mutable.
      videoIds.add("tFoUuFq3vHw");
       videoIds.add("w_Yp5_QP46U");
       videoIds.add("9rqPiqwtxx4");
       videoIds.add("5qphHdmc_0Q");
       videoIds.add("qYy_FFmbygc");
       videoIds.add("lnHIgRhJctc");
       videoIds.add("I46IcoFAVdU");
       videoIds.add("Ku-oUmuQe0U");
       videoIds.add("QuLEloq1LzM");
       videoIds.add("NcbihBtxsuo");
       videoIds.add("-c1uxVXVueY");
       videoIds.add("Rg8OJBGdaZ4");
       videoIds.add("IC5Zig5ziDY");
       videoIds.add("uDGKOXr7qPw");
       videoIds.add("4W8wyRyTJ3o");
       videoIds.add("emn0oCLlsGA");
       videoIds.add("vvfWXgABVOk");
       videoIds.add("_R9JK0Zbm0U");
       videoIds.add("VG2oH6BOP2E");
       videoIds.add("xsYWsYPA4fE");
       videoIds.add("vQyDyxa5I9g");
       videoIds.add("sfMuzEo_n54");
       videoIds.add("3XsJvQSDs74");
       videoIds.add("BZB362eSnLg");
       videoIds.add("LDRmFWYgkGk");
       videoIds.add("Y4XoVnyiL8Q");
       videoIds.add("6t--l_tRU50");
       videoIds.add("A4AP3rsCtoE");
       videoIds.add("2i6uYH2wfqo");
       videoIds.add("Og9qWGMXTS4");
       videoIds.add("dtV1__WSe78");
       videoIds.add("h1U0sWcNNIQ");
       videoIds.add("SEm5vh2VxJ8");
       videoIds.add("hNMUU2SHfQo");
       videoIds.add("aLktKNC7tvI");
       videoIds.add("GGPhbCpbJeo");
       videoIds.add("E88NeoaU-To");
       videoIds.add("aR875ZLc8aI");
    }




    /**
     * A linear search finds the id, then the next index wraps to 0. With 3 items, the last one
     * (index 2) gives (3 % 3) = 0, the first; an unknown id leaves index at 3 and gives (4 % 3) =
     * 1, the second item.
     */
    public static PromoItem getNextRhyme(String videoId) {
        if (null == rhymeItems || 0 == rhymeItems.size()) {
            return null;
        }

        int index = 0;
        while (index < rhymeItems.size() && !rhymeItems.get(index).id.equals(videoId)) {
            index++;
        }

        return rhymeItems.get((index + 1) % rhymeItems.size());
    }

    /**
     * Each entry put into the array carries imgurl, id, v_url, title "t" and type "eos"; a
     * JSONException yields null, never a partial array.
     */
    public static JSONArray buildRhymeJson() {
        JSONArray videos=new JSONArray();
        try{
            JSONObject clap=new JSONObject();
            clap.put("imgurl","https://media.example/rhymes/clap_hands/clap_hands_english_thumb.png");
            clap.put("id","clap_hands_english");
            clap.put("v_url","https://media.example/audio/rain_rain/baby_rhyme_rain_rain_go_away.mp4");
            clap.put("ty","eos");
            clap.put("t","Clap Hands");
            videos.put(clap);

            JSONObject abc=new JSONObject();
            abc.put("imgurl","https://media.example/rhymes/a_b_c/abc_english_thumb.png");
            abc.put("id","abc_english");
            abc.put("v_url","https://media.example/rhymes/a_b_c/abc_english.mp4");
            abc.put("ty","eos");
            abc.put("t","A B C Rhymetime");
            videos.put(abc);

            JSONObject zoo=new JSONObject();
            zoo.put("imgurl","https://media.example/zoo_thumbnail");
            zoo.put("id","zoo_thumbnail");
            zoo.put("v_url","https://media.example/zoo_video");
            zoo.put("ty","eos");
            zoo.put("t","The Zoo");

            JSONObject thankYou=new JSONObject();
            thankYou.put("imgurl","https://media.example/thankyou_thumbnail");
            thankYou.put("id","say_thank");
            thankYou.put("t","Thank You");
            thankYou.put("v_url","https://media.example/thankyou_video.mp4");
            thankYou.put("ty","eos");

            JSONObject mummy=new JSONObject();
            mummy.put("imgurl","https://media.example/how_to_daddy_mummy_thumb");
            mummy.put("id","how_to_mummy");
            mummy.put("v_url","https://media.example/how_to_daddy_mummy.mp4");
            mummy.put("ty","eos");
            mummy.put("t","Mummy Daddy");

            JSONObject helpingHand=new JSONObject();
            helpingHand.put("imgurl","https://media.example/helping_hands_thumb");
            helpingHand.put("id","helping_hands");
            helpingHand.put("v_url","https://media.example/helping_hands.mp4");
            helpingHand.put("ty","eos");
            helpingHand.put("t","Helping Hands");



            JSONObject  humpty=new JSONObject();
            humpty.put("imgurl","https://media.example/humpty_dumpty_thumb");
            humpty.put("id","humpty_dumpty");
            humpty.put("t","Humpty Dumpty");
            humpty.put("v_url","https://media.example/humpty_dumpty_video.mp4");
            humpty.put("ty","eos");

        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
        return videos;
    }

    /**
     * With 3 items, a match at index 0 steps to -1 and wraps to 2, the last item; an unknown id
     * leaves index at 3, which steps to 2 and also returns the last item.
     */
    public static PromoItem getPreviousRhyme(String videoId) {
        if (null == rhymeItems || 0 == rhymeItems.size()) {
            return null;
        }

        int index = 0;
        while (index < rhymeItems.size() && !rhymeItems.get(index).id.equals(videoId)) {
            index++;
        }

        index--;
        if (index < 0) {
            index = rhymeItems.size() - 1;
        }

        return rhymeItems.get(index);
    }

    /**
     * One "vv" entry per id in LaunchActivity.launchVideoIds, in the same order.
     */
    public static List<JSONObject> getLaunchVideos() {
        List<JSONObject> videos = new ArrayList<>();
        for(String id:LaunchActivity.launchVideoIds){
            videos.add(createVideoEntry(id));
        }
        return videos;
    }

    public static List<JSONObject> getLocalBlocks() {
        List<JSONObject> videos = new ArrayList<>();
        // Cleared before the saved string is checked, so an empty or unreadable saved value also
        // leaves navigation returning null.
        rhymeItems.clear();
        String offlineBlocks = AppPrefs.getOfflineIds();
        if (!TextUtils.isEmpty(offlineBlocks)) {
            try {
                // A malformed saved string throws here, before any row or PromoItem is added, so
                // the result is an empty list.
                JSONObject json = new JSONObject(offlineBlocks);
                if (json != null && json.has("block")) {
                    JSONArray blocks = json.optJSONArray("block");
                    int index = 0;
                    // blocks are grouped in pairs per row
                    while (index < blocks.length()) {
                        // Worked example: 5 blocks give rows [0,1], [2,3] and [4], i.e. three
                        // "ovv" objects, while rhymeItems receives all 5 in block order.
                        JSONObject videoObject = new JSONObject();
                        videoObject.put("ty", "ovv");
                        videoObject.put("isLocal",true);
                        JSONArray rowBlocks = new JSONArray();

                        JSONObject block = blocks.optJSONObject(index);
                        rowBlocks.put(block);
                        index++;
                        rhymeItems.add(new PromoItem(block));
                        // An odd count ends with a one-block row, which is added before leaving
                        // the loop.
                        if (index >= blocks.length()) {
                            videoObject.put("v", rowBlocks);
                            videos.add(videoObject);
                            break;
                        }
                        block = blocks.optJSONObject(index);
                        rowBlocks.put(block);
                        index++;
                        rhymeItems.add(new PromoItem(block));
                        videoObject.put("v", rowBlocks);
                        videos.add(videoObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return videos;
    }

    /**
     * Builds a "vv" entry holding the given id; a JSONException is only logged, so the returned
     * object may lack keys but is never null.
     */
    public static JSONObject createVideoEntry(String id) {
        JSONObject videoObject = new JSONObject();
        try {
            videoObject.put("videoid", id);
            videoObject.put("ty", "vv");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoObject;
    }
}
