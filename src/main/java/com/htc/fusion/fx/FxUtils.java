package com.htc.fusion.fx;

import java.io.Closeable;
import java.io.IOException;

/**
 * This class provides utilities.
 * 
 *
 */
public class FxUtils {

    /**
     * Close a Closeable resource without throwing IOException
     * @param closeable a Closeable resource (such as stream, file)
     * @return if the resource is closed successfully or the resource is null, return true; otherwise (exception was thrown), return false
     */
    public static boolean tryCloseHandle(Closeable closeable){
        // A null resource counts as closed, so this returns true. Only IOException gives false;
        // other exceptions propagate.
        boolean ret = true;
        if(closeable != null){
            try {
                closeable.close();
            } catch (IOException e) {
                ret = false;
            }
        }
        return ret;
    }

}
