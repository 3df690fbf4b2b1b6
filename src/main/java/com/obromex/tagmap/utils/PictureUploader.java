/*
 * Uploads one bitmap to the web service off the UI thread and reports the outcome through a
 * CallBackHander. uploadPicture stores the handler and bitmap in fields and starts an AsyncTask;
 * onPreExecute shows a cancelable progress dialog, doInBackground PNG-encodes the bitmap to Base64
 * and posts it with the device id and image type, and onPostExecute parses the JSON reply into a
 * file name. A non-empty file name goes to handleOnSuccess; an empty one, a cancelled dialog or an
 * unparsable reply reach handleOnFailure with TMMessage.Error_Image.
 */
package com.obromex.tagmap.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.net.WebService;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implemented to upload picture It uses asyntask
 * 
 * 
 */
public class PictureUploader {

	private static final String TAG = "PictureUploader";

	// Activity
	private Activity mContext;

	/**
	 * Shared with the running task, so a later uploadPicture call replaces the handler and bitmap
	 * an earlier task will still use.
	 */
	private CallBackHander mCallBackHander;

	// Bitmap
	private Bitmap mBitmap;

	public static final String PROFILE_PICTURE = "profile_image";
	public static final String MESSAGE_PICTURE = "message_image";

	/**
	 * Sent to the server as the image type and selects the dialog text; the one-argument
	 * constructor keeps the profile type.
	 */
	private String mImageType = PROFILE_PICTURE;

	public PictureUploader(Activity context)
	{
		mContext = context;
	}

	public PictureUploader(Activity context, String imageType)
	{
		mContext = context;
		mImageType = imageType;
	}

	public void uploadPicture(CallBackHander callBackHander, Bitmap bitmap)
	{
		mCallBackHander = callBackHander;
		mBitmap = bitmap;
		new AsyncTaskPicUpload().execute();
	}

	/**
	 * Returns "" for a null bitmap, which makes doInBackground skip the request; PNG is lossless
	 * so the quality 100 has no effect, and flag 0 is Base64.DEFAULT, which inserts line breaks.
	 */
	private String encodeImageToBase64()
	{
		String encodedBase64 = "";
		if (mBitmap != null)
		{
			ByteArrayOutputStream imageByte = new ByteArrayOutputStream();
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, imageByte);
			encodedBase64 = Base64.encodeToString(imageByte.toByteArray(), 0);
		}
		return encodedBase64;
	}

	/**
	 * Returns FileName only when the trimmed success field is "1"; a server error is logged, and a
	 * malformed reply or missing key is caught as JSONException, both leaving "".
	 */
	private String parseResponse(String response)
	{
		String FileName = "";
		try
		{
			JSONObject responseJSon = new JSONObject(response);
			if (responseJSon.getString("success").trim().equalsIgnoreCase("1"))
			{
				FileName = responseJSon.getString("FileName");
			}
			else
			{
				String errorWeb = responseJSon.getString("error").trim();
				TMCommonUtility.printStatement(TAG, errorWeb);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return FileName;
	}

	/**
	 * Asynchronous task to upload the picture
	 * 
	 */
	private class AsyncTaskPicUpload extends AsyncTask<Void, Void, String> {

		// Progress dialog to show that background thread working
		ProgressDialog pleaseWaitDialog;

		// Web service Helper
		WebService webService;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Initialize web services helper
			webService = new WebService(mContext);

			// Initialize progress dialog
			pleaseWaitDialog = new ProgressDialog(mContext);
			// Not cancelable by touching outside
			pleaseWaitDialog.setCanceledOnTouchOutside(false);
			// Show the dialog
			pleaseWaitDialog.show();

			// Set message for Picture sending
			if (mImageType == PictureUploader.MESSAGE_PICTURE)
				pleaseWaitDialog.setMessage("Sending...");
			else
				pleaseWaitDialog.setMessage("Please wait...");

			// Set on cancel listener for progress bar.Now user can cancel the
			// progress bar
			pleaseWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling the task makes onCancelled run instead of onPostExecute.
					cancel(true);
				}
			});

		}

		@Override
		protected String doInBackground(Void... params)
		{

			// Response from web
			String response = "";

			// Get encoded bitmap
			String base64String = encodeImageToBase64();

			// check encoded base64 data
			if (base64String != null && base64String.length() > 0)
			{
				// Get the response from web service and return it
				response = webService.postData(
						URLNameValuePairBuilder.NewUser.functionUploadImage,
						URLNameValuePairBuilder.NewUser
								.setUploadImageParam(TMCommonUtility.getDeviceId(mContext),
										base64String,mImageType));
			}
			return response;

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			mCallBackHander.handleOnFailure(TMMessage.Error_Image);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Remove progress dialog
			pleaseWaitDialog.dismiss();
			// Send callback result to activity; an answer without a file name is a failure
			String fileName = result != null ? parseResponse(result) : "";
			// A skipped request returns "", which is not valid JSON, so parseResponse yields ""
			// and failure is reported.
			if (fileName.length() > 0)
			{
				mCallBackHander.handleOnSuccess(fileName);
			}
			else
			{
				mCallBackHander.handleOnFailure(TMMessage.Error_Image);
			}
		}
	}

}
