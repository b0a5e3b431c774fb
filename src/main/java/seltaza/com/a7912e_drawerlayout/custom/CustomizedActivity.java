/*
 * Shows the customer screen in the app's saved language; any click on its back control finishes
 * it.
 */
package seltaza.com.a7912e_drawerlayout.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import seltaza.com.a7912e_drawerlayout.MyApplication;
import seltaza.com.a7912e_drawerlayout.R;
import seltaza.com.a7912e_drawerlayout.protocal.AppLanguageUtils;

/**
 * The drawer's Customer screen: a customer-service text and a back control.
 */
public class CustomizedActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customized);
        // The activity is the listener, and back is the only view given it.
        findViewById(R.id.btn_customer_back).setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        MyApplication application = (MyApplication) newBase.getApplicationContext();
        // attachBaseContext runs before onCreate, so the saved language has to be applied here, to
        // the context resources are read from. The cast requires the application object to be a
        // MyApplication.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, application.getAppLanguage(newBase)));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
