/*
 * Builds the ordered form-parameter lists sent with the app's server calls, grouped into static
 * nested classes by feature: tags, account, admin tags, registration, location, contacts, profile
 * updates and messages. Each nested class pairs public path strings with static builder methods. A
 * caller picks a path and calls the matching builder, which returns a new list of Apache HttpCore
 * NameValuePair objects. Every list starts with the same Version and Key pairs taken from the
 * outer class's constants, followed by that call's own fields in a fixed order. Each builder also
 * passes a one-line summary of its arguments to TMCommonUtility.printStatement under the shared
 * TAG before returning.
 */
package com.obromex.tagmap.net;

import com.obromex.tagmap.utils.TMCommonUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no instance state because every member is static. The nested classes read Version, Key and
 * TAG directly, since a nested class may use the enclosing class's static fields, including
 * private ones.
 */
public class URLNameValuePairBuilder {
	static final String ModuleName = "Users";
	/**
	 * Goes out as the text "3" in every list, because "" + Version is string concatenation.
	 * Changing it changes the Version pair of every builder at once.
	 */
	static final int Version = 3;
	/**
	 * Likewise goes out as "1" under the name "Key", always at the second position of each list.
	 */
	static final int Key = 1;
	/**
	 * Log tag passed with each summary. It is private, yet the nested classes can read it because
	 * they sit inside this class.
	 */
	private static String TAG = "URLNameValuePairBuilder";

	/**
	 * Tag search: one path and one builder.
	 */
	public static class Tags {
		/**
		 * The paths here and in the other nested classes are public, static and not final, so an
		 * assignment anywhere changes the value that every later caller reads. Each one begins
		 * with "Users/" and ends with "?".
		 */
		public static String functionTagSuggest = "Users/TagSuggest?";

		/**
		 * Returns three pairs in order: Version "3", Key "1", then Search. A null Search is stored
		 * as a null value rather than the text "null", because the String is passed through
		 * without concatenation.
		 */
		public static List<NameValuePair> setTagSuggestDataParameter(
				String Search) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			// A new ArrayList is created on each call, so the caller owns the returned list and no
			// two calls share one.
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("Search", Search));
			TMCommonUtility.printStatement(TAG,
					"setTagSuggestDataParameter " + "---Search = " + Search);
			return postParameters;
		}
	}

	/**
	 * Account calls: login, forgotten password, logout and account deletion, each with its own
	 * builder.
	 */
	public static class Users {
		public static String functionUserLogin = "Users/UserLogin?";
		public static String functionForgotPassword = "Users/ForgetPassword?";
		public static String functionUserLogout = "Users/UserLogout?";
		public static String functionUserDelete = "Users/DeleteUserAccount?";

		/**
		 * Produces nine pairs: Version, Key, Email, Password, DeviceId, PushId, DeviceType, Lat
		 * and Long. The coordinates go out under "Lat" and "Long", and pushID under "PushId", so
		 * the names the server sees differ from the parameter names here.
		 */
		public static List<NameValuePair> setUserLoginParam(String Email,
				String Password, String DeviceId, String pushID,
				String deviceType, double lat, double lng) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("Email", Email));
			postParameters.add(new BasicNameValuePair("Password", Password));
			postParameters.add(new BasicNameValuePair("DeviceId", DeviceId));
			postParameters.add(new BasicNameValuePair("PushId", pushID));
			postParameters.add(new BasicNameValuePair("DeviceType", deviceType));
			// Doubles are formatted by Double.toString. For example, 51.5 becomes "51.5" and 0.0
			// becomes "0.0", while a magnitude below 0.001 switches to exponent form, so 0.0001
			// becomes "1.0E-4".
			postParameters.add(new BasicNameValuePair("Lat", "" + lat));
			postParameters.add(new BasicNameValuePair("Long", "" + lng));
			// The summary includes every argument except Password.
			TMCommonUtility.printStatement(TAG,
					"setUserLoginParameter " + "---Email = " + Email
							+ " ,DeviceId = "
							+ DeviceId + ", pushID = " + pushID
							+ ", deviceType = " + deviceType + " ,lat = " + lat
							+ " ,lng = " + lng);
			return postParameters;
		}

		/**
		 * Sends the address under "EmailId", whereas login uses "Email". The arguments come in the
		 * same order as the pairs: DeviceId first, then EmailId.
		 */
		public static List<NameValuePair> setForgotPasswordParam(
				String DeviceId, String EmailId) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("DeviceId", DeviceId));
			postParameters.add(new BasicNameValuePair("EmailId", EmailId));

			TMCommonUtility.printStatement(TAG,
					"setForgotPasswordParam " + "---Email = " + EmailId);
			return postParameters;
		}

		/**
		 * Builds six pairs: Version, Key, UserId, DeviceId, Lat and Long. UserId is an int, so it
		 * can't be null and goes out as its decimal text, for example 42 as "42" or -1 as "-1".
		 */
		public static List<NameValuePair> setUserLogoutParam(int UserId,
				String DeviceId, double lat, double lng) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("DeviceId", DeviceId));
			postParameters.add(new BasicNameValuePair("Lat", "" + lat));
			postParameters.add(new BasicNameValuePair("Long", "" + lng));
			TMCommonUtility.printStatement(TAG,
					"setUserLogoutParameter " + "---UserId = " + UserId
							+ " ,DeviceId = " + DeviceId + " ,lat = " + lat
							+ " ,lng = " + lng);
			return postParameters;
		}

		/**
		 * The smallest builder in the account group: only Version, Key and UserId.
		 */
		public static List<NameValuePair> setUserDeleteParameter(int UserId) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			TMCommonUtility.printStatement(TAG,
					"setUserDeleteParameter " + "---UserId = " + UserId);
			return postParameters;
		}
	}

	/**
	 * Admin tag sync: one path and one builder.
	 */
	public static class AdminTags {
		public static String functionAdminTag = "Users/SyncAdminTags?";

		/**
		 * Builds three pairs: Version, Key and SyncDateTime. The time string is passed through as
		 * given and its format is not checked here, so it must already be in the form the server
		 * expects.
		 */
		public static List<NameValuePair> setAdminTagsParam(String SyncDateTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("SyncDateTime",
					SyncDateTime));

			TMCommonUtility.printStatement(TAG,
					"setAdminTagsParameter " + "---SyncDateTime = "
							+ SyncDateTime);
			return postParameters;
		}
	}

	/**
	 * Registration and picture upload.
	 */
	public static class NewUser {
		public static String functionRegisterUser = "Users/RegisterUser?";
		public static String functionUploadImage = "Users/UploadPicture?";

		/**
		 * Builds fifteen pairs with Version and Key first, then the arguments in their declared
		 * order. The keys "ImageUrl" and "PushId" are spelled differently from the ImageURL and
		 * pushID parameters.
		 */
		public static List<NameValuePair> setRegisterUserParameter(String Name,
				char Gender, int Age, String Email, String Password,
				String Description, String ImageURL, String Tags,
				String DeviceId, String pushID, String deviceType, double lat,
				double lng) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("Name", Name));
			// Concatenating a char onto "" gives a one-character string, so 'M' goes out as "M". A
			// char can't be null, so Gender always yields exactly one character.
			postParameters.add(new BasicNameValuePair("Gender", "" + Gender));
			postParameters.add(new BasicNameValuePair("Age", "" + Age));
			postParameters.add(new BasicNameValuePair("Email", Email));
			postParameters.add(new BasicNameValuePair("Password", Password));
			postParameters
					.add(new BasicNameValuePair("Description", Description));
			postParameters.add(new BasicNameValuePair("ImageUrl", ImageURL));
			postParameters.add(new BasicNameValuePair("Tags", Tags));
			postParameters.add(new BasicNameValuePair("DeviceId", DeviceId));
			postParameters.add(new BasicNameValuePair("PushId", pushID));
			postParameters.add(new BasicNameValuePair("DeviceType", deviceType));
			// The coordinates are formatted by Double.toString, as in the login builder, and sent
			// under "Lat" and "Long".
			postParameters.add(new BasicNameValuePair("Lat", "" + lat));
			postParameters.add(new BasicNameValuePair("Long", "" + lng));

			// As in the login summary, Password is left out and every other argument is logged.
			TMCommonUtility
					.printStatement(TAG, "setRegisterParameter " + "---Name = "
							+ Name + ", Gender = " + Gender + ", Age = " + Age
							+ ", Email = " + Email
							+ ", Description = " + Description
							+ ", ImageURL = " + ImageURL + " ,Tags = " + Tags
							+ " ,DeviceId = " + DeviceId + " ,pushID = "
							+ pushID + " ,deviceType = " + deviceType
							+ " ,Lat = " + lat + " ,Long = " + lng);
			return postParameters;
		}

		/**
		 * Builds five pairs: Version, Key, DeviceID, ImageBase64 and ImageType. The device key
		 * here is written "DeviceID", while the other builders write "DeviceId". Each key goes out
		 * exactly as spelled.
		 */
		public static List<NameValuePair> setUploadImageParam(String DeviceID,
				String ImageBase64, String ImageType) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("DeviceID", DeviceID));
			postParameters.add(new BasicNameValuePair("ImageBase64", ImageBase64));
			postParameters.add(new BasicNameValuePair("ImageType", ImageType));

			// The summary carries DeviceID and the whole ImageBase64 text, but not ImageType.
			TMCommonUtility
					.printStatement(TAG, "setUploadImageParameter " + "---DeviceID = "
							+ DeviceID + ", ImageBase64 = " + ImageBase64);
			return postParameters;
		}
	}

	/**
	 * Location calls: update the user's own position, list nearby users, and set a premium pin.
	 */
	public static class Location {
		public static String functionUserUpdateLocationData = "Users/UpdateUserLocation?";
		public static String functionGetAllNearbyUsersLocationData = "Users/GetAllNearbyUsers?";
		public static String functionSetUserPremiumPin = "Users/SetUserPremiumPin?";

		/**
		 * Builds five pairs: Version, Key, UserId, Lat and Long. The coordinates are formatted the
		 * same way as in the login builder.
		 */
		public static List<NameValuePair> setUserUpdateLocationDataParameter(
				int UserId, double Lat, double Lng) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("Lat", "" + Lat));
			postParameters.add(new BasicNameValuePair("Long", "" + Lng));
			TMCommonUtility.printStatement(TAG,
					"setUserUpdateLocationDataParameter " + "---UserId = "
							+ UserId + " , Lat = " + Lat + " ,Lng = " + Lng);
			return postParameters;
		}

		/**
		 * Builds seven pairs. The centre point goes out under "MLat" and "MLong" rather than "Lat"
		 * and "Long", followed by the radius as "Miles" and the filter text as "Search". Miles is
		 * an int, so a radius of 5 goes out as "5" with no fraction.
		 */
		public static List<NameValuePair> setGetAllNearbyUsersLocationDataParameter(
				int UserId, double mLat, double mLng, int Miles, String search) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("MLat", "" + mLat));
			postParameters.add(new BasicNameValuePair("MLong", "" + mLng));
			postParameters.add(new BasicNameValuePair("Miles", "" + Miles));
			postParameters.add(new BasicNameValuePair("Search", search));
			TMCommonUtility.printStatement(TAG,
					"setGetAllNearbyUsersLocationDataParameter "
							+ "---UserId = " + UserId + " , mLat = " + mLat
							+ " ,mLng = " + mLng + " , Miles = " + Miles
							+ " ,Search = " + search);
			return postParameters;
		}

		/**
		 * Builds five pairs: Version, Key, UserId, PinId and Hours. The int Hours is sent as
		 * decimal text, so 24 becomes "24".
		 */
		public static List<NameValuePair> setUserPremiumPinParameter(
				int UserId, String PinId, int Hours) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("PinId", PinId));
			postParameters.add(new BasicNameValuePair("Hours", "" + Hours));
			// Only PinId is logged; UserId and Hours are left out of the summary.
			TMCommonUtility.printStatement(TAG,
					"setUserPremiumPinParameter " + "---PinId = " + PinId);
			return postParameters;
		}

	}

	/**
	 * Contact operations. Each identifies the acting user by UserId. All except the contact sync
	 * also name a second user, by FriendId or by ProfileId.
	 */
	public static class Contacts {
		public static String functionSendFriendRequestData = "Users/SendFriendRequest?";
		public static String functionAcceptFriendRequestData = "Users/AcceptFriendRequest?";
		public static String functionRejectFriendRequestData = "Users/RejectFriendRequest?";
		public static String functionDeleteFriendData = "Users/DeleteFriend?";
		public static String functionSetUnsetFavData = "Users/SetUnsetFav?";
		public static String functionSyncUserContactsData = "Users/SyncUserContacts?";
		public static String functionGetProfileData = "Users/GetUserProfile?";
		public static String functionSetUnsetBlock = "Users/SetUnsetBlock?";

		/**
		 * Builds five pairs: Version, Key, UserId, FriendId and SyncTime. The accept, reject and
		 * delete builders below produce the same five keys in the same order; only the path used
		 * with them differs.
		 */
		public static List<NameValuePair> setSendFriendRequestDataParameter(
				int UserId, int FriendId, String SyncTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters
					.add(new BasicNameValuePair("FriendId", "" + FriendId));
			postParameters.add(new BasicNameValuePair("SyncTime", SyncTime));
			TMCommonUtility
					.printStatement(TAG,
							"setSendFriendRequestDataParameter "
									+ "---UserId = " + UserId
									+ " , FriendId = " + FriendId
									+ " ,SyncTime = " + SyncTime);
			return postParameters;
		}

		/**
		 * Builds the same pair list as the send-request builder, for use with
		 * functionAcceptFriendRequestData.
		 */
		public static List<NameValuePair> setAcceptFriendRequestDataParameter(
				int UserId, int FriendId, String SyncTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("FriendId", "" + FriendId));
			postParameters.add(new BasicNameValuePair("SyncTime", SyncTime));
			TMCommonUtility.printStatement(TAG,
					"setAcceptFriendRequestDataParameter " + "---UserId = "
							+ UserId + " , FriendId = " + FriendId
							+ " ,SyncTime = " + SyncTime);
			return postParameters;
		}

		/**
		 * Builds the same five keys again, for use with the reject path.
		 */
		public static List<NameValuePair> setRejectFriendRequestDataParameter(
				int UserId, int FriendId, String SyncTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("FriendId", "" + FriendId));
			postParameters.add(new BasicNameValuePair("SyncTime", SyncTime));
			TMCommonUtility.printStatement(TAG,
					"setRejectFriendRequestDataParameter " + "---UserId = "
							+ UserId + " , FriendId = " + FriendId
							+ " ,SyncTime = " + SyncTime);
			return postParameters;
		}

		/**
		 * Builds the same five keys again, for use with the delete path.
		 */
		public static List<NameValuePair> setDeleteFriendDataParameter(
				int UserId, int FriendId, String SyncTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("FriendId", "" + FriendId));
			postParameters.add(new BasicNameValuePair("SyncTime", SyncTime));
			TMCommonUtility.printStatement(TAG,
					"setDeleteFriendDataParameter " + "---UserId = " + UserId
							+ " , FriendId = " + FriendId + " ,SyncTime = "
							+ SyncTime);
			return postParameters;
		}

		/**
		 * Adds IsFav between FriendId and SyncTime, giving six pairs in all. IsFav is a String
		 * passed through unchanged, so whatever flag text the caller supplies is what the server
		 * receives.
		 */
		public static List<NameValuePair> setSetUnsetFavDataParameter(
				int UserId, int FriendId, String IsFav, String SyncTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("FriendId", "" + FriendId));
			postParameters.add(new BasicNameValuePair("IsFav", IsFav));
			postParameters.add(new BasicNameValuePair("SyncTime", SyncTime));
			TMCommonUtility.printStatement(TAG,
					"setSetUnsetFavDataParameter " + "---UserId = " + UserId
							+ " , FriendId = " + FriendId + " ,IsFav = "
							+ IsFav + " ,SyncTime = " + SyncTime);
			return postParameters;
		}

		/**
		 * Builds four pairs. The time key here is "SyncDate", whereas the friend builders use
		 * "SyncTime".
		 */
		public static List<NameValuePair> setSyncUserContactsDataParameter(
				int UserId, String SyncDate) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("SyncDate", SyncDate));

			TMCommonUtility.printStatement(TAG,
					"setSyncUserContactsDataParameter " + "---UserId = "
							+ UserId + " , SyncDate = " + SyncDate);
			return postParameters;
		}

		/**
		 * Builds five pairs. The ProfileID argument is sent under the key "ProfileId".
		 */
		public static List<NameValuePair> setGetUserProfileDataParameter(
				int UserId, int ProfileID, String SyncDate) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("ProfileId", ""
					+ ProfileID));
			postParameters.add(new BasicNameValuePair("SyncDate", SyncDate));
			TMCommonUtility.printStatement(TAG,
					"setGetUserProfileDataParameter " + "---UserId = " + UserId
							+ " ,ProfileId = " + ProfileID + " , SyncDate = "
							+ SyncDate);
			return postParameters;
		}

		/**
		 * Builds six pairs like the favourite builder, with IsBlock in place of IsFav.
		 */
		public static List<NameValuePair> setUnsetBlockParameter(int UserId,
				int FriendId, String IsBlock, String SyncTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters
					.add(new BasicNameValuePair("FriendId", "" + FriendId));
			// Concatenating onto "" turns a null IsBlock into the text "null". IsFav in the
			// builder above would instead be passed on as a null value.
			postParameters.add(new BasicNameValuePair("IsBlock", ""
					+ IsBlock));
			postParameters.add(new BasicNameValuePair("SyncTime", SyncTime));
			// The summary leaves out IsBlock.
			TMCommonUtility.printStatement(TAG,
					"setUnsetBlockParameter " + "---UserId = " + UserId
							+ " ,FriendId = " + FriendId + " , SyncTime = "
							+ SyncTime);
			return postParameters;
		}
	}

	/**
	 * Profile edits, full user-data sync and visibility changes.
	 */
	public static class UpdateUser {
		public static String functionUpdateUserProfile = "Users/UpdateUserProfile?";
		public static String functionSyncUserData = "Users/SyncUserData?";
		public static String functionSetUserVisibilityData = "Users/SetUserVisibility?";

		/**
		 * Builds eleven pairs: Version, Key, UserId, Name, Gender, Age, Description, ImageUrl,
		 * VisibilityType, Tags and TagSyncDate. Several keys differ from the parameter names: Desc
		 * goes out as "Description", visiblityType as "VisibilityType" and tagsyncDateTime as
		 * "TagSyncDate".
		 */
		public static List<NameValuePair> setUpdateUserProfileParameter(
				int UserId, String Name, char Gender, int age, String Desc,
				String imageUrl, String visiblityType, String tags,
				String tagsyncDateTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("Name", Name));
			// Gender becomes a single-character string and age its decimal text, so 'F' and 30 go
			// out as "F" and "30".
			postParameters.add(new BasicNameValuePair("Gender", "" + Gender));
			postParameters.add(new BasicNameValuePair("Age", "" + age));
			postParameters.add(new BasicNameValuePair("Description", Desc));
			postParameters.add(new BasicNameValuePair("ImageUrl", imageUrl));
			postParameters.add(new BasicNameValuePair("VisibilityType",
					visiblityType));
			postParameters.add(new BasicNameValuePair("Tags", tags));
			postParameters.add(new BasicNameValuePair("TagSyncDate",
					tagsyncDateTime));

			TMCommonUtility.printStatement(TAG,
					"setUpdateUserProfileParameter " + "---UserId = " + UserId
							+ " ,Name = " + Name + " ,Gender = " + Gender
							+ " ,age = " + age + " ,Desc = " + Desc
							+ " ,imageUrl = " + imageUrl + " , visiblityType = "
							+ visiblityType + " ,tags = " + tags
							+ " ,tagsyncDateTime = " + tagsyncDateTime);
			return postParameters;
		}

		/**
		 * Builds four pairs. The SyncDateTime argument is sent under the key "SyncDate".
		 */
		public static List<NameValuePair> setSyncUserDataParameter(int UserId,
				String SyncDateTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("SyncDate", SyncDateTime));

			TMCommonUtility.printStatement(TAG,
					"setSyncUserDataParameter " + "---UserId = " + UserId
							+ " ,SyncDateTime = " + SyncDateTime);
			return postParameters;
		}

		/**
		 * Builds five pairs: Version, Key, UserId, Visibility and DeviceId. Here the visibility is
		 * an int, so 1 goes out as "1", unlike the String VisibilityType in the profile update.
		 */
		public static List<NameValuePair> setUserVisibilityDataParameter(
				int UserId, int Visibility, String DeviceId) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters.add(new BasicNameValuePair("Visibility", ""
					+ Visibility));
			postParameters.add(new BasicNameValuePair("DeviceId", DeviceId));

			TMCommonUtility.printStatement(TAG,
					"setUserVisibilityDataParameter " + "---UserId = " + UserId
							+ " ,Visibility = " + Visibility + " ,DeviceId = "
							+ DeviceId);
			return postParameters;
		}
	}

	/**
	 * Messaging: send a message, sync messages, delete a conversation and mark as read.
	 */
	public static class Messages {
		public static String functionSendMessage = "Users/SendMessage?";
		public static String functionSyncMessages = "Users/SyncMessages?";
		public static String functionDeleteConversation = "Users/DeleteConversation?";
		public static String functionSetReadStatus = "Users/SetReadStatus?";

		/**
		 * Builds eight pairs: Version, Key, UserId, ProfileId, Message, MessageType,
		 * ValidateMessage and SyncTime. Message and MessageType are passed through unchanged.
		 */
		public static List<NameValuePair> setSendMessageParameter(int UserId,
				int ProfileId, String Message, String MessageType,
				int ValidateMessage, String SyncTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters
					.add(new BasicNameValuePair("ProfileId", "" + ProfileId));
			postParameters.add(new BasicNameValuePair("Message", Message));
			postParameters.add(new BasicNameValuePair("MessageType", MessageType));
			// String.valueOf on an int gives the same text as "" + int, so 0 becomes "0".
			postParameters.add(new BasicNameValuePair("ValidateMessage", String
					.valueOf(ValidateMessage)));
			postParameters.add(new BasicNameValuePair("SyncTime", SyncTime));
			// The summary covers UserId, ProfileId and Message; MessageType, ValidateMessage and
			// SyncTime are not logged.
			TMCommonUtility.printStatement(TAG,
					"setSendMessageParameter " + "---UserId = " + UserId
							+ " ,ProfileId = " + ProfileId + " , Message = "
							+ Message);
			return postParameters;
		}

		/**
		 * Builds four pairs. The SyncDateJsonArray argument is sent as one string value under the
		 * key "SyncTime"; nothing here parses or checks it.
		 */
		public static List<NameValuePair> setSyncMessagesParameter(int UserId,
				String SyncDateJsonArray) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			// Through the concatenation, a null argument becomes the text "null" rather than a
			// null value.
			postParameters.add(new BasicNameValuePair("SyncTime", ""
					+ SyncDateJsonArray));
			TMCommonUtility.printStatement(TAG,
					"setSyncMessagesParameter " + "---UserId = " + UserId
							+ " ,SyncTime = " + SyncDateJsonArray);
			return postParameters;
		}

		/**
		 * Builds five pairs: Version, Key, UserId, ProfileId and SyncTime.
		 * setSetReadStatusParameter below builds the same keys in the same order.
		 */
		public static List<NameValuePair> setDeleteConversationParameter(
				int UserId, int ProfileId, String SyncTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters
					.add(new BasicNameValuePair("ProfileId", "" + ProfileId));
			// As with the sync builder, concatenating onto "" turns a null SyncTime into the text
			// "null".
			postParameters.add(new BasicNameValuePair("SyncTime", "" + SyncTime));
			// The summary logs ProfileId and SyncTime but not UserId.
			TMCommonUtility.printStatement(TAG,
					"setDeleteConversationParameter " + "---ProfileId = "
							+ ProfileId + " ,SyncTime = " + SyncTime);
			return postParameters;
		}

		/**
		 * Builds the same five keys as the delete-conversation builder, for use with the
		 * read-status path.
		 */
		public static List<NameValuePair> setSetReadStatusParameter(int UserId,
				int ProfileId, String SyncTime) {
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.clear();
			postParameters.add(new BasicNameValuePair("Version", "" + Version));
			postParameters.add(new BasicNameValuePair("Key", "" + Key));
			postParameters.add(new BasicNameValuePair("UserId", "" + UserId));
			postParameters
					.add(new BasicNameValuePair("ProfileId", "" + ProfileId));
			postParameters.add(new BasicNameValuePair("SyncTime", "" + SyncTime));
			// This summary also logs ProfileId and SyncTime only, leaving UserId out.
			TMCommonUtility.printStatement(TAG,
					"setSetReadStatusParameter " + "---ProfileId = "
							+ ProfileId + " ,SyncTime = " + SyncTime);
			return postParameters;
		}
	}
}
