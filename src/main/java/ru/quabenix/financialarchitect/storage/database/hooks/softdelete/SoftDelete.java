/*
 * Runtime annotation on a type naming the column that records when a row was soft-deleted.
 */
package ru.quabenix.financialarchitect.storage.database.hooks.softdelete;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SoftDelete {
    String deleteTimeField() default "delete_time";
}
