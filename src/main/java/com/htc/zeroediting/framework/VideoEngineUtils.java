package com.htc.zeroediting.framework;

import com.htc.zeroediting.kuato.KuatoVideoEngine;

/**
 * Static pass-throughs to KuatoVideoEngine, keyed by project folder path. Each result is returned
 * unchanged, so failure handling is left to the engine.
 */
public class VideoEngineUtils {

	/**
	 * Check if script file is existed
	 * 	
	 *  @param projectFolderPath specify script file folder.
	 *  @return true if script file existed, otherwise false.
	 */
	public static boolean isScriptFileExists(String projectFolderPath){
		return KuatoVideoEngine.scriptExists(projectFolderPath);
	}
	
	/**
	 * delete script files
	 * 
	 * @param projectFolderPath specify script file folder.
	 * @return true if success, otherwise false.
	 */
	public static boolean deleteScriptFiles(String projectFolderPath){
		return KuatoVideoEngine.deleteScript(projectFolderPath);
	}
	
	
	/**
	 * Save script files
	 *  @param projectFolderPath specify script file folder.
	 *  @param version script content to save.
	 *  @return true if success, otherwise false.
	 */
	public static boolean saveScriptFile(String projectFolderPath, String version){
		// The second argument is handed to the engine as the script content to store.
		return KuatoVideoEngine.saveScript(projectFolderPath, version);
	}
	
	
	/**
	 * Load script files from the specified folder.
	 * 
	 * @param projectFolderPath specify script file folder.
	 * @return the loaded script
	 */
	public static String loadScriptFile(String projectFolderPath){
		return KuatoVideoEngine.loadScript(projectFolderPath);
	}
}
