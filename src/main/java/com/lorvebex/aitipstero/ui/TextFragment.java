/*
 * Shows title above a WebView that loads url; both fields are read once when the view is created,
 * so they must be set beforehand.
 */
package com.lorvebex.aitipstero.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvebex.aitipstero.R;

/**
 * A titled web page.
 */
public class TextFragment extends Fragment {

    public String url;
    public String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text, container, false);
        ((TextView) rootView.findViewById(R.id.text_title)).setText(title);
        ((WebView) rootView.findViewById(R.id.text_web)).loadUrl(url);
        return rootView;
    }
}
