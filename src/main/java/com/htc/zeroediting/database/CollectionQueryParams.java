/*
 * Holds the source type, type and id that name a MediaManager collection, for CollectionQuery.
 * isValid requires a non-negative source type and a non-empty type, while the id may be null or
 * empty. equals compares all three fields, using CommonUtils.equals for the strings.
 */
package com.htc.zeroediting.database;

import android.text.TextUtils;

import com.htc.zeroediting.util.CommonUtils;

public class CollectionQueryParams extends QueryParams {

    @Override
    public String toString() {
        // Produces text like "collectionSourceType: 1  collectionType: x  collectionId: null" for
        // log output.
        String string = "";

        string += "collectionSourceType: " + collectionSourceType;
        string += "  collectionType: " + collectionType;
        string += "  collectionId: " + collectionId;

        return string;
    }

    private final int collectionSourceType;
    private final String collectionType;
    private final String collectionId;

    public CollectionQueryParams(int collectionSourceType, String collectionType, String collectionId) {
        this.collectionSourceType = collectionSourceType;
        this.collectionType = collectionType;
        this.collectionId = collectionId;
    }

    public int getCollectionSourceType() {
        return collectionSourceType;
    }
    public String getCollectionType() {
        return collectionType;
    }
    public String getCollectionId() {
        return collectionId;
    }

    @Override
    public boolean isValid() {
        // collectionId is never checked, so a null id still passes.
        if (collectionSourceType < 0 || TextUtils.isEmpty(collectionType)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Anything other than a CollectionQueryParams, including null, gives false.
        if (object instanceof CollectionQueryParams) {
            CollectionQueryParams params = (CollectionQueryParams) object;
            if (collectionSourceType == params.collectionSourceType
                    && CommonUtils.equals(collectionType, params.collectionType)
                    && CommonUtils.equals(collectionId, params.collectionId)) {
                return true;
            }
        }
        return false;
    }

}
