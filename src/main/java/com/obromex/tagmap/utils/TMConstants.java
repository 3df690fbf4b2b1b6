/*
 * Server addresses: the API base for requests and separate bases for user, message and sponsor
 * images, plus a debug flag.
 */
package com.obromex.tagmap.utils;

public class TMConstants
{

	// Base url of the web server
	public static final String HOST = "http://web.pinsite.example/index.php/api/";
	public static final String BASE_USER_IMAGE_URL = "http://web.pinsite.example/user_images/";
	public static final String BASE_MESSAGE_IMAGE_URL = "http://web.pinsite.example/message_images/";
	public static final String BASE_SPONSER_IMAGE_URL = "http://web.pinsite.example/sponsor_images/";

	// Debug flag
	public static final boolean IS_DEBUG = true;

}
