/*
 * Two tests: one starts a StubServer, points DataManager at it and checks that getSnid and
 * getSnidSync give the same user id, and that checkLogin fails until that user is stored in
 * SPHelper and then succeeds with level 0 and no subscription; the other calls the private
 * toRequestBody by reflection and reads the body it writes.
 */
package com.cylerix.android.keepsafe.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cylerix.android.keepsafe.data.net.model.UserLevelModel;
import com.cylerix.android.stubserver.StubServer;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.net.model.ResponseModel;
import com.pelrivik.android.base.utils.SPHelper;

import java.lang.reflect.Method;

import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** DataManager against the stand-in backend: the metadata header carries device and user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataManagerTest {

    @Test
    public void snidIsKeptPerDeviceAndCheckLoginKnowsTheStoredUser() throws Exception {
        // Started before the try so the finally block stops it even when an assertion fails.
        StubServer stub = StubServer.start();
        try {
            BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
            // Set before init, so SPHelper is set up without MMKV, as TestSetup.screens does.
            SPHelper.mmkvDisabled = true;
            SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
            SPHelper.getInstance().putString("device_id_key", "device-a");
            // baseUrl is static and is read when a DataManager is built, so it has to be set
            // before the constructor below.
            DataManager.baseUrl = stub.url();
            DataManager manager = new DataManager();

            // Before a user is stored, the header has no user id and the server does not know it.
            assertFalse(manager.checkLogin().blockingFirst().success);

            ResponseModel<UserModel> snid = manager.getSnid().blockingFirst();
            assertTrue(snid.success);
            assertFalse(snid.data.user_id.isEmpty());
            // The synchronous call for the same device gives back the same user id as the Rx one.
            assertEquals(snid.data.user_id, manager.getSnidSync().execute().body().data.user_id);

            // Storing the returned user under "user_bean_key" is the only change between the
            // failing checkLogin above and this one.
            SPHelper.getInstance().putObject("user_bean_key", snid.data);
            ResponseModel<UserLevelModel> login = manager.checkLogin().blockingFirst();
            assertTrue(login.success);
            assertEquals(0, login.data.user_level);
            assertFalse(login.data.latest_subscription_detail.exist);
        } finally {
            stub.stop();
        }
    }

    @Test
    public void nullAndEmptyTextAreSentAsAnEmptyObject() throws Exception {
        BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        // Looked up with Object.class because toRequestBody is private and takes an Object.
        Method toRequestBody = DataManager.class.getDeclaredMethod("toRequestBody", Object.class);
        toRequestBody.setAccessible(true);
        DataManager manager = new DataManager();
        // The cast to Object passes one null argument; a bare null would be taken as a null
        // argument array.
        assertEquals("{}", json((RequestBody) toRequestBody.invoke(manager, (Object) null)));
        assertEquals("{}", json((RequestBody) toRequestBody.invoke(manager, "")));
        // A non-empty string is sent as a JSON string with quotes, not as raw text.
        assertEquals("\"abc\"", json((RequestBody) toRequestBody.invoke(manager, "abc")));
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8, giving the exact bytes that
     * would be sent.
     */
    private static String json(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }
}
