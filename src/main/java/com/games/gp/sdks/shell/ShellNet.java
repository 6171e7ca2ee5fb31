/*
 * Posts to the shell config endpoint and returns the response text, or an empty string when the
 * request throws.
 */
package com.games.gp.sdks.shell;

import com.games.gp.sdks.account.BaseNet;
import com.games.gp.sdks.account.HttpClientUtil;

public class ShellNet extends BaseNet
{
	public String LoadShellConfig(){
		String shellConfigData = "";
		try {
			shellConfigData = HttpClientUtil.postString("https://api.shell-config.example/apporder/gmgADIssue2","data",null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shellConfigData;
	}
}
