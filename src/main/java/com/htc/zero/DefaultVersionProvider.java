package com.htc.zero;

/**
 * The platform media store (the media manager store stands in for it here): the flag columns it
 * lacks read as 0 under the names the engine uses, whichever store is asked.
 */
public class DefaultVersionProvider implements VersionProvider {

    @Override
    public int version() {
        return 101;
    }

    @Override
    public String c(boolean isstore) {
        return "favorite";
    }

    @Override
    public String column1Name(boolean isstore) {
        return "0 AS favorite";
    }

    @Override
    public String column2Name(boolean isstore) {
        return "0 AS htc_type";
    }

    @Override
    public String column4Name(boolean isstore) {
        return "orientation";
    }
}
