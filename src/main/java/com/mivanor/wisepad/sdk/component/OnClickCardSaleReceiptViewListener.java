package com.mivanor.wisepad.sdk.component;

import android.view.View;

public interface OnClickCardSaleReceiptViewListener {

    void onClickClear(View view);

    void onClickSubmit(View view);
}
