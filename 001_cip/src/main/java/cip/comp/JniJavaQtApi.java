/*
 * Forwards a softkey invocation, by index, mode and label, to the soft key bar of the application
 * manager's frame.
 */
package cip.comp;

import cip.app.SLApplicationManager;
import cip.sys.SystemManager;

public class JniJavaQtApi {

	public static void invokeSoftkey(int index, int mode, String label) {
		
		SLApplicationManager appMgr = (SLApplicationManager)SystemManager.getApplicationManager();	
		appMgr.getFrame().getSoftKeyBar().invokeSoftKey(index, mode, label); 
	}
	
}
