/*
 * Shows the terms and conditions by loading a fixed web page into a WebView with an up arrow in
 * the action bar. The session id is read and logged before the page loads.
 */
package com.telbenix.sosapp.Service_User;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Button;

import com.telbenix.sosapp.R;

import java.util.HashMap;

public class Term_Condition extends AppCompatActivity {
    UserSessionManager session;
    String res_id;
    Button btnAccept, btnDeny;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_condition);

        session = new UserSessionManager(this);
        HashMap<String, String> user = session.getUserDetails();
        this.res_id = user.get("id");
        System.out.println("Resgistered id:" + this.res_id);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView myWebView = (WebView) findViewById(R.id.webview);
        // Loads the remote page directly, so the terms shown depend on the server's current
        // content.
        myWebView.loadUrl("http://admin.example/TermsAndConditions");

    }

}
