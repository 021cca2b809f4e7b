/*
 * Runtime-retained marker annotation with no elements, allowed only on fields, so reflective code
 * reading those fields can detect it.
 */
package com.privalio.xfy.ArbitrarilyListView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TreeNodeStations {
}
