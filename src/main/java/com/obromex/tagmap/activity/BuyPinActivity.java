/*
 * Buys a single consumable pin through in-app billing, registers it on the server and returns
 * RESULT_OK. onCreate starts PremiumPinAsyncTask in its init mode, which calls initPurchase to
 * create the billing helper and the telephony handle; a successful setup then triggers an
 * inventory query. Any owned pin purchase whose payload checks out is consumed first. The Buy
 * button launches the purchase flow, which returns through onActivityResult to the purchase
 * listener; that listener verifies the payload and consumes the pin. A successful consume starts
 * the server task, whose reply saves the expiry time and closes the screen. mHelper and
 * telephonyManager are shared by every step and must exist before the button is used.
 */
package com.obromex.tagmap.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.utils.TMCommonUtility;

import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.BaseActivity;
import tagmap.me.R;
import tagmap.me.TagMapApp;

/**
 *	Premium pin purchase activity class 
 */
public class BuyPinActivity extends BaseActivity {

	private static String TAG = "BuyPinActivity";
	private Activity context;

	//Google Analytics tracker
	public Tracker tracker;
	
	private TelephonyManager telephonyManager;
	/**
	 * These process names select the dialog text, the background work and the reply handling
	 * inside PremiumPinAsyncTask.
	 */
	private final String PROCESS_INIT_BUY="init_buy";
	private final String PROCESS_BUY_PREMIUM_PIN="buy_premium_pin";
	
	/**
	 * Both values are passed unchanged to the premium pin server request.
	 */
	private final int PIN_ID=1;
	private final int VALID_HOURS=24;
	private IabHelper mHelper;
	
	static final String SKU_PIN = "tagmap.me.pin.test";
    
    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;
	

	/** called when Activity is created  */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Setup Customize Title Bar
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The custom title feature must be requested before super.onCreate and setContentView, as
		// in the other screens.
		super.onCreate(savedInstanceState);

		// Set up Google Analytics tracker
		 EasyTracker.getInstance().setContext(getApplicationContext());
		 tracker = EasyTracker.getTracker();
		 
		context = this;
		setContentView(R.layout.activity_buy_pin);

		// Customize our title bar
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_bar);

		//Set Title of this activity
		((TextView) findViewById(R.id.title_bar_textViewTitle)).setText("Buy Pin");

		
		// Billing setup runs through the async task so that the "Initializing..." dialog is shown,
		// and cancelling that dialog closes the screen.
		new PremiumPinAsyncTask(PROCESS_INIT_BUY).execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase flow started with RC_REQUEST reports back here. The helper handles its own
		// result and passes it to mPurchaseFinishedListener, and any other result falls through to
		// the default handling.
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling

		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		 Log.d(TAG, "Destroying helper.");
		    // The helper is null if setup never created it. Disposing it releases the billing
		    // connection when the screen goes away.
		    if (mHelper != null) {
		        mHelper.dispose();
		    }
		    mHelper = null;
		
	}

	
	
	/**
	 * buy pin button handler
	 */
	public void onBuyPinButtonClicked(View view) {
	 
		// The analytics events are recorded before the purchase flow starts, whatever its outcome.
		tracker.sendEvent("ui_action", "Buy_Clicked", "Buy Pin", 5L);
		FlurryAgent.logEvent("Buy_Clicked");
		
		setWaitScreen(true);
		Log.d(TAG, "Launching purchase flow for premium pin.");

	    // Payload is checked again in verifyDeveloperPayload()
	    String payload = "IEMI:"+telephonyManager.getDeviceId();

	    // Shows the billing UI. The result returns through onActivityResult to
	    // mPurchaseFinishedListener.
	    mHelper.launchPurchaseFlow(this, SKU_PIN, RC_REQUEST, mPurchaseFinishedListener, payload);
	    
	}
	
	
    private void initPurchase()
    {	
    	// Set here and read both when building the payload and when verifying it.
    	telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	
		// public key used to verify purchase signatures
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
	
		// If creating or starting the helper throws IllegalStateException, the user sees a toast
		// and the screen closes.
		try {
			
		// Create the helper, passing it our context and the public key to verify signatures with
	    mHelper = new IabHelper(this, base64EncodedPublicKey);

	    // enable debug logging (for a production application, you should set this to false).
	    mHelper.enableDebugLogging(false);

	    // Start setup. This is asynchronous and the specified listener
	    // will be called once setup completes.
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        public void onIabSetupFinished(IabResult result) {
	            Log.d(TAG, "Setup finished.");

	            // Without working billing nothing on this screen can proceed, so it closes.
	            if (!result.isSuccess()) {
	            	TMCommonUtility.printStatement(TAG, "Problem setting up in-app billing: " + result);
	            	finish();
	            	return;
	            }

	            // IAB is fully set up. Now, let's get an inventory of stuff we own.
	            mHelper.queryInventoryAsync(mGotInventoryListener);
	        }
	    });

	    // Hides the progress layout right after setup starts, without waiting for the setup
	    // callback.
	    setWaitScreen(false);
	    
		} catch (IllegalStateException ex) {
			TMCommonUtility.showToast(this, "Problem setting up in-app billing");
			finish();
			
		}
	    
	   
    }
    
	         
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                TMCommonUtility.showToast(BuyPinActivity.this, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */
            
            Purchase pinPurchase = inventory.getPurchase(SKU_PIN);
            // An owned pin purchase with a matching payload is consumed so that it gets registered
            // on the server. Consuming it also lets the pin be bought again.
            if (pinPurchase != null && verifyDeveloperPayload(pinPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                mHelper.consumeAsync(inventory.getPurchase(SKU_PIN), mConsumeFinishedListener);
                return;
            }

            setWaitScreen(false);
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };
    
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // The wait screen is hidden on both outcomes. Success goes on to the server call, and
            // failure closes the screen.
            setWaitScreen(false);

            if (result.isSuccess()) {
                // successfully consumed, so register the premium pin on the server
                Log.d(TAG, "Consumption successful. Provisioning.");

                completePremiumPinPurchase();

                Log.d(TAG, "End consumption flow.");
            }
            else {
                TMCommonUtility.showToast(BuyPinActivity.this, "Error while consuming: " + result);
                finish();
            }
        }
    };
    
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
    
            // A failed or missing purchase ends the screen after a toast, and the wait screen is
            // hidden first.
            if (result.isFailure() || purchase == null) {
                TMCommonUtility.showToast(BuyPinActivity.this, "Error purchasing: " + result);
                setWaitScreen(false);
                finish();
                return;
            }
            
            if (!verifyDeveloperPayload(purchase)) {
            	TMCommonUtility.showToast(BuyPinActivity.this, "Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                finish();
                return;
            }
    
            Log.d(TAG, "Purchase successful.");
    
            // Only this product is consumed, and that consume is what leads to server
            // registration.
            if (purchase.getSku().equals(SKU_PIN)) {
                // bought a premium pin, so consume it
                Log.d(TAG, "Purchase is premium pin. Starting premium pin consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };
    
    
    /** Verifes the developer payload of a purchase. 
     *  @return boolean Is valid
     **/
	boolean verifyDeveloperPayload(Purchase p) 
	{
		// Returns true only when the purchase's payload equals "IEMI:" followed by this device's
		// current id. A null purchase yields false.
		boolean isvalid=false;
		if(p != null) {
			String payload = p.getDeveloperPayload();
	
			/*
			 * Verify that the developer payload of the purchase is correct. 
			 */

			String compareString = "IEMI:"+telephonyManager.getDeviceId();
			if (payload.equals(compareString)) {
				isvalid = true;
			}
		}

		return isvalid;
	}
    
	
	private void completePremiumPinPurchase()
	{
		// Starts the server registration with the fixed pin id and 24 valid hours.
		new PremiumPinAsyncTask( PROCESS_BUY_PREMIUM_PIN,PIN_ID,VALID_HOURS).execute();
	}

	/**
	 * This AsyncTask is used to offload sending data to the server
	 */
	private class PremiumPinAsyncTask extends AsyncTask<Void, Void, String> {
		String ProcessName;
		int mPinID;
		int mValidHours;

		ProgressDialog pleaseWaitDialog;

		/** Constructor */
		public PremiumPinAsyncTask(String _processName) {
			ProcessName = _processName;
		}
		
	
		public PremiumPinAsyncTask(String _processName,int PinID,int ValidHours) {
			ProcessName = _processName;
			mPinID = PinID;
			mValidHours=ValidHours;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			pleaseWaitDialog = new ProgressDialog(context);
			pleaseWaitDialog.setCanceledOnTouchOutside(false);
			// Cancelling the dialog cancels the task, and onCancelled then closes the screen in
			// init mode.
			pleaseWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					PremiumPinAsyncTask.this.cancel(true);
				}
			});
			if(ProcessName.equalsIgnoreCase(PROCESS_INIT_BUY)){
				pleaseWaitDialog.setMessage("Initializing...");
				pleaseWaitDialog.show();
			}else if(ProcessName.equalsIgnoreCase(PROCESS_BUY_PREMIUM_PIN)){
				pleaseWaitDialog.setMessage("Please wait...");
				pleaseWaitDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = "";
			// check process Name And perform resp. action
			if (ProcessName.equalsIgnoreCase(PROCESS_INIT_BUY)) {
				// Init work has no server reply, so a fixed "success" string makes onPostExecute
				// just dismiss the dialog.
				initPurchase();
				response = "success";

			} else if (ProcessName.equalsIgnoreCase(PROCESS_BUY_PREMIUM_PIN)) {
				// Sends the user id, the pin id as text and the valid hours. The reply is a JSON
				// string or one of the "-1"/"-2" codes.
				response = TagMapApp.getInstanceWebService().postData(
						URLNameValuePairBuilder.Location.functionSetUserPremiumPin,		
						URLNameValuePairBuilder.Location.setUserPremiumPinParameter(TagMapApp.tmUserPreferences.getUserID(),String.valueOf(mPinID),mValidHours));
			} 
			return response;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

				if (ProcessName.equalsIgnoreCase(PROCESS_INIT_BUY)) {
					finish();
				}
			}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// check Internet connection
			if (result.equals("-1")) {
				pleaseWaitDialog.dismiss();
				TMCommonUtility.showToast(context,
						"Server is busy. Please Try Again.");

			} else if (result.equals("-2")) {
				pleaseWaitDialog.dismiss();
				TMCommonUtility.showToast(context,
						"Check your Internet Connection.");

			} else {
				// check process Name And perform resp. action
				if (ProcessName.equalsIgnoreCase(PROCESS_INIT_BUY)) {
					pleaseWaitDialog.dismiss();

				} else if (ProcessName.equalsIgnoreCase(PROCESS_BUY_PREMIUM_PIN)) {
					handlePremiumPinResult(result);
				}
			}

		}
		

		/**
		 * A "success" of 1 stores PinExpiryDateTime, reports success and closes the screen with
		 * RESULT_OK. Any other reply shows its "error" text, and unparsable JSON shows a generic
		 * buying error.
		 */
		private void handlePremiumPinResult(String result)
		{
			try {
				JSONObject mainJsonObject = new JSONObject(result);
				if (mainJsonObject.getInt("success") == 1) {
					
					// save pin expiry date
					TagMapApp.tmSyncDateTimePreferences.setPremiumDateTime(mainJsonObject.getString("PinExpiryDateTime"));
					TMCommonUtility.showToast(context,"Success : Now you are premium pin user.");
					
					setResult(RESULT_OK);
					finish();// Finish Activity
						

				} else {
					// failed
					String error = mainJsonObject.getString("error").trim();
					TMCommonUtility.showToast(context, error);
						
				}
			} catch (JSONException e) {
				e.printStackTrace();
				TMCommonUtility.showToast(context, "Error in buying pin.");
			}

		}

	}
	
	
	private void setWaitScreen(boolean set) {
		// GONE, unlike INVISIBLE, also removes the progress layout from the layout pass when
		// hidden.
		findViewById(R.id.buyPin_layoutProgress).setVisibility(set ? View.VISIBLE : View.GONE);
	}


}
