/*
 * Method annotation with no members, kept at runtime; it tags the activity's bridge methods.
 */
package com.quanoria.sdk.unity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface UnityCallNative {
}
