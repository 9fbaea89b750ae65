package it.edo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiStub;

/**
 * Base of the tests that run the app's screens: each test class gets a fresh API stand-in on
 * 127.0.0.1 (the pom points edo.api.endpoint at it), and the bus is emptied after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithApiStub {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiStub.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiStub.stop();
    }

    @After
    public void resetBus() throws ReflectiveOperationException {
        Screens.resetBus();
    }
}
