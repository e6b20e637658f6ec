/*
 * Shows a QR code and a terms line. The QR image is built from the "qr" argument by
 * UtilityMethods.generateQRcode, and the message line is filled in with the "name" argument. The
 * characters from 42 up to 63 of the terms text become a link. A tap on it picks a terms document
 * by the country code stored in the session and opens it through the Google Docs viewer in a
 * browser.
 */
package com.draleren.ambassador.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.common.BitMatrix;
import com.draleren.ambassador.R;
import com.draleren.ambassador.controllers.SessionManager;
import com.draleren.ambassador.utils.UtilityMethods;

public class QRcodeFragment extends Fragment {

    BitMatrix bitMatrix;
    Bitmap bitmap;
    Context context;
    TextView tv_qr_message;

    private static final String TERMS_AND_CONDITIONS_IN = "https://files.example/T%26C_India.pdf";
    private static final String TERMS_AND_CONDITIONS_MY = "https://files.example/Customer+T%26C+MY+.pdf";


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qrcode, container, false);
        ImageView imageView = v.findViewById(R.id.imageCode);
        tv_qr_message = v.findViewById(R.id.tv_message);
        // Each argument is optional; if a key is missing, that view keeps its layout content.
        if (getArguments().containsKey("qr")) {
            UtilityMethods.generateQRcode(getArguments().getString("qr"), imageView, getContext());
        }
        if (getArguments().containsKey("name")) {
            tv_qr_message.setText(getString(R.string.qr_otp_message, getArguments().getString("name")));
        }
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView mtvT_C;
        mtvT_C = view.findViewById(R.id.fragment_qrcode_terms_tv);
        Log.d("countrycode", SessionManager.INSTANCE.getCountryCode() );

        Spannable tcSpan = new SpannableString(getResources().getString(R.string.terms_read_and_agree_text_scanQR));
        // Characters 42 up to 63 (end not included) become the link, so the string resource needs
        // at least 63 characters, or setSpan throws IndexOutOfBoundsException.
        tcSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
               String SourceDocs_IN = TERMS_AND_CONDITIONS_IN;
               String SourceDocs_MY = TERMS_AND_CONDITIONS_MY;
               String CountryUrl = SessionManager.INSTANCE.getCountryCode();
               String url = "";
               // Country code "91" selects the _IN document and "60" the _MY one; for any other
               // code, or null, url stays empty and the tap does nothing.
               if (CountryUrl != null && CountryUrl.equals("91")) {
                   // The document URL is added after the viewer's "url=" parameter, so the PDF
                   // opens in the viewer instead of being downloaded.
                   url = "https://docs.google.com/viewerng/viewer?url=";
                   url = url.concat(SourceDocs_IN);
               } else if (CountryUrl != null && CountryUrl.equals("60")) {
                   url = "https://docs.google.com/viewerng/viewer?url=";
                   url = url.concat(SourceDocs_MY);
               }
                     if (!url.equals("")) {
                       Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                       startActivity(browserIntent);
                   }

            }
        }, 42, 63, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mtvT_C.setText(tcSpan);
        // Without LinkMovementMethod, taps on the ClickableSpan are not delivered to onClick.
        mtvT_C.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
