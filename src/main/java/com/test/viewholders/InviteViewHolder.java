/*
 * Holds the invite card in a feed; a tap on the card replaces the current fragment with
 * ShareAppFragment through FragmentNavigator.
 */
package com.test.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baby.android.R;
import com.test.Fragments.ShareAppFragment;
import com.test.Utils.FragmentNavigator;

/**
 * view holder for invite card
 */
public class InviteViewHolder extends RecyclerView.ViewHolder {
    private CardView inviteCard;

    public InviteViewHolder(View itemView) {
        super(itemView);
        inviteCard = (CardView) itemView.findViewById(R.id.invite_card);
    }

    /**
     * The listener is attached only here and not in the constructor, so the card ignores taps
     * until this is called.
     */
    public void setupInviteClick() {
        inviteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.replaceFragment(new ShareAppFragment(), true, false);
            }
        });
    }
}
