/*
 * Shows the otherhelp string as formatted, scrollable text. The close button is wired to
 * FinishClickListener and the check button to MarketClickListener.
 */
package com.evlevio.videorotatetrial;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

public class otherappsActivity extends Activity {
	  @Override
	  public   void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	 
	        setContentView(R.layout.otherapps);
	        TextView t=(TextView) findViewById(R.id.othertext);
	        
	        t.setText(Html.fromHtml(getString(R.string.otherhelp)));
	        // ScrollingMovementMethod lets the TextView scroll its own text when it overflows.
	        t.setMovementMethod(new ScrollingMovementMethod());
	        Button close = (Button) this.findViewById(R.id.otherclose);
			Button check = (Button) this.findViewById(R.id.checkit);
			
			close.setOnClickListener(new FinishClickListener(otherappsActivity.this));
			check.setOnClickListener(new MarketClickListener(otherappsActivity.this));
	        
	  }
}
