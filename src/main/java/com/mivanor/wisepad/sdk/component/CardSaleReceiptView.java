/*
 * Builds a card-sale receipt panel inside a RelativeLayout: a fixed-height text strip drawn from
 * the sale data, a touch signature pad below it, and an optional bottom row of Clear and Submit
 * buttons. init reads custom XML attributes into colour, size and visibility fields, then creates
 * the child views from those fields. Setters later only store a field and invalidate, so the inner
 * views pick up new values only when they next rebuild their bitmaps, on a size change or clear;
 * button colours stay as set in init. setCardSaleResponseData supplies the sale and the
 * signature-required flag, which the inner views read when drawing and on touch. getSignature and
 * getCardSaleSignatureData rebuild a white-background copy of the pad for export.
 */
package com.mivanor.wisepad.sdk.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivanor.wisepad.sdk.dialog.BitmapScaler;
import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class CardSaleReceiptView extends RelativeLayout {

    /**
     * Kept because init runs before any child exists and needs a Context to create them; the
     * Submit handler also uses it for its Toast.
     */
    private Context context = null;

    /**
     * Applied to mainLayout once during init. It starts as the rounded blue drawable that init
     * also assigns to actionBtnBackground, so both fields hold one object until an attribute
     * replaces one of them.
     */
    private Drawable background = null;
    private int receiptBackgroundColor = Color.WHITE;
    private int receiptForegroundColor = Color.BLACK;
    private int signatureBackgroundColor = Color.BLACK;
    private int signatureForegroundColor = Color.WHITE;
    private int signatureBorderColor = Color.BLACK;
    /**
     * The default is 5dp in pixels, for example 10px at density 2.0. SignatureView copies this
     * into its live stroke paint only when it is constructed, while the export in
     * getSignatureBitmapInversed reads the field each time.
     */
    private float signatureStrokeWidth = 5 * getResources().getDisplayMetrics().density;
    /**
     * Size that bitmapPaint is set back to after the pad's placeholder label is drawn at its own
     * fixed size.
     */
    private float signatureTextSize = 15 * getResources().getDisplayMetrics().density;
    private int actionBtnViewBackgroundColor = Color.WHITE;
    private Drawable actionBtnBackground = null;
    private int actionBtnForegroundColor = Color.WHITE;
    /**
     * Off by default, so the button row exists only when the actionbuttons_enable attribute turns
     * it on.
     */
    private boolean actionButtonsEnabled = false;
    /**
     * Both are true by default. An XML attribute that is not a boolean falls back to false, which
     * hides that part.
     */
    private boolean receiptVisible = true, signatureVisible = true;

    /**
     * Replaced only by a non-null argument to setCardSaleResponseData, so ReceiptTextView always
     * has an object to read, even if it is empty.
     */
    private CardSaleResponseData cardSaleResponseData = new CardSaleResponseData();

    private OnClickCardSaleReceiptViewListener clickListener = null;

    /**
     * Each stays null when its visibility attribute is false. The public methods check
     * signatureView for null for this reason.
     */
    private ReceiptTextView receiptView = null;
    private SignatureView signatureView = null;

    /**
     * Copied from the response data. When true, the pad shows a "signature" placeholder, commits
     * strokes to its bitmap, and Clear and clearSignature wipe it. When false, it shows "pin
     * verified ok" and the strokes do not stay on screen.
     */
    public boolean mIsSgnatureRequired = false;
    /**
     * Printed before the amount on the receipt; replaced by the currCode passed to
     * setCardSaleResponseData.
     */
    private String currencySymbol = "INR.";

    /**
     * Each constructor stores the context before calling init, because init builds the child views
     * with that field.
     */
    public CardSaleReceiptView(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public CardSaleReceiptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public CardSaleReceiptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    /**
     * Parses the attributes first, then builds the children, because every child reads the parsed
     * fields when it is created. In the layout editor it returns at once, so the preview shows an
     * empty view.
     */
    private void init(AttributeSet attrs) {
        if (isInEditMode())
            return;
        clickListener = null;

        // The default background is a solid blue with corners rounded by 8 raw pixels, not scaled
        // by density.
        GradientDrawable drawable = new GradientDrawable();
        //Specify the corner radius in pixels
        drawable.setCornerRadius(8);
        //Set the solid background color
        drawable.setColor(Color.BLUE);
        this.actionBtnBackground = drawable;
        this.background = drawable;

        if (attrs != null) {
            // Each attribute is looked up by name in the app namespace. valueSrc is non-zero when
            // the value is a resource reference, and a literal string is parsed directly
            // otherwise.
            for (int index = 0; index < attrs.getAttributeCount(); index++) {
                String nameString = attrs.getAttributeName(index);
                String valueString = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", nameString);
                attrs.getAttributeNameResource(index);
                int valueSrc = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", nameString, 0);

                // Skips attributes with no value in the app namespace, such as android: ones, so
                // they never reach the name matching below.
                if (valueString == null || nameString == null) {
                    continue;
                }

                // Names are matched by lowercase prefix, so any attribute that starts with a
                // listed name also matches.
                if (nameString.toLowerCase().startsWith("component_background")) {
                    if (valueSrc != 0) {
                        background = getResources().getDrawable(valueSrc);
                    } else {
                        // Literal colours shorter than six characters are ignored and the default
                        // stays. For example "#FFF" is skipped while "#FF0000" is parsed;
                        // Color.parseColor throws on an unparseable string of six or more
                        // characters.
                        if (valueString.length() >= 6) {
                            background = new ColorDrawable(Color.parseColor(valueString));
                        }
                    }
                } else if (nameString.toLowerCase().startsWith("receipt_background_color")) {
                    if (valueSrc != 0) {
                        receiptBackgroundColor = getResources().getInteger(valueSrc);
                    } else {
                        if (valueString.length() >= 6) {
                            receiptBackgroundColor = Color.parseColor(valueString);
                        }
                    }
                } else if (nameString.toLowerCase().startsWith("receipt_foreground_color")) {
                    if (valueSrc != 0) {
                        receiptForegroundColor = getResources().getInteger(valueSrc);
                    } else {
                        if (valueString.length() >= 6) {
                            receiptForegroundColor = Color.parseColor(valueString);
                        }
                    }
                } else if (nameString.toLowerCase().startsWith("receipt_visibility")) {
                    // Reads the fixed attribute name with a default of false, so a value that is
                    // not a boolean hides the receipt strip.
                    receiptVisible = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "receipt_visibility", false);
                } else if (nameString.toLowerCase().startsWith("signature_visibility")) {
                    signatureVisible = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "signature_visibility", false);
                } else if (nameString.toLowerCase().startsWith("signature_background_color")) {
                    if (valueSrc != 0) {
                        signatureBackgroundColor = getResources().getInteger(valueSrc);
                    } else {
                        if (valueString.length() >= 6) {
                            signatureBackgroundColor = Color.parseColor(valueString);
                        }
                    }
                } else if (nameString.toLowerCase().startsWith("signature_stroke_width")) {
                    // Parsed as raw pixels and not scaled by density, so it replaces the
                    // density-scaled default as is. A non-numeric value throws
                    // NumberFormatException.
                    signatureStrokeWidth = Float.parseFloat(valueString);
                } else if (nameString.toLowerCase().startsWith("signature_foreground_color")) {
                    if (valueSrc != 0) {
                        signatureForegroundColor = getResources().getInteger(valueSrc);
                    } else {
                        if (valueString.length() >= 6) {
                            signatureForegroundColor = Color.parseColor(valueString);
                        }
                    }
                } else if (nameString.toLowerCase().startsWith("signature_border_color")) {
                    if (valueSrc != 0) {
                        signatureBorderColor = getResources().getInteger(valueSrc);
                    } else {
                        if (valueString.length() >= 6) {
                            signatureBorderColor = Color.parseColor(valueString);
                        }
                    }
                } else if (nameString.toLowerCase().startsWith("actionbuttons_view_background")) {
                    if (valueSrc != 0) {
                        actionBtnViewBackgroundColor = getResources().getInteger(valueSrc);
                    } else {
                        if (valueString.length() >= 6) {
                            actionBtnViewBackgroundColor = Color.parseColor(valueString);
                        }
                    }
                } else if (nameString.toLowerCase().startsWith("actionbuttons_background")) {
                    if (valueSrc != 0) {
                        actionBtnBackground = getResources().getDrawable(valueSrc);
                    } else {
                        if (valueString.length() >= 6) {
                            actionBtnBackground = new ColorDrawable(Color.parseColor(valueString));
                        }
                    }
                } else if (nameString.toLowerCase().startsWith("actionbuttons_foreground_color")) {
                    if (valueSrc != 0) {
                        actionBtnForegroundColor = getResources().getInteger(valueSrc);
                    } else {
                        if (valueString.length() >= 6) {
                            actionBtnForegroundColor = Color.parseColor(valueString);
                        }
                    }
                } else if (nameString.toLowerCase().startsWith("actionbuttons_enable")) {
                    // A boolean resource reference is resolved through Resources; otherwise the
                    // literal value is read as a boolean with a default of false.
                    if (valueSrc != 0) {
                        actionButtonsEnabled = getResources().getBoolean(valueSrc);
                    } else {
                        actionButtonsEnabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", nameString, false);
                    }
                }
            }
        }

        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0 this gives
        // componentHeight 180, textSize 40 and actionButtonHeight 4.
        float dpToPx = getContext().getResources().getDisplayMetrics().density;
        int componentHeight = (int) (90 * dpToPx + 0.5f);
        int textSize = (int) (20 * dpToPx + 0.5f);
        int actionButtonHeight = (int) (2 * dpToPx + 0.5f);

        RelativeLayout mainLayout = new RelativeLayout(context);

        // View.setBackground exists from API 16, so older platforms use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16)
            mainLayout.setBackgroundDrawable(background);
        else
            mainLayout.setBackground(background);

        RelativeLayout receiptLayout = null;
        // The receipt view is wrapped in a RelativeLayout with a fresh id, so the signature layout
        // can be placed BELOW that id.
        if (receiptVisible) {
            //ReceiptText
            receiptView = new ReceiptTextView(context);
            receiptLayout = new RelativeLayout(context);
            receiptLayout.setId(WisepadUtils.newViewId());
            receiptLayout.addView(receiptView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        //Signature
        RelativeLayout signatureLayout = null;
        if (signatureVisible) {
            signatureView = new SignatureView(context, null);
            signatureLayout = new RelativeLayout(context);
            signatureLayout.setId(WisepadUtils.newViewId());
            signatureLayout.addView(signatureView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        //Action Button
        LinearLayout actionBtnLay = new LinearLayout(context);
        // The LinearLayout is always created, but it gets an id and buttons only here, and it is
        // added to mainLayout only when the buttons are enabled.
        if (actionButtonsEnabled) {
            actionBtnLay.setId(WisepadUtils.newViewId());
            actionBtnLay.setOrientation(LinearLayout.HORIZONTAL);
            actionBtnLay.setGravity(Gravity.CENTER_HORIZONTAL);
            // actionButtonHeight (2dp) is used as padding and margin around the buttons, not as
            // their height.
            actionBtnLay.setPadding(0, actionButtonHeight, 0, actionButtonHeight);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(actionButtonHeight, actionButtonHeight, actionButtonHeight, actionButtonHeight);

            Button clearBtn = new Button(context);
            // This background colour is replaced a few lines below by actionBtnBackground, which
            // is the background the button ends up with.
            clearBtn.setBackgroundColor(receiptBackgroundColor);
            clearBtn.setTextColor(actionBtnForegroundColor);
            // textSize is already in pixels, so the unit is given as PX to keep it from being
            // scaled a second time.
            clearBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            clearBtn.setText("Clear");
            clearBtn.setGravity(Gravity.CENTER);
            if (Build.VERSION.SDK_INT < 16)
                clearBtn.setBackgroundDrawable(actionBtnBackground);
            else
                clearBtn.setBackground(actionBtnBackground);
            // The listener call is posted to the main looper, so it runs after this click returns.
            // The pad is wiped first, within the click, and only when a signature is required.
            clearBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {

                            if (clickListener != null) {
                                clickListener.onClickClear(view);
                            }
                        }
                    });

                    if (mIsSgnatureRequired && signatureView != null) {
                        signatureView.clear();
                    }
                }
            });

            Button submitBtn = new Button(context);
            submitBtn.setBackgroundColor(receiptBackgroundColor);
            submitBtn.setTextColor(actionBtnForegroundColor);
            submitBtn.setTextSize(textSize);
            submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            submitBtn.setText("Submit");
            submitBtn.setGravity(Gravity.CENTER);
            if (Build.VERSION.SDK_INT < 16)
                submitBtn.setBackgroundDrawable(actionBtnBackground);
            else
                submitBtn.setBackground(actionBtnBackground);
            submitBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // Submit is blocked with a Toast only when a signature is required, the pad
                    // exists and no stroke has started. signatureDrawn turns true on the first
                    // touch-down, so even a single tap lets Submit through.
                    if (mIsSgnatureRequired && signatureView != null && !signatureView.signatureDrawn) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "please sign receipt to proceed", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                if (clickListener != null) {
                                    clickListener.onClickSubmit(view);
                                }
                            }
                        });
                    }

                }
            });

            // Both buttons share one LayoutParams object, so they get the same wrap width and the
            // same margins.
            actionBtnLay.addView(clearBtn, layoutParams);
            actionBtnLay.addView(submitBtn, layoutParams);
        }

        // Despite its name, this is used for the signature layout. It fills the space between the
        // receipt strip (BELOW) and the button row (ABOVE), and each rule is added only when that
        // sibling is present.
        RelativeLayout.LayoutParams reiptLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (receiptVisible) {
            reiptLayoutParam.addRule(RelativeLayout.BELOW, receiptLayout.getId());
        }
        if (actionButtonsEnabled) {
            reiptLayoutParam.addRule(RelativeLayout.ABOVE, actionBtnLay.getId());
        }
        // Used for the button row, which is pinned to the bottom of mainLayout and only as tall as
        // the buttons.
        RelativeLayout.LayoutParams signLayoutparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        signLayoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (receiptVisible) {
            // The receipt strip has a fixed height of componentHeight (90dp) and takes the full
            // width.
            mainLayout.addView(receiptLayout, ViewGroup.LayoutParams.MATCH_PARENT, componentHeight);
        }
        if (signatureVisible) {
            mainLayout.addView(signatureLayout, reiptLayoutParam);
        }
        if (actionButtonsEnabled) {
            mainLayout.addView(actionBtnLay, signLayoutparams);
        }

        addView(mainLayout);

    }

    public void setOnClickCardSaleReceiptViewListener(OnClickCardSaleReceiptViewListener listener) {
        this.clickListener = listener;
    }

    /**
     * A null argument is ignored. The receipt text and the pad's placeholder are drawn into
     * bitmaps on size change (and the placeholder also on clear), so data set after the views are
     * sized appears only when those bitmaps are next rebuilt; invalidate alone only repeats
     * onDraw.
     */
    public void setCardSaleResponseData(CardSaleResponseData cardSaleResponseData, String currCode) {
        if (cardSaleResponseData != null) {
            this.cardSaleResponseData = cardSaleResponseData;
            this.currencySymbol = currCode;
            this.mIsSgnatureRequired = cardSaleResponseData.isSignatureRequired();
            invalidate();
        }
    }

    /**
     * Returns false when the signature pad is hidden.
     */
    public boolean isSignatureDrawn() {
        return signatureView != null && signatureView.signatureDrawn;
    }

    /**
     * Does nothing unless a signature is required, which matches the Clear button's behaviour.
     */
    public void clearSignature() {
        if (this.mIsSgnatureRequired && signatureView != null) {
            signatureView.clear();
        }
    }

    /**
     * Returns the export rendering (white background, strokes in black), not the on-screen bitmap,
     * or null when there is no pad.
     */
    public Bitmap getSignature() {
        return signatureView == null ? null : signatureView.getSignatureBitmapInversed();
    }

    /**
     * Only stores the drawable and does not pass it to the superclass. mainLayout got its
     * background from this field during init.
     */
    @Override
    public void setBackground(Drawable drawable) {
        this.background = drawable;
        invalidate();
        requestLayout();
    }

    public Drawable getBackgroundColor() {
        return background;
    }

    /**
     * Each setter from here on stores its value and calls invalidate; the new value is used only
     * when code that reads the field runs again.
     */
    public void setReceiptBackGroundColor(int receiptBackgroundColor) {
        this.receiptBackgroundColor = receiptBackgroundColor;
        invalidate();
    }

    public int getReceiptBackGroundColor() {
        return receiptBackgroundColor;
    }

    public void setReceiptForeGroundColor(int receiptForegroundColor) {
        this.receiptForegroundColor = receiptForegroundColor;
        invalidate();
    }

    public int getReceiptForeGroundColor() {
        return receiptForegroundColor;
    }

    public void setSignatureBackGroundColor(int signatureBackgroundColor) {
        this.signatureBackgroundColor = signatureBackgroundColor;
        invalidate();
    }

    public int getSignatureBackGroundColor() {
        return signatureBackgroundColor;
    }

    public void setSignatureForeGroundColor(int signatureForegroundColor) {
        this.signatureForegroundColor = signatureForegroundColor;
        invalidate();
    }

    public int getSignatureForeGroundColor() {
        return signatureForegroundColor;
    }

    /**
     * The live stroke paint has already copied the old width at construction, so this value
     * reaches only exported signatures.
     */
    public void setSignatureStrokeWidth(float signatureStrokeWidth) {
        this.signatureStrokeWidth = signatureStrokeWidth;
        invalidate();
    }

    public float getSignatureStrokeWidth() {
        return signatureStrokeWidth;
    }

    public void setActionBtnViewBackGroundColor(int actionBtnViewBackgroundColor) {
        this.actionBtnViewBackgroundColor = actionBtnViewBackgroundColor;
        invalidate();
    }

    public int getActionBtnViewBackGroundColor() {
        return actionBtnViewBackgroundColor;
    }

    public void setActionBtnBackGround(Drawable drawable) {
        this.actionBtnBackground = drawable;
        invalidate();
    }

    public Drawable getActionBtnBackGround() {
        return actionBtnBackground;
    }

    public void setActionBtnForeGroundColor(int actionBtnForegroundColor) {
        this.actionBtnForegroundColor = actionBtnForegroundColor;
        invalidate();
    }

    /**
     * Returns the stored int colour widened to a float.
     */
    public float getActionBtnForeGroundColor() {
        return actionBtnForegroundColor;
    }


    /**
     * Renders the export bitmap, scales it into a 400 by 120 box with FIT mode, then JPEG-encodes
     * it at quality 80. Returns null when there is no pad.
     */
    public byte[] getCardSaleSignatureData() {
        if (signatureView == null)
            return null;
        final Bitmap originalSignBitmap = signatureView.getSignatureBitmapInversed();

        Bitmap resizedBitmap = BitmapScaler.createScaledBitmap(originalSignBitmap,
                400, 120, BitmapScaler.ScaleMode.FIT);
        // The full-size rendering is recycled after scaling, because only the scaled copy is
        // encoded.
        originalSignBitmap.recycle();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        return baos.toByteArray();
    }

    /**
     * Draws the receipt lines once into a bitmap each time its size changes; onDraw only copies
     * that bitmap. Text and colours are therefore fixed until the next size change.
     */
    protected class ReceiptTextView extends View {

        public Bitmap bitmap = null;
        private Paint textPaint = null;

        public ReceiptTextView(Context context) {
            super(context);
            setFocusable(true);
            textPaint = new Paint();
            // Takes the foreground colour when it is constructed; a later
            // setReceiptForeGroundColor does not reach this paint.
            textPaint.setColor(receiptForegroundColor);
            textPaint.setTextSize(15 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH) {
            super.onSizeChanged(w, h, oldW, oldH);

            textPaint.setAntiAlias(true);

            // A fresh bitmap is filled with the receipt background colour on every size change,
            // and all text is redrawn into it.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawColor(receiptBackgroundColor);

            float dpToPx = getResources().getDisplayMetrics().density;

            textPaint.setAntiAlias(true);
            String line1, line2, line3, line4, line5, line6, line7, line8;

            String emvCardExpiryDate = cardSaleResponseData.getEmvCardExpdate();
            String expDateVal = cardSaleResponseData.getExpiryDate();
            // Chip cards use the EMV expiry field and get three extra rows of text; all other
            // cards use the plain expiry field and get only the basic lines.
            if (cardSaleResponseData.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
                emvCardExpiryDate = emvCardExpiryDate.trim();

                StringBuilder sb = new StringBuilder();
                // Swaps the two halves around a slash. "2512" (4 chars) becomes "12/25", and
                // "25/12" (5 chars) also becomes "12/25". Other lengths leave the trimmed value
                // unchanged, because sb stays empty.
                if (emvCardExpiryDate.length() == 5) {//MM/YY
                    sb.append(emvCardExpiryDate.substring(3, 5));
                    sb.append("/");
                    sb.append(emvCardExpiryDate.substring(0, 2));
                }else if (emvCardExpiryDate.length() == 4) {//MM/YY
                    sb.append(emvCardExpiryDate.substring(2, 4));
                    sb.append("/");
                    sb.append(emvCardExpiryDate.substring(0, 2));
                }
                if (sb.length() > 0) {
                    emvCardExpiryDate = sb.toString();
                }

                line1 = " APPR CD: " + cardSaleResponseData.getAuthCode()
                        + " RREF NUM: " + cardSaleResponseData.getRRNO();
                line2 = " DATE/TIME: " + cardSaleResponseData.getDate();
                line3 = " CARD NUM: XXXX XXXX XXXX " + cardSaleResponseData.getLast4Digits();
                line4 = " EXP DT: " + (emvCardExpiryDate);
                line5 = " AMT: " + currencySymbol + " " + cardSaleResponseData.getTrxAmount();
                line6 = " (" + cardSaleResponseData.getSwitchCardType() + "-Chip)";
                line7 = " APP ID: " + cardSaleResponseData.getAppIdentifier()
                        + " APP NAME: " + cardSaleResponseData.getApplicationName();
                line8 = " TVR: " + cardSaleResponseData.getTVR() + " " +
                        "TSI: " + cardSaleResponseData.getTSI();
            } else {

                // check expDateVal's length
                if (expDateVal.length() >= 3) {
                    expDateVal = expDateVal.substring(0, 2)
                            + "/" + expDateVal.substring(2);
                }

                line1 = " APPR CD: " + cardSaleResponseData.getAuthCode()
                        + " RR NO: " + cardSaleResponseData.getRRNO();
                line2 = " DATE/TIME: " + cardSaleResponseData.getDate();
                line3 = " CARD NUM: XXXX XXXX XXXX " + cardSaleResponseData.getLast4Digits();
                line4 = " EXP DT: " + expDateVal;
                line5 = " AMT: " + currencySymbol + " " + cardSaleResponseData.getTrxAmount();
                // Empty strings keep the drawing code below shared: line6 is still drawn, just
                // with nothing in it.
                line6 = "";
                line7 = "";
                line8 = "";
            }

            Rect rectangle = new Rect();
            Rect textBounds = new Rect();
            int yAlign;
            // Text is 12dp. Each row's baseline moves down by the measured text height plus 2
            // pixels, and every row starts 2 pixels from the left edge, drawn in lowercase.
            textPaint.setTextSize((int) (12 * dpToPx));
            textPaint.getTextBounds(line1.toLowerCase(), 0, line1.length(), textBounds);
            // The first baseline is one text height plus 2 pixels down, so the tops of the glyphs
            // clear the bitmap's top edge. The same textBounds height is reused later to space the
            // chip-only rows.
            yAlign = textBounds.height() + 2;
            bitmapCanvas.drawText(line1.toLowerCase(), 2, yAlign, textPaint);
            yAlign = yAlign + textBounds.height() + 2;
            bitmapCanvas.drawText(line2.toLowerCase(), 2, yAlign, textPaint);

            //Draw Card Number
            textPaint.getTextBounds(line3 + "X", 0, line3.length() + "X".length(), rectangle);
            yAlign = yAlign + rectangle.height() + 2;
            // Card number and expiry share one row, separated by a space.
            bitmapCanvas.drawText(line3.toLowerCase() + " " + line4.toLowerCase(), 2, yAlign, textPaint);

            //Draw Amount
            textPaint.getTextBounds(line5 + "X", 0, line5.length() + "X".length(), rectangle);
            yAlign = yAlign + rectangle.height() + 2;
            bitmapCanvas.drawText(line5.toLowerCase(), 2, yAlign, textPaint);
            //Draw Card Type - Chip/Other, right of the amount
            bitmapCanvas.drawText(line6.toLowerCase(), rectangle.width() + 2, yAlign, textPaint);

            // The extra chip rows reuse the first line's text height for their spacing.
            if (cardSaleResponseData.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
                textPaint.setTextSize((int) (12 * dpToPx));

                //Draw Application Info
                yAlign = yAlign + textBounds.height() + 2;
                bitmapCanvas.drawText(line7.toLowerCase(), 2, yAlign, textPaint);

                //Draw TVR-TSI
                yAlign = yAlign + textBounds.height() + 2;
                bitmapCanvas.drawText(line8.toLowerCase(), 2, yAlign, textPaint);
            }

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(bitmap, 0, 0, textPaint);
        }
    }

    /**
     * A signature pad. Touch input builds currentPath, which is drawn live over a backing bitmap;
     * on finger up the path is committed to that bitmap (only when a signature is required) and a
     * copy is kept in strokes. The export rendering redraws strokes onto a fresh bitmap.
     */
    protected class SignatureView extends View {

        /**
         * Draws into signatureBitmap. Both are created in prepareCanvas, so clear, drawBorder,
         * endStroke and onDraw need the view to have been sized with a non-zero size first.
         */
        private Canvas drawCanvas;
        public Bitmap signatureBitmap;
        private Paint bitmapPaint;

        private ArrayList<Path> strokes = null;
        /**
         * signatureDrawn becomes true on the first touch-down and goes back to false only in
         * clear; Submit and isSignatureDrawn rely on it.
         */
        public boolean moved = false, signatureDrawn = false;

        /**
         * The last point accepted into the path, so moves smaller than the threshold do not update
         * it.
         */
        private float lastX, lastY;
        private Path currentPath;
        public Paint strokePaint;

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
            // Live strokes use this fixed colour, not signatureForegroundColor. The export redraws
            // them in black.
            strokePaint.setColor(Color.parseColor("#606062"));
            strokePaint.setStrokeWidth(signatureStrokeWidth);

            currentPath = new Path();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH) {
            super.onSizeChanged(w, h, oldW, oldH);
            // createBitmap rejects zero sizes, so sizing is skipped then. Each non-zero resize
            // replaces the bitmap, which drops committed ink, while the strokes list is kept.
            if (w != 0 && h != 0) {
                prepareCanvas(w, h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The committed ink comes from the bitmap, and the stroke still in progress is drawn
            // on top of it each frame.
            canvas.drawBitmap(signatureBitmap, 0, 0, bitmapPaint);
            canvas.drawPath(currentPath, strokePaint);
        }

        /**
         * Fills the background, draws a 1-pixel border, then centres a placeholder label. The
         * label is "pin verified ok" when no signature is required and "signature" when one is;
         * text sizes are chosen by whether the canvas is at most 400 pixels wide.
         */
        private void prepareCanvas(int width, int height) {

            bitmapPaint = new Paint(Paint.DITHER_FLAG);

            signatureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(signatureBitmap);
            drawCanvas.drawColor(signatureBackgroundColor);
            bitmapPaint.setTextSize(signatureTextSize);
            bitmapPaint.setAntiAlias(true);

            Paint rectPaint = new Paint();
            rectPaint.setColor(signatureBorderColor);
            rectPaint.setStrokeWidth(2);
            rectPaint.setStyle(Paint.Style.STROKE);

            bitmapPaint.setColor(signatureBorderColor);
            // Four 1-pixel-thick rectangles form the top, left, bottom and right edges.
            drawCanvas.drawRect(0, 0, drawCanvas.getWidth(), 1, bitmapPaint);
            drawCanvas.drawRect(0, 0, 1, drawCanvas.getHeight(), bitmapPaint);
            drawCanvas.drawRect(0, drawCanvas.getHeight() - 1, drawCanvas.getWidth(),
                    drawCanvas.getHeight(), bitmapPaint);
            drawCanvas.drawRect(drawCanvas.getWidth() - 1, 0, drawCanvas.getWidth(),
                    drawCanvas.getHeight(), bitmapPaint);

            if (!CardSaleReceiptView.this.mIsSgnatureRequired) {

                drawCanvas.save();
                if(drawCanvas.getWidth() <= 400){
                    bitmapPaint.setTextSize(30);
                }else{
                    bitmapPaint.setTextSize(60);
                }

                final String sign = "pin verified ok";
                Rect bounds = new Rect();
                bitmapPaint.setColor(signatureForegroundColor);
                bitmapPaint.getTextBounds(sign, 0, sign.length(), bounds);
                rectPaint.setColor(signatureForegroundColor);
                Rect rect = new Rect(0, 0,
                        drawCanvas.getWidth(),
                        drawCanvas.getHeight());
                rectPaint.setColor(signatureForegroundColor);
                RectF bounds2 = new RectF(rect);
                // Centring works like this: with a canvas 600 by 300, text 200 wide and descent
                // minus ascent of 50, left = (600 - 200) / 2 = 200 and top = (300 - 50) / 2 = 125.
                // The baseline is top minus the (negative) ascent.
                bounds2.right = bitmapPaint.measureText(sign, 0, sign.length());
                bounds2.bottom = bitmapPaint.descent() - bitmapPaint.ascent();
                bounds2.left += (rect.width() - bounds2.right) / 2.0f;
                bounds2.top += (rect.height() - bounds2.bottom) / 2f;
                drawCanvas.drawText(sign, bounds2.left, bounds2.top - bitmapPaint.ascent(), bitmapPaint);

                drawCanvas.save();

                // Resets the paint's size so later text drawing starts from signatureTextSize.
                bitmapPaint.setTextSize(signatureTextSize);

                drawCanvas.save();
            } else {
                drawCanvas.save();

                if(drawCanvas.getWidth() <= 400){
                    bitmapPaint.setTextSize(25);
                }else{
                    bitmapPaint.setTextSize(40);
                }

                final String sign = "signature";
                Rect bounds = new Rect();
                bitmapPaint.setColor(signatureForegroundColor);
                bitmapPaint.getTextBounds(sign, 0, sign.length(), bounds);
                rectPaint.setColor(signatureForegroundColor);
                Rect rect = new Rect(0, 0,
                        drawCanvas.getWidth(),
                        drawCanvas.getHeight());
                rectPaint.setColor(signatureForegroundColor);
                RectF bounds2 = new RectF(rect);
                bounds2.right = bitmapPaint.measureText(sign, 0, sign.length());
                bounds2.bottom = bitmapPaint.descent() - bitmapPaint.ascent();
                bounds2.left += (rect.width() - bounds2.right) / 2.0f;
                bounds2.top += (rect.height() - bounds2.bottom) / 2f;
                drawCanvas.drawText(sign, bounds2.left, bounds2.top - bitmapPaint.ascent(), bitmapPaint);

                drawCanvas.save();

                bitmapPaint.setTextSize(signatureTextSize);

                drawCanvas.save();
            }
        }

        /**
         * Builds a same-sized bitmap with a white fill, a border rectangle inset by 1 to 2 pixels,
         * and the placeholder label. Only in signature-required mode does it redraw every stored
         * stroke, so PIN-mode exports hold no strokes. It reads signatureBitmap's size, so the pad
         * must have been sized first.
         */
        protected Bitmap getSignatureBitmapInversed() {

            Bitmap signatureBitmap = Bitmap.createBitmap(this.signatureBitmap.getWidth(), this.signatureBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas signatureCanvas = new Canvas(signatureBitmap);
            signatureCanvas.drawColor(Color.WHITE);

            Paint bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setDither(true);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(Color.WHITE);
            signatureCanvas.drawRect(0, 0, signatureCanvas.getWidth(),
                    signatureCanvas.getHeight(), bgPaint);

            bgPaint.setStyle(Paint.Style.STROKE);
            bgPaint.setColor(signatureBorderColor);
            signatureCanvas.drawRect(1, 2, signatureCanvas.getWidth() - 1,
                    signatureCanvas.getHeight() - 1, bgPaint);

            Paint paintMatrix = new Paint(Paint.DITHER_FLAG);
            paintMatrix.setAntiAlias(true);

            if (!CardSaleReceiptView.this.mIsSgnatureRequired) {
                signatureCanvas.save();
                if(signatureCanvas.getWidth() <= 400){
                    paintMatrix.setTextSize(30);
                }else{
                    paintMatrix.setTextSize(60);
                }
                final String sign = "pin verified ok";
                Rect bounds = new Rect();
                paintMatrix.getTextBounds(sign, 0, sign.length(), bounds);
                Rect rect = new Rect(0, 0,
                        signatureCanvas.getWidth(),
                        signatureCanvas.getHeight());
                RectF bounds2 = new RectF(rect);
                bounds2.right = paintMatrix.measureText(sign, 0, sign.length());
                bounds2.bottom = paintMatrix.descent() - paintMatrix.ascent();
                bounds2.left += (rect.width() - bounds2.right) / 2.0f;
                bounds2.top += (rect.height() - bounds2.bottom) / 2f;
                signatureCanvas.drawText(sign, bounds2.left, bounds2.top - paintMatrix.ascent(), paintMatrix);
                signatureCanvas.save();
                paintMatrix.setTextSize(signatureTextSize);

                signatureCanvas.save();
            } else {
                signatureCanvas.save();
                if(drawCanvas.getWidth() <= 400){
                    bitmapPaint.setTextSize(25);
                }else{
                    bitmapPaint.setTextSize(40);
                }

                final String sign = "signature";
                // In signature-required mode the label uses the foreground colour; in PIN mode it
                // keeps the new Paint's default colour.
                paintMatrix.setColor(signatureForegroundColor);
                Rect bounds = new Rect();
                paintMatrix.getTextBounds(sign, 0, sign.length(), bounds);
                Rect rect = new Rect(0, 0,
                        signatureCanvas.getWidth(),
                        signatureCanvas.getHeight());
                RectF bounds2 = new RectF(rect);
                bounds2.right = paintMatrix.measureText(sign, 0, sign.length());
                bounds2.bottom = paintMatrix.descent() - paintMatrix.ascent();
                bounds2.left += (rect.width() - bounds2.right) / 2.0f;
                bounds2.top += (rect.height() - bounds2.bottom) / 2f;
                signatureCanvas.drawText(sign, bounds2.left, bounds2.top - paintMatrix.ascent(), paintMatrix);
                signatureCanvas.save();

                paintMatrix.setTextSize(signatureTextSize);

                signatureCanvas.save();

                Paint newPaint = new Paint();
                newPaint.setAntiAlias(true);
                newPaint.setDither(true);
                newPaint.setStyle(Paint.Style.STROKE);
                newPaint.setStrokeJoin(Paint.Join.ROUND);
                newPaint.setStrokeCap(Paint.Cap.ROUND);
                // Strokes are redrawn in black at the current signatureStrokeWidth so they show
                // against the white export background, whatever colours the pad uses on screen.
                newPaint.setColor(Color.BLACK);
                newPaint.setStrokeWidth(signatureStrokeWidth);

                for (int index = 0; index < strokes.size(); index++) {
                    signatureCanvas.drawPath(strokes.get(index), newPaint);
                }
            }
            return signatureBitmap;
        }

        /**
         * drawBorder runs before signatureDrawn is set, so on the first touch of a required
         * signature it wipes the placeholder; after that the flag stops it from wiping ink on
         * later strokes.
         */
        private void startStroke(float x, float y) {
            drawBorder();
            signatureDrawn = true;
            currentPath.reset();
            currentPath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        /**
         * Moves of under 4 raw pixels on both axes are ignored. Otherwise the curve runs to the
         * midpoint with the last point as control: from (10,10) a move to (16,12) adds
         * quadTo((10,10),(13,11)).
         */
        private void continueStroke(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);

            if (dx >= 4 || dy >= 4) {
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        }

        /**
         * The closing lineTo reaches the last accepted point. The path is drawn into the bitmap
         * only in signature-required mode, so in PIN mode the ink disappears once the finger
         * lifts.
         */
        private void endStroke() {
            currentPath.lineTo(lastX, lastY);
            if (CardSaleReceiptView.this.mIsSgnatureRequired) {
                drawCanvas.drawPath(currentPath, strokePaint);
            }
            // The stroke is stored as a copy because currentPath is reset and reused for the next
            // stroke.
            Path newPath = new Path(currentPath);
            strokes.add(newPath);
            currentPath.reset();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Stops a parent, such as a scroll container, from taking the moves while a
                    // stroke is in progress; this is released on ACTION_UP.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    startStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    invalidate();
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(x, y);
                    invalidate();
                    moved = true;
                    break;
            }
            // Returns true for every event, so the view keeps receiving the move and up events
            // that follow a down.
            return true;
        }

        /**
         * Empties the stroke list, repaints the background and border, and draws the "signature"
         * placeholder, whatever the required flag is. signatureDrawn goes back to false, so the
         * next touch wipes the placeholder again.
         */
        public void clear() {
            strokes.clear();
            drawCanvas.drawColor(signatureBackgroundColor);
            signatureDrawn = false;
            bitmapPaint.setColor(signatureBorderColor);
            drawCanvas.drawRect(0, 0, drawCanvas.getWidth(), 1, bitmapPaint);
            drawCanvas.drawRect(0, 0, 1, drawCanvas.getHeight(), bitmapPaint);
            drawCanvas.drawRect(0, drawCanvas.getHeight() - 1, drawCanvas.getWidth(),
                    drawCanvas.getHeight(), bitmapPaint);
            drawCanvas.drawRect(drawCanvas.getWidth() - 1, 0, drawCanvas.getWidth(),
                    drawCanvas.getHeight(), bitmapPaint);

            final String sign = "signature";

            Rect bounds = new Rect();
            bitmapPaint.getTextBounds(sign, 0, sign.length(), bounds);
            // The label size depends on the canvas width, 25 or 40, matching prepareCanvas in
            // signature-required mode.
            if(drawCanvas.getWidth() <= 400){
                bitmapPaint.setTextSize(25);
            }else{
                bitmapPaint.setTextSize(40);
            }

            bitmapPaint.setColor(signatureForegroundColor);
            Rect rect = new Rect();
            bitmapPaint.getTextBounds(sign, 0, sign.length(), rect);
            Rect putRect = new Rect(0, 0,
                    drawCanvas.getWidth(),
                    drawCanvas.getHeight());
            RectF bounds2 = new RectF(putRect);
            bounds2.right = bitmapPaint.measureText(sign, 0, sign.length());
            bounds2.bottom = bitmapPaint.descent() - bitmapPaint.ascent();
            bounds2.left += (putRect.width() - bounds2.right) / 2.0f;
            bounds2.top += (putRect.height() - bounds2.bottom) / 2f;
            drawCanvas.drawText(sign, bounds2.left, bounds2.top - bitmapPaint.ascent(), bitmapPaint);

            invalidate();
            for (int index = 0; index < strokes.size(); index++) {
                strokes.remove(index);
            }
            invalidate();
        }

        /**
         * Acts only before the first stroke of a required signature. It repaints the background
         * and border, which removes the placeholder label so the ink starts on a blank pad.
         */
        public void drawBorder() {
            if (!signatureDrawn && CardSaleReceiptView.this.mIsSgnatureRequired) {
                drawCanvas.drawColor(signatureBackgroundColor);
                bitmapPaint.setColor(signatureBorderColor);
                drawCanvas.drawRect(0, 0, drawCanvas.getWidth(), 1, bitmapPaint);
                drawCanvas.drawRect(0, 0, 1, drawCanvas.getHeight(), bitmapPaint);
                drawCanvas.drawRect(0, drawCanvas.getHeight() - 1, drawCanvas.getWidth(),
                        drawCanvas.getHeight(), bitmapPaint);
                drawCanvas.drawRect(drawCanvas.getWidth() - 1, 0, drawCanvas.getWidth(),
                        drawCanvas.getHeight(), bitmapPaint);
            }
        }
    }


}
