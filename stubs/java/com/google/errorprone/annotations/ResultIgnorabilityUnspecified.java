// Stand-in for errorprone's ResultIgnorabilityUnspecified method annotation (shipped only inside
// Play services, not in any served errorprone jar): a plain marker with no effect.
package com.google.errorprone.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ResultIgnorabilityUnspecified {
}
