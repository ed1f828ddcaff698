/*
 * Reuses MainActivity unchanged except that getAPI returns a fixed string constant.
 */
package com.zalrelin.tree.house.launchertheme;

import com.example.ztheme3.MainActivity;

public class LauncherActivity extends MainActivity {

	@Override
	protected String getAPI() {
		return "YOUR_APP_ID";
	}
}
