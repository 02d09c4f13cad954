/*
 * Shows up to two offline-saved rhymes from an item's "v" array in two slots, and each slot opens
 * its video on tap. bind resets the second slot to visible and calls bindItems, which fills the
 * slots and hides the second one when there is no second rhyme. Rhymes whose isInApp flag is false
 * get a remove icon that opens showDeleteDialog. The dialog's OK branch deletes the saved entry
 * and its image and video files, then reloads the adapter with the local blocks and refreshes
 * RhymesFragment.
 */
package com.test.viewholders;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Fragments.RhymesFragment;
import com.test.Utils.AppPrefs;
import com.test.Utils.FileDownloader;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ImageLoader;
import com.test.database.RhymeVideos;
import com.test.feed.FeedAdapter;
import com.test.model.PromoItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineRhymeViewHolder extends RecyclerView.ViewHolder {
    private ImageView firstImage, secondImage;
    private ImageView firstRemove, secondRemove;
    /**
     * The adapter that is reloaded after a deletion, set once in the constructor.
     */
    private FeedAdapter callback;
    private boolean isLocal;
    private RelativeLayout frameLayout;
    /**
     * Holds the dialog returned by show(), so the No button can dismiss it.
     */
    private Dialog deleteDialog;
    private TextView firstText, secondText;
    private JSONObject item;

    public OfflineRhymeViewHolder(View itemView, FeedAdapter callback) {
        super(itemView);

        if (this.callback == null) this.callback = callback;

        firstImage = (ImageView) itemView.findViewById(R.id.image1);
        secondImage = (ImageView) itemView.findViewById(R.id.image2);
        firstRemove = (ImageView) itemView.findViewById(R.id.remove1);
        secondRemove = (ImageView) itemView.findViewById(R.id.remove2);
        frameLayout = (RelativeLayout) itemView.findViewById(R.id.frame_two);
        firstText = (TextView) itemView.findViewById(R.id.text1);
        secondText = (TextView) itemView.findViewById(R.id.text2);
    }

    /**
     * The object passed in is captured by the OK listener, so the confirmation always acts on the
     * rhyme whose remove icon was tapped.
     */
    private void showDeleteDialog(final JSONObject object) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(FragmentNavigator.getContext())
                .setTitle("Remove Rhyme")
                .setMessage("Are you sure you want to delete this offline saved rhyme?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read at click time, when it already holds the dialog
                        // returned by show().
                        deleteDialog.dismiss();
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // PromoItem parsed from the rhyme JSON supplies the id and the two local
                        // paths used by the calls that follow.
                        PromoItem item = new PromoItem(object);

                        AppPrefs.removeOfflineObject(item.id, object);

                        FileDownloader.deleteFile(item.localImagePath);
                        FileDownloader.deleteFile(item.localVideoPath);

                        // The adapter is reloaded only after the saved entry and both files are
                        // removed. It is given an empty string, RhymeVideos.getLocalBlocks() and
                        // null.
                        callback.startLoad("", RhymeVideos.getLocalBlocks(), null);
                        RhymesFragment.refreshIfVisible();
                    }
                });

        deleteDialog = builder.show();
    }

    private void bindItems(final JSONObject itemObject) {
        // "v" must be present, or array.length() fails. If "v" is empty, firstRhyme is null and
        // nothing is bound for the first slot.
        JSONArray array = itemObject.optJSONArray("v");
        final JSONObject firstRhyme = array.optJSONObject(0);
        // The second slot is filled only when the array has at least two entries. For example, a
        // one-element "v" makes secondRhyme null, and the second frame is hidden.
        JSONObject secondRhyme = (array.length() > 1) ? array.optJSONObject(1) : null;

        // Both titles are cleared first so that a slot left unbound never keeps a title from an
        // earlier row.
        firstText.setText("");
        secondText.setText("");

        if (firstRhyme != null) {
            PromoItem item = new PromoItem(firstRhyme);
            if (item.isInApp) {
                // In-app rhymes load a resource chosen by getPriority(), while the others load
                // from localVideoPath.
                ImageLoader.loadResourceIntoView(item.getPriority(), firstImage);
            } else {
                ImageLoader.loadImageFromUrl(item.localVideoPath, firstImage);
            }
            firstText.setText(item.title);
            // A final copy is made so the anonymous listener can capture it.
            final PromoItem promoItem = item;
            firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.showVideo(promoItem);
                }
            });

            // Removal is offered only when isInApp is false. Otherwise the icon is hidden, because
            // the view may be recycled from a removable rhyme.
            if (!item.isInApp) {
                firstRemove.setVisibility(View.VISIBLE);
                firstRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(firstRhyme);
                    }
                });
            } else {
                firstRemove.setVisibility(View.GONE);
            }
        }

        if (secondRhyme != null) {
            // bind has already set this frame visible; the call is repeated here because the else
            // branch below hides it.
            frameLayout.setVisibility(View.VISIBLE);
            PromoItem item = new PromoItem(secondRhyme);
            secondText.setText(item.title);
            if (item.isInApp) {
                ImageLoader.loadResourceIntoView(item.getPriority(), secondImage);
            } else {
                ImageLoader.loadImageFromUrl(item.localVideoPath, secondImage);
            }
            final PromoItem promoItem = item;

            secondImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.showVideo(promoItem);
                }
            });

            if (!item.isInApp) {
                secondRemove.setVisibility(View.VISIBLE);
                // secondRhyme is not final, so it is copied for the listener.
                final JSONObject object = secondRhyme;
                secondRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(object);
                    }
                });
            } else {
                secondRemove.setVisibility(View.GONE);
            }

        } else {
            frameLayout.setVisibility(View.GONE);
        }
    }

    public void bind(final JSONObject itemObject) {
        // A null item returns early, so the holder keeps showing whatever it bound last.
        if (itemObject == null) return;
        item = itemObject;

        // The frame is reset before bindItems, which hides it again when there is no second rhyme.
        frameLayout.setVisibility(View.VISIBLE);

        // Read from the item's "isLocal" flag, which is false when the flag is absent.
        isLocal = itemObject.optBoolean("isLocal");

        bindItems(itemObject);
    }
}
