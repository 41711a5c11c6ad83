/*
 * Common base type for the filters, which MediaFilter holds in its chain.
 */
package com.htc.zeroediting.mediafilter;

public abstract class BaseFilter implements IFilter {
}
