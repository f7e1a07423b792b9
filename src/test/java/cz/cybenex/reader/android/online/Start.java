package cz.cybenex.reader.android.online;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainActivity against base_url (a content server must be running there); prints the
 * page that the WebView shows once the sync is done.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        final MainActivity activity = MainActivityTest.launch().get();
        MainActivityTest.waitForPage(activity);
        System.out.println(shadowOf(activity.mWebView).getLastLoadDataWithBaseURL().data);
    }
}
