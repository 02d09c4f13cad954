package com.test.database;

import com.test.Utils.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuBuilder {
    public static ArrayList<JSONObject> buildMenuItems(){

            try {
                ArrayList<JSONObject> menuItems = new ArrayList<>();
                JSONObject menuTop=new JSONObject();
                JSONObject menuShare=new JSONObject();
                JSONObject menuItemDownlods=new JSONObject();
                JSONObject menuSubscribeFB=new JSONObject();
                JSONObject menuSubscribeYoutube=new JSONObject();
                JSONObject menuItemEdit=new JSONObject();
                JSONObject menuItemLogout=new JSONObject();
                JSONObject menuWriteArtcle=new JSONObject();
                JSONObject menuItemFB=new JSONObject();
                JSONObject menuItemSubscribe=new JSONObject();
                JSONObject menuItemYoutube=new JSONObject();
                JSONObject menuItemQuiz=new JSONObject();
                JSONObject menuItemUpload=new JSONObject();
                JSONObject menuSubscribeAlert=new JSONObject();
                JSONObject menuEditPic=new JSONObject();
                JSONObject menuItemFavorite=new JSONObject();
                menuTop.put("ty","dtop");
                menuShare.put("ty","ditem");
                menuItemDownlods.put("ty","ditem");
                menuSubscribeFB.put("ty","ditem");
                menuSubscribeYoutube.put("ty","ditem");
                menuItemLogout.put("ty","ditem");
                menuItemEdit.put("ty","ditem");
                menuItemFB.put("ty","ditem");
                menuItemSubscribe.put("ty","ditem");
                menuItemYoutube.put("ty","ditem");
                menuWriteArtcle.put("ty","ditem");
                menuItemQuiz.put("ty","ditem");
                menuItemUpload.put("ty","ditem");
                menuSubscribeAlert.put("ty","ditem");
                menuEditPic.put("ty","ditem");
                menuItemFavorite.put("ty","ditem");
                menuItemFavorite.put("ci","favorite");
                JSONObject dig=new JSONObject();
                dig.put("ty","dig");
                JSONArray actions=new JSONArray();
                // Signed-out and signed-in users get different menus; only the signed-in branch
                // calls getCurrentUser(), so the admin check below never runs without a user.
                if (null == UserSession.currentUser) {
                    actions.put("sign_in");
                    // The variable names do not match their "ci" keys here: menuItemEdit carries
                    // share_app, menuItemLogout carries the downloads entry, and so on. Go by the
                    // "ci" value, not the name.
                    menuItemEdit.put("ci","share_app");
                    menuItemLogout.put("ci","downloaded_rhymes");
                    menuEditPic.put("ci","edit_photo");
                    menuWriteArtcle.put("ci","change_language");
                    menuItemFB.put("ci","vaccine_sms");
                    menuItemSubscribe.put("ci","like_us_on_fb");
                    menuItemYoutube.put("ci","subscribe_on_youtube");
                    menuItems.add(menuTop);
                    menuItems.add(menuItemEdit);
                    // Replaces the "ci" set above: with at least one offline block saved the entry
                    // opens downloads, otherwise it prompts to download. getLocalBlocks() also
                    // clears and refills the shared rhyme list as a side effect.
                    menuItemLogout.put("ci",RhymeVideos.getLocalBlocks().size()>0?"downloaded_rhymes":"ask_to_download_rhymes");
                    menuItems.add(menuItemLogout);
                    menuItems.add(menuItemFavorite);
                    menuItems.add(menuEditPic);
                    menuItems.add(menuWriteArtcle);
                    menuItems.add(menuItemFB);
                    menuItems.add(menuItemSubscribe);
                    menuItems.add(menuItemYoutube);
                } else  {
                    // Signed-in order puts logout (menuSubscribeAlert) last among the common
                    // items, and admin items are appended after it.
                    actions.put("my_content");
                    menuItemEdit.put("ci","edit_profile");
                    menuItemLogout.put("ci","share_app");
                    menuEditPic.put("ci","edit_photo");
                    menuWriteArtcle.put("ci","change_language");
                    menuItemFB.put("ci","vaccine_sms");
                    menuItemSubscribe.put("ci","write_article");
                    // menuSubscribeFB and menuSubscribeYoutube get "ci" values but are never added
                    // to the list.
                    menuSubscribeAlert.put("ci","logout");
                    menuSubscribeFB.put("ci","like_us_on_fb");
                    menuSubscribeYoutube.put("ci","subscribe_on_youtube");
                    menuItemDownlods.put("ci","downloaded_rhymes");
                    menuItemYoutube.put("ci","rate_us");
                    menuItems.add(menuTop);
                    menuItems.add(menuItemEdit);
                    menuItems.add(menuItemLogout);
                    menuItems.add(menuEditPic);
                    menuItems.add(menuWriteArtcle);
                    menuItems.add(menuItemFB);
                    menuItems.add(menuItemDownlods);
                    menuItems.add(menuItemFavorite);
                    menuItems.add(menuItemYoutube);
                    menuItems.add(menuSubscribeAlert);

                    if (UserSession.getCurrentUser().isCurator()) {
                        menuShare.put("ci","unapproved_shorts");
                        menuItems.add(menuShare);
                        menuItemUpload.put("ci","upload_fr_file");
                        menuItems.add(menuItemUpload);
                        menuItemQuiz.put("ci","run_quiz");
                        menuItems.add(menuItemQuiz);
                    }

                }

                // These two actions are added for every user after the first, session-dependent
                // action, so the group always holds three entries.
                actions.put("ask_question");
                actions.put("add_content");

                dig.put("a",actions);
                // the action group sits right below the header
                menuItems.add(1,dig);

                return menuItems;

            } catch (JSONException e) {
                e.printStackTrace();
            }


        // Reached only when a JSONException is caught; callers get null, not an empty list.
        return null;
    }
}
