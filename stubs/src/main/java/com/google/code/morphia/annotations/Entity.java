// Stand-in for Morphia's mapping annotations: marks a class stored as a MongoDB document.
// No store is used here; the annotation only has to be present for the shared model.
package com.google.code.morphia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
	/** Whether the stored document leaves out the Java class name. */
	boolean noClassnameStored() default false;
}
