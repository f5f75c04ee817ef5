/*
 * Shows a screen where the user types or scans a ticket code, checks it and opens a web view for
 * it. The camera button launches a scanner activity, and onActivityResult puts its returned value
 * into the input. The validate button runs three checks in order (non-empty, well-formed code,
 * rules box ticked). Only the first failure is reported, with an analytics error and a toast. When
 * all pass, a URL built from the code opens in a WebViewFragment that replaces the main fragment,
 * and tapping the rules text opens the rules document the same way.
 */
package com.pritalia.ui.fragment.goldenTicket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.BarCodeEncoder;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.util.Locale;

public class GoldenTicketFragment extends URContainerFragment {

    /**
     * Both views are looked up in afterSetContentView and read later by the click listeners and
     * onActivityResult, so they are null until that method has run.
     */
    private EditText inputGoldenTicket;
    private CheckBox checkBoxCGU;

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.menu_goldenTicket);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_goldenticket;
    }

    @Override
    protected void afterSetContentView() {

        Button buttonCamera = (Button) findViewById(R.id.btn_camera);
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addIntent = new Intent(getActivity(), GoldenTicketScannerActivity.class);
                // Request code 1 is not checked on return: onActivityResult accepts any result
                // that carries a "value" extra.
                startActivityForResult(addIntent, 1);
            }
        });

        Button buttonValidate = (Button) findViewById(R.id.btn_validate);
        buttonValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = inputGoldenTicket.getText().toString();

                boolean noError = true;

                // Each later check is gated on noError, so a blank entry stops here with one toast
                // and one error event.
                if (noError && StringUtils.isEmpty(number)) {
                    noError = false;
                    Analytics.getInstance(getContext()).error();
                    Toast.makeText(view.getContext(), getActivity().getString(R.string.golden_ticket_error_empty), Toast.LENGTH_SHORT).show();
                }

                if (noError) {
                    // The code is valid only if it is a 13-digit EAN-13 with a correct check digit
                    boolean validCode = false;
                    // Any other length, such as a 12-character entry, skips encoding and is
                    // rejected as an incorrect code.
                    if (number.length() == 13) {
                        // Only the first twelve characters go to the encoder, and the full entry
                        // must equal its output, so this comparison checks the thirteenth typed
                        // character.
                        BarCodeEncoder encoder = new BarCodeEncoder(number.substring(0, 12), BarCodeEncoder.SymbologyType.EAN13);
                        String code = encoder.getCode();
                        if (code.equals(number)) {
                            validCode = true;
                        }
                    }
                    if (!validCode) {
                        noError = false;
                        Analytics.getInstance(getContext()).error();
                        Toast.makeText(view.getContext(), getActivity().getString(R.string.golden_ticket_error_incorrect_code), Toast.LENGTH_SHORT).show();
                    }
                }

                if (noError && !checkBoxCGU.isChecked()) {
                    noError = false;
                    Analytics.getInstance(getContext()).error();
                    Toast.makeText(view.getContext(), getActivity().getString(R.string.golden_ticket_error_rules), Toast.LENGTH_SHORT).show();
                }

                if (noError) {
                    String url = WebserviceUrlBuilder.getInstance(getActivity()).getGoldenTicketWebViewURL(getActivity(), number);
                    URContainerFragment goldenTicketWebView = new WebViewFragment();
                    Bundle b = new Bundle();
                    b.putString("Title", getString(R.string.menu_goldenTicket));
                    b.putString("URL", url);
                    // The cast on the next line requires the hosting activity to be a
                    // ContainerActivity; any other host throws ClassCastException.
                    goldenTicketWebView.setArguments(b);
                    ((ContainerActivity) getActivity()).changeMainFragment(goldenTicketWebView, true, true);
                }
            }
        });

        inputGoldenTicket = (EditText) findViewById(R.id.input_golden_ticket);
        checkBoxCGU = (CheckBox) findViewById(R.id.checkbox_golden_ticket);
        TextView textCGU = (TextView) findViewById(R.id.text_cgu);
        // The rules URL from the centre configuration is formatted into the HTML string resource,
        // and Html.fromHtml renders the result as styled text.
        textCGU.setText(Html.fromHtml(getString(R.string.golden_ticket_rules_text1, Centre.getInstance().getConfig().getGoldenTicketCguUrl())));
        textCGU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The configured rules URL is appended to the conf_googledocs_pdf_host string, so
                // the web view opens it through that host rather than directly.
                String url = getString(R.string.conf_googledocs_pdf_host) + Centre.getInstance().getConfig().getGoldenTicketCguUrl();
                URContainerFragment goldenTicketWebView = new WebViewFragment();
                Bundle b = new Bundle();
                b.putString("Title", getString(R.string.menu_goldenTicket));
                b.putString("URL", url);
                goldenTicketWebView.setArguments(b);
                ((ContainerActivity) getActivity()).changeMainFragment(goldenTicketWebView, true, true);
            }
        });

        TextView labelGoldenOffre = (TextView) findViewById(R.id.label_golden_offre);
        // The offer label is uppercased with the device's default locale, so the result follows
        // that locale's case rules.
        labelGoldenOffre.setText(getString(R.string.golden_ticket_offre, getString(R.string.centre_name_a)).toUpperCase(Locale.getDefault()));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The intent or its "value" extra may be absent; either case leaves the field unchanged.
        if (intent != null) {
            String contentResult = intent.getStringExtra("value");
            if (contentResult != null) {
                inputGoldenTicket.setText(contentResult);
                // Moves the cursor to the end of the inserted code so editing continues from
                // there.
                inputGoldenTicket.setSelection(contentResult.length());
            }
        }
    }
}
