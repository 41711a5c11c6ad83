/*
 * Base for query parameters; subclasses define isValid, which CollectionQuery checks before
 * querying.
 */
package com.htc.zeroediting.database;

public abstract class QueryParams {

    public abstract boolean isValid();

}
