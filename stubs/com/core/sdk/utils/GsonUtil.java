// Stand-in for the maker's SDK: the shared Gson instance.
package com.core.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil
{
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static Gson getGson()
    {
        return gson;
    }
}
