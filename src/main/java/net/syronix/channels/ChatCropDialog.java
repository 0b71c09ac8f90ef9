package net.syronix.channels;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import unnamed.BitmapViewModel;
import androidx.navigation.NavBackStackEntry;
import unnamed.ViewModelFactories;

/**
 * Crop dialog that finds its shared bitmap view model through the back stack entry and class named
 * in its arguments.
 */
public class ChatCropDialog extends ChatCropDialogHiltBase {

    private CropView cropView;
    private BitmapViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // With no arguments the back stack index is -1 and the view model class is null, so the
        // lookup fails and viewModel stays null.
        NavBackStackEntry backStackEntry = NavHostFragment.findNavController(this)
                .getBackStackEntry(readBackStackCount(getArguments()));

        try {
            ViewModelProvider.Factory factory = ViewModelFactories
                    .create(requireContext(), backStackEntry);
            viewModel = new ViewModelProvider(backStackEntry, factory)
                    .get(readViewModelClass(getArguments()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        cropView = view.findViewById(R.id.crop_view);
        viewModel.getBitmapLiveData().observe(getViewLifecycleOwner(), this::setSourceBitmap);

        View cancelButton = view.findViewById(R.id.cancel_button);
        if (cancelButton != null)
            cancelButton.setOnClickListener(this::onCancelClick);

        View saveButton = view.findViewById(R.id.save_button);
        if (saveButton != null)
            saveButton.setOnClickListener(this::onSaveClick);
    }

    @SuppressWarnings("unchecked")
    private <T extends BitmapViewModel> Class<T> readViewModelClass(Bundle bundle) {
        return bundle != null ? (Class<T>) bundle.getSerializable("VIEW_MODEL_CLASS") : null;
    }


    private int readBackStackCount(Bundle bundle) {
        return bundle != null ? bundle.getInt(
                "NAV_BACK_STACK")
                : -1;
    }


    private void setSourceBitmap(Bitmap bitmap) {
        if (cropView != null)
            cropView.setSource(bitmap);
    }

    private void onCancelClick(View view) {
        cancelCrop();
    }

    private void onSaveClick(View view) {
        saveCroppedImage();
    }

    private void navigateBack() {
        NavHostFragment
                .findNavController(this)
                .navigateUp();
    }

    private void saveCroppedImage() {
        Bitmap bitmap = cropView.getResult();

        // The source is cleared before scaling so the view drops its reference to the full-size
        // image first.
        cropView.setSource(null);

        if (bitmap != null) {
            try {
                // Output is always 512 x 512, stretching non-square crops. After an
                // OutOfMemoryError one retry follows a gc hint; a second failure propagates.
                bitmap = Bitmap.createScaledBitmap(bitmap, 512, 512, true);
            } catch (OutOfMemoryError ex) {
                System.gc();
                bitmap = Bitmap.createScaledBitmap(bitmap, 512, 512, true);
            }
        }
        // A null result is published too, which observers read the same as a cancel.
        viewModel.setBitmap(bitmap);

        navigateBack();
    }

    private void cancelCrop() {
        viewModel.setBitmap(null);
        navigateBack();
    }
}
