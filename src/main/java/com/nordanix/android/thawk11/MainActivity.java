/*
 * Starts the app: registers the raw resources, sets Control.midlet and reads the app properties,
 * then runs the licence check on a background thread while the Control view paints its message.
 * The result comes back to the UI thread through runOnUiThread, where licenceChecked either starts
 * the game or leaves a message showing.
 */
package com.nordanix.android.thawk11;

import android.os.Bundle;

import glu.me2android.GameLet;

/**
 * The launcher. It checks the licence with the licence server first, off the UI thread, while
 * the game view shows the check's message, and goes on to the game only when the check allows it.
 */
public class MainActivity extends GameLet {

    Thread licenceThread;
    private GluMRC licence;
    private Control view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRawResources(RR.raw_id, RR.raw_value);
        setContentView(R.layout.main);
        // Set before readAppProperties, which reads through it.
        Control.midlet = this;
        Control.readAppProperties(false);
        // Control.gameID comes from readAppProperties above, so that call has to come first.
        licence = new GluMRC(getAppProperty("licenceURL"), Control.gameID, Byte.parseByte(getAppProperty("carrierID")),
                getAppProperty("userID"), getAppProperty("licenceVersion"));
        view = (Control) findViewById(R.id.gameview);
        view.showLicence(licence);
        licenceThread = new Thread() {
            public void run() {
                final int result = licence.validateLicense();
                // The result is passed to the UI thread, where the view and its state are used.
                runOnUiThread(new Runnable() {
                    public void run() {
                        licenceChecked(result);
                    }
                });
            }
        };
        licenceThread.start();
    }

    /** The game starts on a valid licence or on access with error; otherwise the refusal stays shown. */
    void licenceChecked(int result) {
        if (result == GluMRC.MRC_LICENSE_VALID || result == GluMRC.MRC_LICENSE_ACCESS_WITH_ERROR)
            view.startGame();
        else if (result == GluMRC.MRC_LICENSE_EXPIRED)
            licence.displayMessage("License expired");
        else
            licence.displayMessage("License server unreachable");
    }
}
