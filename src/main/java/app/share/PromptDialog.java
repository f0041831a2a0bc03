/*
 * Custom modal dialog that inflates its own layout showing a plain message, an HTML message and
 * two text buttons. Callers set the public fields before the first show, because onCreate reads
 * them once to fill the views and to size the content. Both constructors size the window from a
 * dimension resource and switch the height to wrap-content. The one-argument form cannot be closed
 * by back or an outside touch; the two-argument form can. Errors are reported through
 * showErrorDialog, a separate AlertDialog with the system-alert window type.
 */
package app.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import zhiyitong.app.R;

/**
 * 自定义dialog
 */
public final class PromptDialog extends Dialog {
    public final Context context;

    /**
     * These defaults survive only if the constructor's try block fails early. For example, if the
     * dimension lookup throws, width stays 0 and height stays 300 for the content layout.
     */
    public int width = 0;//dialog的宽度
    public int height = 300;//dialog的高度
    public CharSequence message = null;//内容
    public String htmlMessage = null;//内容
    public String cancelText = null;//取消按钮显示的文本
    public String confirmText = null;//确定按钮显示的文本
    /*对应这俩文本的点击事件*/
    public DialogInterface.OnClickListener confirmListener = null;
    public DialogInterface.OnClickListener cancelListener = null;

    public PromptDialog(Context context) {
        super(context, R.style.ij);
        this.context = context;
        try {
            width = context.getResources().getDimensionPixelSize(
                 R.dimen.cc);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams attributes = getWindow()
                    .getAttributes();
            attributes.width = width;
            attributes.height = height;
            getWindow().setAttributes(attributes);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception localException) {
            // The failure is shown to the user instead of thrown, so the dialog still gets built
            // but may keep the default sizing.
            PromptDialog.showErrorDialog(context, localException.getLocalizedMessage());
        }
    }

    public PromptDialog(Context context, int theme) {
        super(context, R.style.ij);
        this.context = context;
        try {
            width = context.getResources().getDimensionPixelSize(
                 R.dimen.cc);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams attributes = getWindow()
                    .getAttributes();
            attributes.width = width;
            attributes.height = height;
            getWindow().setAttributes(attributes);
            // Unlike the one-argument constructor, this one can be dismissed by an outside tap or
            // the back key.
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } catch (Exception localException) {
            PromptDialog.showErrorDialog(context, localException.getLocalizedMessage());
        }
    }

    public static void showErrorDialog(Context context, String message) {
        // A null context returns silently, because the builder needs a context for its strings and
        // theme.
        if (context == null) return;
        AlertDialog errbox = new AlertDialog.Builder(context).setTitle(context.getString(R.string.au)).setMessage(message).setIcon(R.drawable.bd).setPositiveButton(context.getString(R.string.ak), new DismissClickListener()).create();
        // The system-alert window type means the error box is not tied to an activity's window.
        errbox.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        errbox.setCanceledOnTouchOutside(true);
        errbox.show();
    }

    @Override
    public final void dismiss()
    { 
    	try
    	{
    	  // Exceptions from super.dismiss are swallowed, so dismissing after the window has been
    	  // detached does not crash.
    	  super.dismiss();
    	}
    	catch(Exception err)
    	{    		
    	}
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        //获取弹出框布局
        View customDialogview = View.inflate(this.context, R.layout.ad, null);

        TextView message_tet = (TextView)customDialogview.findViewById(R.id.e8); 
        TextView message_html = (TextView) customDialogview.findViewById(R.id.d2);
        //取消按钮
        TextView cancelbtn = (TextView)customDialogview.findViewById(R.id.e0); 
        //确认按钮
        TextView confirmbtn = (TextView) customDialogview.findViewById(R.id.d1);

        // htmlMessage is parsed as HTML, while message is set as plain text; each goes into its
        // own view.
        message_html.setText(Html.fromHtml(htmlMessage));//内容
          message_tet.setText(message);

        // The confirm button gets code 0 and the cancel button code 1, and both listeners receive
        // this dialog.
        confirmbtn.setOnClickListener(new DialogButtonListener(this, 0));
        cancelbtn.setOnClickListener(new DialogButtonListener(this, 1));

        //文本的显示
        confirmbtn.setText(confirmText);
        cancelbtn.setText(cancelText);

        //向窗体添加和部局
        addContentView(customDialogview, new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public final void show() {
        // Do not show the dialog once the owning activity is finishing or destroyed.
        Activity activity = (Activity) context;
        if (activity != null) {
            if(activity.isFinishing()){
                return;
            }
            if ( activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }

}
