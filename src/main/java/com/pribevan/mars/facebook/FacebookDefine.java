/*
 * Shared constants for the Facebook code: the game app id read from a string resource, state and
 * permission-type codes, and numeric callback codes. PermissionRequestState is mutable static
 * state that the login callback sets to one of the STATE_ values.
 */
package com.pribevan.mars.facebook;

import com.pribevan.mars.core.common.utils.UjTools;

public class FacebookDefine 
{
	/**
	 * Not final; it is read from resources once, when this class is first initialized.
	 */
	public static String FACEBOOK_GAME_APP_ID = UjTools.GetStringResource("facebook_app_id_gameapp");
    public static final String FACEBOOK_TOKEN_GAME = "FB_Game_token";
	
	// State
	public static final int STATE_NONE	= 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_ERROR	= 2;
	public static final int STATE_CANCEL = 3;

	// Permission Type
	public static final int TYPE_READ = 1;
	public static final int TYPE_PUBLISH = 2;

	// Permission State
	public static int PermissionRequestState = STATE_NONE;
		
	// Callback Code
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_ERROR_PERMISSION_MESSAGE = 200;
	public static final int CODE_ERROR_DUPLICATE_MESSAGE = 506;
	public static final int CODE_ERROR_TOKENMODIFY_MESSAGE = 190;
}
