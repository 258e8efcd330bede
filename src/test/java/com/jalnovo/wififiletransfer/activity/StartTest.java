/*
 * Robolectric tests of the app's start-up path, run on the JVM. The first test checks that the
 * launcher opens WelcomeActivity, pages through all five welcome pages, and confirms that the
 * start button opens TransferOptionActivity. The second builds TransferOptionActivity on its own,
 * checks that the web page files and the received-files folder exist under the directory
 * ServerTest.app returns, and checks where the send and receive buttons lead.
 */
package com.jalnovo.wififiletransfer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.fragment.WelcomeFiveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsFiveWelcomePagesAndLeadsToTheOptions() {
        // The launch intent comes from the manifest's launcher entry, so this shows which activity
        // the app opens first.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalnovo.wififiletransfer");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcomePager);
        assertEquals(5, pager.getAdapter().getCount());
        // Page 0 is shown after setup. Each step idles the main looper so that pending fragment
        // work runs before the next page change, ending on index 4.
        for (int i = 1; i < 5; i++) {
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
        }
        Fragment shown = null;
        // Several pages can be attached at once, so the last resumed fragment is taken as the one
        // on screen.
        for (Fragment page : welcome.getSupportFragmentManager().getFragments()) {
            if (page.isResumed()) shown = page;
        }
        assertTrue(shown instanceof WelcomeFiveFragment && shown.getView().isShown());

        welcome.findViewById(R.id.startBtn).performClick();
        assertEquals(TransferOptionActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionsPutTheWebPagesInPlaceAndOpenSendOrReceive() {
        TransferOptionActivity options = Robolectric.buildActivity(TransferOptionActivity.class).setup().get();
        File app = ServerTest.app("");
        assertTrue(new File(app, "Web/MobileDownload/index.html").isFile());
        assertTrue(new File(app, "Web/MobileUpload/index.html").isFile());
        assertTrue(new File(app, "Transferred Files").isDirectory());

        options.findViewById(R.id.sendBtn).performClick();
        assertEquals(SelectItemsActivity.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removed the send button's intent above, so this check sees only
        // the receive button's intent.
        options.findViewById(R.id.receiveBtn).performClick();
        assertEquals(GetServerActivity.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }
}
