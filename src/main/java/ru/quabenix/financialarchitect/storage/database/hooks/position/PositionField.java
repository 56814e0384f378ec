/*
 * Runtime annotation on a type naming the column that holds each row's ordering position.
 */
package ru.quabenix.financialarchitect.storage.database.hooks.position;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PositionField {
    String position() default "position";
}
