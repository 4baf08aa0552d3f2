package com.lanrato.riversdk.component.handler;

import android.content.Context;

/**
 * A platform component (sign-in, social, purchase) that BaseComponentHandler finds by route and
 * keeps per platform.
 */
public interface ComponentHandler {

    /** The component's name, for logs. */
    String getName();

    /** Prepares the component once, before its first use. */
    void init(Context context);

    /** Frees what the component holds. */
    void release(Context context);
}
