package com.mivanor.wisepad.sdk.view.cashorbanksale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.component.CashSaleReceiptView;
import com.mivanor.wisepad.sdk.component.OnClickCardSaleReceiptViewListener;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.data.MSDataStore;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

/** Cash or bank sale receipt: shows it, takes the signature and uploads the receipt. */
public class MSCashSaleSignatureView extends Activity {

	private CashSaleReceiptView receiptView;
	private CashSaleResponseData response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_cashsale_singnature);
		response = (CashSaleResponseData) getIntent().getSerializableExtra("cashSaleResponseData");
		receiptView = (CashSaleReceiptView) findViewById(R.id.cashsalereceiptview_CSRV_receipt);
		receiptView.setCashSaleResponseData(response, AppPreferences.getCurrencyCode());
		receiptView.setOnClickCardSaleReceiptViewListener(new OnClickCardSaleReceiptViewListener() {
			@Override
			public void onClickClear(View view) {
				receiptView.clearSignature();
			}

			@Override
			public void onClickSubmit(View view) {
				submitReceipt();
			}
		});
	}

	public void submitReceipt() {
		MSWisepadController.getSharedMSWisepadController(this, MSWisepadController.GATEWAY_ENVIRONMENT.LABS,
				MSWisepadController.NETWORK_SOURCE.SIM, null).processCashSaleReceipt(AppPreferences.getReferenceId(),
				AppPreferences.getSessionToken(), response, receiptView, new MSWisepadControllerResponseListener() {
					@Override
					public void onReponseData(MSDataStore data) {
						Intent result = new Intent(getIntent());
						result.putExtra("status", data.getResponseStatus());
						result.putExtra("statusMessage", data.getResponseStatus() ? data.getResponseSuccessMessage() : data.getResponseFailureReason());
						result.putExtra("errMsg", data.getResponseFailureReason());
						setResult(data.getResponseStatus() ? RESULT_OK : RESULT_CANCELED, result);
						finish();
					}
				});
	}
}
