/*
 * Checks that the application Robolectric builds from the manifest is a SupperApplication and that
 * its RoboGuice injector can provide each listed type. The injector is fetched once; each type is
 * requested twice and both results must be the same non-null object, which holds only if the
 * module binds them as singletons.
 */
package com.pelverix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.pelverix.base.SupperApplication;
import com.pelverix.db.DbHelper;
import com.google.inject.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.BookCacheService;
import api.BookPacketService;
import api.DefaultApi;
import api.FocusConfigApi;
import api.UserApi;
import roboguice.RoboGuice;

/** The manifest's application starts and its Guice module's providers inject, each a singleton. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationInjectsGuiceModuleProviders() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SupperApplication);
        Injector injector = RoboGuice.getInjector(app);
        // Adding a type here also requires the module to bind it as a singleton, or the identity
        // check below fails.
        for (Class<?> type : new Class<?>[]{DbHelper.class, UserApi.class, BookCacheService.class,
                FocusConfigApi.class, DefaultApi.class, BookPacketService.class}) {
            Object first = injector.getInstance(type);
            assertNotNull(type.getName(), first);
            // assertSame compares identity, so two equal but distinct instances still fail.
            assertSame(type.getName(), first, injector.getInstance(type));
        }
    }
}
