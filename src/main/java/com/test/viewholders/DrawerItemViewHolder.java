/*
 * Renders one entry of the navigation drawer from a JSON item whose "ci" key selects the entry.
 * bind blanks the title and icon, then a switch calls one private binder that sets the entry's
 * text, in some cases an icon glyph, and a click listener on the whole row. Most listeners post
 * UiIds.DRAWER_ITEM_CLICKED to the event bus and log an analytics event. They then navigate
 * through FragmentNavigator, open an outside app, or act on UserSession. Because the holder is
 * recycled, each binder overwrites the text and listener that a previously shown entry left
 * behind.
 */
package com.test.viewholders;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baby.android.R;
import com.test.Fragments.CreateContentFragment;
import com.test.Fragments.CreateQuizFragement;
import com.test.Fragments.EditProfileFragment;
import com.test.Fragments.LanguageSelectionFragment;
import com.test.Fragments.ProfileFragment;
import com.test.Fragments.ShareAppFragment;
import com.test.Utils.Analytics;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.PostArticleFragment;
import com.test.Utils.UiIds;
import com.test.Utils.UserSession;
import com.test.Utils.VideoUploadQueue;
import com.test.Utils.events.EventBus;
import com.test.Views.CustomTextUnitView;
import com.test.Views.GPIconUnitView;

import org.json.JSONObject;

public class DrawerItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * The icon is driven through setText with strings from the icon_* resources, so setting an
     * empty string shows no icon at all.
     */
    private CustomTextUnitView titleText;
    private GPIconUnitView iconView;

    public DrawerItemViewHolder(View itemView) {
        super(itemView);
        titleText = (CustomTextUnitView) itemView.findViewById(R.id.drawer_item_text);
        // The typeface is applied once here rather than in bind, since the same text view is
        // reused for every entry this holder displays.
        titleText.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");
        iconView = (GPIconUnitView) itemView.findViewById(R.id.item_icon);

    }

    private void bindEditPhoto(){
        titleText.setText(this.itemView.getContext().getString(R.string.edit_photo));
        iconView.setText(this.itemView.getContext().getString(R.string.icon_sticker));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry opens the editor before posting the drawer event, while the other
                // in-app entries post the event first.
                AppUtils.openImageEditor();
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Photo Edit", "Drawer");
            }
        });
    }

    private void bindVaccineInjection() {
        // Resource ids are passed straight to setText here, so the views resolve the strings
        // themselves. This entry also logs no analytics event.
        iconView.setText(R.string.icon_injection);
        titleText.setText(R.string.subscribe_for_vaccination);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.showVaccination();
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
            }
        });
    }

    private void bindUploadVideo() {
        // A fixed English title is used and no icon is set. The listener posts no
        // DRAWER_ITEM_CLICKED event; it only starts VideoUploadQueue and logs analytics.
        titleText.setText("Upload Video From File");
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoUploadQueue.startUpload();
                Analytics.trackSignup("Drawer", "Curator Upload Video", "Drawer");
            }
        });

    }

    private void bindUnapprovedShorts() {
        // The title is resolved through FragmentNavigator's context rather than the row's own
        // context, as the quiz and saved-shorts entries also do.
        titleText.setText(FragmentNavigator.getContext().getString(R.string.unapproved_shorts));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.showCustomPage("/taggedrhymes?tag=unapproved", "Unapproved");
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Unapproved shorts", "Drawer");
            }
        });
    }

    private void bindRunQuiz() {
        titleText.setText(FragmentNavigator.getContext().getString(R.string.run_quiz));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quiz screen is pushed with addFragment, while the other in-app screens here
                // use replaceFragment or a FragmentNavigator show method.
                FragmentNavigator.addFragment(new CreateQuizFragement(), true, true);
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Unapproved shorts", "Drawer");
            }
        });
    }

    private void bindChangeLanguage() {
        titleText.setText(this.itemView.getContext().getString(R.string.drawer_change_lang));
        iconView.setText(this.itemView.getContext().getString(R.string.icon_choose_language));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every addFragment and replaceFragment call in this class passes true for both
                // boolean flags.
                FragmentNavigator.replaceFragment(new LanguageSelectionFragment(), true, true);
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Change Language", "Drawer");
            }
        });
    }

    private void bindRateUs() {
        titleText.setText(this.itemView.getContext().getString(R.string.drawer_rate_us));
        iconView.setText(this.itemView.getContext().getString(R.string.icon_rate_us));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Rate us", "Drawer");
                // The drawer event and analytics are dispatched before the rating flow opens.
                AppUtils.rateAppNow();
            }
        });
    }

    private void bindDownloadOffline() {
        titleText.setText(this.itemView.getContext().getString(R.string.drawer_download_offline_rhymes));
        iconView.setText(this.itemView.getContext().getString(R.string.icon_download_offline));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Download Free Rhymes", "Drawer");
                // Unlike the unapproved-shorts path, this path carries the API version prefix and
                // puts the page title in the query string. It therefore passes null as the
                // separate title argument.
                FragmentNavigator.showCustomPage("api/v1/taggedrhymes?tag=download&title=Download for free", null);
            }
        });
    }

    private void bindShareApp() {
        titleText.setText(this.itemView.getContext().getString(R.string.drawer_share_text));
        iconView.setText(this.itemView.getContext().getString(R.string.icon_share_new));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Invite and Win", "Drawer");
                // ShareAppFragment is created with an empty string argument.
                FragmentNavigator.replaceFragment(ShareAppFragment.newInstance(""), true, true);
            }
        });
    }

    private void bindSavedRhymes() {
        titleText.setText(this.itemView.getContext().getString(R.string.drawer_saved_rhymes));
        // Saved rhymes reuse the same download glyph as the download-offline entry.
        iconView.setText(this.itemView.getContext().getString(R.string.icon_download_offline));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Downloaded Rhymes", "Drawer");
                FragmentNavigator.showSavedRhymes();
            }
        });
    }

    private void bindMySavedShorts() {
        titleText.setText(FragmentNavigator.getContext().getString(R.string.my_saved_shorts));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Saved Items", "Drawer");
                FragmentNavigator.showCustomPage("api/v1/saveditems", "My Saved Shorts");
            }
        });
    }

    private void bindEditProfile() {
        titleText.setText(R.string.edit_profile);
        // The edit-profile entry uses the discuss-tab glyph as its icon.
        iconView.setText(this.itemView.getContext().getString(R.string.icon_discuss_tab));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Edit Profile", "Drawer");
                FragmentNavigator.replaceFragment(new EditProfileFragment(), true, true);
            }
        });
    }

    private void bindWriteShort() {
        titleText.setText(R.string.write_short);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Write Short", "Drawer");
                FragmentNavigator.replaceFragment(new PostArticleFragment(), true, true);
            }
        });
    }


    private void bindReadShort() {

        titleText.setText(R.string.read_short);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Read Shorts", "Drawer");
                // The feed address comes from ApiEndpoints.postFeedUrl instead of a literal path
                // like the other custom pages.
                FragmentNavigator.showCustomPage(ApiEndpoints.postFeedUrl, "Read Shorts");
            }
        });
    }

    private void bindCreate() {
        titleText.setText(R.string.create);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Add Content", "Drawer");
                FragmentNavigator.replaceFragment(new CreateContentFragment(), true, true);
            }
        });
    }

    private void bindMyProfile() {
        titleText.setText(R.string.myprofile);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "MyContent", "Drawer");
                // The profile opened belongs to the current session's user id.
                FragmentNavigator.replaceFragment(ProfileFragment.newInstance(UserSession.getUserId()), true, true);
            }
        });
    }

    private void bindLogout() {
        titleText.setText(R.string.logout_text);
        iconView.setText(this.itemView.getContext().getString(R.string.icon_logout));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Logout", "Drawer");
                // The drawer event and analytics are sent before UserSession.logout is called.
                UserSession.logout();
            }
        });
    }

    private void bindFavoriteRhymes() {
        titleText.setText(R.string.fav_videos);
        iconView.setText(this.itemView.getContext().getString(R.string.icon_video_new));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Favorite Rhymes", "Drawer");
                FragmentNavigator.showFavoriteList();
            }
        });
    }


    private void bindSignIn() {
        titleText.setText(R.string.sign_in);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(UiIds.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Sign-In", "Drawer");
                // Sign-up opens here without a result callback. RhymeViewHolder uses the overload
                // that takes one, so that a download can start afterwards.
                FragmentNavigator.showSignUp();
            }
        });
    }

    private void bindLikeFacebook() {
        titleText.setText(R.string.likeuson_fb);
        iconView.setText(this.itemView.getContext().getString(R.string.icon_facebook));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri pageUri = Uri.parse("https://www.facebook.com/ExamplePage/");
                try {
                    // Open the page in the Facebook app when it is installed and enabled
                    if (FragmentNavigator.getContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                        pageUri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/ExamplePage/");
                    }
                } catch (PackageManager.NameNotFoundException ignored) {

                }
                FragmentNavigator.getContext().startActivity(new Intent(Intent.ACTION_VIEW, pageUri));
            }
        });
    }

    private void bindSubscribeYoutube() {
        titleText.setText(R.string.subscribe_on_youtube);
        iconView.setText(this.itemView.getContext().getString(R.string.icon_youtube_new));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                try {
                    // setPackage limits the intent to the YouTube app. When that app is missing,
                    // ActivityNotFoundException is swallowed and the click does nothing, with no
                    // browser fallback. Like the Facebook entry, this one posts no drawer event.
                    intent.setPackage("com.google.android.youtube");
                    FragmentNavigator.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignore) {
                    // YouTube app not available.
                }
            }
        });
    }


    public void bind(JSONObject data,int pos) {

        // Blanking both views first matters because many binders set no icon. For example, sign_in
        // or run_quiz would otherwise keep the glyph of the entry this holder showed before.
        titleText.setText("");
        iconView.setText("");

        // optString yields an empty string for a missing "ci", which matches no case, so the row
        // stays blank and this call sets no listener. The pos argument is not read.
        switch (data.optString("ci")) {

            case "sign_in":
                bindSignIn();
                break;
            case "favorite":
                bindFavoriteRhymes();
                break;
            case "logout":
                bindLogout();
                break;
            case "my_content":
                bindMyProfile();
                break;
            case "add_content":
                bindCreate();
                break;
            case "read_article":
                bindReadShort();
                break;
            case "write_article":
                bindWriteShort();
                break;
            case "edit_profile":
                bindEditProfile();
                break;
            case "like_us_on_fb":
                bindLikeFacebook();
                break;
            case "subscribe_on_youtube":
                bindSubscribeYoutube();
                break;
            case "downloaded_rhymes":
                bindSavedRhymes();
                break;
            case "ask_to_download_rhymes":
                bindDownloadOffline();
                break;
            case "my_saved_items":
                bindMySavedShorts();
                break;
            case "share_app":
                // bindShareApp runs second, so its title, icon and listener overwrite the ones
                // bindSubscribeYoutube set, and the row acts as the share entry.
                bindSubscribeYoutube();
                bindShareApp();
                break;
            case "change_language":
                bindChangeLanguage();
                break;
            case "edit_photo":
                bindEditPhoto();
                break;
            case "rate_us":
                bindRateUs();
                break;
            case "unapproved_shorts":
                bindUnapprovedShorts();
                break;
            case "run_quiz":
                bindRunQuiz();
                break;
            case "upload_fr_file":
                bindUploadVideo();
                break;
            case "vaccine_sms":
                bindVaccineInjection();
                break;
        }


    }
}
