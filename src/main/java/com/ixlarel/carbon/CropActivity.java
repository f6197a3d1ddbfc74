/*
 * Shows the editor's static result bitmap in a crop view and passes the chosen region on through
 * another static field, so no extras travel in the intents. Both statics outlive the activities,
 * so a reader of croppedBitmap gets the last crop made.
 */
package com.ixlarel.carbon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.canhub.cropper.CropImageView;

import app.styles.BaseActivity;

/**
 * Crops the editor's result (EffectsActivity.resultBitmap). Done keeps the framed part in
 * croppedBitmap, which PhotoEffectsActivity reads, and opens that editor; back returns.
 */
public class CropActivity extends BaseActivity {

    public static Bitmap croppedBitmap;

    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setupRootView(findViewById(R.id.activity_crop));
        cropView = findViewById(R.id.crop_view);
        // With no result bitmap, the crop view stays empty.
        if (EffectsActivity.resultBitmap != null) {
            cropView.setImageBitmap(EffectsActivity.resultBitmap);
        }
        findViewById(R.id.crop_back).setOnClickListener(v -> finish());
        findViewById(R.id.crop_done).setOnClickListener(this::onDone);
    }

    private void onDone(View v) {
        Bitmap cropped = cropView.getCroppedImage();
        // A null crop keeps the user on this screen and stores nothing.
        if (cropped == null) return;
        croppedBitmap = cropped;
        startActivity(new Intent(this, PhotoEffectsActivity.class));
    }
}
