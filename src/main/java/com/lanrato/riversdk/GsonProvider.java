package com.lanrato.riversdk;

import com.google.gson.Gson;

/** The one Gson the SDK shares (Gson is thread-safe); callers reach it under three names. */
public class GsonProvider {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }

    public static Gson gson() {
        return GSON;
    }
}
