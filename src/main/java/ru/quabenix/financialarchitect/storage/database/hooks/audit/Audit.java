/*
 * Runtime annotation on a type that names the columns receiving the creating and updating user
 * IDs.
 */
package ru.quabenix.financialarchitect.storage.database.hooks.audit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Audit {
    String createdByField() default "created_by";
    String updatedByField() default "updated_by";
}
