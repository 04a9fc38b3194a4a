/*
 * Shows a full-screen, transparent, untitled dialog holding a loading indicator, which starts
 * animating as soon as its view is inflated. The host activity must implement LoadInterface. When
 * the user cancels the dialog, for example with the back key, the dialog is dismissed and the host
 * is asked to move to the search screen.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.Log;
import com.wang.avi.AVLoadingIndicatorView;

import org.jetbrains.annotations.NotNull;

/**
 * @description contains loading frame
 */
public class LoadingFragment extends DialogFragment {

    private final static String TAG = LoadingFragment.class.getSimpleName();
    private LoadInterface mLoadInterface;
    private AVLoadingIndicatorView avi;

    private void initViews(View view) {
        Log.d(TAG, "initViews(): Initializing views");
        // The indicator is started here, as soon as the view exists, so it is already animating
        // when the dialog first appears.
        avi = view.findViewById(R.id.progress_bar);
        startAnim();

    }

    /**
     * starts the progress animation
     */
    private void startAnim() {
        Log.d(TAG, "startAnim(): Start animation");
        avi.show();
    }

    /**
     * interacting other class on attach
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(): onAttach called");
        // This cast throws ClassCastException if the host does not implement LoadInterface, so
        // onCancel can rely on mLoadInterface being set.
        mLoadInterface = (LoadInterface) context;
    }

    @Override
    public void onCancel(@NotNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d(TAG, "onCancel(): onCancel called");
        //finish progress bar
        dismiss();
        //back to search fragment
        mLoadInterface.moveToSearchFragment();
    }

    /**
     * initializing on create
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * created dialog fragment and set width, height
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog(): onCreateDialog called");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // DialogFragment later replaces this empty layout with the view returned from
        // onCreateView.
        dialog.setContentView(relativeLayout);
        if (dialog.getWindow() != null) {
            // A transparent background and a match-parent layout leave only the indicator visible
            // over the screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    /**
     * create onCreateView
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        View view = inflater.inflate(R.layout.laoding_fragment_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * Implemented by the host activity; called when the user cancels loading.
     */
    public interface LoadInterface {
        void moveToSearchFragment();
    }
}
