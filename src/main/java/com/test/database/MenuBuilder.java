/*
 * Builds the ordered list of JSON entries for a side menu, each tagged by "ty" and, for items,
 * named by a "ci" key. The signed-in state in UserSession picks both the key each shared object
 * gets and the order in which objects are added; signed-in curators get three extra items at the
 * end. An action group ("dig") whose "a" array starts with sign_in or my_content is then inserted
 * right after the header. Any JSONException ends the build and the method returns null.
 */
package com.test.database;

import com.test.Utils.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuBuilder {
    /**
     * Signed out gives 10 entries (header, action group, share_app, a downloads item, favorite,
     * edit_photo, change_language, vaccine_sms, like_us_on_fb, subscribe_on_youtube); signed in
     * gives 11, or 14 for a curator; callers must handle a null result.
     */
    public static ArrayList<JSONObject> buildMenuItems(){

            try {
                ArrayList<JSONObject> menuItems = new ArrayList<>();
                JSONObject menuTop=new JSONObject();
                JSONObject menuUnapprovedShorts=new JSONObject();
                JSONObject menuItemDownloads=new JSONObject();
                JSONObject menuSubscribeFB=new JSONObject();
                JSONObject menuSubscribeYoutube=new JSONObject();
                JSONObject menuShareOrEditProfile=new JSONObject();
                JSONObject menuDownloadsOrShare=new JSONObject();
                JSONObject menuChangeLanguage=new JSONObject();
                JSONObject menuVaccineSms=new JSONObject();
                JSONObject menuLikeFbOrWriteArticle=new JSONObject();
                JSONObject menuYoutubeOrRateUs=new JSONObject();
                JSONObject menuItemQuiz=new JSONObject();
                JSONObject menuItemUpload=new JSONObject();
                JSONObject menuLogout=new JSONObject();
                JSONObject menuEditPic=new JSONObject();
                JSONObject menuItemFavorite=new JSONObject();
                // Only the header gets "dtop"; every other object is a plain "ditem" and is told
                // apart by its "ci" key.
                menuTop.put("ty","dtop");
                menuUnapprovedShorts.put("ty","ditem");
                menuItemDownloads.put("ty","ditem");
                menuSubscribeFB.put("ty","ditem");
                menuSubscribeYoutube.put("ty","ditem");
                menuDownloadsOrShare.put("ty","ditem");
                menuShareOrEditProfile.put("ty","ditem");
                menuVaccineSms.put("ty","ditem");
                menuLikeFbOrWriteArticle.put("ty","ditem");
                menuYoutubeOrRateUs.put("ty","ditem");
                menuChangeLanguage.put("ty","ditem");
                menuItemQuiz.put("ty","ditem");
                menuItemUpload.put("ty","ditem");
                menuLogout.put("ty","ditem");
                menuEditPic.put("ty","ditem");
                menuItemFavorite.put("ty","ditem");
                // Favorite is the only item whose key is the same in both branches and set before
                // the branch.
                menuItemFavorite.put("ci","favorite");
                JSONObject actionGroup=new JSONObject();
                actionGroup.put("ty","dig");
                JSONArray actions=new JSONArray();
                // Each object is reused with a different "ci" per branch, e.g.
                // menuShareOrEditProfile is share_app when signed out and edit_profile when signed
                // in.
                if (null == UserSession.currentUser) {
                    actions.put("sign_in");
                    menuShareOrEditProfile.put("ci","share_app");
                    menuDownloadsOrShare.put("ci","downloaded_rhymes");
                    menuEditPic.put("ci","edit_photo");
                    menuChangeLanguage.put("ci","change_language");
                    menuVaccineSms.put("ci","vaccine_sms");
                    menuLikeFbOrWriteArticle.put("ci","like_us_on_fb");
                    menuYoutubeOrRateUs.put("ci","subscribe_on_youtube");
                    menuItems.add(menuTop);
                    menuItems.add(menuShareOrEditProfile);
                    // The key depends on whether any offline rhymes exist: zero local blocks gives
                    // ask_to_download_rhymes. getLocalBlocks also clears and refills RhymeVideos'
                    // rhyme list, so building this menu refreshes next/previous rhyme order.
                    menuDownloadsOrShare.put("ci",RhymeVideos.getLocalBlocks().size()>0?"downloaded_rhymes":"ask_to_download_rhymes");
                    menuItems.add(menuDownloadsOrShare);
                    menuItems.add(menuItemFavorite);
                    menuItems.add(menuEditPic);
                    menuItems.add(menuChangeLanguage);
                    menuItems.add(menuVaccineSms);
                    menuItems.add(menuLikeFbOrWriteArticle);
                    menuItems.add(menuYoutubeOrRateUs);
                } else  {
                    // Signed-in order puts logout (menuLogout) last among the common
                    // items, and admin items are appended after it.
                    actions.put("my_content");
                    menuShareOrEditProfile.put("ci","edit_profile");
                    menuDownloadsOrShare.put("ci","share_app");
                    menuEditPic.put("ci","edit_photo");
                    menuChangeLanguage.put("ci","change_language");
                    menuVaccineSms.put("ci","vaccine_sms");
                    menuLikeFbOrWriteArticle.put("ci","write_article");
                    menuLogout.put("ci","logout");
                    menuSubscribeFB.put("ci","like_us_on_fb");
                    menuSubscribeYoutube.put("ci","subscribe_on_youtube");
                    menuItemDownloads.put("ci","downloaded_rhymes");
                    menuYoutubeOrRateUs.put("ci","rate_us");
                    menuItems.add(menuTop);
                    menuItems.add(menuShareOrEditProfile);
                    menuItems.add(menuDownloadsOrShare);
                    menuItems.add(menuEditPic);
                    menuItems.add(menuChangeLanguage);
                    menuItems.add(menuVaccineSms);
                    menuItems.add(menuItemDownloads);
                    menuItems.add(menuItemFavorite);
                    menuItems.add(menuYoutubeOrRateUs);
                    menuItems.add(menuLogout);

                    // Curator status is read only on the signed-in path, where a current user
                    // exists.
                    if (UserSession.getCurrentUser().isCurator()) {
                        menuUnapprovedShorts.put("ci","unapproved_shorts");
                        menuItems.add(menuUnapprovedShorts);
                        menuItemUpload.put("ci","upload_fr_file");
                        menuItems.add(menuItemUpload);
                        menuItemQuiz.put("ci","run_quiz");
                        menuItems.add(menuItemQuiz);
                    }

                }

                // These two actions follow the branch's first action, e.g. signed out gives
                // ["sign_in","ask_question","add_content"].
                actions.put("ask_question");
                actions.put("add_content");

                actionGroup.put("a",actions);
                // the action group sits right below the header
                menuItems.add(1,actionGroup);

                return menuItems;

            } catch (JSONException e) {
                // The exception is only logged; control falls through to the null return below.
                e.printStackTrace();
            }


        return null;
    }
}
