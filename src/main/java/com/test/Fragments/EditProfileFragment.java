/*
 * Shows an edit form for the signed-in user's profile, fills it from the session profile, and
 * posts the edits as JSON to the edit-profile endpoint. onCreateView inflates the layout and sets
 * up the toolbar. onActivityCreated then finds every view and calls setupListeners, which wires
 * the clicks, spinners and watchers and fills the fields. One profile JSON object is shared by two
 * paths: the website-handle check adds or removes the handle as the user types, and saveProfile
 * validates the form, adds the other fields and posts it. A saving flag, set before the post and
 * cleared when a response arrives, makes repeated save taps return early.
 */
package com.test.Fragments;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.baby.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.test.Utils.ActionCallback;
import com.test.Utils.AppUtils;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.ArticleUploader;
import com.test.Utils.Analytics;
import com.test.Utils.events.EventBus;
import com.test.Utils.EventCodes;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ImageLoader;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.Utils.VoicePrompts;
import com.test.Utils.text.TextFormatter;
import com.test.Views.GPIconUnitView;
import com.test.model.DownloadItem;
import com.test.model.UserProfile;
import com.test.network.ShortPostTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit profile fragment allows the user to edit his basic profile details
 */
public class EditProfileFragment extends BaseFragment implements TextWatcher {

  /**
   * Public flag read only in onActivityCreated; when true the email, about, blog and website rows
   * are hidden, so it must be set before that callback runs.
   */
  public boolean hideExtras;
  private LinearLayout pregnantDurationLayout;
  private View pregnantDurationSeparator;
  // Creating Views for Edit Profile Screen

  private long dobMillis = 0;
  private Spinner pregnantWeekSpinner;
  private Spinner pregnantMonthSpinner;
  private View rootView;
  private Switch pregnantSwitch;
  /**
   * Last value of "exist" from the handle availability check.
   */
  private boolean websiteAvailable = false;
  /**
   * Kept for the fragment's whole life and reused by every save, so keys written by an earlier
   * save or by the handle check stay in later requests unless overwritten or removed.
   */
  private JSONObject profileJson = new JSONObject();
  /**
   * True from the moment a save is posted until profileSaveCallback runs; saveProfile returns at
   * once while it is set.
   */
  private boolean saving;
  /**
   * Server URL returned by the image upload. It is null before any upload and while an upload is
   * pending, and saveProfile sends profile_img only when it is non-null.
   */
  private String profileImageUrl;
  /**
   * Set once a save request is sent; canGoBack reports it to analytics.
   */
  private boolean savedOnce;
  private View aboutSeparator;
  private GPIconUnitView shareView;
  private View emailSeparator;
  private EditText gpUrlEdit;
  ImageButton mobileVerifyButton;
  ImageButton gpsButton;
  EditText nameEdit, blogEdit, aboutEdit, emailEdit, mobileEdit,
      addressEdit, firstKidNameEdit, domainEdit;
  SimpleDraweeView userImageView;
  LinearLayout formLayout, aboutLayout, blogLayout,emailLayout;
  TextView firstKidDobView, saveButton,changeImageText,websiteSampleView;
  Spinner genderSpinner, parentGenderSpinner;
  /**
   * Needs every view field already looked up, so it is called from onActivityCreated after the
   * findViewById calls. It also fills the form, and it does so after the switch listener is
   * attached so that the prefill's setChecked(true) shows the duration picker.
   */
  private void setupListeners() {

    pregnantWeekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });

    pregnantMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
      }
    });

    // Checking the switch shows the month/week picker and hides the kids info title; unchecking
    // reverses both.
    pregnantSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(pregnantSwitch.isChecked()){
          pregnantDurationSeparator.setVisibility(View.VISIBLE);
          pregnantDurationLayout.setVisibility(View.VISIBLE);
          rootView.findViewById(R.id.kids_info_title).setVisibility(View.GONE);
        } else{
          rootView.findViewById(R.id.kids_info_title).setVisibility(View.VISIBLE);
          pregnantDurationSeparator.setVisibility(View.GONE);
          pregnantDurationLayout.setVisibility(View.GONE);
        }


      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveProfile();
      }

    });

    gpsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    // Only the switch label changes here, so position 0 (nothing chosen) and position 3 get the
    // same generic wording.
    parentGenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 1 = Mother, 2 = Father, otherwise someone else
        if (position == 1) {
          pregnantSwitch.setText(R.string.are_your_pregnant);
        } else if (position == 2) {
          pregnantSwitch.setText(R.string.are_your_wife_pregnant);
        }else{
          pregnantSwitch.setText(R.string.is_someone_pregnant);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {

      }
    });

    // Date(year - 1900, month, day) builds local midnight of the picked day, and the month is
    // zero-based. For example, picking 5 March 2020 gives monthOfYear 2, shows "5/3/2020" and
    // stores that midnight in dobMillis for the next save.
    final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
      public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
        final Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
        dobMillis = date.getTime();
        firstKidDobView.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
      }
    };

    firstKidDobView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Calendar cal = Calendar.getInstance();

        // The dialog always opens on today's date, not on the stored date of birth.
        new DatePickerDialog(getActivity(), dateListener, cal
            .get(Calendar.YEAR), cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)).show();
      }
    });
    gpUrlEdit.addTextChangedListener(this);

    userImageView.isClickable();
    // Tapping the photo runs the same handler as the change-image text.
    userImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        changeImageText.callOnClick();
      }
    });

    changeImageText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Receives the gallery result and uses the path of the first DownloadItem. It shows that
        // local file at once, starts the upload, and clears profileImageUrl so nothing is sent for
        // the image until the upload returns its URL.
        ActionCallback callback = new ActionCallback() {
          @Override
          public void onSuccess(Object... objects) {
            if (objects != null && objects[0] instanceof ArrayList) {
              if (((ArrayList) objects[0]).size() > 0) {
                String url = ((DownloadItem) ((ArrayList) objects[0]).get(0)).path;
                changeImageText.setText(getString(R.string.image_upload_message));
                profileImageUrl = null;
                ArticleUploader.uploadImage(url, new ResultCallback() {
                  @Override
                  public void onResult(AppUtils.LoadState status, Object data) {
                    // The upload can finish after the fragment is detached; getString would then
                    // throw, so the result is dropped unless the fragment is still added.
                    if (isAdded()) {
                      if (getActivity() == null) {
                        return;
                      }
                      if (status.equals(AppUtils.LoadState.SUCCESS)) {
                        AppUtils.showShortToast(getString(R.string.
                            image_upload_msg));
                        // On success the uploaded URL replaces the local preview and becomes the
                        // value saved as profile_img.
                        profileImageUrl = (String) data;
                        changeImageText.setText(getString(R.string.change_image));
                        ImageLoader.loadImageWithRandomBackground(userImageView, profileImageUrl,false);
                      } else {
                        AppUtils.showShortToast(getString(R.string.error_msg));
                        changeImageText.setText(getString(R.string.add_image));
                      }
                    }
                  }
                }, 1, ApiEndpoints.saveUserImageUrl);
                ImageLoader.loadImageWithRandomBackground(userImageView, url,false);
              }
            }
            // Runs after every success callback, with or without a selected image, to leave the
            // gallery.
            getActivity().onBackPressed();
          }

          @Override
          public void onFailure(Object... objects) {

          }
        };
        // Opens the gallery in single-selection mode with one item at most.
        GalleryFragment galleryFragment = new GalleryFragment.Builder().
            setAutoSelect(true).setMaxCount(1).setSingleSelect(true).
            setListener(callback).setAutoSelect(false).setPreselected(null).
                setSelectMode(4).setDoneText("ADD").build();
        FragmentNavigator.addFragment(galleryFragment, true, true);
      }
    });


    // Read once and used by both the share button and the prefill below.
    final UserProfile userProfile = UserSession.getCurrentUser();
    shareView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        StringBuilder sb = new StringBuilder();
        // The share text links the website address when the user has a handle, and otherwise the
        // profile link with the user id.
        if ((userProfile.getHandle() != null)) {
          sb.append(String.format("\n Hey checkout my Kiddoville website at %s.kiddoville.example Tell me how it is", userProfile.getHandle()));
        } else {
          sb.append(String.format("Hey checkout my Kiddoville profile %s Tell me how it is www.kiddoville.example/profile/", userProfile.getUserId()));
        }
        AppUtils.shareAppMessage(sb.toString());
      }
    });
    //If the user data is received pre-populate the fields
    if (userProfile != null) {
      // With no handle the field stays editable, and typing in it triggers the availability check
      // in onTextChanged. With a handle the field shows the full address and is locked.
      if (TextUtils.isEmpty(userProfile.getHandle())) {
        if (userProfile.getHandle() == null) {
          gpUrlEdit.setClickable(true);
        }
      } else {
        gpUrlEdit.setText(userProfile.getHandle());
        // This append fires onTextChanged, which returns early because the session user already
        // has a handle.
        gpUrlEdit.append(".kiddoville.example");
        AppUtils.disableEditing(gpUrlEdit);
        websiteSampleView.setText(R.string.your_gp_website);
        rootView.findViewById(R.id.title_set_website).setVisibility(View.GONE);
      }
      if(userProfile.getPregnancyWeek() != 0){
      pregnantSwitch.setChecked(true);
      // Splits the stored total back into the month and week spinner positions that saving turned
      // into it: the month is the first whose last week (4 weeks a month plus the extra-day weeks
      // saving adds) reaches the total, so 8 weeks gives month 2 and week 4, 10 gives month 3 and
      // week 2, and 14 gives month 4 and week 1.
      int pregnantMonth = 1;
      while (userProfile.getPregnancyWeek() > pregnantMonth * 4 + extraWeeks(pregnantMonth)) pregnantMonth++;
        int weekValue = userProfile.getPregnancyWeek() - (pregnantMonth-1) * 4 - extraWeeks(pregnantMonth);
        // The spinner positions equal the month and week numbers, matching saveProfile, where
        // position 0 means nothing selected.
        pregnantWeekSpinner.setSelection(weekValue);
      pregnantMonthSpinner.setSelection(pregnantMonth);}

      if (userProfile.getName() != null) {
        nameEdit.setText(userProfile.getName());
      }

      if ((userProfile.getAbout() != null)) {
        aboutEdit.setText(userProfile.getAbout());
      }

      if (userProfile.getEmail() != null) {
        emailEdit.setText(userProfile.getEmail());
        AppUtils.disableEditing(emailEdit);
      }

      if (userProfile.getBlog() != null) {
        blogEdit.setText(userProfile.getBlog());
      }

      // Positions 1 and 2 match the Male and Female mapping in saveProfile; any other stored value
      // leaves position 0.
      if ((userProfile.getChildGender() != null)
          && (userProfile.getChildGender().equalsIgnoreCase("male"))) {
        genderSpinner.setSelection(1);
      } else if ((userProfile.getChildGender() != null)
          && (userProfile.getChildGender().equalsIgnoreCase("female"))) {
        genderSpinner.setSelection(2);
      }

      // Calling equalsIgnoreCase on the constant keeps a null gender from throwing. Positions 1 to
      // 3 match the Mother, Father and Relative mapping used when saving.
      if ("mother".equalsIgnoreCase(userProfile.getGender())) {
        parentGenderSpinner.setSelection(1);
      } else if ("father".equalsIgnoreCase(userProfile.getGender())) {
        parentGenderSpinner.setSelection(2);
      } else if("relative".equalsIgnoreCase(userProfile.getGender())) {
        parentGenderSpinner.setSelection(3);
      }

      // Only the stored text is shown, and dobMillis stays 0. A save therefore sends no dob unless
      // a new date is picked in this session.
      if ((userProfile.getChildDobString() != null)) {
        firstKidDobView.setText(userProfile.getChildDobString());
      }

      if ((userProfile.getChildName() != null)) {
        firstKidNameEdit.setText(userProfile.getChildName());
      }

      if ((userProfile.getNote() != null)) {
        domainEdit.setText(userProfile.getNote());
      }
      if(!TextUtils.isEmpty(userProfile.getImage())){
        ImageLoader.loadImageWithRandomBackground(userImageView, userProfile.getImage(),false);
        changeImageText.setText(getString(R.string.change_image));}
      else
        changeImageText.setText(getString(R.string.add_image));
    }

    aboutEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        // Caps the about text at 160 characters. The setText call re-enters afterTextChanged, but
        // the text is then exactly 160 long, so it stops there, and the cursor is moved to the
        // end.
        if(text.length() > 160){
          String trimmed = text.substring(0,160);
          aboutEdit.setText(trimmed);
          aboutEdit.setSelection(160);
        }
      }
    });
  }



  /**
   * The extra days the months before this one have beyond 4 weeks each, counted as 2.5 days per
   * month and turned into whole weeks. For month 5 that is (int)(4*2.5) = 10 days, which adds
   * 10/7 = 1 week.
   */
  private static int extraWeeks(int month) {
    return (int)((month-1) * 2.5) / 7;
  }

  /**
   * Checks the name, then the email, then the pregnancy selection, then the child name. Each
   * failure shows a toast and returns before saving is set. Fields put into profileJson before a
   * failing check stay there.
   */
  private void saveProfile() {
    if(saving)
      return;
    String name = nameEdit.getText().toString();
    if (TextUtils.isEmpty(name)) {
      AppUtils.showShortToast(getResources().getString(R.string.error_on_name));
      return;
    }

    String email = emailEdit.getText().toString();
    // If the user cleared an email the account already has, the stored email is restored with a
    // warning and the save goes on.
    if(TextUtils.isEmpty(email) && !TextUtils.isEmpty(UserSession.getCurrentUser().getEmail())){
      AppUtils.showShortToast(getResources().getString(R.string.error_on_email_change));
      email = UserSession.getCurrentUser().getEmail();
    }
    // An empty email passes only when the account has no stored email.
    if(! TextUtils.isEmpty(email) && !AppUtils.isValidEmail(email)){
      AppUtils.showShortToast(getResources().getString(R.string.error_on_email_not_valid));
      return;
    }
    JSONArray children = new JSONArray();
    JSONObject child = new JSONObject();
    try {
      profileJson.put("name", TextFormatter.formatName(name));
      profileJson.put("about", aboutEdit.getText().toString());
      profileJson.put("db", UserSession.getCurrentUser().getUserId());
      profileJson.put("blog", blogEdit.getText().toString());
      profileJson.put("email",email);
      profileJson.put("domain",domainEdit.getText().toString());
      int weeks=0;
      if(pregnantSwitch.isChecked()){
        // Both the month and the week need a choice past position 0.
        if ((pregnantWeekSpinner.getSelectedItemPosition() < 1)
            || (pregnantMonthSpinner.getSelectedItemPosition() < 1)) {
          Toast.makeText(getActivity().getApplicationContext(), R.string.error_on_pregnancy_status_not_selected, Toast.LENGTH_SHORT).show();
          return;
        }
        // Converts the month/week selection into the total pregnancy week
        int months = pregnantMonthSpinner.getSelectedItemPosition();
        int pWeeks = pregnantWeekSpinner.getSelectedItemPosition();
        // For example, month 5 and week 2 give (5-1)*4+2 = 18, and extraWeeks(5) adds 1 for a
        // total of 19. The prefill loop turns 19 back into month 5 and week 19-16-1 = 2.
        weeks = ((months-1) * 4) + pWeeks;
        weeks += extraWeeks(months);
      }
      // Sent also with the switch off, as 0, so an earlier refused save leaves no week behind.
      profileJson.put("pregnancyWeek", weeks);

      // Choosing a child gender makes the child name mandatory.
      boolean childNameRequired = false;
      // Position 0 adds no gender key.
      if (parentGenderSpinner.getSelectedItemPosition() > 0) {
        switch(parentGenderSpinner.getSelectedItemPosition()) {
          case 1:
            profileJson.put("gender", "Mother");
            break;
          case 2:
            profileJson.put("gender", "Father");
            break;
          case 3 :
            profileJson.put("gender","Relative");
        }
      }
      if (genderSpinner.getSelectedItemPosition() > 0) {
        switch(genderSpinner.getSelectedItemPosition()) {
          case 1:
            child.put("gender", "Male");
            break;
          case 2:
            child.put("gender", "Female");
            break;
        }
        childNameRequired = true;
      }
      if (!TextUtils.isEmpty(firstKidNameEdit.getText().toString())) {
        child.put("name" , firstKidNameEdit.getText().toString());
      } else if (childNameRequired) {
        AppUtils.showShortToast(getResources().getString(R.string.error_on_child_name));
        return;
      }
      if(UserSession.getCurrentUser().childId != null){
        child.put("id" , UserSession.getCurrentUser().childId);
      }
      // Only a date picked in this session is sent.
      if (dobMillis != 0) {
        child.put("dob" , dobMillis);
      }
      if(profileImageUrl != null) {
        profileJson.put("profile_img", profileImageUrl);
      }
      // The list always holds exactly one child object, even when that object is empty.
      children.put(child);
      profileJson.put("chrn" , children);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Set just before posting so that a second tap during the request does nothing.
    saving = true;
    ShortPostTask.post(ApiEndpoints.editProfileUrl, profileJson, profileSaveCallback(), true);
    Analytics.trackSignup("Actions", "save_profile", "");
    // Records that a request was sent, whether or not it later succeeds.
    savedOnce = true;
  }

  /**
   * Builds the callback for the handle availability check. It reads "exist" from the response,
   * colours the field and the sample text green or red, and adds or removes the handle in
   * profileJson. It also clears saving.
   */
  private ResultCallback websiteCheckCallback(){
    return new ResultCallback() {
      @Override
      public void onResult(AppUtils.LoadState status, Object data) {
        saving = false;
        if (isAdded()) {
          if (getActivity() == null) {
            return;
          }
          if (status.equals(AppUtils.LoadState.SUCCESS)) {
            if (data != null) {
              String result = ((String) data);
              try {
                // A body that is not valid JSON is only logged and leaves the field colour and
                // profileJson unchanged.
                JSONObject response = new JSONObject(result);
                websiteAvailable = response.optBoolean("exist");
                if(websiteAvailable){
                  gpUrlEdit.setTextColor(Color.GREEN);
                  websiteSampleView.setText(String.format("Congratulations,  %s.kiddoville.example is available" , gpUrlEdit.getText().toString()));
                  // The handle goes into profileJson only when the server reports it available, so
                  // the next save carries it. A later unavailable result removes it again.
                  profileJson.put("handle" , gpUrlEdit.getText().toString());
                  websiteSampleView.setTextColor(Color.GREEN);
                } else {
                  AppUtils.showShortToast(getString(R.string.website_allotment_error));
                  profileJson.remove("handle");
                  gpUrlEdit.setTextColor(Color.RED);
                  websiteSampleView.setTextColor(Color.RED);
                  websiteSampleView.setText(String.format("Sorry,  %s.kiddoville.example is not available" , gpUrlEdit.getText().toString()));
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          } else if (status.equals(AppUtils.LoadState.FAIL)) {
            AppUtils.showShortToast(getResources().getString(R.string.profile_not_updated));
          }
        }
      }
    };
  }

  /**
   * Clears saving before checking whether the fragment is attached, so a late response still
   * allows another save. On success the returned "data" object replaces the session user,
   * PROFILE_UPDATED is posted and the screen closes. On FAIL the form stays open with a toast.
   */
  private ResultCallback profileSaveCallback() {
    return new ResultCallback() {
      @Override
      public void onResult(AppUtils.LoadState status, Object data) {
        saving = false;
        if (isAdded()) {
          if (getActivity() == null) {
            return;
          }
          if (status.equals(AppUtils.LoadState.SUCCESS)) {
            AppUtils.showShortToast(getResources().getString
                (R.string.profile_updated));
            if (data != null) {
              try {
                // optJSONObject gives null when the response has no "data" object.
                UserSession.saveUser(new JSONObject((String) data).optJSONObject("data"));
                EventBus.getInstance().post(EventCodes.PROFILE_UPDATED);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
            // The screen closes on success even when there is no body or parsing fails.
            getActivity().onBackPressed();
          } else if (status.equals(AppUtils.LoadState.FAIL)) {
            AppUtils.showShortToast(getResources().getString(R.string.profile_not_updated));
          }
        }
      }
    };
  }

  private void afterSetup() {
  }

  /**
   * Logs whether a save was sent before leaving, hides the keyboard for every text field, and then
   * defers to the base class.
   */
  @Override
  public Boolean canGoBack() {
    Analytics.trackSignup("Actions" , savedOnce ? "edit_profile_w_save" : "edit_profile_w/o_save", "");
    AppUtils.hideKeyboard(nameEdit);
    AppUtils.hideKeyboard(blogEdit);
    AppUtils.hideKeyboard(aboutEdit);
    AppUtils.hideKeyboard(emailEdit);
    AppUtils.hideKeyboard(mobileEdit);
    AppUtils.hideKeyboard(addressEdit);
    AppUtils.hideKeyboard(firstKidNameEdit);
    AppUtils.hideKeyboard(domainEdit);
    return super.canGoBack();
  }

  @Override
  public void afterTextChanged(Editable editable) {

  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

  }

  /**
   * rootView is set in onCreateView, so every lookup happens here. ADJUST_RESIZE makes the window
   * resize when the keyboard opens, so fields lower in the form stay reachable.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    saveButton = (TextView)rootView.findViewById(R.id.fep_save_button);
    nameEdit = (EditText) rootView.findViewById(R.id.fep_user_name);
    gpUrlEdit = (EditText)rootView.findViewById(R.id.fep_gp_url);
    blogEdit = (EditText) rootView.findViewById(R.id.fep_user_id);
    aboutEdit = (EditText) rootView.findViewById(R.id.fep_about);
    mobileEdit = (EditText) rootView.findViewById(R.id.fep_mobile_number);
    mobileVerifyButton = (ImageButton) rootView.findViewById(R.id.fep_mob_verfication_status);
    changeImageText = (TextView)rootView.findViewById(R.id.chang_image_text);
    addressEdit = (EditText) rootView.findViewById(R.id.fep_address);
    gpsButton = (ImageButton) rootView.findViewById(R.id.fep_gps);
    firstKidNameEdit = (EditText) rootView.findViewById(R.id.fep_first_kid_name);
    firstKidDobView = (TextView) rootView.findViewById(R.id.fep_first_kid_dob);
    domainEdit = (EditText) rootView.findViewById(R.id.feb_domain);
    formLayout = (LinearLayout) rootView.findViewById(R.id.fep_linear_layout);
    genderSpinner = (Spinner)rootView.findViewById(R.id.fep_user_gender);
    parentGenderSpinner = (Spinner)rootView.findViewById(R.id.fep_parent_gender);
    emailEdit = (EditText) rootView.findViewById(R.id.fep_email);
    userImageView = (SimpleDraweeView) rootView.findViewById(R.id.user_image_edit_profile);
    aboutLayout = (LinearLayout) rootView.findViewById(R.id.fep_about_layout);
    blogLayout = (LinearLayout) rootView.findViewById(R.id.fep_blog_layout);
    emailLayout = (LinearLayout) rootView.findViewById(R.id.fep_email_layout);
    aboutSeparator = rootView.findViewById(R.id.fep_about_seperator);
    emailSeparator = rootView.findViewById(R.id.fep_email_seperator);
    pregnantSwitch = (Switch) rootView.findViewById(R.id.fep_pregnant_switch);
    websiteSampleView = (TextView)rootView.findViewById(R.id.website_sample);
    pregnantWeekSpinner = (Spinner) rootView.findViewById(R.id.fep_pregnant_week);
    pregnantMonthSpinner = (Spinner) rootView.findViewById(R.id.fep_pregnant_month);
    pregnantDurationLayout = (LinearLayout) rootView.findViewById(R.id.fep_pregnant_duration_layout);
    pregnantDurationSeparator = rootView.findViewById(R.id.fep_pregnant_duration_layout_separator);
    shareView = (GPIconUnitView)rootView.findViewById(R.id.website_share);
    // Sets only the initial visibility; later changes, including the prefill, go through the
    // switch listener attached in setupListeners.
    if(pregnantSwitch.isChecked()){
      pregnantDurationLayout.setVisibility(View.VISIBLE);

    }
    // Also hides the website title and sample, so the handle row can stay visible without its
    // explanation.
    if(hideExtras) {
      emailSeparator.setVisibility(View.GONE);
      aboutSeparator.setVisibility(View.GONE);
      emailLayout.setVisibility(View.GONE);
      aboutLayout.setVisibility(View.GONE);
      blogLayout.setVisibility(View.GONE);
      rootView.findViewById(R.id.fep_email_layout_2).setVisibility(View.GONE);
      rootView.findViewById(R.id.title_set_website).setVisibility(View.GONE);
      rootView.findViewById(R.id.website_sample).setVisibility(View.GONE);
      rootView.findViewById(R.id.fep_email_seperator_2).setVisibility(View.GONE);
    }

    setupListeners();

    afterSetup();
  }

  /**
   * Inflates the layout, gives the toolbar a back arrow that acts as a back press, plays the
   * edit-profile voice prompt and logs the screen view.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
    Toolbar myToolbar = (Toolbar) this.rootView.findViewById(R.id.toolbar_actionbar);
    myToolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
    myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });
    VoicePrompts.playEditProfile();
    Analytics.trackScreen("Edit Profile");
    Analytics.trackSignup("Page View", "Edit Profile", "");
    return rootView;
  }

  /**
   * Clears the rate-prompt flag that onResume sets and stops any audio still playing, such as the
   * voice prompt started in onCreateView.
   */
  @Override
  public void onPause() {
    super.onPause();

    RateUsFragment.ratePromptShown = false;
    com.test.Utils.AudioPlayer.getInstance().stop();
  }

  @Override
  public void onResume() {
    super.onResume();
    RateUsFragment.ratePromptShown = true;
  }

  /**
   * Registered only on gpUrlEdit. Once the session user has a handle the check is skipped.
   * Otherwise the colour resets to black, and every change that leaves 3 or more characters posts
   * its own availability request, whose callback runs websiteCheckCallback.
   */
  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    if(!TextUtils.isEmpty(UserSession.getCurrentUser().getHandle())){
      return;
    }
    String handle = gpUrlEdit.getText().toString();
    gpUrlEdit.setTextColor(Color.BLACK);
    if(TextUtils.isEmpty(charSequence)){
      return;
    }
    if(charSequence.length() < 3)
      return;
    JSONObject request = new JSONObject();
    try {
      request.put("handle",handle);
      ShortPostTask.post("api/v1/isdomainexists",request, websiteCheckCallback(),true);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
