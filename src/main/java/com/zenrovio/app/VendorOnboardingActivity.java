/*
 * Collects a vendor's CNIC number and three camera photos, then posts them in one map to the
 * verification endpoint. Each upload button stores which photo it wants in captureTarget before it
 * starts the camera. The launcher's callback passes the returned bitmap to onPhotoCaptured, which
 * fills the matching Bitmap field and preview and then clears the target. submitVerification reads
 * those three fields, so it sends only after all of them are set. It disables the button while the
 * request runs and closes the screen after a successful response.
 */
package com.zenrovio.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.helpers.ImageCompressor;
import com.zenrovio.app.models.StatusResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The vendor's verification: the CNIC number plus camera photos of the CNIC front, the CNIC back
 * and a selfie, sent with submitVerification for an admin to review. Reached from the dashboard's
 * "Verify Now".
 */
public class VendorOnboardingActivity extends AppCompatActivity {

    private EditText etCnicNumber;
    private ImageView ivCnicFront, ivCnicBack, ivSelfie;
    private MaterialButton btnSubmitVerification;
    /**
     * Each stays null until its photo is taken. A retake replaces the earlier bitmap, and the
     * fields are read only by submitVerification.
     */
    private Bitmap cnicFront, cnicBack, selfie;
    /** The photo the running camera capture is for: "front", "back" or "selfie". */
    private String captureTarget;
    /**
     * Registered in onCreate, before the activity starts, as the result API requires; the button
     * listeners launch it later.
     */
    private ActivityResultLauncher<Intent> cameraLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_onboarding);

        etCnicNumber = findViewById(R.id.etCnicNumber);
        ivCnicFront = findViewById(R.id.ivCnicFront);
        ivCnicBack = findViewById(R.id.ivCnicBack);
        ivSelfie = findViewById(R.id.ivSelfie);
        btnSubmitVerification = findViewById(R.id.btnSubmitVerification);

        // ACTION_IMAGE_CAPTURE without an output URI returns a thumbnail Bitmap under "data"
        cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled capture returns a code other than RESULT_OK, so nothing changes and
                // any earlier photo for that slot is kept.
                if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
                    Bitmap bmp = (Bitmap) result.getData().getExtras().get("data");
                    if (bmp != null) onPhotoCaptured(bmp);
                }
            }
        );

        findViewById(R.id.btnUploadCnicFront).setOnClickListener(v -> launchCamera("front"));
        findViewById(R.id.btnUploadCnicBack).setOnClickListener(v -> launchCamera("back"));
        findViewById(R.id.btnUploadSelfie).setOnClickListener(v -> launchCamera("selfie"));
        btnSubmitVerification.setOnClickListener(v -> submitVerification());
    }

    /**
     * The target must be set before launching because the result callback has no tag of its own;
     * onPhotoCaptured reads it to pick the slot for the bitmap.
     */
    private void launchCamera(String target) {
        captureTarget = target;
        // launch can throw when no app handles ACTION_IMAGE_CAPTURE. The error text is shown in a
        // toast, and captureTarget keeps its value until the next launch overwrites it.
        try {
            cameraLauncher.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        } catch (Exception e) {
            Toast.makeText(this, "Could not open camera: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null or unknown target matches no branch, so the bitmap is dropped. Because the target is
     * cleared afterwards, a later result without a new launch also fills nothing.
     */
    private void onPhotoCaptured(Bitmap bmp) {
        if ("front".equals(captureTarget)) {
            cnicFront = bmp;
            ivCnicFront.setImageBitmap(bmp);
        } else if ("back".equals(captureTarget)) {
            cnicBack = bmp;
            ivCnicBack.setImageBitmap(bmp);
        } else if ("selfie".equals(captureTarget)) {
            selfie = bmp;
            ivSelfie.setImageBitmap(bmp);
        }
        captureTarget = null;
    }

    /**
     * Checks run in order: empty CNIC text (after trim) sets a field error, then any missing photo
     * shows a toast. Either check returns before a request is built.
     */
    private void submitVerification() {
        String cnic = etCnicNumber.getText().toString().trim();
        if (cnic.isEmpty()) {
            etCnicNumber.setError("CNIC number is required");
            return;
        }
        if (cnicFront == null || cnicBack == null || selfie == null) {
            Toast.makeText(this, "Please add CNIC front, CNIC back and selfie photos", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled so repeated taps can't queue duplicate submissions. Both callbacks restore the
        // button's state and label.
        btnSubmitVerification.setEnabled(false);
        btnSubmitVerification.setText("Submitting...");

        Map<String, Object> body = new HashMap<>();
        body.put("cnic_number", cnic);
        // Each photo goes through ImageCompressor.bitmapToBase64 with the arguments 800 and 70 and
        // gets a JPEG data-URI prefix. The server therefore receives the three images as strings
        // in the same map as the CNIC number.
        body.put("nic_front_image", "data:image/jpeg;base64," + ImageCompressor.bitmapToBase64(cnicFront, 800, 70));
        body.put("nic_back_image", "data:image/jpeg;base64," + ImageCompressor.bitmapToBase64(cnicBack, 800, 70));
        body.put("selfie_image", "data:image/jpeg;base64," + ImageCompressor.bitmapToBase64(selfie, 800, 70));

        ApiClient.getApi(this).submitVerification(body).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                btnSubmitVerification.setEnabled(true);
                btnSubmitVerification.setText("Submit for Verification");
                // Only a 2xx response whose body reports success closes the screen. Otherwise the
                // server's message is shown if the body has one, and a generic retry text if not.
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    Toast.makeText(VendorOnboardingActivity.this, "Verification submitted. You will be notified once approved.", Toast.LENGTH_LONG).show();
                    finish();
                } else if (response.body() != null && response.body().message != null) {
                    Toast.makeText(VendorOnboardingActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(VendorOnboardingActivity.this, "Failed to submit. Try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                btnSubmitVerification.setEnabled(true);
                btnSubmitVerification.setText("Submit for Verification");
                Toast.makeText(VendorOnboardingActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
