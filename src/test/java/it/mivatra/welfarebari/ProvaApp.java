package it.mivatra.welfarebari;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What every test of the app starts and ends with: the backend stand-in up and the app's static
 * state cleared before, the downloads still on their way waited for after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProvaApp {

    @Before
    public void preparaApp() throws Exception {
        Host.prepara();
    }

    @After
    public void fine() {
        Host.fine();
    }
}
