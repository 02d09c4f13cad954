/*
 * Lets the signed-in user redeem their session balance to a phone number, with an optional tip, by
 * posting a JSON body to the redeem endpoint. onCreateView inflates and binds the layout only
 * once, caches it in rootView, and on later calls detaches and returns that same view. The
 * donation switch sets donationEnabled and shows or hides the tip field, and onClick reads that
 * flag when it builds the request. redeemInProgress is set just before the post and cleared in its
 * callback, so taps made while a request is pending are ignored.
 */
package com.test.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.network.ShortPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemFragment extends BaseFragment implements View.OnClickListener {
    public View rootView;

    Unbinder unbinder;
    /**
     * Balance captured when the view is first built; it only feeds the label, while onClick
     * re-reads the live session value for its checks.
     */
    int balance;
    @BindView(R.id.balance_num)
    TextView availBalance;
    @BindView(R.id.redeem_option)
    LinearLayout redeemButton;
    @BindView(R.id.edit_number)
    EditText editNumber;
    @BindView(R.id.donate_amount)
    EditText donationNumber;
    @BindView(R.id.donate_switch)
    Switch donationSwitch;
    /**
     * Mirrors the switch; it starts false, so the tip is left out of the request until the switch
     * is turned on.
     */
    boolean donationEnabled;
    /**
     * True from just before the request is sent until its callback runs, whatever the result.
     */
    boolean redeemInProgress = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first call; ButterKnife.bind has to come before the typeface and
        // listener calls because those use the bound fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.redeem_layout, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            editNumber.setTypeface(Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(), "fonts/ballobhai.ttf"));
            donationSwitch.setTypeface(Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(), "fonts/ballobhai.ttf"));
            donationNumber.setTypeface(Typeface.createFromAsset(FragmentNavigator.getContext().getAssets(), "fonts/ballobhai.ttf"));
            redeemButton.setOnClickListener(this);
            editNumber.requestFocus();
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
            toolbar.setNavigationIcon(android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            // The label is filled only here, so a reused view keeps the balance read when it was
            // first built, even after a successful redeem reloads the profile.
            balance = UserSession.getCurrentUser().getBalance();
            availBalance.setText("₹ " + balance);
            donationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    donationEnabled = isChecked;
                    donationNumber.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });

        } else {
            // reuse the cached view; detach it from its previous parent first
            if ((rootView.getParent()) != null) {
                ((ViewManager) (rootView.getParent())).removeView(rootView);
            }
        }


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.redeem_option) {
            // A second tap while a post is pending returns quietly, with no toast.
            if (redeemInProgress)
                return;

            String msg = null;
            // The check reads the live session balance, not the cached field; with nothing to
            // redeem, the request is refused.
            if (UserSession.getCurrentUser().getBalance() <= 0) {
                msg = "You don't have any balance to redeem";
            } else if (!AppUtils.isValidPhoneNumber(editNumber.getText().toString())) {
                msg = "Phone number is not valid, Enter 10 digit mobile number";
            }

            if(msg != null) {
                AppUtils.showShortToast(msg);
            } else {
                String phoneNum = editNumber.getText().toString();
                JSONObject redeemContent = new JSONObject();
                try {
                    redeemContent.put("phone", phoneNum);
                    // If the tip field is empty or not an integer, parseInt throws and the request
                    // goes on with only the phone number. Example: with balance 50, a tip of 60
                    // shows the toast and returns before redeemInProgress is set, so the user can
                    // tap again; a tip of 20 adds "donate": 20.
                    if(donationEnabled) {
                        try {
                            int amount = Integer.parseInt(donationNumber.getText().toString());
                            if(amount > UserSession.getCurrentUser().getBalance()) {
                                AppUtils.showShortToast("Tip amount can't be more than your balance");
                                return;
                            }
                            redeemContent.put("donate", amount);
                            AppUtils.showLongToast("Thank you so much for giving us tip.");
                        } catch (Exception e){
                            // an unreadable tip amount is skipped
                        }

                    }
                    // Set only after every check has passed, so each early return leaves the guard
                    // cleared.
                    redeemInProgress = true;
                    ShortPostTask.post("api/v1/reedempayment", redeemContent, new ResultCallback() {
                        @Override
                        public void onResult(AppUtils.LoadState loadState, Object result) {
                            // Cleared on every result, so a failed post can be retried; only a
                            // success shows the message and reloads the profile.
                            redeemInProgress = false;
                            if (loadState.equals(AppUtils.LoadState.SUCCESS)) {
                                AppUtils.showLongToast("Amount has been redeemed, will be credit to your account with in 24 hours.");
                                UserSession.fetchUserProfile();
                            }
                        }
                    }, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
