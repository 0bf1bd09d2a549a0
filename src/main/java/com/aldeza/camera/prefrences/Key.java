/*
 * Ten constant names in the preferences package, with no fields or methods.
 */
package com.aldeza.camera.prefrences;

public enum Key {
	FIRE_BASE_TOKEN, DEVICE_ID, DEVICE_NAME, USER_ID, USER_TOKEN, USER_EMAIL, USER_PASSWORD, SESSION_TOKEN, NOTIFY,COLOR;
}
