package com.valteno.android.common.push;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valteno.android.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;
import com.valteno.android.utils.ThreadUtils;

/**
 * Dialog fragment for incoming push alerts
 */
public class PushDialogFragment extends DialogFragment {

    /**
     * Callbacks emitted when view action buttons
     * are clicked on the dialog
     */
    public interface PushDialogListener {

        /**
         * Called when the view button is clicked
         * @param pushDialog dialog focused on an alert
         */
        void onViewClicked(PushDialogFragment pushDialog);

        /**
         * Called when the cancel button is clicked
         * @param pushDialog dialog focused on an alert
         */
        void onCancelClicked(PushDialogFragment pushDialog);
    }

    /**
     * Read again from the arguments in onCreateDialog, so it is available after the fragment is
     * recreated.
     */
    private WDTPushAlert pushAlert;
    private PushDialogListener listener;

    /**
     * The alert travels in arguments because the framework recreates fragments through the
     * no-argument constructor.
     */
    public static PushDialogFragment newInstance(WDTPushAlert alert) {
        PushDialogFragment pushDialog = new PushDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("pushAlert", alert);
        pushDialog.setArguments(args);

        return pushDialog;
    }

    private void loadAlert() {
        this.pushAlert = getArguments().getParcelable("pushAlert");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement PushDialogListener. Otherwise attaching fails with a message
            // that names the requirement.
            listener = (PushDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PushDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Load push alert from arguments
        loadAlert();

        //Get title from push alert
        String title = "Alert";
        // The title is "Alert for <display name>" when a location is found, otherwise "Alert".
        final WDTLocation location = PushAlertHelper.findLocation(pushAlert);
        if (location != null) {
            title = String.format("Alert for %s", location.getDisplayName());
        }

        //Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(pushAlert.getDescription()); //alert description
        builder.setTitle(title); //alert title
        // View is offered only when there is a location or the alert is viewable without one. In
        // the second case the posted location is null.
        if (location != null || pushAlert.isViewable()) {
            //There is a matching location for this alert or the alert can be viewed without one
            builder.setPositiveButton("View", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.onViewClicked(PushDialogFragment.this);

                    //Slight lag for post to happen so the
                    //activity can be started and ready to receive
                    final long MS_PER_SEC = 1000L;
                    // The listener has just finished the host activity. The event is posted 500 ms
                    // later (1000 / 2) on the main thread, so the activity opened in response is
                    // ready to receive it.
                    ThreadUtils.postToMainThreadDelayed(new Runnable() {

                        @Override
                        public void run() {
                            PushAlertEvent.post(pushAlert, location);
                        }
                    }, MS_PER_SEC / 2L);
                }
            });
        }

        // Cancel is always present. Since the dialog is not cancellable, it is the only exit when
        // View is absent.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                listener.onCancelClicked(PushDialogFragment.this);
            }
        });

        //Create the AlertDialog object and return it
        return builder.create();
    }
}
