/*
 * Screen for choosing or capturing a photo or video and uploading it with a title, description and
 * email. The mode setters and setUploader must be called before the fragment's activity is
 * created. onActivityCreated then launches the camera, video capture or a content picker, but only
 * on first creation; the chosen URI and mode flags are saved and restored so that recreation does
 * not launch again. The upload button reads the URI's bytes and passes them to the uploader, and
 * the callback either leaves the screen on success or shows the error.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cbcnm.iapp.sld.android.wral.R;
import com.valteno.android.utils.AssetUtils;
import com.valteno.android.utils.ImageUtils;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.utils.UiUtils;
import com.valteno.android.whitelabel.managers.StationManager;

public class UploadFragment extends Fragment {
    /**
     * Request codes passed to the capture or picker intents and matched again in onActivityResult.
     */
    private static final int PICTURE_RESULT = 1;
    private static final int CAMERA_RESULT = 2;
    private static final int VIDEO_RESULT = 3;

    private TextView headerText;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private EditText emailEdit;
    private ImageView imageView;

    private View progressLayout;
    private View uploadButton;

    /**
     * Both flags false means picker mode; the setters below keep at most one of them true.
     */
    private boolean forcePhoto = false;
    private boolean forceVideo = false;

    private Uri mediaUri;
    private MediaFeedUploader uploader;
    /**
     * Header text; it stays "Photo Upload" in picker mode.
     */
    private String uploadTitle = "Photo Upload";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_capture_image, container, false);

        TextView headerText = (TextView) view.findViewById(R.id.headerTextView);
        EditText titleEditText = (EditText) view.findViewById(R.id.imageTitle);
        EditText descEditText = (EditText) view.findViewById(R.id.imageDesc);
        EditText emailEditText = (EditText) view.findViewById(R.id.imageUserEmail);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        View progressLayout = view.findViewById(R.id.progressBarLayout);
        View uploadButton = view.findViewById(R.id.uploadButton);

        bindViews(headerText, titleEditText, descEditText, emailEditText, imageView, progressLayout, uploadButton);

        // Disables the StationManager while this screen exists; nothing shown in this class
        // enables it again.
        StationManager.getInstance().setEnabled(false);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("forcePhoto", forcePhoto);
        outState.putBoolean("forceVideo", forceVideo);
        // mediaUri is saved so that a camera result still finds its output file after the fragment
        // is recreated.
        outState.putParcelable("mediaUri", mediaUri);
    }

    public void bindViews(TextView headerText, EditText titleEdit, EditText descriptionEdit, EditText emailEdit,
                          ImageView imageView, View progressLayout, View uploadButton) {

        this.headerText = headerText;
        this.titleEdit = titleEdit;
        this.descriptionEdit = descriptionEdit;
        this.emailEdit = emailEdit;
        this.imageView = imageView;

        this.progressLayout = progressLayout;
        this.uploadButton = uploadButton;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the views bound in onCreateView, which runs before this callback.
        setupUploadButton();

        if (savedInstanceState != null) {
            forcePhoto = savedInstanceState.getBoolean("forcePhoto");
            forceVideo = savedInstanceState.getBoolean("forceVideo");
            mediaUri = savedInstanceState.getParcelable("mediaUri");
        }
        // A saved state means the fragment is being recreated, so the capture or picker launched
        // earlier must not be started again.
        boolean launch = savedInstanceState == null;

        if (forcePhoto) {
            if (launch) {
                // The capture helper returns the output URI up front; the camera result handler
                // later reads the image from it.
                mediaUri = IntentUtils.captureImage(null, null, this, CAMERA_RESULT);
            }
            uploadTitle = "Photo Upload";
        }
        else if(forceVideo) {
            if (launch) {
                mediaUri = IntentUtils.captureVideo(null, null, this, VIDEO_RESULT);
            }
            uploadTitle = "Video Upload";
        }
        else if (launch) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            // The chooser offers any image or video source.
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
            startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), PICTURE_RESULT);
        }

        if(uploadTitle != null) {
            headerText.setText(uploadTitle);
        }
    }

    private void setupUploadButton() {
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideActivityKeyboard(getActivity());
                if (mediaUri != null) {
                    final String title = titleEdit.getText().toString().trim();
                    final String email = emailEdit.getText().toString().trim();

                    if (!StringUtils.isEmptyOrNull(title) && !StringUtils.isEmptyOrNull(email)) {

                        // Setup for upload
                        final byte[] fileData = AssetUtils.readUriBytes(mediaUri);
                        final String mimeType = AssetUtils.getMimeType(mediaUri);

                        // Nothing happens if the bytes or the MIME type cannot be read from the
                        // URI; no message is shown in that case.
                        if (fileData != null && mimeType != null) {

                            progressLayout.setVisibility(View.VISIBLE);
                            // The overlay consumes every touch, which blocks the form while the
                            // upload runs. uploadListener removes the block when the upload
                            // finishes.
                            progressLayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return true;
                                }
                            });

                            // uploader must have been set through setUploader before this point.
                            uploader.upload(title, email, descriptionEdit.getText().toString(), mimeType, fileData, uploadListener);
                        }

                    } else {
                        Toast.makeText(getActivity(), "Title or Email not entered", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String content = null;
        boolean exitDialog = false;

        // Any result other than RESULT_OK, such as a cancel, leaves the screen by popping the back
        // stack.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_RESULT: {
                    // The camera wrote its image to mediaUri, which was set when the capture was
                    // launched. A video result falls to the default case and shows no preview.
                    Bitmap uploadBitmap = ImageUtils.loadScaledBitmap(mediaUri, imageView.getWidth(), imageView.getHeight());
                    imageView.setImageBitmap(uploadBitmap);
                    break;
                }

                case PICTURE_RESULT: {
                    // The picker returns its URI in the intent, and it replaces any earlier URI.
                    mediaUri = data.getData();
                    if (mediaUri != null) {
                        Bitmap uploadBitmap = ImageUtils.loadScaledBitmap(mediaUri, imageView.getWidth(), imageView.getHeight());
                        imageView.setImageBitmap(uploadBitmap);
                    }
                    break;
                }

                default:
                    break;
            }
        }
        else {
            exitDialog = true;
        }

        if (exitDialog) {
            if (content != null) {
                new AlertDialog.Builder(getActivity()).setMessage(content)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        })
                        .show();
            }
            else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    public void setPickerMode() {
        forcePhoto = false;
        forceVideo = false;
    }

    public void setPhotoMode() {
        forcePhoto = true;
        forceVideo = false;
    }

    public void setVideoMode() {
        forcePhoto = false;
        forceVideo = true;
    }

    public void setUploader(MediaFeedUploader uploader) {
        this.uploader = uploader;
    }

    private MediaFeedUploader.UploadCallback uploadListener = new MediaFeedUploader.UploadCallback() {
        @Override
        public void onUploaded(String error) {
            progressLayout.setVisibility(View.GONE);
            progressLayout.setOnTouchListener(null);

            // A null error means success. On success the screen is popped; on failure the form
            // stays for another attempt.
            String message = error != null ? error
                    : "Upload successful, it may take a few minutes for it to show up in the feed.";

            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

            if (error == null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };
}
