package com.evlevio.videorotatetrial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class MarketClickListener implements View.OnClickListener {
	otherappsActivity activity ;
	MarketClickListener(otherappsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// open the market page of another app
		Uri uri = Uri.parse("market://details?id=YOUR_APP_ID");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		// With no app handling market: URIs, startActivity throws ActivityNotFoundException. A
		// long toast is shown instead.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "market application not found",
					Toast.LENGTH_LONG).show();
		}
	}
}
