package com.obmemex.java.serialization.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The <code>JsonIgnore</code> annotation is used for ignore the field in JSON serialization or deserialization.  
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonIgnore {
	/**
	 * Returns true if the field is ignore when serialize the obj to JSON
	 * @return true if the field is ignore when serialize the obj to JSON
	 */
	boolean ignoreSerialize() default true;

	/**
	 * Returns true if the field is ignore when de-serialize the obj to JSON
	 * @return true if the field is ignore when de-serialize the obj to JSON
	 */
	boolean ignoreDeserialize() default true;
}
