package com.belrotix.HugeClockFree;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.selretec.shared.Util;

public class AboutBox extends Dialog {

	private TextView txtCopyright, txtCompany;
	private MainActivity main;
	
	public AboutBox(MainActivity context) {
		super(context);
		main = context;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutbox);
        
        Resources res = main.getResources();
        setTitle("About " + res.getString(R.string.app_name));
        
        txtCopyright = findViewById(R.id.about_copyright);
        txtCompany = findViewById(R.id.about_company);
        Util.addLinkMovementMethod(txtCompany);

        // The version name is read through the same MainActivity whose resources supply the title
        // and the company text.
        String appVersion = "v" + Util.getVersionName(main);

        txtCopyright.setText(appVersion + " " + Util.getCopyright(2011));
        txtCompany.setText(Html.fromHtml(res.getString(R.string.about_company)));
    }
    
}
