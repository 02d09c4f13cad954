/*
 * Takes a child's name and birth date and sends an IMMUNIZE text carrying them to a fixed number;
 * it also offers sharing to Facebook or as text. Every click goes to onClick, which sorts by view
 * id. The send button opens the SMS app with the message prefilled, while
 * onRequestPermissionsResult sends the same text directly through SmsManager once request code 1
 * is granted. Name and date are prefilled from the logged-in user when present.
 */
package com.test.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baby.android.R;
import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.UserSession;

import java.util.Calendar;

public class VaccinationFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private Toolbar toolbar;
    private Button sendButton;
    private EditText nameField;
    private TextView dobText;
    private Button fbShareButton;
    private Button waShareButton;

    /**
     * monthOfYear is zero-based, so one is added; day 5 with month index 2 is shown as 5/3/
     * followed by the year.
     */
    final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
            dobText.setText(date);
        }
    };



    public VaccinationFragment() {
        // Required empty public constructor
    }



    /**
     * Only opens the SMS app with the fixed address and the body prefilled; the user still sends
     * it there.
     */
    private void sendSmsMessage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", "566778");
        intent.putExtra("sms_body", "IMMUNIZE " + nameField.getText().toString() + " " + dobText.getText().toString());
        startActivity(intent);
    }

    /**
     * The id checks are separate ifs, but a view has a single id, so at most one branch runs per
     * click.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.vac_dob) {
            // The picker always opens on today's date, whatever date is already shown.
            Calendar cal = Calendar.getInstance();
            DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
            dateDialog.show();
        } if(v.getId() == R.id.vac_send_sms) {
            // The name must be non-blank after trimming, and a date must have been picked or
            // prefilled, before the message is built.
            if(TextUtils.isEmpty(nameField.getText().toString().trim())) {
                AppUtils.showShortToast(getString(R.string.please_correct_name));
                return;
            } if (TextUtils.isEmpty(dobText.getText().toString())) {
                AppUtils.showShortToast(getString(R.string.please_choose_birthday));
                return;
            }
            Analytics.trackSignup("vaccination_message","click","");
            sendSmsMessage();
        } if(v.getId() == R.id.vac_fb_share) {
            // The Facebook share passes a fixed app link with the message; the text share passes
            // only the message resource.
            AppUtils.shareLinkToFacebook(getString(R.string.vac_fb_share_message), "https://www.babyapp.example/mobile");
            Analytics.trackShare("vaccination_fragment","");
        } if(v.getId() == R.id.vac_wa_share) {
            AppUtils.shareAppText(getString(R.string.vac_share_message));
            Analytics.trackShare("vaccination_fragment","");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vaccination, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.vac_toolbar);
        sendButton = (Button) rootView.findViewById(R.id.vac_send_sms);
        nameField = (EditText) rootView.findViewById(R.id.vac_name);
        dobText = (TextView) rootView.findViewById(R.id.vac_dob);
        fbShareButton = (Button) rootView.findViewById(R.id.vac_fb_share);
        waShareButton = (Button) rootView.findViewById(R.id.vac_wa_share);
        Drawable iconDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null);
        toolbar.setNavigationIcon(iconDrawable);
        dobText.setOnClickListener(this);
        nameField.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        fbShareButton.setOnClickListener(this);
        waShareButton.setOnClickListener(this);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        // Each prefill applies only when a user and that value exist; the cursor is placed after
        // the name.
        if(UserSession.getCurrentUser() != null && UserSession.getCurrentUser().getName() != null) {
            nameField.setText(UserSession.getCurrentUser().getName());
            nameField.setSelection(UserSession.getCurrentUser().getName().length());
        }

        if(UserSession.getCurrentUser() != null && UserSession.getCurrentUser().getChildDobString() != null) {
            dobText.setText(UserSession.getCurrentUser().getChildDobString());
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((Activity) FragmentNavigator.context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Only request code 1 is handled. When it is granted, the trimmed name and the date go
     * straight to the fixed number, and the button label changes to the subscribed text. Any
     * exception is shown in a toast, where String.valueOf turns a null message into the text null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If the SMS permission was granted, send the subscription message
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Analytics.trackSignup("message_permission","granted","");
                    try {
                        String smsContent = "IMMUNIZE " + nameField.getText().toString().trim() + " " + dobText.getText().toString();
                        SmsManager.getDefault().sendTextMessage("566778", null, smsContent, null, null);
                        Toast.makeText(getActivity(), "Message Sent", Toast.LENGTH_LONG).show();
                        sendButton.setText(R.string.successfully_subscribed);
                        Analytics.trackSignup("vaccination_message","success","");
                    } catch (Exception e) {
                        Analytics.trackSignup("vaccination_message","failure","");
                        Toast.makeText(getActivity(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    Analytics.trackSignup("message_permission","denied","");
                    Toast.makeText(getActivity(), R.string.vac_permission_denied, Toast.LENGTH_SHORT).show();
                }
        }
    }

   /**
    * Pan mode while this form is shown; onPause switches back to resize. Both use
    * FragmentNavigator.context's window, not getActivity().
    */
   @Override
   public void onResume() {
       super.onResume();
       ((Activity) FragmentNavigator.context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
   }
}
