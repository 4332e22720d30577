/*
 * Receives deep-link intents, stores the link's full URI text in SchemeCommandManager, and then
 * closes itself. The Launcher is started when neither the launcher nor the client has started, and
 * the command is handled at once only when both have.
 */
package com.netease.z3.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DeepLinkLauncher extends Activity {
    /**
     * Returns null when the intent or its data URI is absent, and that null is still stored.
     */
    private String getSchemeCommand(Intent intent) {
        String command = null;
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null)
                command = data.toString();
        }
        return command;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);        
		
		Intent intent = getIntent();
		String command = getSchemeCommand(intent);
		
		SchemeCommandManager scMgr = SchemeCommandManager.getInstance();
		scMgr.setSchemeCommand(command);
		if ((!scMgr.isLauncherStarted()) && (!scMgr.isClientStarted())) {
			Intent launcherIntent = new Intent(this, Launcher.class);
			launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launcherIntent);
		} else {
			if ((scMgr.isLauncherStarted()) && (scMgr.isClientStarted())) {
				scMgr.handleSchemeCommand();
			}
		}		
		finish();
    }
}
