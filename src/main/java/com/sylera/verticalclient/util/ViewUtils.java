package com.sylera.verticalclient.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sylera.weibojianghu.R;

public class ViewUtils {

	private static Toast sToast;

	/**
	 * 退出提示: plays the exit sound; confirming finishes the activity, which for a page embedded
	 * in SliderActivity finishes SliderActivity as well.
	 */
	public static void showExitDialog(final Activity activity) {
		MomoMedia.getInstance(activity).play(R.raw.exit);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.exit_warning);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MomoMedia.getInstance(activity).release();
				activity.finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MomoMedia.getInstance(activity).release();
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 无网络提示; the caller keeps the dialog to avoid showing a second one.
	 */
	public static AlertDialog showNoNetworkDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.network_error);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.show();
	}

	/**
	 * One toast is reused, so repeated messages replace each other instead of queueing.
	 */
	public static void showSingleToast(Context context, String text) {
		if (sToast == null) {
			sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			sToast.setText(text);
		}
		sToast.show();
	}

	public static void showNoUpdateDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.no_update);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
