/*
 * Shows the console help screen and turns taps on its three entries into outgoing intents. Two
 * entries compose a message to the support mail address, and one of those adds a fixed subject
 * line; the third opens the project web page in a viewer.
 */
package com.galnovio.ahome.console;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import mobi.callavex.ahome.R;

public class HelpActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console_help);

        View help_email = findViewById(R.id.help_email);
        help_email.setOnClickListener(this);

        View help_about = findViewById(R.id.help_about);
        help_about.setOnClickListener(this);
        
        View join_us = findViewById(R.id.jion_us);
        join_us.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {

        // Both mail branches first try a direct ACTION_SENDTO. If starting it throws, for example
        // when no installed app handles the mailto scheme, they retry the same intent through a
        // system chooser.
        if (v.getId() == R.id.help_email) {
            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@launcher.example"));
            try {
                startActivity(it);
            } catch (Exception e) {
                startActivity(Intent.createChooser(it, "Choose email client"));
            }
        } else if (v.getId() == R.id.help_about) {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.launcher.example"));
            startActivity(it);
        } else if (v.getId() == R.id.jion_us) {
            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@launcher.example"));
            // The subject extra is the only difference from the help_email branch.
            it.putExtra(Intent.EXTRA_SUBJECT, "[Theme Design for aHome4] - Author");
            try {
                startActivity(it);
            } catch (Exception e) {
                startActivity(Intent.createChooser(it, "Choose email client"));
            }
        }
    }
}
