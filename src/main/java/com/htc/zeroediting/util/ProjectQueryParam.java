/*
 * Holds a project's target collection query parameters plus backup and additional SQL query
 * parameters, as public fields with a toString for logging.
 */
package com.htc.zeroediting.util;

import com.htc.zeroediting.database.CollectionQueryParams;
import com.htc.zeroediting.database.SqlQueryParams;

public class ProjectQueryParam {

    public CollectionQueryParams mTargetQueryParams;
    public SqlQueryParams mBackupQueryParams;
    public SqlQueryParams mAdditionalQueryParams;
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ProjectQueryParam: ").append(super.toString());
        builder.append("  ").append("mTargetQueryParams = ").append(mTargetQueryParams)
        .append("  ").append("mBackupQueryParams = ").append(mBackupQueryParams)
        .append("  ").append("mAdditionalQueryParams = ").append(mAdditionalQueryParams);
        return builder.toString();
    }
}
