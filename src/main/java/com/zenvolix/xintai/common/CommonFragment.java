/*
 * Base for fragments in a Fragmentation stack: onCreateView inflates the layout and wires the app
 * bar back button, while setup waits until the fragment is first shown. App bar and progress
 * helpers act on this fragment's view or forward to the host CommonActivity. There are two image
 * pickers: selectPhoto uses this fragment's own launcher and reports here, while pickImage uses
 * the activity's launcher and reports there.
 */
package com.zenvolix.xintai.common;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zenvolix.xintai.R;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's fragments. The view is inflated from {@link #setViewLayout()}; the first time
 * the fragment is visible (onLazyInitView) it calls {@link #initialize()}, {@link #bindEvent()}
 * and {@link #doExtra()} in that order.
 * <p>
 * Written in Java so that Kotlin callers get both forms they use: {@code supportActivity} and
 * {@code getSupportActivity()}, {@code appBarTitle = id} and {@code setAppBarTitle(id)}, a non-null
 * {@code view}, and an {@code onImagePick} that subclasses override with {@code Uri} or {@code Uri?}.
 */
public abstract class CommonFragment extends SupportFragment {

    /**
     * Only the resource-id setter stores this; setting a plain string changes the view but leaves
     * the value as it was.
     */
    @StringRes
    private int appBarTitle;

    /**
     * Registered while the fragment is constructed, before it is created, as the Activity Result
     * API requires.
     */
    private final ActivityResultLauncher<String> photoPicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                // A cancelled pick yields null and is dropped, so onImagePick always gets a Uri.
                if (uri != null) onImagePick(uri);
            });

    public abstract int setViewLayout();

    public void initialize() {
    }

    public void bindEvent() {
    }

    public void doExtra() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(setViewLayout(), container, false);
        // The app bar's back button goes back unless the screen sets its own listener.
        View back = view.findViewById(R.id.appBarLeftButton);
        // The host is resolved on each click, so the cast in getSupportActivity throws if the host
        // is not a CommonActivity.
        if (back != null) back.setOnClickListener(v -> getSupportActivity().onBackPressedSupport());
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Because this runs on the first showing, a fragment that is added but never shown never
        // runs its setup.
        initialize();
        bindEvent();
        doExtra();
    }

    /** The view, for use between onCreateView and onDestroyView. */
    @NonNull
    @Override
    public View getView() {
        return super.getView();
    }

    public CommonActivity getSupportActivity() {
        // requireActivity throws when the fragment is detached, and the cast throws when the host
        // is not a CommonActivity.
        return (CommonActivity) requireActivity();
    }

    public int getAppBarTitle() {
        return appBarTitle;
    }

    public void setAppBarTitle(@StringRes int id) {
        appBarTitle = id;
        // requireView throws outside the view's lifetime, so call this from initialize or later.
        TextView title = requireView().findViewById(R.id.appBarTitle);
        if (title != null) title.setText(id);
    }

    public void setAppBarTitle(String title) {
        TextView view = requireView().findViewById(R.id.appBarTitle);
        if (view != null) view.setText(title);
    }

    public void showProgressDialog(@StringRes int id) {
        // getActivity is null when the fragment is detached, which fails the instanceof test, so
        // the call is skipped.
        if (getActivity() instanceof CommonActivity) ((CommonActivity) getActivity()).showProgressDialog(id);
    }

    public void setProgressDialogText(String text) {
        if (getActivity() instanceof CommonActivity) ((CommonActivity) getActivity()).setProgressDialogText(text);
    }

    public void dismissProgressDialog() {
        if (getActivity() instanceof CommonActivity) ((CommonActivity) getActivity()).dismissProgressDialog();
    }

    /** Opens the system picker for an image; a picked one goes to this fragment's {@link #onImagePick}. */
    public void selectPhoto() {
        photoPicker.launch("image/*");
    }

    /** Opens the host activity's image picker; the result goes to the activity's onImagePick. */
    public void pickImage() {
        getSupportActivity().pickImage();
    }

    /** Gets the image picked through {@link #selectPhoto()}; never called when the pick is cancelled. */
    public void onImagePick(Uri uri) {
    }
}
