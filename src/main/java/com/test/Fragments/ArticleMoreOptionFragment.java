/*
 * Lets the user pick a category, an age group and, if allowed, an action button with a web address
 * or ten-digit WhatsApp number for an article, and writes the picks into a shared JSON config.
 * newInstance stores the callback and config in static fields and the editing flag in the
 * arguments Bundle. onCreateView binds the views and shows the button section according to the
 * user's permission and editing mode. onViewCreated wires the spinner listeners and starts a fetch
 * of "api/v1/appcategories", whose reply fills three spinners and then restoreSelections reapplies
 * earlier choices from config. save validates the choices, writes them under "butConf", "cat" and
 * "age", passes config to the callback and goes back.
 */
package com.test.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Utils.ActionCallback;
import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.Views.BaloBhaiTextView;
import com.test.network.ShortFetchTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are filled by ButterKnife.bind in onCreateView and cleared by unbind in
 * onDestroyView, so they are only usable between those two calls.
 */
public class ArticleMoreOptionFragment extends BaseFragment {
    Unbinder unbinder;
    @BindView(R.id.auto_complete_tag)
    Spinner categorySpinner;
    /**
     * Raw lists from the fetch reply. They stay null until a successful reply carrying the
     * matching key arrives.
     */
    JSONArray categories;
    JSONArray buttonsArray;
    JSONArray agesArray;
    ArrayAdapter<String> categoryAdapter;
    ArrayAdapter<String> buttonAdapter;
    ArrayAdapter<String> ageAdapter;
    private View rootView;
    /**
     * Static, so every instance of the fragment shares these values. The spinner listeners write
     * them, but save reads the lists and spinner positions instead.
     */
    private static JSONObject selectedCategory;
    private static JSONObject selectedButton;
    private static JSONObject selectedAge;
    /**
     * Set by newInstance and changed in place by save. Because it is static, a later newInstance
     * call replaces it for any instance still on screen.
     */
    private static JSONObject config;
    private boolean editing;
    /**
     * Receives the finished config from save. It is static, so the latest newInstance call decides
     * who is told.
     */
    private static ActionCallback callback;
    @BindView(R.id.button_layout)
    LinearLayout buttonLayout;
    @BindView(R.id.button_url)
    EditText buttonUrl;
    @BindView(R.id.button_name)
    Spinner buttonSpinner;
    @BindView(R.id.test_whatsapp)
    Button testWhatsapp;
    @BindView(R.id.test_whatsapp_text)
    EditText testWhatsappText;
    @BindView(R.id.test_whatsapp_number)
    EditText testWhatsappNumber;
    @BindView(R.id.select_age_group)
    Spinner ageSelect;
    @BindView(R.id.button_whatsapp)
    EditText buttonWhatsapp;
    @BindView(R.id.toolbar_actionbar)
    Toolbar toolbar;
    @BindView(R.id.switch_button_add)
    Switch buttonSwitch;
    @BindView(R.id.switch_button_add_layout)
    LinearLayout buttonAddLayout;
    @BindView(R.id.save_tag)
    BaloBhaiTextView saveTag;
    @BindView(R.id.warning)
    TextView warning;
    /**
     * save fills only the value for whichever input is visible, so the other value and its flag
     * keep what an earlier save left.
     */
    private String url;
    private String whatsappNumber;
    private boolean urlValid;
    private boolean whatsappValid;
    // Ids indexed by spinner position; position 0 is the placeholder entry
    private String[] categoryIds;
    /**
     * Both are built like categoryIds and stay null until the reply arrives. restoreSelections
     * skips any list whose ids are still null.
     */
    private String[] buttonIds;
    private String[] ageIds;
    /**
     * Only the editing flag goes into the arguments Bundle. The callback and config live in static
     * fields, outside the Bundle. A null config becomes an empty object, so later has, put and
     * remove calls always have an object to work on.
     */
    public static Fragment newInstance(final ActionCallback callback, JSONObject config, boolean editing) {
        ArticleMoreOptionFragment articleMoreOptionFragment = new ArticleMoreOptionFragment();
        Bundle args = new Bundle();
        args.putBoolean("isEditing", editing);
        articleMoreOptionFragment.setArguments(args);
        ArticleMoreOptionFragment.callback = callback;
        if (config != null) {
            ArticleMoreOptionFragment.config = config;
        } else {
            ArticleMoreOptionFragment.config = new JSONObject();
        }
        return articleMoreOptionFragment;
    }

    /**
     * Checks run in a fixed order: button, then category, then age. Each failed check shows a
     * toast and returns before the callback. Keys written by an earlier stage stay in config; for
     * example, a valid button followed by the category placeholder leaves the new "butConf"
     * stored.
     */
    private void save() {
        if (buttonLayout.getVisibility() == View.VISIBLE) {
            if (buttonUrl.getVisibility() == View.VISIBLE) {
                url = buttonUrl.getText().toString();
                // The whole text must match Patterns.WEB_URL, not just part of it.
                urlValid = Patterns.WEB_URL.matcher(url).matches();
            } else if (buttonWhatsapp.getVisibility() == View.VISIBLE) {
                whatsappNumber = buttonWhatsapp.getText().toString();
                // Only the length is checked. A 10-character entry passes and a 9- or 11-character
                // entry fails.
                whatsappValid = whatsappNumber.length() == 10;
            }
            // Spinner position 0 is the placeholder entry, so no real button is chosen; with no
            // list loaded the spinner has no position at all (-1).
            if (buttonSpinner.getSelectedItemPosition() <= 0) {
                Toast.makeText(getActivity(), R.string.invalid_button_name_toast, Toast.LENGTH_SHORT).show();
                return;
            }
            if (buttonUrl.getVisibility() == View.VISIBLE) {
                if (!urlValid) {
                    AppUtils.showShortToast(getResources().getString(R.string.invalid_phone_toast));
                    return;
                }
                try {
                    selectedButton=new JSONObject();
                    // Finds the buttonsArray entry whose "id" equals the id at the spinner
                    // position and stores it under "butConf". With several matches, the last one
                    // wins.
                    for(int i=0;i<buttonsArray.length();i++){
                        if(buttonsArray.optJSONObject(i).optString("id").equals(buttonIds[buttonSpinner.getSelectedItemPosition()])){
                            config.put("butConf",buttonsArray.getJSONObject(i));
                        }
                    }
                    // The empty object made above is replaced by the "butConf" entry read back
                    // here. The address is added to it, and it is stored again.
                    selectedButton = config.optJSONObject("butConf");
                    selectedButton.put("buttonUrl",url);
                    config.put("butConf",selectedButton);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (buttonWhatsapp.getVisibility() == View.VISIBLE) {
                if (!whatsappValid) {
                    AppUtils.showShortToast(getResources().getString(R.string.invalid_phone_toast));
                    return;
                }
                try {
                    selectedButton=new JSONObject();
                    // Same id lookup as in the web-address branch, but the stored entry gets the
                    // "phone" value instead.
                    for(int i=0;i<buttonsArray.length();i++){
                        if(buttonsArray.optJSONObject(i).optString("id").equals(buttonIds[buttonSpinner.getSelectedItemPosition()])){
                            config.put("butConf",buttonsArray.getJSONObject(i));
                        }
                    }
                    selectedButton = config.optJSONObject("butConf");
                    selectedButton.put("phone",whatsappNumber);
                    config.put("butConf",selectedButton);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(buttonLayout.getVisibility()!=View.VISIBLE && config.has("butConf")){
            config.remove("butConf");
        }

        try {
            // Position 0 is the placeholder. With no adapter set, the position is -1, so this
            // check also stops a save before the lists have loaded.
            if (categorySpinner.getSelectedItemPosition() <= 0) {
                Toast.makeText(getActivity(), R.string.invalid_category_toast, Toast.LENGTH_SHORT).show();
                return;
            }
            // Spinner position 2, for example, gives categoryIds[2], which is the id of
            // categories[1], so that object is stored under "cat".
            for(int i=0;i<categories.length();i++){
                if(categories.getJSONObject(i).optString("id").equals(categoryIds[categorySpinner.getSelectedItemPosition()])){
                    config.put("cat",categories.getJSONObject(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        try {

            selectedAge= new JSONObject();
            // Same placeholder rule as for the category. Only an age picked from the loaded list
            // passes.
            if (ageSelect.getSelectedItemPosition() <= 0) {
                Toast.makeText(getActivity(), R.string.invalid_age_toast, Toast.LENGTH_SHORT).show();
                return;
            }
            for(int i=0;i<agesArray.length();i++){
                if(agesArray.getJSONObject(i).optString("id").equals(ageIds[ageSelect.getSelectedItemPosition()])){
                    config.put("age",agesArray.getJSONObject(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        // The "editMode" key is dropped, so the config handed to the callback never carries it.
        if (config.has("editMode")) {
            config.remove("editMode");
        }
        // The callback gets config before the back press closes this screen.
        callback.onSuccess(config);
        getActivity().onBackPressed();
    }

    /**
     * Runs after the reply has set the adapters. Each id scan starts at 1 to skip the null
     * placeholder slot. If an id repeats, the last matching position is selected. setSelection
     * later fires the spinner listeners, which for buttons switches which input field is shown.
     */
    private void restoreSelections() {
        if (config != null) {

            if (config.has("cat")) {
                JSONObject catConfig=config.optJSONObject("cat");
                if (catConfig.has("id")) {
                    if(categoryIds!=null) {
                        for(int i=1;i<categoryIds.length;i++){
                            if(catConfig.optString("id").equals(categoryIds[i])){
                                categorySpinner.setSelection(i);
                            }
                        }
                    }
                }
            }

            if (config.has("butConf")) {
                // Checking the switch fires its listener from onCreateView, which makes
                // buttonLayout visible. Because of that, save treats a restored button as active.
                buttonSwitch.setChecked(true);
                JSONObject butConf=config.optJSONObject("butConf");
                if (butConf.has("id")) {
                    if(buttonIds!=null) {
                        for(int i=1;i<buttonIds.length;i++){
                            if(butConf.optString("id").equals(buttonIds[i])){
                                buttonSpinner.setSelection(i);
                            }
                        }
                    }
                }
                // Both text fields are filled when present. The button spinner's listener then
                // decides which of the two is visible.
                if(butConf.has("buttonUrl")){
                    buttonUrl.setText(butConf.optString("buttonUrl"));
                }

                if(butConf.has("phone")){
                    buttonWhatsapp.setText(butConf.optString("phone"));
                }

            }

            if (config.has("age")) {
                JSONObject ageConf = config.optJSONObject("age");
                if (ageConf.has("id")) {
                    if(ageIds!=null){
                        for(int i=1;i<ageIds.length;i++){
                            if (ageConf.optString("id").equals(ageIds[i])) {
                                ageSelect.setSelection(i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for the three inputs before the base class decides on the back
     * navigation.
     */
    @Override
    public Boolean canGoBack() {
        AppUtils.hideKeyboard(categorySpinner);
        AppUtils.hideKeyboard(buttonUrl);
        AppUtils.hideKeyboard(buttonSpinner);
        return super.canGoBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.article_more_option_fragment, container, false);
        Analytics.trackScreen("Article More Options");

        // Binding must happen before any view field is used below. The Unbinder is kept so
        // onDestroyView can release the views.
        unbinder=ButterKnife.bind(this,rootView);

        editing = getArguments().getBoolean("isEditing");

        // The switch and its row are shown only for a user who can add buttons. Otherwise they
        // keep the visibility set in the layout.
        if(UserSession.getCurrentUser()!=null && UserSession.getCurrentUser().isCanAddButton()) {
            buttonSwitch.setVisibility(View.VISIBLE);
            buttonAddLayout.setVisibility(View.VISIBLE);
        }

        // In edit mode, a permitted user gets the button fields shown at once. Any other user in
        // edit mode has both the fields and the switch row hidden, so save drops any "butConf".
        if (editing && UserSession.getCurrentUser()!=null && UserSession.getCurrentUser().isCanAddButton()) {
            buttonLayout.setVisibility(View.VISIBLE);
            buttonAddLayout.setVisibility(View.VISIBLE);
        } else if(editing){
            buttonLayout.setVisibility(View.GONE);
            buttonAddLayout.setVisibility(View.GONE);
        }

        // The visibility of buttonLayout is what save uses to choose between validating a button
        // and removing "butConf".
        buttonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    buttonLayout.setVisibility(View.VISIBLE);
                else
                    buttonLayout.setVisibility(View.GONE);
            }
        });

        // The back-arrow vector is loaded with VectorDrawableCompat and set as the toolbar's
        // navigation icon. Tapping it triggers the same back press that save uses.
        VectorDrawableCompat dr = VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null);
        toolbar.setNavigationIcon(dr);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        saveTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               save();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the view fields are null. This is why the fetch callback checks isAdded
        // before touching them.
        unbinder.unbind();
    }
    /**
     * While this fragment is paused the window goes back to resizing for the keyboard. onResume
     * switches it to panning while the fragment is visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((Activity) FragmentNavigator.context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Activity) FragmentNavigator.context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * The listeners are registered before the fetch starts, so they are ready when the reply's
     * adapters and restoreSelections trigger selections.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState loadState, Object result) {
                // A reply that comes after the user left finds the views unbound and the
                // fragment detached, so it is dropped.
                if (loadState == AppUtils.LoadState.SUCCESS && isAdded()) {
                    try {
                        // The result is turned into a string and parsed. A parse failure skips all
                        // three lists, but restoreSelections still runs.
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if (jsonObject.has("blocks")) {
                            categories = jsonObject.optJSONArray("blocks");
                            if (categories != null) {
                                // The arrays are one entry longer than the list, with slot 0 as
                                // the placeholder. Three categories, for example, give four
                                // entries, where dataArray[1..3] and categoryIds[1..3] come from
                                // categories[0..2].
                                String[] dataArray = new String[categories.length() + 1];
                                categoryIds=new String[categories.length()+1];
                                dataArray[0] = getResources().getString(R.string.category_default_value);
                                categoryIds[0]=null;
                                for (int i = 1; i <= categories.length(); i++) {
                                    try {
                                        dataArray[i] = categories.getJSONObject(i-1).optString("dname");
                                        categoryIds[i]=categories.getJSONObject(i-1).optString("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                categoryAdapter = new ArrayAdapter<String>(FragmentNavigator.context, android.R.layout.simple_spinner_dropdown_item, dataArray);
                                categorySpinner.setAdapter(categoryAdapter);
                            } else {
                                // The key is present but its value is not an array, so the spinner
                                // is hidden. If the key is absent, the spinner is left without an
                                // adapter.
                                categorySpinner.setVisibility(View.GONE);
                            }
                        }

                        if (jsonObject.has("buttons")) {
                            buttonsArray = jsonObject.optJSONArray("buttons");
                            if (buttonsArray != null) {
                                String[] dataArray = new String[buttonsArray.length() + 1];
                                buttonIds=new String[buttonsArray.length()+1];
                                dataArray[0] = getResources().getString(R.string.button_default_value);
                                buttonIds[0]=null;
                                for (int i = 1; i <= buttonsArray.length(); i++) {
                                    try {
                                        dataArray[i] = buttonsArray.getJSONObject(i-1).optString("dname");
                                        buttonIds[i]=buttonsArray.getJSONObject(i-1).optString("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                buttonAdapter = new ArrayAdapter<String>(FragmentNavigator.context, android.R.layout.simple_spinner_dropdown_item, dataArray);
                                buttonSpinner.setAdapter(buttonAdapter);
                            } else {
                                buttonSpinner.setVisibility(View.GONE);
                            }
                        }

                        //ages
                        if (jsonObject.has("ages")) {
                            agesArray = jsonObject.optJSONArray("ages");
                            if (agesArray != null) {
                                String[] dataArray = new String[agesArray.length() + 1];
                                ageIds=new String[agesArray.length()+1];
                                dataArray[0] = getResources().getString(R.string.age_default_value);
                                ageIds[0]=null;
                                for (int i = 1; i <= agesArray.length(); i++) {
                                    try {
                                        dataArray[i] = agesArray.getJSONObject(i-1).optString("dname");
                                        ageIds[i]=agesArray.getJSONObject(i-1).optString("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                ageAdapter= new ArrayAdapter<String>(FragmentNavigator.context, android.R.layout.simple_spinner_dropdown_item, dataArray);
                                ageSelect.setAdapter(ageAdapter);
                            } else {
                                ageSelect.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Called only after all three adapters are in place, so the saved ids can be
                    // matched against freshly built id arrays.
                    restoreSelections();
                }
            }
        };

        // Unlike the button spinner, this listener has no early return, so it also runs for
        // placeholder position 0.
        ageSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                    AppUtils.hideKeyboard(ageSelect);
                                                    try{
                                                        selectedAge = new JSONObject();
                                                        selectedAge.put("selectedAgeID", ageSelect.getSelectedItemId());

                                                    } catch (JSONException e) {
                                                    }

                                                    // The value built just above is replaced here. The
                                                    // index position includes the placeholder offset,
                                                    // unlike the position - 1 used for buttons.
                                                    selectedAge = agesArray.optJSONObject(position);
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> adapterView) {
                                                }
                                            }
        );

        buttonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                     @Override
                                                     public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                         // The placeholder has no array entry. position - 1
                                                         // maps a real choice to its buttonsArray index, for
                                                         // example position 1 to index 0.
                                                         if (position==0)
                                                             return;
                                                         AppUtils.hideKeyboard(buttonSpinner);
                                                         selectedButton = buttonsArray.optJSONObject(position-1);
                                                         // Only a button named "contact_on_whatsApp" switches
                                                         // input to the number field; every other button uses
                                                         // the web-address field. This visibility decides
                                                         // which check save runs.
                                                         if (selectedButton.has("name") && selectedButton.optString("name").toString().equals("contact_on_whatsApp")) {
                                                             buttonUrl.setVisibility(View.GONE);
                                                             buttonWhatsapp.setVisibility(View.VISIBLE);
                                                         } else {
                                                             buttonWhatsapp.setVisibility(View.GONE);
                                                             buttonUrl.setVisibility(View.VISIBLE);
                                                         }
                                                     }

                                                     @Override
                                                     public void onNothingSelected(AdapterView<?> adapterView) {

                                                     }
                                                 }
        );

        // Also hides the keyboard on each pick. As for ages, selectedCategory is last set from
        // categories at the raw spinner position.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                           @Override
                                                           public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                               AppUtils.hideKeyboard(categorySpinner);
                                                               try{
                                                                   selectedCategory = new JSONObject();
                                                                   int selectedPosition = categorySpinner.getSelectedItemPosition();
                                                                   String selectedCategoryName = categorySpinner.getSelectedItem().toString();

                                                                   selectedCategory.put("categoryName", selectedCategoryName);
                                                                   selectedCategory.put("categoryID", selectedPosition);

                                                               } catch (JSONException e) {
                                                               }

                                                               selectedCategory = categories.optJSONObject(position);
                                                           }

                                                           @Override
                                                           public void onNothingSelected(AdapterView<?> adapterView) {
                                                           }
                                                       }
        );

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor. All three parameters are null.
        ShortFetchTask task = new ShortFetchTask("api/v1/appcategories", resultCallback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
    }
}
