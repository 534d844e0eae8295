/*
 * Supplies dependency-injection bindings: Guice calls each @Provides method when its return type
 * is first needed, and @Singleton keeps that one instance for the injector's lifetime.
 */
package com.pelverix.roboguice;

import android.content.Context;

import api.FocusConfigApi;
import api.DefaultApi;
import api.BookPacketService;
import api.BookCacheService;
import api.UserApi;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.pelverix.db.DbHelper;

import java.io.Serializable;

public class GuiceModule extends AbstractModule implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Left empty because every binding comes from the annotated provider methods below.
     */
    @Override
    protected void configure() {}

    /**
     * The injector resolves the Context parameter before this runs.
     */
    @Provides
    @Singleton
    DbHelper dbHelper(Context context) {
        return new DbHelper(context);
    }

    @Provides
    @Singleton
    UserApi userService () {
        return new UserApi();
    }

    @Provides
    @Singleton
    BookCacheService bookService () {
        return new BookCacheService();
    }

    /**
     * Guice binds by return type, so these method names play no part in lookup.
     */
    @Provides
    @Singleton
    FocusConfigApi advertService () {
        return new FocusConfigApi();
    }

    @Provides
    @Singleton
    DefaultApi bookCommentService() {
        return new DefaultApi();
    }

    @Provides
    @Singleton
    BookPacketService bookPacketService() {
        return new BookPacketService();
    }
}
