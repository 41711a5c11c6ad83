/*
 * Chooses a Theme for a media file from its genre tag. setMediaSource opens the file with
 * MediaMetadataRetriever, reads the genre string and passes it to extractTheme. extractTheme
 * parses the number between the first "(" and the first ")" and uses it as an index into
 * GENRETOTHEMETABLE. Any parse or range failure gives THEME_POLARIS, which is also the starting
 * value. getTheme returns whatever was last stored, so it should be read after setMediaSource; a
 * failing setMediaSource leaves the earlier theme in place.
 */
package com.htc.zeroediting.detector;

import android.media.MediaMetadataRetriever;
import android.util.Log;

public class ThemeGenerator {
    
    private static final String LOGTAG = "ThemeGenerator";
    /**
     * Ids accepted by extractTheme run from 0 to GENRENUM - 1, that is 0 to 147, and
     * GENRETOTHEMETABLE is indexed by that id.
     */
    private static final int GENRENUM = 148; 
    /**
     * Return codes of setMediaSource.
     */
    private static final int SUCCESS = 0;
    private static final int FAILURE = -1;

    public enum Theme {  
        THEME_POLARIS,
        THEME_EIFEL,
        THEME_ISLANDIA,
        THEME_BURBIA,
        THEME_AVALON,
        THEME_VEGA,
        THEME_ATLANTIS,
        THEME_HAMMERVILLE,
        THEME_GOTHAM,
        THEME_MONTEREY,
        THEME_DISTRICT,
        THEME_BROOKSBURG,
        THEME_BOARDWALK,
        THEME_LILYTON
    }

    /**
     * Position n holds the theme for genre id n, read three per row; e.g. id 17 is the last entry
     * of the sixth row and gives THEME_BURBIA.
     */
    private static Theme[] GENRETOTHEMETABLE = { 
        Theme.THEME_EIFEL,            Theme.THEME_EIFEL,            Theme.THEME_AVALON,
        Theme.THEME_VEGA,             Theme.THEME_BURBIA,           Theme.THEME_ATLANTIS,
        Theme.THEME_LILYTON,          Theme.THEME_BOARDWALK,        Theme.THEME_VEGA,
        Theme.THEME_DISTRICT,         Theme.THEME_AVALON,           Theme.THEME_POLARIS,
        Theme.THEME_POLARIS,          Theme.THEME_BURBIA,           Theme.THEME_AVALON,
        Theme.THEME_BOARDWALK,        Theme.THEME_LILYTON,          Theme.THEME_BURBIA,

        Theme.THEME_DISTRICT,         Theme.THEME_POLARIS,          Theme.THEME_BOARDWALK,
        Theme.THEME_POLARIS,          Theme.THEME_LILYTON,          Theme.THEME_POLARIS,
        Theme.THEME_DISTRICT,         Theme.THEME_LILYTON,          Theme.THEME_AVALON,
        Theme.THEME_HAMMERVILLE,      Theme.THEME_AVALON,           Theme.THEME_DISTRICT,
        Theme.THEME_BOARDWALK,        Theme.THEME_POLARIS,          Theme.THEME_HAMMERVILLE,

        Theme.THEME_LILYTON,          Theme.THEME_POLARIS,          Theme.THEME_AVALON,
        Theme.THEME_BOARDWALK,        Theme.THEME_AVALON,           Theme.THEME_GOTHAM,
        Theme.THEME_HAMMERVILLE,      Theme.THEME_BURBIA,           Theme.THEME_POLARIS,
        Theme.THEME_POLARIS,          Theme.THEME_BOARDWALK,        Theme.THEME_GOTHAM,

        Theme.THEME_HAMMERVILLE,      Theme.THEME_ISLANDIA,         Theme.THEME_BURBIA,
        Theme.THEME_POLARIS,          Theme.THEME_GOTHAM,           Theme.THEME_LILYTON,
        Theme.THEME_POLARIS,          Theme.THEME_POLARIS,          Theme.THEME_BOARDWALK,
        Theme.THEME_POLARIS,          Theme.THEME_GOTHAM,           Theme.THEME_BURBIA,

        Theme.THEME_POLARIS,          Theme.THEME_POLARIS,          Theme.THEME_POLARIS,
        Theme.THEME_VEGA,             Theme.THEME_POLARIS,          Theme.THEME_POLARIS,
        Theme.THEME_BOARDWALK,        Theme.THEME_POLARIS,          Theme.THEME_LILYTON,
        Theme.THEME_HAMMERVILLE,      Theme.THEME_POLARIS,          Theme.THEME_POLARIS,

        Theme.THEME_POLARIS,          Theme.THEME_GOTHAM,           Theme.THEME_POLARIS,
        Theme.THEME_POLARIS,          Theme.THEME_BOARDWALK,        Theme.THEME_AVALON,
        Theme.THEME_POLARIS,          Theme.THEME_POLARIS,          Theme.THEME_GOTHAM,
        Theme.THEME_BURBIA,           Theme.THEME_BURBIA,           Theme.THEME_LILYTON,

        Theme.THEME_BURBIA,           Theme.THEME_POLARIS,          Theme.THEME_POLARIS,
        Theme.THEME_HAMMERVILLE,      Theme.THEME_BOARDWALK,        Theme.THEME_POLARIS,
        Theme.THEME_POLARIS,          Theme.THEME_AVALON,           Theme.THEME_GOTHAM,
        Theme.THEME_POLARIS,          Theme.THEME_BURBIA,           Theme.THEME_BURBIA,

        Theme.THEME_BURBIA,           Theme.THEME_BURBIA,           Theme.THEME_BURBIA,
        Theme.THEME_POLARIS,          Theme.THEME_LILYTON,          Theme.THEME_POLARIS,
        Theme.THEME_EIFEL,            Theme.THEME_POLARIS,          Theme.THEME_ATLANTIS,
        Theme.THEME_POLARIS,          Theme.THEME_LILYTON,          Theme.THEME_POLARIS,

        Theme.THEME_HAMMERVILLE,      Theme.THEME_ATLANTIS,         Theme.THEME_BURBIA,
        Theme.THEME_POLARIS,          Theme.THEME_POLARIS,          Theme.THEME_POLARIS,          Theme.THEME_ATLANTIS,
        Theme.THEME_AVALON,           Theme.THEME_BURBIA,           Theme.THEME_BURBIA,
        Theme.THEME_POLARIS,          Theme.THEME_LILYTON,          Theme.THEME_POLARIS,

        Theme.THEME_POLARIS,          Theme.THEME_ATLANTIS,         Theme.THEME_POLARIS,
        Theme.THEME_BURBIA,           Theme.THEME_BOARDWALK,        Theme.THEME_BOARDWALK,
        Theme.THEME_BOARDWALK,        Theme.THEME_VEGA,             Theme.THEME_GOTHAM,
        Theme.THEME_POLARIS,          Theme.THEME_VEGA,             Theme.THEME_POLARIS,

        Theme.THEME_BOARDWALK,        Theme.THEME_POLARIS,          Theme.THEME_BOARDWALK,
        Theme.THEME_LILYTON,          Theme.THEME_POLARIS,          Theme.THEME_HAMMERVILLE,
        Theme.THEME_BOARDWALK,        Theme.THEME_HAMMERVILLE,      Theme.THEME_POLARIS,
        Theme.THEME_BOARDWALK,        Theme.THEME_POLARIS,          Theme.THEME_BURBIA,
    
        Theme.THEME_POLARIS,          Theme.THEME_VEGA,             Theme.THEME_POLARIS,
        Theme.THEME_POLARIS,          Theme.THEME_BOARDWALK,        Theme.THEME_HAMMERVILLE };
    
    private MediaMetadataRetriever mMediaMetadataRetriever = null;
    /**
     * This is what getTheme returns until a genre has been parsed.
     */
    private Theme mTheme = Theme.THEME_POLARIS;
    private String mGenre = null;
    private String mPath = null;
    
    /**
     * Parses genres written as "(id)text", e.g. "(17)Rock": ")" is at 3 and "(" at 0, the first
     * substring gives "(17", the second gives "17", and parseInt yields 17. Text before "(" is
     * ignored, so "x(5)" gives 5. Every failing case stores and returns THEME_POLARIS.
     */
    private Theme extractTheme(String genreStr) {
        int genreId = 0;
        
        // Genre string format: "(genre id)genre type"
        int posCloseParen = genreStr.indexOf(")");
        int posOpenParen = genreStr.indexOf("(");
        // Both parentheses must be present, with ")" not before "(", so plain names such as "Rock"
        // stop here. Only the first of each is used, so "(a)(5)" yields "a" and then fails
        // parsing.
        if (!(posCloseParen >= 0 && posOpenParen >= 0 && posCloseParen >= posOpenParen)) {
            Log.e(LOGTAG, "[THEME] invalid genre: " + genreStr);
            mTheme = Theme.THEME_POLARIS;
            return mTheme;
        }
        
        String genreIdStr = genreStr.substring(0, posCloseParen);
        if (null == genreIdStr) {
            Log.e(LOGTAG, "[THEME] invalid genre: " + genreStr);
            mTheme = Theme.THEME_POLARIS;
            return mTheme;
        } 
        
        genreIdStr = genreIdStr.substring(posOpenParen+1, genreIdStr.length());
        if (null == genreIdStr) { 
            Log.e(LOGTAG, "[THEME] invalid genre: " + genreStr);
            mTheme = Theme.THEME_POLARIS;
            return mTheme;
        }
        
        // parseInt rejects spaces and empty text, so "( 5)" and "()" fall back to THEME_POLARIS.
        try {
            genreId = Integer.parseInt(genreIdStr);
        } catch (NumberFormatException e) {
            Log.e(LOGTAG, "[THEME] invalid genre: " + genreStr);
            mTheme = Theme.THEME_POLARIS;
            return mTheme;
        }
        Log.d(LOGTAG, "[THEME] genre index: " + genreId);
        // Negative ids such as "(-3)" parse but are rejected here, as are ids of 148 or more.
        if (genreId < 0 || genreId >= GENRENUM) {
            Log.e(LOGTAG, "[THEME] invalid genre: " + genreId);
            mTheme = Theme.THEME_POLARIS;
            return mTheme;
        }
        
        mTheme = GENRETOTHEMETABLE[genreId];
                
        return mTheme;
    }
    
    /**
     * Returns FAILURE for a null path, for a path that setDataSource rejects with
     * IllegalArgumentException, or for a file with no genre tag; in those cases mTheme is not
     * touched. An unparseable genre still returns SUCCESS, with THEME_POLARIS.
     */
    public int setMediaSource(String path) {
        if (null == path) {
            Log.e(LOGTAG, "[THEME] null path");
            return FAILURE;
        } 
        
        mPath = path;
        // A new retriever is created on every call, replacing the previous one.
        mMediaMetadataRetriever = new MediaMetadataRetriever();
        
        if (null != mMediaMetadataRetriever) {
            try {
            	mMediaMetadataRetriever.setDataSource(mPath);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(LOGTAG, "[THEME] invalid audio path: " + mPath);
                return FAILURE;
            }
        }
     
        mGenre = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        if (null == mGenre) {
            Log.e(LOGTAG, "[THEME] null genre");
            return FAILURE;
        }
        
        Log.d(LOGTAG, "[THEME] mGenre: " + mGenre);
        // extractTheme already sets mTheme, so assigning its return value stores the same theme.
        mTheme = extractTheme(mGenre);
        
        return SUCCESS;
    }

    /**
     * Reflects only the last lookup; no file is read here.
     */
    public Theme getTheme() {
        return mTheme;
    }
}
