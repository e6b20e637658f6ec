/*
 * Shows the retraining screen inside the navigation drawer and opens one of three training modules
 * in WebPageActivity when a module entry is tapped.
 */
package com.draleren.ambassador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draleren.ambassador.R;

public class RetrainingActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_retraining, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.retraining_lbl));
    }

    /**
     * Maps the tapped view's id to a module page. Any view other than the hamburger and pick-up
     * entries falls through to the drop-off module. The page address is passed to WebPageActivity
     * under the "url" extra.
     */
    public void openWebsite(View v) {

        String url;
        if(v.getId() == R.id.activity_retraining_hamburger_menu_tv) {
            url = "https://training-modules.example/modules/Hamburger_HTML5/Hamburger.html";
        } else if(v.getId() == R.id.activity_retraining_pick_up_tv) {
            url = "https://training-modules.example/modules/Pickup_HTML5/Pickup.html";
        } else {
            url = "https://training-modules.example/modules/Dropoff_HTML5/Dropoff.html";
        }

        Intent intent = new Intent(this, WebPageActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
