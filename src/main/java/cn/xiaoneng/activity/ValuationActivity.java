/*
 * Shows a rating bar and a text field and, on submit, sends them to the core as one custom message
 * and closes. The rating is rounded to a whole score in cost, so 3.5 stars becomes 4. The proposal
 * text goes in picUrl, and description carries the send time in milliseconds as text.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.xiaoneng.model.CoreAccessor;
import cn.xiaoneng.model.CustomMessageParams;

import com.xiaoneng.xnchatui.R;

/**
 * Rating of the current chat: a score of 1 to 5 and a proposal, sent as an evaluate message
 * (custom message kind 53).
 */
public class ValuationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_valuation_activity);
        final RatingBar rating = (RatingBar) findViewById(R.id.xn_valuation_rating);
        final EditText proposal = (EditText) findViewById(R.id.xn_valuation_proposal);
        findViewById(R.id.xn_valuation_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomMessageParams params = new CustomMessageParams();
                params.kind = 53;
                params.cost = Math.round(rating.getRating());
                params.count = 0;
                // The proposal is sent as typed, with no blank check, so an empty field sends an
                // empty string.
                params.picUrl = proposal.getText().toString();
                params.description = String.valueOf(System.currentTimeMillis());
                CoreAccessor.getCore().sendCustomMessage(params);
                finish();
            }
        });
    }
}
