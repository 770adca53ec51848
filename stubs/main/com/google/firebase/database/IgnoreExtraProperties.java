// Stand-in for com.google.firebase.database.IgnoreExtraProperties (Firebase Realtime Database, not served).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a model that tolerates properties it does not declare (mapping with Gson ignores them anyway). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
