/*
 * Lets a user edit the title, text, redirect URL and image of a JSON notification payload and post
 * it, or post the payload's nested "default" object instead. newInstance stores the payload both
 * on the instance and as a string argument. onCreateView binds the views, restores the payload
 * from the arguments when the field is null, copies payload values into the fields and tags the
 * payload with "ty" = "n". onClick reads the fields back into the same object before posting, so a
 * send through n_send carries that tag.
 */
package com.test.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Views.CustomTextUnitView;
import com.test.network.ShortPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a notification payload and posts it; notificationData must be set through newInstance
 * before the view is created, since onCreateView and onClick read it without a null check. A
 * fragment the system recreates reads it back from the copy newInstance keeps in its arguments.
 */
public class NotificationSenderFragment extends BaseFragment implements View.OnClickListener {
    
    /**
     * onCreateView and onClick both change this object in place. When it comes from newInstance it
     * is the caller's own JSONObject, so the caller sees those edits.
     */
    private JSONObject notificationData;

    @BindView(R.id.n_title)
    EditText title;

    @BindView(R.id.n_description)
    EditText description;

    @BindView(R.id.n_url)
    EditText url;

    @BindView(R.id.n_image)
    EditText notificationImage;

    @BindView(R.id.n_send)
    CustomTextUnitView sendThisNotification;

    @BindView(R.id.n_send_default)
    CustomTextUnitView sendDefaultNotification;
    
    public static Fragment newInstance(JSONObject jsonData){
        NotificationSenderFragment notificationInstance = new NotificationSenderFragment();
        
        notificationInstance.setNotificationData(jsonData);
        Bundle args = new Bundle();
        // The argument is a string snapshot taken now, so later edits to the live object are not
        // in it. A recreated fragment starts from this snapshot.
        args.putString("data", jsonData.toString());
        notificationInstance.setArguments(args);
        return notificationInstance;
    }

    public void setNotificationData(JSONObject notificationData) {
        this.notificationData = notificationData;
    }

    private View rootView;
    private Unbinder unbinder;

    @Override
    public void onClick(View v) {
        // Both buttons route here through setOnClickListener(this) in onCreateView. Any other id
        // falls through the switch and does nothing.
        switch (v.getId()){
            case R.id.n_send:
                try {
                    // Field values overwrite the payload keys just before posting.
                    notificationData.put("title", title.getText().toString());
                    notificationData.put("text", description.getText().toString());
                    notificationData.put("redirect_url", url.getText().toString());
                    notificationData.put("b_image", notificationImage.getText().toString());
                    // If any put throws, control jumps to the catch and this post is skipped.
                    ShortPostTask.post("api/v2/sendgcmbaby",notificationData,null,true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.n_send_default:
                // Without a "default" key this button does nothing.
                if(notificationData.has("default")){
                    ShortPostTask.post("api/v1/updateactivity",notificationData.optJSONObject("default"),null,true);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            
        rootView = inflater.inflate(R.layout.notification_sender_layout,container,false);
        unbinder = ButterKnife.bind(this, rootView);
        // A null field means the instance was not filled by newInstance, for example after the
        // system recreated it, so the payload is parsed back from the "data" argument.
        if (notificationData == null) {
            try {
                notificationData = new JSONObject(getArguments().getString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        sendThisNotification.setOnClickListener(this);
        sendDefaultNotification.setOnClickListener(this);
        // optString yields an empty string for a missing key, so an absent value shows as a blank
        // field.
        title.setText(notificationData.optString("title"));
        description.setText(notificationData.optString("text"));
        url.setText(notificationData.optString("redirect_url"));
        notificationImage.setText(notificationData.optString("b_image"));
        try {
            // The tag is put on every onCreateView call and overwrites any earlier "ty" value.
            notificationData.put("ty", "n");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // unbinder stays null if the view was never created, and this check skips unbinding in
        // that case.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
