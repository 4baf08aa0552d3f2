/*
 * Checks the callback registry. It keeps one callback per type, a later set replaces the earlier
 * one without touching other types, null clears a type, and remove returns the callback it
 * removed.
 */
package com.lanrato.riversdk.core.callback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanrato.riversdk.core.callback.SDKCallbackInstance.SDKCallbackType;

import org.junit.Test;

import java.util.Map;

public class SDKCallbackInstanceTest {

    /**
     * Each call makes a new anonymous instance, so assertSame can tell the callbacks apart.
     */
    private static SDKCallback callback() {
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
            }
        };
    }

    @Test
    public void holdsOneCallbackPerType() {
        SDKCallbackInstance instance = SDKCallbackInstance.getInstance();
        SDKCallback first = callback();
        SDKCallback second = callback();
        SDKCallback purchase = callback();

        instance.setCallback(SDKCallbackType.LOGIN, first);
        instance.setCallback(SDKCallbackType.PURCHASE, purchase);
        instance.setCallback(SDKCallbackType.LOGIN, second);
        assertSame(second, instance.getCallback(SDKCallbackType.LOGIN));
        assertSame(purchase, instance.getCallback(SDKCallbackType.PURCHASE));

        // Null clears a type; the 2-argument get then answers its default.
        instance.setCallback(SDKCallbackType.LOGIN, null);
        assertFalse(instance.hasCallback(SDKCallbackType.LOGIN));
        // first was replaced earlier, so getting it back here shows the default argument is
        // returned once LOGIN has no callback.
        assertSame(first, instance.getCallback(SDKCallbackType.LOGIN, first));

        assertSame(purchase, instance.removeCallback(SDKCallbackType.PURCHASE));
        assertNull(instance.getCallback(SDKCallbackType.PURCHASE));
    }
}
