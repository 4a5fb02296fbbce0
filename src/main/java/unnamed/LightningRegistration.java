package unnamed;

/**
 * Registers the user for lightning alerts: the e-mail becomes the device token that the app
 * sends with the lightning settings.
 */
public class LightningRegistration {

    public static void registerEmail(String email) {
        LightningTiming.setDeviceToken(email);
    }
}
