// Stand-in for Morphia's mapping annotations: marks a field that carries a store index, in the
// given direction (ascending unless told).
package com.google.code.morphia.annotations;

import com.google.code.morphia.utils.IndexDirection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Indexed {
	IndexDirection value() default IndexDirection.ASC;
}
