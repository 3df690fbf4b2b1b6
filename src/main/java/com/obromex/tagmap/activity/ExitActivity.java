/*
 * Stops the three background sync services and shows a farewell toast, then finishes at once
 * without a layout. Stopping a service that is not running just returns false.
 */
package com.obromex.tagmap.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obromex.tagmap.services.AdminTagSyncService;
import com.obromex.tagmap.services.MessageSyncServices;
import com.obromex.tagmap.services.UserDataSyncServices;
import com.obromex.tagmap.utils.TMCommonUtility;

import tagmap.me.BaseActivity;

public class ExitActivity extends BaseActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		stopAllServices();
		
		TMCommonUtility.showToast(this, "Thank you for using App");
		
		finish();
	}
	
	
	private void stopAllServices() 
	{
		stopService(new Intent(this, AdminTagSyncService.class));
		stopService(new Intent(this, MessageSyncServices.class));
		stopService(new Intent(this, UserDataSyncServices.class));
	}
}
