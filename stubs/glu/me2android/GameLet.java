// Stand-in for the maker's J2ME-to-Android layer (glu.me2android), which can't be had: only the
// members that the game calls, handing on to Android.
package glu.me2android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class GameLet extends Activity {

    /** The device's language, e.g. "en". */
    public static String m_locale;

    private static GameLet instance;
    private static String[] rawNames;
    private static int[] rawIds;
    private Properties appProperties;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        m_locale = Locale.getDefault().getLanguage();
    }

    /** The game's table of raw resources: names[i] ("r_1c7") is the resource ids[i]. */
    public static void setRawResources(String[] names, int[] ids) {
        rawNames = names;
        rawIds = ids;
    }

    /** The raw resource id of "r_" + hexName, or 0 when there is none. */
    public static int getRawResourceId(String hexName) {
        String name = "r_" + hexName;
        for (int i = 0; i < rawNames.length; i++)
            if (rawNames[i].equals(name))
                return rawIds[i];
        return 0;
    }

    /** Opens the raw resource "r_" + hexName; null when there is none. */
    public static InputStream getResourceAsStream(String hexName) {
        int id = getRawResourceId(hexName);
        return id == 0 ? null : instance.getResources().openRawResource(id);
    }

    /** A J2ME application property, from the assets file app.properties; null when unset. */
    public String getAppProperty(String key) {
        if (appProperties == null) {
            appProperties = new Properties();
            try (InputStream in = getAssets().open("app.properties")) {
                appProperties.load(in);
            } catch (Exception e) {
            }
        }
        return appProperties.getProperty(key);
    }

    /** Opens the URL in the device's browser. */
    public boolean platformRequest(String url, boolean exit) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return exit;
    }
}
