/*
 * Calls UserApi and FocusConfigApi directly against the local BackendServer, which Backend.start
 * brings up before each test. One test sends an SMS code, registers a phone number with the code
 * the server recorded, logs in, and then expects a wrong password and a second registration of the
 * same number to be refused. The other test expects every start-up configuration call to return
 * non-empty data.
 */
package com.pelverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelverix.exception.PasswordInvalidException;
import com.pelverix.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.FocusConfigApi;
import api.UserApi;
import server.BackendServer;

/** The client's account and start-up config calls against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    private final UserApi api = new UserApi();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void registerByTelThenLoginAndWrongPassword() throws Exception {
        String tel = "13900000001";
        assertTrue(api.sendValidCode("idfa", tel));
        // lastValidCode reads the code the server stored for this number, so sendValidCode must
        // have run first.
        assertTrue(api.registerByTel(tel, "secret1", BackendServer.lastValidCode(tel)));
        User user = api.login(tel, "secret1");
        assertEquals(tel, user.getUserName());
        try {
            api.login(tel, "wrong");
            fail("wrong password accepted");
        } catch (PasswordInvalidException expected) {
        }
        try {
            api.registerByTel(tel, "other", "000000");
            fail("second registration of one phone accepted");
        } catch (Exception expected) {
            // The refusal is checked by the server's exact message text, not by exception type.
            assertEquals("该手机已注册", expected.getMessage());
        }
    }

    @Test
    public void startConfigComesFromStoredData() throws Exception {
        assertFalse(api.getOpenScreenInfo().isEmpty());
        assertFalse(api.getAppConfigs().isEmpty());
        assertFalse(api.getFoundConfig("").isEmpty());
        assertTrue(new FocusConfigApi().fetchFocusConfig("").getItems().size() > 0);
    }
}
