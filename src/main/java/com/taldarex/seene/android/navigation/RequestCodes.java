/*
 * Seven distinct int codes, 1 through 7, which must stay unique so callers can tell them apart.
 */
package com.taldarex.seene.android.navigation;

public interface RequestCodes {

	int IMAGE_PICK = 1;

	int SCENE_DELETE = 2;
	int SCENE_REPORT = 3;

	int PHOTOS_AUTOSAVE = 4;

	int SCENE_PRIVACY_MODE_UPDATE = 5;
	int SCENE_CAPTION_UPDATE = 6;

	int USER_LOGOUT = 7;

}
