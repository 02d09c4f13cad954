/*
 * Shows up to three drawer menu entries in one list row, driven by a JSON array of keys under "a".
 * bind first sets how many of the three fixed slots are visible from the array length and clears
 * every slot's click listener. It then passes each of the first three keys, with that slot's
 * container, title and icon, to bindItem, which picks the matching binder. Each binder sets the
 * text and icon; its click posts DRAWER_ITEM_CLICKED on the event bus, logs an analytics event and
 * navigates.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baby.android.R;
import com.test.Fragments.ProfileFragment;
import com.test.Utils.Analytics;
import com.test.Utils.EventCodes;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.PostArticleFragment;
import com.test.Utils.UserSession;
import com.test.Utils.events.EventBus;
import com.test.Views.CustomTextUnitView;
import com.test.Views.GPIconUnitView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawerMenuViewHolder extends RecyclerView.ViewHolder {

    /**
     * The slot views come in three parallel sets (title, icon, container), filled by array index
     * in bind.
     */
    private CustomTextUnitView titleView1;
    private GPIconUnitView iconView1;
    private View layout1;

    private CustomTextUnitView titleView2;
    private GPIconUnitView iconView2;
    private View layout2;

    private CustomTextUnitView titleView3;
    private GPIconUnitView iconView3;
    private View layout3;

    public DrawerMenuViewHolder(View itemView) {
        super(itemView);

        titleView1 = (CustomTextUnitView) itemView.findViewById(R.id.dg_title_1);
        // Each title uses a bold font loaded from this assets path.
        titleView1.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");
        iconView1 = (GPIconUnitView) itemView.findViewById(R.id.dg_icon_1);

        titleView2 = (CustomTextUnitView) itemView.findViewById(R.id.dg_title_2);
        titleView2.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");
        iconView2 = (GPIconUnitView) itemView.findViewById(R.id.dg_icon_2);

        titleView3 = (CustomTextUnitView) itemView.findViewById(R.id.dg_title_3);
        titleView3.setCustomTypeFace("fonts/GOTHAM-ROUNDED-BOLD.TTF");
        iconView3 = (GPIconUnitView) itemView.findViewById(R.id.dg_icon_3);

        layout1 = itemView.findViewById(R.id.dg_layout_1);
        layout2 = itemView.findViewById(R.id.dg_layout_2);
        layout3 = itemView.findViewById(R.id.dg_layout_3);
    }


    private void bindMyProfile(View layout, CustomTextUnitView titleView, GPIconUnitView iconView) {

        titleView.setText(R.string.my_profile);
        // The profile entry reuses the sign-in icon.
        iconView.setText(this.itemView.getContext().getString(R.string.icon_sign_in));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click acts only when a user is signed in. Without one, tapping posts no
                // drawer event, logs nothing and does not navigate.
                if(UserSession.getCurrentUser() != null) {

                    EventBus.getInstance().post(EventCodes.DRAWER_ITEM_CLICKED);
                    Analytics.trackSignup("Drawer", "MyContent", "Drawer");
                    FragmentNavigator.replaceFragment(ProfileFragment.newInstance(UserSession.getUserId()), true, true);
                }
            }
        });
    }


    private void bindAskQuestion(View layout, CustomTextUnitView titleView, GPIconUnitView iconView) {

        titleView.setText(R.string.ask_question);
        iconView.setText(this.itemView.getContext().getString(R.string.icon_ask_question));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getInstance().post(EventCodes.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Ask Question", "Drawer");
                FragmentNavigator.showAskQuestion();
            }
        });
    }


    private void bindSignIn(View layout, CustomTextUnitView titleView, GPIconUnitView iconView) {

        titleView.setText(R.string.nav_create_account);
        iconView.setText(this.itemView.getContext().getString(R.string.icon_sign_in));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getInstance().post(EventCodes.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Sign-In", "Drawer");
                // The sign-in entry opens the sign-up screen.
                FragmentNavigator.showSignUp();
            }
        });
    }


    private void bindAddContent(View layout, CustomTextUnitView titleView, GPIconUnitView iconView) {

        titleView.setText(R.string.nav_write_article);
        iconView.setText(this.itemView.getContext().getString(R.string.icon_write_article));

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getInstance().post(EventCodes.DRAWER_ITEM_CLICKED);
                Analytics.trackSignup("Drawer", "Add Content", "Drawer");
                // Opens a new, empty article editor. editShort, by contrast, passes the short's
                // fetched data.
                FragmentNavigator.replaceFragment(new PostArticleFragment(), true, true);
            }
        });
    }


    /**
     * A key that matches no case leaves the slot with no listener and with the text and icon from
     * its previous bind, because only the case binders set them.
     */
    public void bindItem(String key, View layout, CustomTextUnitView titleView, GPIconUnitView iconView) {

        // Clearing the listener first means a recycled slot never keeps a previous entry's action.
        layout.setOnClickListener(null);

        switch (key) {

            case "add_content":
                bindAddContent(layout, titleView, iconView);
                break;
            case "sign_in":
                bindSignIn(layout, titleView, iconView);
                break;
            case "ask_question":
                bindAskQuestion(layout, titleView, iconView);
                break;
            case "my_content":
                bindMyProfile(layout, titleView, iconView);
                break;
        }
    }


    public void bind(JSONObject object) {

        // The item must hold an array under "a". optJSONArray returns null otherwise, and the
        // length call below needs an array.
        JSONArray array = object.optJSONArray("a");

        int size = array.length();
        // The number of visible slots is the array length capped at three. For example, a length
        // of 2 shows slots 1 and 2 and hides 3, and a length of 5 shows all three.
        if (size > 2) {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);

        } else if (array.length() > 1) {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.GONE);

        } else if (array.length() > 0) {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);

        } else {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            layout3.setVisibility(View.GONE);
        }

        // Listeners on all three slots are cleared, hidden ones included, before the loop sets
        // them again for the slots in use.
        layout1.setOnClickListener(null);
        layout2.setOnClickListener(null);
        layout3.setOnClickListener(null);

        for (int index = 0; index < array.length(); index++) {

            String key;
            View layout;
            CustomTextUnitView textView;
            GPIconUnitView iconView;

            // Only three slots exist, so keys at index 3 and above are skipped.
            if (index == 0) {
                key = array.optString(index);
                layout = layout1;
                textView = titleView1;
                iconView = iconView1;

            } else if (index == 1) {
                key = array.optString(index);
                layout = layout2;
                textView = titleView2;
                iconView = iconView2;

            } else if (index == 2) {
                key = array.optString(index);
                layout = layout3;
                textView = titleView3;
                iconView = iconView3;

            } else {
                continue;
            }

            bindItem(key, layout, textView, iconView);
        }
    }
}
