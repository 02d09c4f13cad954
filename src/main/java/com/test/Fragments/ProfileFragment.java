/*
 * Shows a user's profile in one recycler view: a header item built from the user's JSON, followed
 * by that user's shorts, videos, questions or saved items. onCreateView inflates once and reuses
 * the cached root on later calls. It reads user_id from the arguments and either renders a JSON
 * supplied through newInstance or fetches one from the profile endpoint before calling
 * showProfile. While the fragment is resumed, tab selections arrive as
 * STATUS_PROFILE_ICON_SELECTED events and reload the list under the same header. A delayed task
 * opens the share screen the first time the signed-in user views their own profile.
 */
package com.test.Fragments;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Utils.ApiClient;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.Analytics;
import com.test.Utils.AppPrefs;
import com.test.Utils.AppUtils;
import com.test.Utils.EventCodes;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.PrefKeys;
import com.test.Utils.UserSession;
import com.test.Utils.events.EventBus;
import com.test.Views.UniversalRecyclerView;
import com.test.viewholders.ProfileShareDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements EventBus.EventListener {

    @BindView(R.id.pf_list_view)
    public UniversalRecyclerView profileUniversalView;
    @BindView(R.id.custom_title)
    public TextView titleText;
    @BindView(R.id.kids_gender_image)
    public ImageView genderImage;
    @BindView(R.id.profile_options)
    public LinearLayout profileOption;
    /**
     * Used by showProfile and the options dialog. It stays null until a JSON is supplied or
     * fetched, or until the viewed id matches the signed-in user.
     */
    com.test.model.UserProfile user;
    JSONObject userJson;
    String userId;
    Unbinder unbinder;
    boolean isLoaded = false;
    /**
     * Holds the single header item. onEvent copies it into each new list so the header stays first
     * whichever tab loads.
     */
    ArrayList<JSONObject> profileItems = new ArrayList<>();
    public static ProfileFragment newInstance(String userId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * user may be null, and then the profile is fetched. userId always goes into the arguments
     * because onCreateView reads the id from there.
     */
    public static ProfileFragment newInstance(JSONObject user, String userId) {
        ProfileFragment fragment = new ProfileFragment();
        if (user != null) {
            fragment.setUserJson(user);
        }
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void fetchUser() {
        // The model and view are updated only when "msc" is "700" and "data" holds a "user"
        // object. Any other response, including one that fails to parse, leaves the screen as it
        // was. isAdded stops the callback from touching views after the fragment has left its
        // activity.
        ApiClient.getAsync(ApiEndpoints.profileUrl + userId, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                if (!isAdded()) {
                    return;
                }
                try {

                    JSONObject responseObject = new JSONObject(responseString);
                    if (responseObject.optString("msc", "").equals("700") && responseObject.has("data")) {
                        JSONObject data = responseObject.optJSONObject("data");
                        data = data.optJSONObject("user");
                        if (data != null) {
                            user = new com.test.model.UserProfile(data);
                            showProfile(data);
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, Exception e) {
                if (!isAdded()) {

                }
            }
        });
    }
    public void setUserJson(JSONObject userJson) {
        this.userJson = userJson;
    }

    public View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls, so binding, listener setup and loading
        // run only the first time. Later calls detach the view from its old parent so it can be
        // attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            unbinder = ButterKnife.bind(this, rootView);

            Toolbar actionBarToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            actionBarToolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null));
            actionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

            LinearLayout shareProfileView = (LinearLayout) rootView.findViewById(R.id.share_profile);
            shareProfileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isCurrentUser = (UserSession.getCurrentUser() != null &&
                            UserSession.getCurrentUser().getUserId().equals(userId));

                    if (isCurrentUser) {
                        FragmentNavigator.replaceFragment(new ShareableFragment(), true, false);
                        return;
                    }

                    // For another user's profile, sharing takes a screenshot of the list's first
                    // child after scrolling to the top. If the list has no rows yet, a waiting
                    // toast is shown instead.
                    if (profileUniversalView.getChildCount() <= 0) {
                        AppUtils.showShortToast(getString(R.string.wait_while_page_is_loading));
                        return;
                    }
                    profileUniversalView.scrollToPosition(0);
                    Analytics.trackShare("Question Page", "Top Button");
                    StringBuilder sb = new StringBuilder(getString(R.string.hi_checkout_profile));
                    sb.append(isCurrentUser ? getString(R.string.my_) : getString(R.string.this_profile));
                    sb.append(getString(R.string.profile_on_goparento_app));
                    sb.append("www.sample-app.example/profile/").append(userId).append("\n");
                    Analytics.trackShare("profile","top");
                    AppUtils.shareScreenshot(userId, "u", profileUniversalView.getChildAt(0), sb.toString() + getString(R.string.app_share_text), null, null);

                }
            });

            profileOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileShareDialog.showProfileDialog(4, user);
                }
            });


            Bundle bundle = getArguments();
            if (bundle != null) {
                userId = bundle.getString("user_id");
            }

            // For the signed-in user's own profile with no JSON supplied, the session profile
            // fills user at once. The profile is still fetched, because userJson stays null.
            if (userJson == null &&
                    !TextUtils.isEmpty(userId) &&
                    UserSession.getCurrentUser() != null &&
                    userId.equals(UserSession.getUserId())) {
                user = UserSession.getCurrentUser();
            }
            if (userJson != null) {
                user = new com.test.model.UserProfile(userJson);
                showProfile(userJson);
            } else {
                fetchUser();
            }
        } else {
            if (rootView.getParent() != null) {
                ((ViewManager) rootView.getParent()).removeView(rootView);
            }
        }
        // On the user's own profile, show the share screen once.
        GeneralUtils.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (UserSession.getCurrentUser() != null &&
                        UserSession.getCurrentUser().getUserId().equals(userId) &&
                        !AppPrefs.getBoolean(PrefKeys.shareOnProfileShownKey, false)) {
                    FragmentNavigator.replaceFragment(new ShareableFragment(), true, true);
                    AppPrefs.storeBoolean(PrefKeys.shareOnProfileShownKey, true);
                }
            }
        }, 1000L);
        return rootView;
    }

    public void showProfile(JSONObject profileObject) {

        // Nothing is drawn until user is set. Both callers set it just before calling.
        if (user == null) {
            return;
        }
        // A view count of zero or less leaves the title text unchanged.
        if (user != null && user.getPv() > 0) {
            titleText.setText(GeneralUtils.formatCount(user.getPv()) + getString(R.string.profile_views));
        }
        // Clearing first keeps exactly one header item, even when showProfile runs again after a
        // refetch.
        profileItems.clear();
        JSONObject item = new JSONObject();
        try {
            item.put("user", profileObject);
            item.put("ty", "ph");
            profileItems.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A copy is passed so that nothing the recycler view does to its list can change
        // profileItems, which onEvent reuses.
        ArrayList<JSONObject> itemList = new ArrayList<>();
        itemList.addAll(profileItems);
        profileUniversalView.loadPageData("api/v1/usershorts/" + userId, itemList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onEvent(int eventCode, Object... data) {
        if (eventCode == EventCodes.STATUS_PROFILE_ICON_SELECTED) {
            // data[0] is the id of the profile whose tab was picked, and data[1] is the tab
            // position. Events for a different profile are ignored.
            String id = (String) data[0];
            if (!id.equals(userId)) {
                return false;
            }
            int position = (int) data[1];
            ArrayList<JSONObject> list = new ArrayList<>();
            list.addAll(profileItems);

            // Positions 1 to 4 load shorts, videos, questions and saved items; the saved-items
            // endpoint takes no user id. Any other position loads nothing, and the method returns
            // false in every case.
            switch (position) {
                case 1:
                    profileUniversalView.loadPageData("api/v1/usershorts/" + userId, list);
                    break;
                case 2:
                    profileUniversalView.loadPageData("api/v1/uservideos/" + userId, list);
                    break;
                case 3:
                    profileUniversalView.loadPageData("api/v1/myquestions/" + userId, list);
                    break;
                case 4:
                    profileUniversalView.loadPageData("api/v1/saveditems", list);
                    break;
                default:
                    return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Registration follows the resumed state, so tab events sent while the fragment is paused
        // are not received.
        EventBus.getInstance().unregister(this, EventCodes.STATUS_PROFILE_ICON_SELECTED);
    }

    @Override
    public void onResume() {
        EventBus.getInstance().register(this, EventCodes.STATUS_PROFILE_ICON_SELECTED);
        super.onResume();
    }
}
