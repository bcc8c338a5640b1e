/*
 * Looks up information for a number the user types and shows it as a web page. The button checks
 * the entry with cekNosal, which also stores it in the nosal field; periodeInfo then offers the
 * last three months and loads the page for the chosen one into the WebView. The WebView's client
 * shows the progress dialog while a page loads.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import obvevik.simpdamkotamalang.been.spkbukasementara.common.ActivityBase;
import obvevik.simpdamkotamalang.been.spkbukasementara.constants.Constants;
import obvevik.simpdamkotamalang.been.spkbukasementara.util.Helper;

import java.util.Calendar;
import java.util.Date;

public class InfoBSActivity extends ActivityBase {

    Toolbar toolbar;
    EditText etNosal;
    private WebView webView;
    private LinearLayout defaultInfoBS,resultInfoBs;
    private Button btnInfo;
    private String nosal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_bs);

        //Init Toolbar
        toolbar=(Toolbar)findViewById(R.id.toolbarInfoBS);
        toolbar.setTitle("Info Buka Sementara");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etNosal=(EditText)findViewById(R.id.nosalInfoBS);
        btnInfo=(Button)findViewById(R.id.btnInfoBS);
        defaultInfoBS=(LinearLayout)findViewById(R.id.defaultInfoBS);
        resultInfoBs=(LinearLayout)findViewById(R.id.resultInfoBS);

        defaultView();

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cekNosal()){
                    periodeInfo();
                    // The result panel appears as soon as the period dialog opens, before a period
                    // is picked, because showing the dialog does not block.
                    resultView();
                }
            }
        });

        // JavaScript is enabled, and the wide viewport with overview mode fits the page to the
        // screen width; built-in zoom lets the user enlarge it.
        webView=(WebView)findViewById(R.id.wvInfoBS);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Ties the progress dialog to page loading. onReceivedError does nothing, so any failure
        // is left to what the WebView itself shows.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showpDialog();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                hidepDialog();
                webView.getUrl();
            }
        });
    }

    /**
     * Copies the typed text into nosal and clears any earlier error before checking. An empty
     * entry, or one that Helper.isValidSearchQuery rejects, sets an error on the field and returns
     * false.
     */
    public Boolean cekNosal(){
        nosal=etNosal.getText().toString();
        etNosal.setError(null);
        Boolean valid;
        Helper helper=new Helper();
        if(nosal.length()==0){
            etNosal.setError("Nosal harus diisi");
            valid=false;
        }else if (!helper.isValidSearchQuery(nosal)){
            etNosal.setError("Karakter tidak sesuai");
            valid=false;
        }else{
            valid=true;
        }
        return valid;
    }

    /**
     * Builds three yyyyMM labels: index 0 is the current month, 1 the month before and 2 the month
     * before that. Calendar.add rolls the year back when subtracting crosses January, so month 01
     * minus one gives 12 of the previous year. A new Calendar on each pass keeps every offset
     * relative to now.
     */
    private void periodeInfo(){
        final CharSequence[] items = new CharSequence[3];
        for(int i=0;i<3;i++){
            Calendar calendar=Calendar.getInstance();
            calendar.add(Calendar.MONTH, -i);
            Date dateBeforeAMonth = calendar.getTime();
            items[i]= android.text.format.DateFormat.format("yyyyMM", dateBeforeAMonth) .toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Periode Data");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The cache is cleared so a repeat lookup loads fresh content. The URL is the base
                // constant, then nosal, a slash and the chosen label.
                webView.clearCache(true);
                webView.loadUrl(Constants.METHOD_INFO_BS+nosal+"/"+String.valueOf(items[item]));
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private void defaultView(){
        defaultInfoBS.setVisibility(View.VISIBLE);
        resultInfoBs.setVisibility(View.GONE);
    }

    private void resultView(){
        defaultInfoBS.setVisibility(View.GONE);
        resultInfoBs.setVisibility(View.VISIBLE);
    }
}
