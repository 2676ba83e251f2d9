/*
 * Builds and shows a reusable prompt dialog with a title, a message or custom content view, cancel
 * and confirm buttons, and an optional close icon. Callers fill a Builder, which only records
 * settings in an AlertParams; create() constructs the dialog, sets cancelability, then
 * AlertParams.apply copies each set value onto the dialog's views. A button click goes through one
 * shared click listener that sends a prepared Message to a ButtonHandler, which calls the caller's
 * DialogInterface.OnClickListener and then dismisses the dialog on a second message. In
 * AlertParams a zero int or a null reference means unset, and the layout's default is left in
 * place.
 */
package com.teltator.legends.arm32;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 通用提示弹窗
 */
public class CommonPromptDialog extends Dialog {

    /**
     * Public aliases of the DialogInterface button codes, which are also the Message.what values
     * ButtonHandler dispatches on.
     */
    public static final int BUTTON_CANCEL = DialogInterface.BUTTON_NEGATIVE;
    public static final int BUTTON_CLOSE = DialogInterface.BUTTON_NEUTRAL;
    public static final int BUTTON_CONFIRM = DialogInterface.BUTTON_POSITIVE;

    private RelativeLayout mTitleLayout;
    private TextView mTvTitle;
    private TextView mBtnCancel;
    private TextView mBtnConfirm;
    private TextView mTvMsg;
    private ImageView mIvClose;
    private LinearLayout mContainer;
    /**
     * Template messages, created once per button when its listener is first set; each click sends
     * a copy so the template can be reused on the next click.
     */
    private Message mCancelButtonMessage;
    private Message mConfirmButtonMessage;
    private Message mCloseButtonMessage;
    /**
     * Bound to the Looper of the thread that constructs the dialog, and holds the dialog only
     * through a weak reference.
     */
    Handler mHandler;

    /**
     * Shared by all three buttons: it picks the template whose button id matches the clicked view,
     * sends a copy to the handler, then queues a dismiss in every case.
     */
    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        public void onClick(View v) {
            Message m = null;
            if ((v.getId() == R.id.btn_confirm) && (mConfirmButtonMessage != null)) {
                // Message.obtain(Message) copies what, obj and target, so the copy reaches
                // mHandler with the button code and the caller's listener.
                m = Message.obtain(mConfirmButtonMessage);
            } else if ((v.getId() == R.id.btn_cancel) && (mCancelButtonMessage != null)) {
                m = Message.obtain(mCancelButtonMessage);
            } else if ((v.getId() == R.id.btn_close) && (mCloseButtonMessage != null)) {
                m = Message.obtain(mCloseButtonMessage);
            }

            // A button gets this listener only through a setter that also creates its template, so
            // m is non-null for any button wired here.
            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, CommonPromptDialog.this).sendToTarget();
        }
    };

    /**
     * Private so dialogs come only from Builder; it inflates the layout, caches the views the
     * setters use, and creates the handler, which needs a thread with a Looper, normally the main
     * thread.
     */
    private CommonPromptDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_common_prompt);
        mTitleLayout = findViewById(R.id.layout_title);
        mTvTitle = findViewById(R.id.tv_title);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mTvMsg = findViewById(R.id.tv_msg);
        mIvClose = findViewById(R.id.btn_close);
        mContainer = findViewById(R.id.container);
        mHandler = new ButtonHandler(this);
    }

    /**
     * Chosen for String arguments over Dialog.setTitle(CharSequence); it writes to the layout's
     * title view, not the window title.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Gravity applies to the title's RelativeLayout, so it places the title view and any icon
     * drawn with it.
     */
    public void setTitleGravity(int gravity) {
        mTitleLayout.setGravity(gravity);
    }

    public void setMessage(String msg) {
        mTvMsg.setText(msg);
    }

    public void setCancelButtonText(String cancelText) {
        mBtnCancel.setText(cancelText);
    }

    public void setConfirmButtonText(String confirmText) {
        mBtnConfirm.setText(confirmText);
    }

    /**
     * Set a listener to be invoked when cancel button is clicked
     *
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     */
    public void setCancelButtonClickListener(DialogInterface.OnClickListener listener) {
        // Only the first listener is kept: once the template exists, later calls just rebind the
        // click listener and cannot replace it.
        if (null == mCancelButtonMessage) {
            // The message's target is mHandler, its what is the button code and its obj the
            // listener that ButtonHandler later calls.
            mCancelButtonMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, listener);
        }
        mBtnCancel.setOnClickListener(mButtonHandler);
    }

    /**
     * Set a listener to be invoked when confirm button is clicked
     *
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     */
    public void setConfirmButtonClickListener(DialogInterface.OnClickListener listener) {
        if (null == mConfirmButtonMessage) {
            // Same first-listener-wins rule as the cancel button, using the positive button code.
            mConfirmButtonMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, listener);
        }
        mBtnConfirm.setOnClickListener(mButtonHandler);
    }

    /**
     * Set a listener to be invoked when close button is clicked
     *
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     */
    public void setCloseButtonClickListener(DialogInterface.OnClickListener listener) {
        if (null == mCloseButtonMessage) {
            // Same first-listener-wins rule, using the neutral code; wiring the listener does not
            // change the icon's visibility.
            mCloseButtonMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEUTRAL, listener);
        }
        mIvClose.setOnClickListener(mButtonHandler);
    }

    /**
     * Set the message view of the dialog
     *
     * @param contentView The {@link android.view.View}.
     */
    public void setContentMsgView(View contentView) {
        // Clears earlier content so the container holds only the latest view; a view that already
        // has a parent makes addView throw IllegalStateException.
        if (mContainer.getChildCount() > 0) {
            mContainer.removeAllViews();
        }
        mContainer.addView(contentView);
    }

    /**
     * Set the text color of cancel button
     */
    public void setCancelButtonTextColor(int textColor) {
        mBtnCancel.setTextColor(textColor);
    }

    /**
     * Set the text color of confirm button
     */
    public void setConfirmTextColor(int textColor) {
        mBtnConfirm.setTextColor(textColor);
    }

    public void setTitleColor(int textColor) {
        mTvTitle.setTextColor(textColor);
    }

    public void setMessageColor(int textColor) {
        mTvMsg.setTextColor(textColor);
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels, so 16 means 16sp.
     */
    public void setTitleTextSize(int textSize) {
        mTvTitle.setTextSize(textSize);
    }

    public void setMessageTextSize(int textSize) {
        mTvMsg.setTextSize(textSize);
    }

    public void setCancelButtonTextSize(int textSize) {
        mBtnCancel.setTextSize(textSize);
    }

    public void setConfirmButtonTextSize(int textSize) {
        mBtnConfirm.setTextSize(textSize);
    }

    public void setShowClose(boolean showClose) {
        // GONE rather than INVISIBLE, so a hidden close icon takes no space in the layout.
        mIvClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
    }

    /**
     * Records settings without touching any view; nothing is inflated until create() or show().
     */
    public static class Builder {

        CommonPromptDialog.AlertParams mParams;

        public Builder(Context context) {
            mParams = new CommonPromptDialog.AlertParams(context);
        }

        /**
         * Each setter only stores into mParams and returns this for chaining; calling a setter
         * again overwrites the earlier value.
         */
        public CommonPromptDialog.Builder setTitle(String title) {
            mParams.mTitle = title;
            return this;
        }

        public CommonPromptDialog.Builder setTitleIcon(Drawable icon) {
            mParams.mTitleIcon = icon;
            return this;
        }

        public CommonPromptDialog.Builder setTitleGravity(int gravity) {
            mParams.mTitleGravity = gravity;
            return this;
        }

        public CommonPromptDialog.Builder setMessage(String message) {
            mParams.mMessage = message;
            return this;
        }

        /**
         * Sets text and listener together; the separate text and listener setters below write the
         * same fields, and whichever call comes last wins.
         */
        public CommonPromptDialog.Builder setCancelButton(String cancelText,
                                                          DialogInterface.OnClickListener listener) {
            mParams.mCancelButtonText = cancelText;
            mParams.mCancelButtonClickListener = listener;
            return this;
        }

        public CommonPromptDialog.Builder setConfirmButton(String confirmText,
                                                           DialogInterface.OnClickListener listener) {
            mParams.mConfirmButtonText = confirmText;
            mParams.mConfirmButtonClickListener = listener;
            return this;
        }

        public CommonPromptDialog.Builder setCancelButtonText(String cancelText) {
            mParams.mCancelButtonText = cancelText;
            return this;
        }

        public CommonPromptDialog.Builder setCancelButtonClickListener(DialogInterface.OnClickListener listener) {
            mParams.mCancelButtonClickListener = listener;
            return this;
        }

        public CommonPromptDialog.Builder setConfirmButtonText(String confirmText) {
            mParams.mConfirmButtonText = confirmText;
            return this;
        }

        public CommonPromptDialog.Builder setConfirmButtonClickListener(DialogInterface.OnClickListener listener) {
            mParams.mConfirmButtonClickListener = listener;
            return this;
        }

        /**
         * The close listener is wired even when setShowClose(false) hides the icon.
         */
        public CommonPromptDialog.Builder setCloseButtonClickListener(DialogInterface.OnClickListener listener) {
            mParams.mCloseButtonClickListener = listener;
            return this;
        }

        public CommonPromptDialog.Builder setBackground(Drawable drawable) {
            mParams.mBackgroundDrawable = drawable;
            return this;
        }

        public CommonPromptDialog.Builder setContentView(View view) {
            mParams.mContentView = view;
            return this;
        }

        public CommonPromptDialog.Builder setCancelButtonTextColor(int textColor) {
            mParams.mCancelTextColor = textColor;
            return this;
        }

        public CommonPromptDialog.Builder setConfirmTextColor(int textColor) {
            mParams.mConfirmTextColor = textColor;
            return this;
        }

        public CommonPromptDialog.Builder setTitleColor(int textColor) {
            mParams.mTitleTextColor = textColor;
            return this;
        }

        public CommonPromptDialog.Builder setMessageColor(int textColor) {
            mParams.mMessageTextColor = textColor;
            return this;
        }

        public CommonPromptDialog.Builder setTitleTextSize(int textSize) {
            mParams.mTitleTextSize = textSize;
            return this;
        }

        public CommonPromptDialog.Builder setMessageTextSize(int textSize) {
            mParams.mMessageTextSize = textSize;
            return this;
        }

        public CommonPromptDialog.Builder setCancelButtonTextSize(int textSize) {
            mParams.mCancelButtonTextSize = textSize;
            return this;
        }

        public CommonPromptDialog.Builder setConfirmButtonTextSize(int textSize) {
            mParams.mConfirmButtonTextSize = textSize;
            return this;
        }

        public CommonPromptDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mParams.mOnCancelListener = onCancelListener;
            return this;
        }

        public CommonPromptDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            mParams.mOnDismissListener = onDismissListener;
            return this;
        }

        public CommonPromptDialog.Builder setCancelable(boolean cancelable) {
            mParams.mCancelable = cancelable;
            return this;
        }

        public CommonPromptDialog.Builder setShowClose(boolean showClose) {
            mParams.mShowClose = showClose;
            return this;
        }

        /**
         * One flag drives both back-press cancel and outside-touch cancel, and both default to on;
         * apply() runs afterwards and leaves cancelability alone.
         */
        public CommonPromptDialog create() {
            CommonPromptDialog dialog = new CommonPromptDialog(mParams.mContext);
            dialog.setCancelable(mParams.mCancelable);
            dialog.setCanceledOnTouchOutside(mParams.mCancelable);
            mParams.apply(dialog);
            return dialog;
        }

        /**
         * Builds a fresh dialog on every call, so calling show() twice shows two dialogs that
         * share the same listeners and content view.
         */
        public CommonPromptDialog show() {
            CommonPromptDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Plain holder of the Builder's settings; ints start at 0 and references at null, and apply()
     * treats both as unset.
     */
    public static class AlertParams {
        public Context mContext;
        /**
         * Defaults to true, so a dialog cancels on back press and outside touch unless
         * setCancelable(false) is called.
         */
        public boolean mCancelable = true;
        public boolean mShowClose = false;
        public String mTitle;
        public Drawable mTitleIcon;
        /**
         * Zero means unset here, so Gravity.NO_GRAVITY, which is 0, can never be applied
         * explicitly.
         */
        public int mTitleGravity;
        public String mMessage;
        public String mCancelButtonText;
        public DialogInterface.OnClickListener mCancelButtonClickListener;
        public String mConfirmButtonText;
        public DialogInterface.OnClickListener mConfirmButtonClickListener;
        public DialogInterface.OnClickListener mCloseButtonClickListener;
        public Drawable mBackgroundDrawable;
        public View mContentView;
        /**
         * Colors use the same zero-means-unset rule, so Color.TRANSPARENT (0x00000000) is ignored
         * and the layout's color stays.
         */
        public int mCancelTextColor;
        public int mConfirmTextColor;
        public int mTitleTextColor;
        public int mMessageTextColor;
        public int mTitleTextSize;
        public int mMessageTextSize;
        public int mCancelButtonTextSize;
        public int mConfirmButtonTextSize;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;

        public AlertParams(Context context) {
            mContext = context;
        }

        /**
         * Copies each set value onto the dialog; it runs once from create(), after the constructor
         * has cached the views.
         */
        public void apply(CommonPromptDialog dialog) {

            if (null != mTitle) {
                dialog.setTitle(mTitle);
            }

            if (checkIntParamValid(mTitleGravity)) {
                dialog.setTitleGravity(mTitleGravity);
            }

            // With a content view the message text is skipped and the view goes into the container
            // below; the message color and size checks follow the same rule.
            if (null != mMessage && null == mContentView) {
                dialog.setMessage(mMessage);
            }

            if (null != mCancelButtonText) {
                dialog.setCancelButtonText(mCancelButtonText);
            }

            if (null != mCancelButtonClickListener) {
                dialog.setCancelButtonClickListener(mCancelButtonClickListener);
            }

            if (null != mConfirmButtonText) {
                dialog.setConfirmButtonText(mConfirmButtonText);
            }

            if (null != mConfirmButtonClickListener) {
                dialog.setConfirmButtonClickListener(mConfirmButtonClickListener);
            }

            if (null != mContentView) {
                dialog.setContentMsgView(mContentView);
            }

            // Called even when unset, so the close icon is hidden unless setShowClose(true) was
            // used.
            dialog.setShowClose(mShowClose);
            if(null != mCloseButtonClickListener){
                dialog.setCloseButtonClickListener(mCloseButtonClickListener);
            }

            // Example: setCancelButtonTextColor(0xFFFF0000) stores -65536, which is nonzero, so
            // red is applied; a stored 0 leaves the default.
            if (checkIntParamValid(mCancelTextColor)) {
                dialog.setCancelButtonTextColor(mCancelTextColor);
            }

            if (checkIntParamValid(mConfirmTextColor)) {
                dialog.setConfirmTextColor(mConfirmTextColor);
            }

            if (checkIntParamValid(mTitleTextColor)) {
                dialog.setTitleColor(mTitleTextColor);
            }
            if (checkIntParamValid(mMessageTextColor) && null == mContentView) {
                dialog.setMessageColor(mMessageTextColor);
            }

            if (checkIntParamValid(mTitleTextSize)) {
                dialog.setTitleTextSize(mTitleTextSize);
            }

            if (checkIntParamValid(mMessageTextSize) && null == mContentView) {
                dialog.setMessageTextSize(mMessageTextSize);
            }

            if (checkIntParamValid(mConfirmButtonTextSize)) {
                dialog.setConfirmButtonTextSize(mConfirmButtonTextSize);
            }

            if (checkIntParamValid(mCancelButtonTextSize)) {
                dialog.setCancelButtonTextSize(mCancelButtonTextSize);
            }

            // The background goes on the title layout's parent view rather than the window;
            // getParent() returns a ViewParent, hence the cast to View.
            if (null != mBackgroundDrawable) {
                ((View) dialog.mTitleLayout.getParent()).setBackground(mBackgroundDrawable);
            }

            if (null != mTitleIcon) {
                // The icon is placed left of the title text at its intrinsic size.
                dialog.mTvTitle.setCompoundDrawablesWithIntrinsicBounds(mTitleIcon, null, null, null);
            }

            // Both are Dialog listeners; the dismiss listener also fires after every button click,
            // since each click queues a dismiss.
            if (null != mOnCancelListener) {
                dialog.setOnCancelListener(mOnCancelListener);
            }

            if (null != mOnDismissListener){
                dialog.setOnDismissListener(mOnDismissListener);
            }
        }

        /**
         * Only 0 counts as unset; negative values pass, for example opaque black 0xFF000000, which
         * is -16777216.
         */
        private boolean checkIntParamValid(int param) {
            return param != 0;
        }
    }

    /**
     * Dispatches queued click and dismiss messages on the Looper of the thread that built the
     * dialog, reaching the dialog through a weak reference.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks use the DialogInterface.BUTTON_* constants as Message.what
        private static final int MSG_DISMISS_DIALOG = 1;

        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // The button codes -1, -2 and -3 never clash with MSG_DISMISS_DIALOG's 1, so one
            // switch serves both kinds of message.
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                // Handled after the listener because both messages go to the same handler queue
                // and the click message was sent first; the dialog comes from msg.obj, not the
                // weak reference.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }
}
