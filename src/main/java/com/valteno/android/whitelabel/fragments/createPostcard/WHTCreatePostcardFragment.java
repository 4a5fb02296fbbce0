/*
 * Lets the user build and share a weather postcard from the current location's conditions, an
 * optional photo and a caption. onCreateView picks the postcard layout or an error prompt.
 * onActivityCreated then builds the WeatherData, binds the buttons, renders the background once
 * laid out, fills the caption list and starts async logo and branding loads that re-render on
 * arrival. Camera and gallery results come back as local broadcasts to PostcardReceiver, which
 * stores the photo URI in Prefs under "postcardPhotoUri" and re-renders. That pref is the shared
 * state: hasPhoto, refreshPostcardImage and button visibility all read it.
 */
package com.valteno.android.whitelabel.fragments.createPostcard;

import com.google.gson.JsonObject;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cbcnm.iapp.sld.android.wral.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.valteno.android.location.LocationManager2;
import com.valteno.android.location.WDTLocation;
import com.valteno.android.utils.AppUtils;
import com.valteno.android.utils.ImageUtils;
import com.valteno.android.utils.IntentUtils;
import com.valteno.android.utils.ScreenUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.utils.UiUtils;
import com.valteno.android.whitelabel.WHTMainActivity;
import com.valteno.android.whitelabel.gui.WHTHeaderBar;
import com.valteno.android.whitelabel.managers.StationManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.valteno.android.whitelabel.fragments.media.BaseMediaFragment;
import unnamed.CurrentConditions;
import unnamed.FragmentUtils;
import unnamed.IconUtils;
import unnamed.PostcardRenderer;
import unnamed.Prefs;
import unnamed.ShareAnalytics;
import unnamed.TypedMap;
import unnamed.WeatherData;

public class WHTCreatePostcardFragment extends BaseMediaFragment {

    /**
     * Caption choices with the localised no-caption entry at index 0; stays null when mediaConfig
     * or its "postcard" section is missing.
     */
    private List<String> captions;
    /**
     * Last known photo URI: hasPhoto overwrites it from Prefs when a URI is stored there, and
     * takeCameraPhoto sets it directly.
     */
    private Uri photoUri;

    private TypedMap postcardConfig;

    private View buttonsLayout;
    private ImageView backgroundView;
    private ListView captionList;
    private TextView captionView;
    /**
     * True only between the first image being chosen, with no previous photo, and the end of the
     * refresh that follows; during that refresh it hides the edit button.
     */
    private boolean hasNewPhoto;

    private WDTLocation location;
    /**
     * Stays null when there is no current location or weather; the caption and media source are
     * set on it later.
     */
    private WeatherData postcard;
    /**
     * Kept so onDestroyView can unregister it.
     */
    private PostcardReceiver postcardReceiver;

    /**
     * Kept in fields and reused because Picasso holds targets only weakly, so a target with no
     * other reference could be collected before its bitmap arrives.
     */
    private Target brandingTarget;
    private Target stationLogoTarget;
    /**
     * Null until the matching Picasso load succeeds; the renderer is given null until then.
     */
    private Bitmap brandingBitmap;
    private Bitmap stationLogo;

    /**
     * Chooses the layout before any binding; later lookups in onActivityCreated find nothing on
     * the prompt layout and their bind methods return early.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadCaptions(inflater.getContext());

        WDTLocation location = LocationManager2.getInstance().getCurrentLocation();
        boolean hasLocation = location != null;
        boolean hasConditions = hasLocation && location.getWeather() != null && location.getWeather().getCurrentConditions() != null;
        // Example: location present but getWeather() null gives hasConditions false, so the prompt
        // layout shows the no-conditions message.
        int layout = hasLocation && hasConditions ? R.layout.fragment_createpostcard : R.layout.fragment_socialweather_prompt;
        View fragmentView = inflater.inflate(layout, container, false);

        if(layout == R.layout.fragment_socialweather_prompt) {
            TextView promptView = (TextView)fragmentView.findViewById(R.id.prompt);
            if(promptView == null) return fragmentView;

            Context c = inflater.getContext();
            if(!hasLocation) {
                promptView.setText(c.getString(R.string.errPostcardNoCurrentLocation));
            } else if (!hasConditions) {
                promptView.setText(c.getString(R.string.errPostcardNoCurrentConditions));
            }
        }

		return fragmentView;
	}

    private void loadCaptions(Context context) {
        if(mediaConfig == null) return;
        postcardConfig = mediaConfig.getMap("postcard");
        if(postcardConfig == null) return;

        // A copy: the list in the station config stays as it is
        captions = new ArrayList<>(postcardConfig.getStringList("captions"));
        // Add "No Caption" option
        captions.add(0, context.getString(R.string.postcardNoCaption));
    }

	@Override
	public String getMediaKey() {
		return "Postcard";
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver registers itself in its constructor, so photo results broadcast while this
        // view exists reach the fragment.
        postcardReceiver = new PostcardReceiver(this);

        setupHeader();

        // postcard must exist before the click handlers and the layout-time renderer use it.
        loadPostcardData();

        updateButtonVisibility(true);
        bindShareButton();
        loadBackground();
        setupCaptionList();

        // Both image loads are asynchronous; each one re-renders the postcard when its bitmap
        // arrives.
        String logoUrl = postcardConfig.getString("stationLogoURL");
        if(logoUrl != null) {
            loadStationLogo(logoUrl);
        }
        String brandingUrl = postcardConfig.getString("brandingImageURL");
        if(brandingUrl != null) {
            loadBrandingImage(brandingUrl);
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration made in PostcardReceiver's constructor.
		IntentUtils.unregisterLocalReceiver(postcardReceiver);
	}

    private void setupHeader() {
        WHTMainActivity activity = (WHTMainActivity)getActivity();
        WHTHeaderBar header = activity.getHeaderBar();

        header.reset();
        header.setTitle("Create a Postcard");
    }

    private void loadPostcardData() {
        location = LocationManager2.getInstance().getCurrentLocation();
        if(location == null || location.getWeather() == null) return;

        postcard = new WeatherData();

        CurrentConditions currCond = location.getWeather().getCurrentConditions();
        // The location's temperature is only a fallback; current conditions, when present,
        // overwrite it.
        postcard.setTemperature(location.getTemperature());
        postcard.setLocationName(location.getName());
        if(currCond != null) {
            postcard.setTemperature(currCond.temperature);
            postcard.setConditionName(currCond.weather);
            String conditionIcon = IconUtils.getIconName(currCond.iconCode);
            postcard.setConditionIconName(conditionIcon);
        }

        TypedMap sourceConfig = getMediaConfig().getMap("postcard");
        if(sourceConfig != null) {
            postcard.setSourceName(sourceConfig.getString("stationLogoURL"));
            postcard.setSourceId(sourceConfig.getString("brandingImageURL"));
        }
    }

    /**
     * The visible flag affects only the button container; all four photo buttons are rebound each
     * time, so caption and edit visibility follow the current hasPhoto and hasNewPhoto values.
     */
    private void updateButtonVisibility(boolean visible) {
        buttonsLayout = getView().findViewById(R.id.postcardButtonsLayout);
        if(buttonsLayout != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            buttonsLayout.setVisibility(visibility);
        }

        bindCameraButton();
        bindGalleryButton();
        bindCaptionButton();
        bindEditButton();
    }

    private void bindCameraButton() {
        View b = getView().findViewById(R.id.photoFromCamera);
        if(b == null) return;

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    takeCameraPhoto();
            }
        });
    }

    private void bindGalleryButton() {
        View b = getView().findViewById(R.id.photoFromGallery);
        if(b == null) return;

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    pickFromLibrary();
            }
        });
    }

    /**
     * Shown only once a photo exists; opening the caption list hides the photo buttons.
     */
    private void bindCaptionButton() {
        View b = getView().findViewById(R.id.photoCaption);
        if(b == null) return;

        b.setVisibility(hasPhoto() ? View.VISIBLE : View.GONE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonsLayout.setVisibility(View.GONE);
                captionList.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindEditButton() {
        View b = getView().findViewById(R.id.editPostcardButton);
        if(b == null) return;

        // Example: the first gallery pick sets hasNewPhoto, so during that refresh the edit button
        // stays hidden while the caption list is shown.
        b.setVisibility(hasPhoto() && !hasNewPhoto ? View.VISIBLE : View.GONE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonsLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sharing captures whatever the background view currently shows, so any rendered caption, logo
     * and branding are included.
     */
    private void bindShareButton() {
        View b = getView().findViewById(R.id.buttonShare);
        if(b == null) return;

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int w = 640;
                int h = 640;
                boolean crop = true;
                FragmentActivity activity = getActivity();
                Bitmap bm = ImageUtils.captureView(backgroundView);
                // The boolean is createScaledBitmap's filter flag, so the capture is stretched to
                // 640x640 with filtering rather than cropped.
                bm = Bitmap.createScaledBitmap(bm, w, h, crop);

                String appLabel = AppUtils.getAppLabel();
                String shareTitle = String.format(getContext().getString(R.string.postcardShareTitle), appLabel);
                // The caption, when it has text, replaces the default title that is formatted with
                // the app label.
                if(StringUtils.hasText(postcard.getCaption())) {
                    shareTitle = postcard.getCaption();
                }
                String playStoreUrl = AppUtils.getPlayStoreUrl();
                String shareText = String.format(getContext().getString(R.string.postcardShareBody), appLabel, playStoreUrl);

                StationManager.getInstance().setEnabled(false);
                ImageUtils.saveViewScreenshot(activity, bm, shareTitle, shareText);
               trackPostcardShared();
            }
            });
    }

    private void trackPostcardShared() {
        JsonObject meta = getAnalyticsMeta();
        ShareAnalytics.trackShare(ShareAnalytics.ShareType.POSTCARD, postcard, meta);
    }

    private void loadBackground() {
        backgroundView = (ImageView)getView().findViewById(R.id.postcardBackground);
        captionView = (TextView)getView().findViewById(R.id.caption);
        if(backgroundView == null) return;

        // Rendering waits for layout. With a stored photo the full postcard is rendered; otherwise
        // a weather-only card is drawn on a blank bitmap sized by ScreenUtils.toPixels(300f),
        // using whichever logo and branding bitmaps have loaded so far.
        UiUtils.runWhenLaidOut(backgroundView, new UiUtils.LayoutCallback() {
            @Override
            public void onLaidOut() {
                if (hasPhoto()) {
                    refreshPostcardImage(backgroundView);
                } else {
                    int w = (int) ScreenUtils.toPixels(300f);
                    int h = (int) ScreenUtils.toPixels(300f);
                    Bitmap bm = ImageUtils.createBitmap(w, h);
                    PostcardRenderer ren = PostcardRenderer.createRenderer(getActivity(), postcard);
                    bm = ren.render(bm, w, h, stationLogo, brandingBitmap);
                    if (bm != null) {
                        backgroundView.setImageBitmap(bm);
                    }
                }
            }
        });
    }

    /**
     * The caption adapter shows the list built in loadCaptions.
     */
    private void setupCaptionList() {
        List<String> captions = getCaptions();
        View v = getView();
        ArrayAdapter<String> adapter = new ArrayAdapter(v.getContext(), R.layout.listitem_photo_caption, captions);
        captionList = (ListView)v.findViewById(R.id.captionList);
        if(captionList == null) return;

        captionList.setAdapter(adapter);
        captionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView captionText = (TextView) view.findViewById(R.id.captionItem);
                String fullCaption = captionText.getText().toString();
                // The match is by text, so a configured caption identical to the no-caption string
                // also clears the caption; null makes sharing fall back to the default title.
                boolean hasCaption = !fullCaption.equals(getContext().getString(R.string.postcardNoCaption));
                fullCaption = hasCaption ? fullCaption : null;
                postcard.setCaption(fullCaption);
                // The list is hidden before re-rendering so the new caption is visible; the
                // re-render draws nothing when no photo is stored.
                captionList.setVisibility(View.INVISIBLE);
                trackCaptionChanged();
                refreshPostcardImage(backgroundView);
            }
        });
    }

    private void trackCaptionChanged() {
        JsonObject meta = getAnalyticsMeta();
        ShareAnalytics.trackEvent("caption_changed", postcard, meta);
    }

    /**
     * Loading is skipped for a null or empty URL, and failures are ignored, which leaves
     * stationLogo null.
     */
    private void loadStationLogo(String url) {
        if(StringUtils.isEmptyOrNull(url)) {
            return;
        }

        if(stationLogoTarget == null) {
            stationLogoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    stationLogo = bitmap;
                    refreshPostcardImage(backgroundView);
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {

                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };
        }

        Picasso.with(getActivity()).load(url).into(stationLogoTarget);
    }
    /**
     * Mirrors loadStationLogo for the branding image: the target is created once and reused, a
     * success stores the bitmap and re-renders, and a failure leaves brandingBitmap null.
     */
    private void loadBrandingImage(String url) {
        if(StringUtils.isEmptyOrNull(url)) {
            return;
        }

        if(brandingTarget == null) {
            brandingTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    brandingBitmap = bitmap;
                    refreshPostcardImage(backgroundView);
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {

                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };
        }

        Picasso.with(getActivity()).load(url).into(brandingTarget);
    }

    public List<String> getCaptions() {
        return captions;
    }

    /**
     * Reads Prefs on every call. When nothing is stored, an earlier photoUri, such as one set by
     * takeCameraPhoto, still counts as a photo.
     */
    private boolean hasPhoto() {
        String uriStr = Prefs.getString("postcardPhotoUri");
        if(uriStr != null) {
            photoUri = Uri.parse(uriStr);
        }

        return photoUri != null;
    }

    public void takeCameraPhoto() {
		postcard.setMediaSource("camera");
        StationManager.getInstance().setEnabled(false);
        // The returned URI is kept so that handlePhotoAvailable can save it once the
        // photo-available broadcast arrives.
        photoUri = IntentUtils.captureImage(getActivity(), (Fragment) null, (android.support.v4.app.Fragment) null, 7001);
	}

	public void pickFromLibrary() {
		postcard.setMediaSource("library");
        StationManager.getInstance().setEnabled(false);
        // Unlike the camera path, photoUri is not set here; it arrives with the image-chosen
        // broadcast.
        IntentUtils.pickImage(getActivity(), 7000);
	}

    /**
     * Renders only when the view exists and a photo URI is stored in Prefs.
     */
    private void refreshPostcardImage(ImageView iv) {
        String uri = Prefs.getString("postcardPhotoUri");
        if(iv == null || uri == null) return;

        // A view that hasn't been laid out reports a width and height of 0, so the same
        // ScreenUtils.toPixels(300f) fallback used for the placeholder applies.
        int w = iv.getWidth() != 0 ? iv.getWidth() : (int)ScreenUtils.toPixels(300f);
        int h = iv.getHeight() != 0 ? iv.getHeight() : (int)ScreenUtils.toPixels(300f);
        PostcardRenderer ren = PostcardRenderer.createRenderer(getActivity(), postcard);
        Bitmap bm = ren.render(uri, w, h, stationLogo, brandingBitmap);
        if(bm != null) {
            iv.setImageBitmap(bm);
        }
        // Rebinding with visible false hides the buttons while hasNewPhoto still holds its value;
        // clearing it afterwards lets the next rebind show the edit button.
        buttonsLayout.setVisibility(View.GONE);
        updateButtonVisibility(false);
        hasNewPhoto = false;
    }

    /**
     * Static, holding the fragment through a WeakReference, so a registered receiver does not keep
     * the fragment alive.
     */
    private static class PostcardReceiver extends BroadcastReceiver {

        private WeakReference<WHTCreatePostcardFragment> fragmentRef;

        public PostcardReceiver(WHTCreatePostcardFragment f) {
            fragmentRef = new WeakReference<>(f);

            IntentFilter filter = new IntentFilter(IntentUtils.prefixWithPackage("msgPhotoAvailable"));
            filter.addAction(IntentUtils.prefixWithPackage("msgImageChosen"));

            IntentUtils.registerLocalReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            WHTCreatePostcardFragment fragment = fragmentRef.get();
            // Broadcasts are dropped once the fragment is collected or not visible.
            if(fragment == null || !FragmentUtils.isFragmentVisible(fragment)) return;

            if(action.equals(IntentUtils.prefixWithPackage("msgPhotoAvailable"))) {
                Uri uri = intent.getParcelableExtra("data");
                handlePhotoAvailable(fragment, uri);
            } else if (action.equals(IntentUtils.prefixWithPackage("msgImageChosen"))) {
                Uri uri = intent.getParcelableExtra("data");
                handleImageChosen(fragment, uri);
            }
        }

        /**
         * Saves f.photoUri, the value set when the camera was launched.
         */
        private void handlePhotoAvailable(WHTCreatePostcardFragment f, Uri uri) {
            saveAndRefresh(f);
            f.refreshPostcardImage(f.backgroundView);
        }

        private void handleImageChosen(WHTCreatePostcardFragment f, Uri uri) {
            // Example: with no earlier photo and a non-null chosen URI, hasNewPhoto becomes true
            // and the caption list opens for the first image.
            f.hasNewPhoto = f.photoUri == null && uri != null;
            if(f.hasNewPhoto) {
                f.captionList.setVisibility(View.VISIBLE);
            }
            f.photoUri = uri;
            saveAndRefresh(f);
            f.refreshPostcardImage(f.backgroundView);
        }

        /**
         * Persists the photo URI for hasPhoto and refreshPostcardImage to read, then logs a
         * media-changed event with the current postcard.
         */
        private void saveAndRefresh(WHTCreatePostcardFragment f) {
            Prefs.putString(f.photoUri.toString(), "postcardPhotoUri");
            Prefs.apply();
            trackMediaChanged(f);
        }

        private void trackMediaChanged(WHTCreatePostcardFragment f) {
            JsonObject meta = f.getAnalyticsMeta();
            ShareAnalytics.trackEvent("media_changed", f.postcard, meta);
        }
    }
}
