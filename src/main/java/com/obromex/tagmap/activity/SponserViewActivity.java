/*
 * Shows a sponsor's profile from a MapContactBean passed in the launching intent under the key
 * sponserDetail: name, address, telephone, website, picture and tags. onCreate reads the bean and
 * fills the title bar, setupView binds the views, and setupData fills them and makes the address
 * open HomeMapActivity at the sponsor's coordinates.
 */
package com.obromex.tagmap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.ui.SquaredImageView;
import com.obromex.tagmap.utils.StringUtility;
import com.obromex.tagmap.utils.TMCommonUtility;
import com.squareup.picasso.Picasso;

import tagmap.me.BaseActivity;
import tagmap.me.R;

public class SponserViewActivity extends BaseActivity {

	private Activity context;
	
	private MapContactBean sponserDetailInfo;
	private SquaredImageView imgSponserPic;
	private TextView tvSponserName;
	private TextView tvSponserAddress;
	private TextView tvSponserTelephone;
	private TextView tvSponserWebsite;
	private TextView tvTags;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		this.context=this;
		
		// The bean must be present as a Serializable extra, because setupData reads every field
		// from it.
		this.sponserDetailInfo = (MapContactBean)getIntent().getExtras().getSerializable("sponserDetail");

		setContentView(R.layout.activity_sponser);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_bar);
        ((TextView)findViewById(R.id.title_bar_textViewTitle)).setText("Sponsor Profile");
        
        setupView();
        setupData();
	}
	
	private void setupView(){
		this.imgSponserPic = (SquaredImageView)findViewById(R.id.view_profile_imageViewSponserPic);
		this.tvSponserName = (TextView)findViewById(R.id.view_profile_textViewSponserName);
		this.tvSponserAddress = (TextView)findViewById(R.id.view_profile_textViewSponserAddress);
		this.tvSponserTelephone = (TextView)findViewById(R.id.view_profile_textView_SponserTelephone);
		this.tvSponserWebsite = (TextView)findViewById(R.id.view_profile_textViewSponserWebsite);
		tvTags = (TextView)findViewById(R.id.view_profile_textView_SponserTags);
	}
	
	private void setupData(){
		
		// Name and address are set only when non-empty, so the layout's own text stays otherwise;
		// telephone and website are set as they come.
		if(StringUtility.isNotNullOrEmpty(sponserDetailInfo.getSponserName()))
			this.tvSponserName.setText(sponserDetailInfo.getSponserName());
		
		if(StringUtility.isNotNullOrEmpty(sponserDetailInfo.getSponserAddress())){
			this.tvSponserAddress.setText(sponserDetailInfo.getSponserAddress());
		}
			
		this.tvSponserAddress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens HomeMapActivity with a sponsor flag plus the sponsor's latitude and
				// longitude as extras.
				Intent intentMap = new Intent(context,HomeMapActivity.class);
					intentMap.putExtra("sponsor", "Sponsor_Address");
					intentMap.putExtra("sponsor_lat",sponserDetailInfo.getSponserLat());
					intentMap.putExtra("sponsor_lng",sponserDetailInfo.getSponserLng());
					
					startActivity(intentMap);
						
			}
		});
		
			this.tvSponserTelephone.setText(sponserDetailInfo.getSponserTelephone());
			
			this.tvSponserWebsite.setText(sponserDetailInfo.getSponserWebsite());
			
		// The image name is appended to a fixed base URL, and the default profile drawable shows
		// both while loading and if loading fails.
		Picasso.with(context).load("http://images.example/sponsor_images/"+sponserDetailInfo.getSponserImageUrl()).placeholder(R.drawable.profile_pic_default_male_border).error(R.drawable.profile_pic_default_male_border).into(imgSponserPic);
		
		// The exact text "No Tags", ignoring case, is shown plainly; any other tag string is
		// styled with spans by addSpanTagText.
		if(sponserDetailInfo.getTags().equalsIgnoreCase("No Tags")){
			tvTags.setText(sponserDetailInfo.getTags());
			}
			else{
				TMCommonUtility.addSpanTagText(context, tvTags,sponserDetailInfo.getTags());
			
		}  
	}
}
