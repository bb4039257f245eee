/*
 * Shows a popup of actions for one feed post and hands the chosen action back to the caller. The
 * constructor stores the post, the wall type and the callback, then builds the view in a fixed
 * order: inflate, look up the buttons, set their visibility from the signed-in user's role and
 * ownership, attach listeners, and set the content. On an artist wall, pin, edit and delete go to
 * artists and managers and the report options go to everyone else. On a fan wall, sharing is
 * hidden and ownership decides first. Every tap dismisses the dialog before it is forwarded to the
 * callback.
 */
package com.talnotec.app.main.wallbase;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import com.talnotec.app.R;
import com.talnotec.app.data.models.response.homefeed.Post;
import com.talnotec.app.utility.ChromeCustomTabHelperKt;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;

public class PostActionsDialog extends AlertDialog implements View.OnClickListener {
    private final Post post;
    private final boolean isArtistWall;
    /**
     * Used for string resources and as the host of the custom tab opened by the "other" report
     * option.
     */
    private final FragmentActivity activity;

    private AppCompatButton pinAction;
    private View deleteAction;
    private View editAction;
    private View shareAction;
    private View reportInappropriate;
    private View reportOther;
    private View blockUser;
    private View unblockUser;

    /**
     * May be null; each click checks it, so a null callback just dismisses the dialog.
     */
    private final Callback callBack;

    public PostActionsDialog(FragmentActivity activity, Post post, Callback callBack, boolean isArtistWall) {
        super(activity);
        this.activity = activity;
        this.isArtistWall = isArtistWall;
        this.callBack = callBack;
        this.post = post;
        // The fields must be assigned before this call, because configureView reads the post and
        // the wall type.
        initView();
    }

    /**
     * The views must be found before configureView and attachListeners, since both use the fields
     * that obtainViews fills.
     */
    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.post_actions_dialog, null);
        obtainViews(root);
        configureView();
        attachListeners();
        setView(root);
    }

    private void obtainViews(View root) {
        reportInappropriate = root.findViewById(R.id.report_post_inappropriate);
        reportOther = root.findViewById(R.id.report_post_other);
        deleteAction = root.findViewById(R.id.delete_action);
        editAction = root.findViewById(R.id.edit_action);
        shareAction = root.findViewById(R.id.share_action);
        pinAction = root.findViewById(R.id.pin_action);
        blockUser = root.findViewById(R.id.block_user_button);
        unblockUser = root.findViewById(R.id.unblock_user_button);
    }

    private void attachListeners() {
        pinAction.setOnClickListener(this);
        editAction.setOnClickListener(this);
        shareAction.setOnClickListener(this);
        reportInappropriate.setOnClickListener(this);
        reportOther.setOnClickListener(this);
        deleteAction.setOnClickListener(this);
        blockUser.setOnClickListener(this);
        unblockUser.setOnClickListener(this);
    }

    private void configureView() {
        boolean isRoleArtistOrManager
                = Utils.isRoleArtistOrManager(UserDetails.getInstance().getRoleId());

        // On an artist wall, edit and delete depend on whether the user may edit the owner's
        // assets, while share depends only on whether the post's media was deleted.
        if (isArtistWall) {
            int visibility
                    = UserDetails.getInstance()
                    .canEditAsset(post.getOwner().getId()) ? View.VISIBLE : View.GONE;

            int shareVisibility = post.isMediaDeleted() ? View.GONE : View.VISIBLE;
            displayItemsForArtistWall(isRoleArtistOrManager, visibility, shareVisibility);
        } else {
            boolean isRoleArtist
                    = Utils.isRoleArtist(UserDetails.getInstance().getRoleId());
            boolean isRoleManager
                    = Utils.isRoleManager(UserDetails.getInstance().getRoleId());
            boolean isAssetOwner
                    = UserDetails.getInstance().isAssetOwner(post.getOwner().getId());
            // Passed as its own flag so the fan-wall branch can treat users who are neither artist
            // nor manager like artists.
            boolean isNotArtistOrManager = !isRoleArtistOrManager;
            displayItemsForFanWall(isRoleArtist, isRoleManager, isAssetOwner, isNotArtistOrManager);
        }

    }

    private void displayItemsForArtistWall(boolean isRoleArtistOrManager, int visibility, int shareVisibility) {
        shareAction.setVisibility(shareVisibility);
        // Pin is shown to any artist or manager, even when edit and delete are hidden because
        // canEditAsset is false. The block buttons are not touched on this wall.
        if (isRoleArtistOrManager) {
            editAction.setVisibility(visibility);
            deleteAction.setVisibility(visibility);
            pinAction.setVisibility(View.VISIBLE);
            // The label flips with the pinned state, so the same button pins or unpins, and
            // onClick always sends onPinUnpinPost.
            if (post.pinned)
                pinAction.setText(activity.getResources().getString(R.string.unpin_post));
            else
                pinAction.setText(activity.getResources().getString(R.string.pin_post));
            reportOther.setVisibility(View.GONE);
            reportInappropriate.setVisibility(View.GONE);
        } else {
            editAction.setVisibility(View.GONE);
            pinAction.setVisibility(View.GONE);
            deleteAction.setVisibility(View.GONE);
            reportOther.setVisibility(View.VISIBLE);
            reportInappropriate.setVisibility(View.VISIBLE);
        }
    }

    private void displayItemsForFanWall(boolean isRoleArtist, boolean isRoleManager, boolean isAssetOwner, boolean isNotArtistOrManager) {
        shareAction.setVisibility(View.GONE);

        // The branches are checked in order. The owner gets edit and delete, an artist or ordinary
        // user gets the report options, and a manager who does not own the post gets delete only.
        // If no branch matches, these buttons keep their layout visibility.
        if (isAssetOwner) {
            editAction.setVisibility(View.VISIBLE);
            deleteAction.setVisibility(View.VISIBLE);
            reportOther.setVisibility(View.GONE);
            reportInappropriate.setVisibility(View.GONE);
        } else if (isRoleArtist || isNotArtistOrManager) {
            editAction.setVisibility(View.GONE);
            deleteAction.setVisibility(View.GONE);
            reportOther.setVisibility(View.VISIBLE);
            reportInappropriate.setVisibility(View.VISIBLE);
        } else if (isRoleManager) {
            editAction.setVisibility(View.GONE);
            deleteAction.setVisibility(View.VISIBLE);
            reportOther.setVisibility(View.GONE);
            reportInappropriate.setVisibility(View.GONE);
        }

        // Block user button visibility.
        if (!isAssetOwner && !Utils.isRoleArtistOrManager(post.owner.getRoleId())) {
            if (UserDetails.getInstance().isUserBlocked(post.owner.getId())) {
                unblockUser.setVisibility(View.VISIBLE);
            } else {
                blockUser.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so the callback runs after the popup has gone away.
        dismiss();
        switch (v.getId()) {
            case R.id.pin_action:
                if (callBack != null)
                    callBack.onPinUnpinPost(post);
                break;

            case R.id.delete_action:
                if (callBack != null)
                    callBack.onDeleteClick(post);
                break;

            case R.id.edit_action:
                if (callBack != null)
                    callBack.onEditClick(post);
                break;

            case R.id.share_action:
                if (callBack != null)
                    callBack.onShareClick(post);
                break;
            // Only the post id is passed here, unlike the other callbacks, which get the whole
            // post.
            case R.id.report_post_inappropriate:
                if (callBack != null)
                    callBack.onInappropriateClick(post.id);
                break;
            case R.id.block_user_button:
                if (callBack != null)
                    callBack.onBlockUserClick(post);
                break;
            case R.id.unblock_user_button:
                if (callBack != null)
                    callBack.onUnblockUserClick(post);
                break;
            // This option does not use the callback. It opens the report page in the activity
            // directly.
            case R.id.report_post_other:
                // open the report page in a custom tab
                ChromeCustomTabHelperKt.presentChrome(activity, "", "https://www.app-vendor.example/report-content/");
                break;
        }
    }

    /**
     * Implemented by the screen that opens the dialog. There is one method for each action that
     * reaches it. The "other" report option has no method.
     */
    public interface Callback {
        void onPinUnpinPost(Post post);

        void onDeleteClick(Post post);

        void onEditClick(Post post);

        void onShareClick(Post post);

        void onInappropriateClick(String id);

        void onBlockUserClick(Post post);

        void onUnblockUserClick(Post post);
    }


}
