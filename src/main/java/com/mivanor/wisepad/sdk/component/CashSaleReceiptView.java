/*
 * Hosts a payment-receipt panel built entirely in code: an optional strip that renders invoice
 * number, voucher number, date and amount from CashSaleResponseData, an optional finger-signature
 * pad, and an optional Clear/Submit button row. The constructors parse custom XML attributes
 * first, then build the child views from the resulting fields, so colors, sizes and visibility
 * flags must be known before init creates the children. Touch input goes to SignatureView, which
 * keeps each finished stroke both painted in an on-screen bitmap and stored as a Path, so it can
 * be re-rendered into a fresh bitmap on request. Button clicks are forwarded to an
 * OnClickCardSaleReceiptViewListener through the main looper.
 */
package com.mivanor.wisepad.sdk.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivanor.wisepad.sdk.dialog.BitmapScaler;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.data.CashSaleResponseData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Container for the three optional sections; which sections exist is fixed once init has run,
 * because only the attribute parser sets the visibility flags.
 */
public class CashSaleReceiptView extends RelativeLayout {
	private Context context = null;
	private Drawable componentBackground = null;
	private int receiptBackgroundColor = Color.WHITE;
	private int receiptForegroundColor = Color.BLACK;
	private int signatureBackgroundColor = Color.BLACK;
	private int signatureForegroundColor = Color.WHITE;
	private int signatureBorderColor = Color.BLACK;
	/**
	 * Field initializers like this run after the super constructor returns, so getResources() is
	 * usable here; at density 2.0 the default stroke is 10 px and the text size 30 px.
	 */
	private float signatureStrokeWidth = (5 * getResources().getDisplayMetrics().density);
	private float signatureTextSize = ((15 * getResources().getDisplayMetrics().density));
	private int actionBtnViewBackgroundColor = Color.WHITE;
	private Drawable actionBtnBackground = null;
	private int actionBtnForegroundColor = Color.WHITE;
	private boolean actionButtonsEnabled = false;
	private boolean receiptVisible = true;
	private boolean signatureVisible = true;

	/**
	 * Starts as an empty data object so the receipt strip can render before
	 * setCashSaleResponseData supplies real values.
	 */
	private CashSaleResponseData responseData = new CashSaleResponseData();
	private OnClickCardSaleReceiptViewListener listener = null;
	private InvoiceInfoView receiptView = null;
	private SignatureView signatureView = null;
	/**
	 * Default currency label placed before the amount in the third receipt line; it is replaced on
	 * every non-null setCashSaleResponseData call.
	 */
	private String currencyLabel = "INR.";

	public CashSaleReceiptView(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public CashSaleReceiptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	public CashSaleReceiptView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs);
	}

	/**
	 * Reads attributes, then builds the layout; the children read the fields (stroke width,
	 * colors) in their own constructors, so every attribute must be applied before they are
	 * created here.
	 */
	private void init(AttributeSet attr) {
		if (isInEditMode()) {
			return;
		}

		listener = null;

		// Default rounded blue drawable shared by the component background and the action buttons
		// until an attribute replaces either one.
		GradientDrawable grad = new GradientDrawable();
		grad.setCornerRadius(8f);
		grad.setColor(Color.BLUE);
		componentBackground = actionBtnBackground = grad;

		// Each attribute is matched by a lowercase prefix of its name, and its value is read from
		// the res-auto namespace; a resource reference wins over a literal, and a literal color is
		// only parsed when it has at least six characters, otherwise the default stays.
		if (attr != null) {
			int count = attr.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String attrName = attr.getAttributeName(i);
				String value = attr.getAttributeValue(
						"http://schemas.android.com/apk/res-auto", attrName);
				attr.getAttributeNameResource(i);
				int attrResourceId = attr.getAttributeResourceValue(
						"http://schemas.android.com/apk/res-auto", attrName, 0);

				// Attributes that have no value in the res-auto namespace are skipped, so platform
				// attributes such as layout sizes never reach these branches.
				if (value != null && attrName != null) {
					if (attrName.toLowerCase().startsWith(
							"component_background")) {

						if (attrResourceId != 0) {
							componentBackground = getResources().getDrawable(
									attrResourceId);
						} else {
							if (value.length() >= 6) {
								// Color.parseColor throws IllegalArgumentException for text it
								// cannot parse, so a malformed color literal aborts construction.
								componentBackground = new ColorDrawable(
										Color.parseColor(value));
							}
						}
					} 
					else if (attrName.toLowerCase().startsWith("receipt_background_color")) {
						if (attrResourceId != 0) {
							receiptBackgroundColor = getResources().getInteger(
									attrResourceId);
						} else {
							if (value.length() >= 6) {
								receiptBackgroundColor = Color.parseColor(value);
							}
						}
					}
					else if (attrName.toLowerCase().startsWith("receipt_foreground_color")) {
						if (attrResourceId != 0) {
							receiptForegroundColor = getResources().getInteger(
									attrResourceId);
						} else {
							if (value.length() >= 6) {
								receiptForegroundColor = Color.parseColor(value);
							}
						}
					}
					else if (attrName.toLowerCase().startsWith("receipt_visibility")) {
						// Looked up by its fixed name rather than by attrName, and defaults to
						// false if the value is not a boolean.
						receiptVisible = attr.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "receipt_visibility", false);
					}
					else if (attrName.toLowerCase().startsWith("signature_visibility")) {
						signatureVisible = attr.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "signature_visibility", false);
					}
					else if (attrName.toLowerCase().startsWith(
							"signature_background_color")) {
						if (attrResourceId != 0) {
							signatureBackgroundColor = getResources().getInteger(
									attrResourceId);
						} else {
							if (value.length() >= 6) {
								signatureBackgroundColor = Color.parseColor(value);
							}
						}
					}
					else if (attrName.toLowerCase().startsWith(
					"signature_stroke_width")) {
						// Taken as a plain float in pixels with no density scaling, unlike the
						// dp-based default; a non-numeric value throws NumberFormatException.
						signatureStrokeWidth = Float.parseFloat(value);
					}
					
					else if (attrName.toLowerCase().startsWith(
							"signature_foreground_color")) {
						if (attrResourceId != 0) {
							signatureForegroundColor = getResources().getInteger(
									attrResourceId);
						} else {
							if (value.length() >= 6) {
								signatureForegroundColor = Color.parseColor(value);
							}
						}
					}
					else if (attrName.toLowerCase().startsWith(
							"signature_border_color")) {
						if (attrResourceId != 0) {
							signatureBorderColor = getResources().getInteger(
									attrResourceId);
						} else {
							if (value.length() >= 6) {
								signatureBorderColor = Color.parseColor(value);
							}
						}
						 
					} 
					else if (attrName.toLowerCase().startsWith(
							"actionbuttons_view_background")) {
						if (attrResourceId != 0) {
							actionBtnViewBackgroundColor = getResources().getInteger(
									attrResourceId);
						} else {
							if (value.length() >= 6) {
								actionBtnViewBackgroundColor = Color.parseColor(value);
							}
						}
					}  
					else if (attrName.toLowerCase().startsWith(
							"actionbuttons_background")) {

						if (attrResourceId != 0) {
							actionBtnBackground = getResources().getDrawable(
									attrResourceId);
						} else {
							if (value.length() >= 6) {
								actionBtnBackground = new ColorDrawable(
										Color.parseColor(value));
							}
						}
					} 
					else if (attrName.toLowerCase().startsWith(
							"actionbuttons_foreground_color")) {

						if (attrResourceId != 0) {
							actionBtnForegroundColor = getResources().getInteger(
									attrResourceId);
						} else {
							if (value.length() >= 6) {
								actionBtnForegroundColor = Color.parseColor(value);
							}
						}
					}
					else if (attrName.toLowerCase().startsWith(
							"actionbuttons_enable")) {
								// A boolean resource reference is resolved through Resources;
								// otherwise the literal is read as a boolean, defaulting to false.
								actionButtonsEnabled = attrResourceId != 0 ? getResources().getBoolean(attrResourceId) : attr.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", attrName, false); 
						}
				}
			}
		}

		// dp-to-px conversions with rounding; at density 2.0 the receipt strip is
		// (int)(60*2+0.5)=120 px tall, button text 40 px and padding 4 px.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		int height = (int) (60 * scale + 0.5f);
		int textTotampt = (int) (20 * scale + 0.5f);
		int padding = (int) (2 * scale + 0.5f);
		RelativeLayout mainViewLay = new RelativeLayout(context);

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mainViewLay.setBackgroundDrawable(componentBackground);
		} else {
			mainViewLay.setBackground(componentBackground);
		}

		// Stays null when the receipt is hidden; the later layout rules check receiptVisible
		// before touching it.
		RelativeLayout receipViewLay = null; 
		
		if (receiptVisible) {
			receiptView = new InvoiceInfoView(context);
			receipViewLay = new RelativeLayout(context);
			receipViewLay.setId(WisepadUtils.newViewId());
			receipViewLay.addView(receiptView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		RelativeLayout signaViewLay = null;
		if (signatureVisible) {
			signatureView = new SignatureView(context, null);
			signaViewLay = new RelativeLayout( context);
			signaViewLay.setId(WisepadUtils.newViewId());
			signaViewLay.addView(signatureView, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		}

		// Created even when buttons are disabled, but it only gets an id and is only added to the
		// layout when they are enabled.
		LinearLayout actionBtnLay =  new LinearLayout( context);

			
		if (actionButtonsEnabled) {
			actionBtnLay.setId(WisepadUtils.newViewId());
			actionBtnLay.setOrientation(LinearLayout.HORIZONTAL);
			actionBtnLay.setGravity(Gravity.CENTER_HORIZONTAL);
			actionBtnLay.setPadding(0, padding, 0, padding);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			lp.setMargins(padding, padding, padding, padding);

			Button clear = new Button(context);
			clear.setBackgroundColor(receiptBackgroundColor);
			clear.setTextColor(actionBtnForegroundColor);
			clear.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTotampt);
			clear.setText("Clear");
			clear.setGravity(Gravity.CENTER);
			
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				clear.setBackgroundDrawable(actionBtnBackground);
			} else {
				clear.setBackground(actionBtnBackground);
			}
			
			// Clear posts the listener call to the main looper and then wipes the pad at once, so
			// by the time onClickClear runs the signature is already cleared.
			clear.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					
					new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							    if(listener!=null)
			                    listener.onClickClear(v);
								
						}
					});
					
                  if (signatureView != null)
                  signatureView.clear();
				}
				
			}); 

			Button sumbit = new Button(context);
			sumbit.setBackgroundColor(receiptBackgroundColor);
			sumbit.setTextColor(actionBtnForegroundColor);
			sumbit.setTextSize( textTotampt);
			sumbit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTotampt);
			sumbit.setText("Submit");
			sumbit.setGravity(Gravity.CENTER);
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				sumbit.setBackgroundDrawable(actionBtnBackground);
			} else {
				sumbit.setBackground(actionBtnBackground);
			}

			sumbit.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
				   // Submit is allowed when there is no signature pad at all or when at least one
				   // stroke has started; otherwise only a short toast is shown and the listener is
				   // not called.
				   if(signatureView == null || signatureView.hasSignature){
					new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
						public void run() {
						    if(listener!=null)
		                      listener.onClickSubmit(v);
							
					}
					});
				   }else{
					   new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
							public void run() { 
								Toast.makeText(context, "please sign receipt to proceed", Toast.LENGTH_SHORT).show();
							}
						});  
							
				   }
					
				}
			});

			actionBtnLay.addView(clear, lp);
			actionBtnLay.addView(sumbit, lp);
		}

		// The signature area fills the space between the receipt strip (if present) and the button
		// row (if present); with neither it takes the whole component.
		RelativeLayout.LayoutParams signLp = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (receiptVisible) {
			signLp.addRule(RelativeLayout.BELOW, receipViewLay.getId());
		}
		if (actionButtonsEnabled) {
			signLp.addRule(RelativeLayout.ABOVE, actionBtnLay.getId());
		}

		RelativeLayout.LayoutParams btnLayLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The button row is pinned to the bottom, so the signature area's ABOVE rule keeps it
		// clear of the buttons.
		btnLayLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		if (receiptVisible) {
			// The receipt strip gets the fixed 60 dp height computed above and sits at the top by
			// default.
			mainViewLay.addView(receipViewLay, LayoutParams.MATCH_PARENT, height);
		}
		if (signatureVisible) { 
			mainViewLay.addView(signaViewLay, signLp);
		}

		if (actionButtonsEnabled) {
			mainViewLay.addView(actionBtnLay, btnLayLp);
		}
		// Everything lives inside one inner RelativeLayout that carries the component background.
		addView(mainViewLay);
	}
 
	
	
	/**
	 * Replaces any earlier listener; a null listener makes button clicks do nothing beyond
	 * clearing the pad or showing the toast.
	 */
	public void setOnClickCardSaleReceiptViewListener(OnClickCardSaleReceiptViewListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Null data is ignored and leaves both the data and the label unchanged.
	 */
	public void setCashSaleResponseData(CashSaleResponseData responseData,String currencyLabel) {
		if(responseData!=null){
		   this.responseData = responseData;
		   this.currencyLabel = currencyLabel;
		   // The receipt text is baked into a bitmap in onSizeChanged, so once the strip has a
		   // real size it is re-rendered by calling onSizeChanged directly; before the first
		   // layout the normal size change does the rendering.
		   if (receiptView != null && receiptView.getWidth() > 0 && receiptView.getHeight() > 0) {
			   receiptView.onSizeChanged(receiptView.getWidth(), receiptView.getHeight(), receiptView.getWidth(), receiptView.getHeight());
			   receiptView.invalidate();
		   }
		   invalidate();
		}
	}
	
	/**
	 * Requires the signature pad to exist, i.e. signature_visibility must not have been false; it
	 * reports true from the first touch down until the next clear.
	 */
	public boolean isSignatureDrawn() {
		return signatureView.hasSignature;
	}
	
	public void clearSignature() {
		signatureView.clear();
	}
	
	/**
	 * Returns a newly rendered bitmap built from stored strokes, not the on-screen bitmap; the pad
	 * must already have been laid out.
	 */
	public Bitmap getSignature() {
		
		return signatureView.getSignatureBitmapInversed(); 
	}
	
	
	// setters and getters

	@Override
	public void setBackground(Drawable background) {
		// Only the field is updated; the inner layout took the drawable during init.
		componentBackground = background;
		invalidate();
		requestLayout();
	}
	
	public Drawable getBackgroundColor() {
		return componentBackground;
	}
	
	/**
	 * The color setters here store the value and invalidate; the child views and buttons read
	 * these fields when they build their paints or bitmaps, so a change shows only where a field
	 * is read again later.
	 */
	public void setReceiptBackGroundColor(int color){
		receiptBackgroundColor = color;
		invalidate();
	}
	
	public int getReceiptBackGroundColor(){
		return receiptBackgroundColor;
	}
	
	public void setReceiptForeGroundColor(int color){
		receiptForegroundColor = color;
		invalidate();
	}
	
	public int getReceiptForeGroundColor(){
		return receiptForegroundColor;
	}
	
	public void setSignatureBackGroundColor(int color){
		signatureBackgroundColor = color;  
		invalidate();
	}
	
	public int getSignatureBackGroundColor(){
		return signatureBackgroundColor;
	}
	
	public void setSignatureForeGroundColor(int color){
		signatureForegroundColor = color;
		invalidate();
	}
	
	public int getSignatureForeGroundColor(){
		return signatureForegroundColor;
	}
	
	public void setSignatureStrokeWidth(float strokeWidth){
		signatureStrokeWidth = strokeWidth;
		invalidate();
	}
	
	public float getSignatureStrokeWidth(){
		return signatureStrokeWidth;
	}
	public void setActionBtnViewBackGroundColor(int color){
		actionBtnViewBackgroundColor = color;
		invalidate();
	}
	
	public int getActionBtnViewBackGroundColor(){
		return actionBtnViewBackgroundColor;
	}

	public void setActionBtnBackGround(Drawable background){
		actionBtnBackground = background;
		invalidate();
	}
	
	public Drawable getActionBtnBackGround(){
		return actionBtnBackground;
	}

	public void setActionBtnForeGroundColor(int color){
		actionBtnForegroundColor = color;
		invalidate();
	}
	
	public float getActionBtnForeGroundColor(){
		return actionBtnForegroundColor;
	} 
	
	
   /**
    * Produces compressed JPEG bytes of the signature scaled by BitmapScaler in FIT mode to a 400 x
    * 120 target.
    */
   public byte[] getCashSaleSignatureData() {
	    int width = 400;
		int height = 120; 
	   Bitmap signature = signatureView.getSignatureBitmapInversed();
	   Bitmap resized = BitmapScaler.createScaledBitmap(signature, width, height, BitmapScaler.ScaleMode.FIT);  
	   // The full-size render is recycled once the scaled copy exists, since only the scaled one
	   // is compressed.
	   signature.recycle();
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();   
	   // JPEG quality 80 into an in-memory stream; the returned array is the complete encoded
	   // image.
	   resized.compress(Bitmap.CompressFormat.JPEG, 80, baos);   
	      
	   return baos.toByteArray();
   }
 
        /**
         * Draws the three receipt lines once per size change into a cached bitmap, and onDraw just
         * blits that bitmap.
         */
        protected class InvoiceInfoView extends View {
        	public Bitmap invoiceBitmap = null;   
        	
        	private Paint textPaint = null;
        	
			public InvoiceInfoView(Context context) {
				super(context);
				setFocusable(true);
				textPaint = new Paint();
				textPaint.setColor(receiptForegroundColor);
				textPaint.setTextSize((15 * getResources().getDisplayMetrics().density));
			}
			
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				textPaint.setAntiAlias(true); 
				
				// A new bitmap matching the view's current size is created each time, and all text
				// is redrawn from responseData and currencyLabel of the outer view.
				invoiceBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
				Canvas canvas = new Canvas(invoiceBitmap); 
				canvas.drawColor(receiptBackgroundColor);

				final float scale = getResources().getDisplayMetrics().density;
				
				textPaint.setAntiAlias(true);  
				
		        String invoiceLine1 = " Invoice No: "+responseData.getInvoiceNo()+" Voucher No: "+responseData.getVoucherNo();
		        String invoiceLine2 = " DATE/TIME: "+responseData.getDate();
		        String invoiceLine3 = " AMT: "+currencyLabel+" "+responseData.getTrxAmount();
		
		        // Lines are stacked from the top: each baseline moves down by that line's text
		        // bound height plus 6 px; with bounds 20 px tall the baselines are at 26, 52 and
		        // 78.
		        int x = 2;
		        int y = 0; 

		         Rect r = new Rect();
		   
		         // Text is 12 dp, overriding the 15 dp set in the constructor; at density 2.0 that
		         // is 24 px.
		         int textTotampt = (int) (12 * scale);
		         textPaint.setTextSize(textTotampt);
		    
		         // Each line is lowercased before measuring and drawing, so the labels and the
		         // data values appear in lowercase.
		         invoiceLine1 = invoiceLine1.toLowerCase(); 
		         textPaint.getTextBounds( invoiceLine1, 0, invoiceLine1.length(), r);  
		         y = y + r.height() + 6;
		         canvas.drawText(invoiceLine1, x, y, textPaint);
		   
		         invoiceLine2 = invoiceLine2.toLowerCase();  
		         textPaint.getTextBounds( invoiceLine2, 0, invoiceLine2.length(), r);  
		         y = y + r.height() + 6;
		         canvas.drawText(invoiceLine2, x, y, textPaint);
		   
		         invoiceLine3 = invoiceLine3.toLowerCase();  
		         textPaint.getTextBounds( invoiceLine3, 0, invoiceLine3.length(), r);   
		         y = y + r.height() + 6;
		         canvas.drawText(invoiceLine3, x, y, textPaint); 
		 
			}
			
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				// Only draws the cached bitmap, so new data appears only after onSizeChanged has
				// run again.
				canvas.drawBitmap(invoiceBitmap, 0, 0, textPaint);
			}
               
        }

	/**
	 * View has implement touch listener for making signature on screen. Create
	 * All require path for signature. Also Create canvas and paint for bit map
	 * formation.Also created outer Rectangle of signature.Signature will be only
	 * captured when view has value(Drawn).
	 */
	protected class SignatureView extends View {
		/**
		 * Used to paint the border and the placeholder word into the bitmap, and to blit that
		 * bitmap in onDraw.
		 */
		private Paint canvasPaint;
		public Paint strokePaint;
		/**
		 * Copies of each finished stroke, kept so getSignatureBitmapInversed can replay them on a
		 * new bitmap; cleared by clear.
		 */
		private ArrayList<Path> strokes = null;
		/**
		 * Holds the border, placeholder and every finished stroke; the stroke in progress lives
		 * only in currentPath until endStroke.
		 */
		public Bitmap signatureBitmap;
		private Canvas bitmapCanvas;
		private Path currentPath;
		public boolean modified = false;
		private float lastX;
		private float lastY;
		boolean frameDrawn = false;
		/**
		 * Set on the first touch down and reset only by clear; the Submit button and
		 * isSignatureDrawn read it.
		 */
		public boolean hasSignature = false;

		public SignatureView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setFocusable(true);
			setFocusableInTouchMode(true);
			strokes = new ArrayList<Path>();
			strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setDither(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint.setColor(Color.parseColor("#606062"));
			// Stroke width is read once from the outer field here, so later calls to
			// setSignatureStrokeWidth do not change the on-screen pen.
			strokePaint.setStrokeWidth(signatureStrokeWidth);
			currentPath = new Path();

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Rebuild the drawing bitmap once the view has a real size
			if (w != 0 && h != 0) {
				initCanvas(w, h);
			}

		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The finished strokes come from the bitmap and the in-progress stroke is drawn live
			// on top, so the user sees it before the finger lifts.
			canvas.drawBitmap(signatureBitmap, 0, 0, canvasPaint);
			canvas.drawPath(currentPath, strokePaint);
		}

		/**
		 * Fills the new bitmap with the signature background, draws a 1 px border on all four
		 * edges, and centers the placeholder word; any strokes drawn before a size change are not
		 * redrawn into the new bitmap.
		 */
		private void initCanvas(int w, int h) {
			canvasPaint = new Paint(Paint.DITHER_FLAG);
			int newW = w;
			int newH = h;
			signatureBitmap = Bitmap.createBitmap(newW, newH, Config.ARGB_8888);
			bitmapCanvas = new Canvas(signatureBitmap);
			bitmapCanvas.drawColor(signatureBackgroundColor);
			canvasPaint.setTextSize(signatureTextSize);
			canvasPaint.setAntiAlias(true);
			frameDrawn = true;

			Paint pt = new Paint();
			pt.setColor(signatureBorderColor);
			pt.setStrokeWidth(2);
			pt.setStyle(Paint.Style.STROKE);
 
			canvasPaint.setColor(signatureBorderColor);
			bitmapCanvas.drawRect(0, 0, bitmapCanvas.getWidth(), 1, canvasPaint);
			bitmapCanvas.drawRect(0, 0, 1, bitmapCanvas.getHeight(), canvasPaint);
			bitmapCanvas.drawRect(0, bitmapCanvas.getHeight() - 1,   bitmapCanvas.getWidth(), bitmapCanvas.getHeight(), canvasPaint);
			bitmapCanvas.drawRect(bitmapCanvas.getWidth() - 1, 0,   bitmapCanvas.getWidth(), bitmapCanvas.getHeight(), canvasPaint);
			bitmapCanvas.save();

			// Placeholder text is 25 px for canvases up to 400 px wide and 40 px for wider ones.
			if (bitmapCanvas.getWidth() <= 400) {
				canvasPaint.setTextSize(25);
			} else {
				canvasPaint.setTextSize(40);
			}

			Rect r = new Rect();
			canvasPaint.setColor(signatureForegroundColor);
			canvasPaint.getTextBounds("signature", 0, "signature".length(), r);

			pt.setColor(signatureForegroundColor);
			Rect bounds = new Rect(0, 0, bitmapCanvas.getWidth(),	bitmapCanvas.getHeight());

			pt.setColor(signatureForegroundColor);
			RectF bounds2 = new RectF(bounds);

			// Centering: right and bottom first hold the text width and line height, then left and
			// top become the centered offsets; for a 600 px wide canvas and 160 px wide text, left
			// = (600-160)/2 = 220.
			bounds2.right  = canvasPaint.measureText("signature", 0, "signature".length());
			bounds2.bottom = canvasPaint.descent() - canvasPaint.ascent();
			bounds2.left   += (bounds.width() - bounds2.right) / 2.0f;
			bounds2.top    += (bounds.height() - bounds2.bottom) / 2.0f;

			// ascent() is negative, so top minus ascent moves the baseline down by the ascent,
			// putting the text's top at the centered position.
			bitmapCanvas.drawText("signature", bounds2.left, bounds2.top
					- canvasPaint.ascent(), canvasPaint);
			bitmapCanvas.save(); 
			// Restores the smaller default text size after the placeholder is drawn at 25 or 40
			// px.
			canvasPaint.setTextSize(signatureTextSize );
			bitmapCanvas.save();
		}

		/**
		 * Renders a separate bitmap of the same size as the pad: white fill, a border stroked in
		 * the border color, the placeholder word near the bottom-left, then every stored stroke
		 * replayed with a paint matching strokePaint; the stroke still in progress is not
		 * included.
		 */
		protected Bitmap getSignatureBitmapInversed() {
			Paint linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setDither(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeJoin(Paint.Join.ROUND);
			linePaint.setStrokeCap(Paint.Cap.ROUND);
			linePaint.setColor(Color.parseColor("#606062"));
			linePaint.setStrokeWidth(signatureStrokeWidth);

			Paint canvasPaint = new Paint(Paint.DITHER_FLAG);
			Bitmap sigBitmap = Bitmap.createBitmap(signatureBitmap.getWidth(), signatureBitmap.getHeight(), Config.ARGB_8888);
			Canvas sigCanvas = new Canvas(sigBitmap);
			sigCanvas.drawColor(Color.WHITE); 
			 
		  	canvasPaint.setTextSize(signatureTextSize);
			canvasPaint.setAntiAlias(true);
			frameDrawn = true;

			Paint pt = new Paint();
			pt.setAntiAlias(true);
			pt.setDither(true);
			pt.setStyle(Paint.Style.FILL);
			pt.setColor(Color.WHITE);
			// The full white fill is repeated with a paint, on top of the drawColor call above,
			// before the border is added.
			sigCanvas.drawRect(0, 0, sigCanvas.getWidth(), sigCanvas.getHeight(), pt);

			pt.setStyle(Paint.Style.STROKE);
			pt.setColor(signatureBorderColor);
			sigCanvas.drawRect(1, 2, sigCanvas.getWidth() - 1,
					sigCanvas.getHeight() - 1, pt);

			Rect r = new Rect();
			canvasPaint.getTextBounds("signature", 0, "signature".length(), r);

			canvasPaint.setColor(signatureForegroundColor);
			// The word starts 20 px from the left, with its baseline one text-bound height above
			// the bottom edge.
			sigCanvas.drawText("signature", 20,sigCanvas.getHeight() - r.height(), canvasPaint);

			for (int i = 0; i < strokes.size(); i++) {
				sigCanvas.drawPath(strokes.get(i), linePaint);
			} 
			
			
			return sigBitmap;
		}

		/**
		 * The first stroke after a clear wipes the placeholder first, since drawBorderIfUnsigned
		 * only acts while hasSignature is still false.
		 */
		private void startStroke(float x, float y) {
			drawBorderIfUnsigned(); 
			hasSignature = true;
			currentPath.reset();
			currentPath.moveTo(x, y);
			lastX = x;
			lastY = y;
		}

		/**
		 * Points closer than 4 px in both axes are dropped; otherwise a quadratic segment uses the
		 * previous point as control and ends at the midpoint, e.g. from (10,10) a move to (20,10)
		 * gives control (10,10) and end (15,10), while a move to (12,13) is ignored.
		 */
		private void continueStroke(float x, float y) {
			// Bezier Path (better segment)
			float tolerance = 4.0f;
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			if (dx >= tolerance || dy >= tolerance) {
				currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
			}
		}

		private void endStroke() {
			// Extends the curve to the last accepted point, since quadTo only ever reached the
			// midpoint.
			currentPath.lineTo(lastX, lastY);
			bitmapCanvas.drawPath(currentPath, strokePaint);
			// A copy is stored because currentPath is reset and reused for the next stroke.
			strokes.add(new Path(currentPath));
			currentPath.reset();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float eventX = event.getX();
			float eventY = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stops parent views such as scroll containers from intercepting the gesture
				// mid-stroke; the flag is released on ACTION_UP.
				getParent().requestDisallowInterceptTouchEvent(true);
				startStroke(eventX, eventY);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(eventX, eventY);
				invalidate();
				// Only set here; nothing in this class reads it.
				modified = true;
				break;
			case MotionEvent.ACTION_UP:
				
				endStroke();
				invalidate();
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			// Returning true claims the whole gesture, which is what makes the view receive the
			// following MOVE and UP events.
			return true;
		}

		/**
		 * Repaints the background, border and centered placeholder much as initCanvas does, then
		 * resets hasSignature and drops all stored strokes; it needs initCanvas to have run first.
		 */
		public void clear() {
			bitmapCanvas.drawColor(signatureBackgroundColor);
			 
			hasSignature = false;
			frameDrawn = true;

			canvasPaint.setColor(signatureBorderColor);
			bitmapCanvas.drawRect(0, 0, bitmapCanvas.getWidth(), 1, canvasPaint);
			bitmapCanvas.drawRect(0, 0, 1, bitmapCanvas.getHeight(), canvasPaint);
			bitmapCanvas.drawRect(0, bitmapCanvas.getHeight() - 1,   bitmapCanvas.getWidth(), bitmapCanvas.getHeight(), canvasPaint);
			bitmapCanvas.drawRect(bitmapCanvas.getWidth() - 1, 0,   bitmapCanvas.getWidth(), bitmapCanvas.getHeight(), canvasPaint);

			Rect r = new Rect();
			canvasPaint.getTextBounds("signature", 0, "signature".length(), r);

			if (bitmapCanvas.getWidth() <= 400) {
				canvasPaint.setTextSize(25);
			} else {
				canvasPaint.setTextSize(40);
			}

			canvasPaint.setColor(signatureForegroundColor);
			Rect bounds = new Rect();
			canvasPaint.getTextBounds("signature", 0, "signature".length(), bounds);

			Rect canvasBounds = new Rect(0, 0, bitmapCanvas.getWidth(),
					bitmapCanvas.getHeight());
			RectF bounds2 = new RectF(canvasBounds);

			bounds2.right = canvasPaint.measureText("signature", 0,   "signature".length());
			bounds2.bottom = canvasPaint.descent() - canvasPaint.ascent();
			bounds2.left += (canvasBounds.width() - bounds2.right) / 2.0f;
			bounds2.top += 
					(canvasBounds.height() - bounds2.bottom) / 2.0f;

			bitmapCanvas.drawText("signature", bounds2.left, bounds2.top
					- canvasPaint.ascent(), canvasPaint);
			invalidate();

			// Emptying the list also empties future getSignatureBitmapInversed renders, which
			// replay only these paths.
			strokes.clear();
			invalidate();

		}

		/**
		 * Paints background and border only, with no placeholder text, so the first stroke lands
		 * on a blank pad.
		 */
		public void drawBorderIfUnsigned() {

			if (!hasSignature) {

				bitmapCanvas.drawColor(signatureBackgroundColor);
				canvasPaint.setColor(signatureBorderColor);
				bitmapCanvas.drawRect(0, 0, bitmapCanvas.getWidth(), 1, canvasPaint);
				bitmapCanvas.drawRect(0, 0, 1, bitmapCanvas.getHeight(), canvasPaint);
				bitmapCanvas.drawRect(0, bitmapCanvas.getHeight() - 1, bitmapCanvas.getWidth(), bitmapCanvas.getHeight(), canvasPaint);
				bitmapCanvas.drawRect(bitmapCanvas.getWidth() - 1, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight(), canvasPaint);

			}

		}

	}


}
