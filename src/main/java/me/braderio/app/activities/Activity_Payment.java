/*
 * Result screen for a payment, opened with a data URI whose status and amount query parameters
 * decide which of two message boxes becomes visible.
 */
package me.braderio.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.braderio.app.R;
import me.braderio.app.utility.Config;

public class Activity_Payment extends MasterPage {
    RelativeLayout box_ok,box_no;
    TextView lbl_icon_ok,lbl_ok,lbl_icon_no,lbl_no;

    private void initView(){
        box_ok=(RelativeLayout)findViewById(R.id.box_ok);
        box_no=(RelativeLayout)findViewById(R.id.box_no);
        lbl_icon_ok=(TextView)findViewById(R.id.lbl_icon_ok);
        lbl_icon_ok.setTypeface(Config.Material(getApplicationContext()));
        lbl_icon_no=(TextView)findViewById(R.id.lbl_icon_no);
        lbl_icon_no.setTypeface(Config.Material(getApplicationContext()));
        lbl_ok=(TextView)findViewById(R.id.lbl_ok);
        lbl_ok.setTypeface(Config.IranSans(getApplicationContext(),true,true));
        lbl_no=(TextView)findViewById(R.id.lbl_no);
        lbl_no.setTypeface(Config.IranSans(getApplicationContext(),true,true));
        // A missing data URI or missing status parameter throws inside the try and leads to the
        // same failure box as any status other than "1".
        try {
            Intent intent = getIntent();
            Uri url = intent.getData();
            String status = url.getQueryParameter("status");
            String amount=url.getQueryParameter("amount");
            // Only status "1" counts as success, and the amount from the URI is put into the
            // success text.
            if(status.equals("1")){
                box_ok.setVisibility(View.VISIBLE);
                String insTxt="مبلغ : "+amount +" تومان "+"\n"+"به حساب شما اضافه گردید";
                lbl_ok.setText(insTxt);
            }else {
                box_no.setVisibility(View.VISIBLE);
                lbl_no.setText("پرداخت نا موفق.\nمبلغ کثر شده طی ۴۸ ساعت آینده به صورت اتوماتیک به حساب شما واریز میگردد");
            }
        }catch (Exception es){
            box_no.setVisibility(View.VISIBLE);
            lbl_no.setText("پرداخت نا موفق.\nمبلغ کثر شده طی ۴۸ ساعت آینده به صورت اتوماتیک به حساب شما واریز میگردد");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__payment);
        initView();
    }
}
