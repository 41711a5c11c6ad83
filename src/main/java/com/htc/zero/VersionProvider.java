package com.htc.zero;

/**
 * Version of the media store the engine reads, and the names of the columns that differ between
 * the media manager store (isstore true) and the platform media store (isstore false).
 */
public interface VersionProvider {

    /**
     * 101 and above: the platform media store only, without favorite and type bits.
     */
    int version();

    /**
     * Column whose bit 0 marks a favorite, as SyncToMediaStore writes it.
     */
    String c(boolean isstore);

    /**
     * Favorite bits (read as "favorite").
     */
    String column1Name(boolean isstore);

    /**
     * Type flag bits, 0x40 zoe and 0x80 zoe still (read as "htc_type").
     */
    String column2Name(boolean isstore);

    /**
     * Value kept in the rank table to tell a changed media row from an unchanged one.
     */
    String column4Name(boolean isstore);
}
