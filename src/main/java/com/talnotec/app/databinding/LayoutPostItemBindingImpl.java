package com.talnotec.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talnotec.app.R;
import com.talnotec.app.main.widget.AvatarView;

/**
 * Concrete binding for layout_post_item that evaluates no expressions: it maps the inflated
 * hierarchy into a 25-slot array, hands those views to the base constructor, and keeps only a
 * dirty flag for the binding lifecycle. sViewsWithIds gives each id-bearing view its slot, and
 * slot 0 holds the root. invalidateAll marks the binding dirty and schedules a rebind,
 * executeBindings clears the flag, and hasPendingBindings reports whether that has happened yet.
 */
public class LayoutPostItemBindingImpl extends LayoutPostItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No included layouts, so no include slots are reserved.
        sIncludes = null;
        // Keys are view ids and values are indexes into the bindings array; fan_details lands in
        // bindings[1], which the constructor passes as fanDetails. Changing an index here requires
        // changing the matching cast below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fan_details, 1);
        sViewsWithIds.put(R.id.avatar_view, 2);
        sViewsWithIds.put(R.id.username, 3);
        sViewsWithIds.put(R.id.pinnedIcon, 4);
        sViewsWithIds.put(R.id.top_layout, 5);
        sViewsWithIds.put(R.id.time_text, 6);
        sViewsWithIds.put(R.id.overflow_button, 7);
        sViewsWithIds.put(R.id.blocked_content_text_view, 8);
        sViewsWithIds.put(R.id.post_item_container, 9);
        sViewsWithIds.put(R.id.description_text, 10);
        sViewsWithIds.put(R.id.image_container, 11);
        sViewsWithIds.put(R.id.blur_image, 12);
        sViewsWithIds.put(R.id.content_image, 13);
        sViewsWithIds.put(R.id.play_button, 14);
        sViewsWithIds.put(R.id.user_go_premium_layout, 15);
        sViewsWithIds.put(R.id.premium_content_text, 16);
        sViewsWithIds.put(R.id.go_premium_button, 17);
        sViewsWithIds.put(R.id.video_title_text, 18);
        sViewsWithIds.put(R.id.cell_item_footer, 19);
        sViewsWithIds.put(R.id.like_text, 20);
        sViewsWithIds.put(R.id.premium_item_icon_view, 21);
        sViewsWithIds.put(R.id.premium_item_text_view, 22);
        sViewsWithIds.put(R.id.comments_text, 23);
        sViewsWithIds.put(R.id.viewsLastCommentTextView, 24);
    }
    /**
     * Starts with every bit set; the constructor then narrows it to 1 through invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public LayoutPostItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a 25-slot array: slot 0 for the root, slots 1 to 24
        // from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }

    private LayoutPostItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
                                      View root, Object[] bindings) {
        // 0 local fields, so nothing observable is tracked; bindings[0], the root itself, is
        // passed as itemView.
        super(bindingComponent, root, 0
                , (AvatarView) bindings[2]
                , (android.widget.TextView) bindings[8]
                , (com.facebook.drawee.view.SimpleDraweeView) bindings[12]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
                , (com.facebook.drawee.view.SimpleDraweeView) bindings[13]
                , (com.talnotec.app.main.widget.EllipsisTextView) bindings[10]
                , (android.widget.LinearLayout) bindings[1]
                , (androidx.appcompat.widget.AppCompatButton) bindings[17]
                , (android.widget.FrameLayout) bindings[11]
                , (android.widget.RelativeLayout) bindings[0]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
                , (android.widget.ImageView) bindings[7]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                , (android.widget.ImageView) bindings[14]
                , (android.widget.RelativeLayout) bindings[9]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.FrameLayout) bindings[15]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                , (android.widget.TextView) bindings[18]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
        );
        // Clears the root's tag before setRootTag stores this binding on the root, where later
        // bind calls look it up.
        this.itemView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Every read and write of mDirtyFlags is guarded by this object's lock.
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings rather than running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means executeBindings has not run since the last invalidation.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing; every variableId is reported as set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only clears the flag; there are no expressions to evaluate.
            mDirtyFlags = 0;
        }
    }
}
