/*
 * Caches the label and value views of one details row.
 */
package com.evlevio.videorotatetrial;

import android.widget.TextView;

class DetailsRowHolder {
	
	
	TextView key;
	TextView value;

}
