package com.valteno.android.whitelabel.fragments.social;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.cbcnm.iapp.sld.android.wral.R;
import com.google.gson.JsonObject;
import com.valteno.android.utils.JsonUtils;
import com.valteno.android.whitelabel.fragments.media.JournalistFeedFactory;

import unnamed.MediaFeedUploader;
import unnamed.UploadFragment;

/**
 * The weather report screen: the user picks a photo or video, adds a title, an e-mail and a
 * description, and it is uploaded to the social report feed that the page's config
 * ("mediaConfig", its "cellJournalistFeed") names.
 */
public class WHTSocialWeatherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fullScreenLayout);
        setContentView(container);

        if (savedInstanceState == null) {
            String config = getIntent().getStringExtra("mediaConfig");
            JsonObject pageConfig = config != null ? JsonUtils.parseJsonObject(config) : null;
            JsonObject feedData = pageConfig != null ? JsonUtils.getJsonObject(pageConfig, "cellJournalistFeed") : null;

            UploadFragment upload = new UploadFragment();
            upload.setPickerMode();
            upload.setUploader((MediaFeedUploader) JournalistFeedFactory.create(feedData != null ? feedData : new JsonObject()));
            getSupportFragmentManager().beginTransaction().add(R.id.fullScreenLayout, upload).commit();
        }
    }
}
