/*
 * Fixed user-facing texts grouped by screen: login checks, password reset, connectivity and server
 * failures, profile editing and registration, conversations and friend requests, and contact
 * actions on favorites, friends and blocks. Every member is a public static final String with no
 * logic, referenced by name, such as Error_Image, which PictureUploader hands to handleOnFailure.
 */
package com.obromex.tagmap.utils;

public class TMMessage
{

	// Login Page Error Message
	public static final String LOGIN_INVALID_USER = "Invalid User";
	/**
	 * Missing email, malformed email and missing password each have their own text, distinct from
	 * LOGIN_INCORRECT_EMAIL_PWD for a wrong pair.
	 */
	public static final String LOGIN_NO_EMAIL = "Enter your email address.";
	public static final String LOGIN_VALID_EMAIL = "Enter valid email address.";
	public static final String LOGIN_NO_PASSWORD = "Enter your password.";
	public static final String LOGIN_INCORRECT_EMAIL_PWD = "The email id or password you entered is incorrect.";
	

	// ForgotPassword
	public static final String FORGOT_PWD_SUCCESS = "Reset password link has been sent to your Email address.";
	/**
	 * Paired with FORGOT_PWD_SUCCESS as the two outcomes of a reset request.
	 */
	public static final String FORGOT_PWD_FAILED = "No account found with this email address.";

	// Common Message
	public static final String NO_INTERNET = "Check your internet connection settings.";
	/**
	 * NO_RESPONSE and Server_Busy carry near-identical wording, as do NO_INTERNET and
	 * Internet_Connection; changing one leaves the other as it is.
	 */
	public static final String NO_RESPONSE = "Server is busy try later.";
	public static final String Error_Profile = "Error in Profile Creation.";
	public static final String Create_Profile = "Your Profile Created Successfully.";

	// Profile Screen Alert Message
	public static final String PROFILE_GUEST_USER = "Guest User.";
	/**
	 * The emoticon and double space are shown exactly as written.
	 */
	public static final String PROFILE_NO_PHOTO = "Come on beautiful, upload your photo!  :)";
	/**
	 * The embedded newline splits the question over two lines wherever it is displayed.
	 */
	public static final String PROFILE_SAVE_MSG = "Do you want \n to save changes ?";
	public static final String PROFILE_LOGOUT_MSG = "Are you sure you want to logout?";
	public static final String PROFILE_PREMIUM_PIN_SUCCESS = "Success : Now you are premium pin user.";
	public static final String PROFILE_PREMIUM_PIN_ERROR = "Error in buying pin.";
	public static final String PROFILE_SAVE_SUCCESS = "Saved successfully.";
	public static final String PROFILE_SAVE_FAIL = "Error in Saving, Try later";
	public static final String PROFILE_LOGOUT_RESULT = "Logout successfully.";
	public static final String PROFILE_DELETE_RESULT = "Your profile deleted successfully.";
	public static final String PROFILE_DELETE_MSG = "Are you sure you want to delete your account?";
	public static final String PROFILE_DELETE_PIC = "Are you sure you want to delete photo ?";
	/**
	 * One text per required profile field, each phrased as "X can't be empty".
	 */
	public static final String PROFILE_NO_AGE = "Age can't be empty";
	public static final String PROFILE_NO_GENDER = "Gender can't be empty";
	public static final String PROFILE_NO_NAME = "Name can't be empty";
	public static final String PROFILE_NO_DESC = "Description can't be empty";
	public static final String PROFILE_NO_EMAIL = "Email can't be empty";
	public static final String PROFILE_NO_PASSWORD = "Password can't be empty";
	public static final String PROFILE_NO_TOS = "Accept tagMap Terms of Service";
	public static final String PROFILE_NO_TAGS = "Tags can't be empty";
	/**
	 * Longer alternative to PROFILE_NO_TAGS for the same empty-tags case.
	 */
	public static final String PROFILE_NO_TAGS1 = "Please add at least one tag with your interests.";
	public static final String PROFILE_REGISTRATION_SUCCESS = "Registered Successfully";
	public static final String PROFILE_REGISTRATION_FAIL = "Error in Registration, Try later";
	/**
	 * Same text as Not_Crop_Image; the two are separate constants, so editing one does not change
	 * the other.
	 */
	public static final String PROFILE_NOT_CROP_IMAGE = "Can not find image crop app.";
	public static final String PROFILE_INVALID_EMAIL = "Email is not valid";
	/**
	 * Only the text states the three-character minimum, so it must be kept in step by hand with
	 * whatever enforces it; PROFILE_ADD_TAG_MAX_LENGTH names no limit at all.
	 */
	public static final String PROFILE_ADD_TAG = "Can not add tag of less than 3 character.";
	public static final String PROFILE_ADD_TAG_ALREADY_EXIST = "This tag is already added in your profile.";
	public static final String PROFILE_ADD_TAG_MAX_LENGTH = "Please keep those tags short.";

	// Message
	public static final String MESSAGES_DELETE_CONVERSATION = "Are you sure to delete this conversation ?";
	/**
	 * Each conversation or request action has a confirmation question plus success and failure
	 * results; accepting a request has results only.
	 */
	public static final String MESSAGES_DELETE_CONVERSATION_SUCCESS = "Conversation Deleted successfully.";
	public static final String MESSAGES_DELETE_CONVERSATION_FAIL = "Error in deleting Conversation.";
	public static final String MESSAGES_REJECT_REQUEST = "Are you sure to reject this friend request ?";
	public static final String MESSAGES_REJECT_REQUEST_SUCCESS = "Rejected successfully.";
	public static final String MESSAGES_REJECT_REQUEST_FAIL = "Error in rejecting request.";
	public static final String MESSAGES_ACCEPT_REQUEST_SUCCESS = "Accepted successfully.";
	public static final String MESSAGES_ACCEPT_REQUEST_FAIL = "Error in accepting request.";

	// Dialog Alert Message
	public static final String THANKS = "Thank you for using App";
	/**
	 * Short alert texts, apart from the per-action results below.
	 */
	public static final String NEED_GPS = "Need GPS";

	// Process Error
	public static final String Not_Crop_Image = "Can not find image crop app.";
	/**
	 * Used by PictureUploader for both a failed upload and a user-cancelled one.
	 */
	public static final String Error_Image = "Error in Image Uploading.";
	public static final String Server_Busy = "Server is busy. Please Try Again.";
	public static final String Internet_Connection = "Check your Internet Connection.";

	// Contact interaction messages
	public static final String CONTACT_ADD_FAVO_SUCCESS = "Added to Favorites.";
	/**
	 * Favorites and friend removal each have success and failure texts plus a confirmation
	 * question.
	 */
	public static final String CONTACT_ADD_FAVO_FAIL = "Error in adding Favorites.";
	public static final String CONTACT_DELETE_FAVO_SUCCESS = "Removed from Favorites.";
	public static final String CONTACT_DELETE_FAVO_FAIL = "Error in removing from Favorites.";
	public static final String CONTACT_DELETE_FAVORITES_MSG = "Are you sure to remove from Favorites ?";
	
	
	public static final String CONTACT_DELETE_FRIEND_SUCCESS =  "Removed from friends.";
	public static final String CONTACT_DELETE_FRIEND_FAIL = "Error in deleting Friend";
	public static final String CONTACT_DELETE_FRIEND_MSG = "Are you sure to delete from Friend ?";
	public static final String CONTACT_ADD_FRIEND_REQUEST_SUCCESS = "Friend request sent successfully";
	public static final String CONTACT_ADD_FRIEND_REQUEST_FAIL = "Error in sending Friend request";	

	/**
	 * Blocking and unblocking have result texts only, with no confirmation question.
	 */
	public static final String CONTACT_ADD_BLOCK_SUCCESS = "User Blocked.";
	public static final String CONTACT_ADD_BLOCK_FAIL = "Error in adding block.";
	public static final String CONTACT_DELETE_BLOCK_SUCCESS = "Block removed.";
	public static final String CONTACT_DELETE_BLOCK_FAIL = "Error in removing from block.";
	/**
	 * Results for removing a contact entirely, separate from the favorites and friend removals
	 * above.
	 */
	public static final String CONTACT_DELETE_USER_SUCCESS = "Deleted successfully.";
	public static final String CONTACT_DELETE_USER_FAIL = "Error in deleting contact.";

}
