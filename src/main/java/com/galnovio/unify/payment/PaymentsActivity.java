/*
 * Takes an account name and password for a payment described by the PaymentInfo in the launching
 * Intent, sends it with PaymentTask and shows the outcome as dialogs. The OK button and a
 * RESULT_OK return from ChargeActivity both stamp a fresh paytime, start a PaymentTask and show
 * the progress dialog. Each PaymentListener callback first removes that dialog, then shows the
 * dialog for its result. Callbacks that carry a uid also record the login, the uid and the typed
 * username through PrefUtil.
 */
package com.galnovio.unify.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovio.unify.account.RegisterActivity;
import com.galnovio.unify.charge.ChargeActivity;
import com.galnovio.unify.util.PrefUtil;

import java.text.DecimalFormat;

public class PaymentsActivity extends Activity implements PaymentTask.PaymentListener {

	/**
	 * EXTRA_KEY_PAYMENTINFO must hold a serializable PaymentInfo, or the activity shows only the
	 * start error dialog.
	 */
	public static final String EXTRA_KEY_PAYMENTINFO = "com.galnovio.sdk.paymentinfo";
	public static final String EXTRA_KEY_IS_PAY_DIRECTLY = "com.galnovio.sdk.pay.directly";
	
	/**
	 * Request code for ChargeActivity; onActivityResult retries the payment only for this code
	 * together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_PAY_DIRECTLY = 1;
	
	/**
	 * Dialog ids for showDialog; each needs a matching case in onCreateDialog, and the values must
	 * stay distinct because dialogs are cached by id.
	 */
	private static final int DIALOG_PAY_DES = 0;
	private static final int DIALOG_START_ERROR = 1;
	private static final int DIALOG_USERNAME_IS_EMPTY = 2;
	private static final int DIALOG_PASSWORD_IS_EMPTY = 3;
	private static final int DIALOG_PAY_SUCCESS = 4;
	private static final int DIALOG_INVALID_ASSOCIATION = 5;
	private static final int DIALOG_INSUFFICIENT_BALANCE = 6;
	private static final int DIALOG_PROGRESS_BAR = 7;
	private static final int DIALOG_PAY_FAILED = 8;
	private static final int DIALOG_PAY_ERROR_INPUT = 9;
	private static final int DIALOG_PAY_INVALID_ACCOUNT = 10;

	private PaymentInfo mPaymentInfo;
	/**
	 * Read on each OK click; username is later saved to preferences by the callbacks, and both
	 * reach the server through mPaymentInfo.
	 */
	private String username;
	private String password;
	private LinearLayout mainPanel;
	private TextView tvTitle;
	private TextView tvHint;
	private EditText etUsername;
	private EditText etPassword;
	private Button btnRegister;
	private Button btnCharge;
	private Button btnPayDes;
	private Button btnOK;

	/**
	 * Without the extra, no content view is set, and confirming the non-cancelable error dialog
	 * finishes the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPaymentInfo = (PaymentInfo) getIntent().getSerializableExtra(EXTRA_KEY_PAYMENTINFO);
		if (mPaymentInfo == null) {
			showDialog(DIALOG_START_ERROR);
		} else {
			buildView();
			setContentView(mainPanel);
		}
	}
	
	/**
	 * Resends the PaymentInfo left from the last attempt, so the username and password from the
	 * last OK click go again with a new paytime; any other request code or result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAY_DIRECTLY && resultCode == Activity.RESULT_OK) {
			mPaymentInfo.setPaytime(String.valueOf(System.currentTimeMillis()));
			new PaymentTask(mPaymentInfo, this).execute();
			showDialog(DIALOG_PROGRESS_BAR);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The activity caches each dialog after it is first created; every button calls removeDialog
	 * so the next showDialog builds a fresh one. All dialogs except the payment description are
	 * non-cancelable, so their button or a callback is the only way to close them.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PAY_DES:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("机锋支付说明");
			builder
					.setMessage("用户可购买以下各种充值卡进行充值：\n中国移动充值卡：全国通用的神州行等移动品牌的话费充值卡（17位序列号），及广东、辽宁、江苏、浙江、福建充值卡。各地报刊亭及移动特约销售点有售。\n中国联通一卡充：全国通用的联通品牌话费充值卡，各地报刊亭及联通特约销售点有售。\n中国电信充值卡：全国通用的电信品牌话费充值卡，各地报刊亭及电信特约销售点有售。\n用户在充值后，对应的金额将存放在用户的帐号中，可用于兑换购买机锋市场中各种应用和服务，1元面值可兑换10机锋兑换券，并同样适用机锋论坛所有商品兑换。");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_PAY_DES);
				}
			});
			return builder.create();
		case DIALOG_START_ERROR:
			return new AlertDialog.Builder(this).setCancelable(false).setTitle("注意").setMessage("错误的参数").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_START_ERROR);
							finish();
						}
					}).create();
		case DIALOG_USERNAME_IS_EMPTY:
			return new AlertDialog.Builder(this).setCancelable(false).setTitle("注意").setMessage("用户名不能为空").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_USERNAME_IS_EMPTY);
							etUsername.requestFocus();
						}
					}).create();
		case DIALOG_PASSWORD_IS_EMPTY:
			return new AlertDialog.Builder(this).setCancelable(false).setTitle("注意").setMessage("密码不能为空").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_PASSWORD_IS_EMPTY);
							etPassword.requestFocus();
						}
					}).create();
		case DIALOG_PAY_SUCCESS:
			return new AlertDialog.Builder(this).setCancelable(false).setTitle("注意").setMessage("支付成功").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_PAY_SUCCESS);
							finish();
						}
					}).create();
		case DIALOG_INVALID_ASSOCIATION:
			return new AlertDialog.Builder(this).setCancelable(false).setTitle("注意").setMessage("支付失败，开发者ID和产品包名未绑定").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_INVALID_ASSOCIATION);
						}
					}).create();
		case DIALOG_INSUFFICIENT_BALANCE:
			return new AlertDialog.Builder(this).setCancelable(false).setTitle("注意").setMessage("支付失败，余额不足").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After removing itself, this opens ChargeActivity with the saved uid
							// and the pay-directly flag; a RESULT_OK from there triggers the retry
							// in onActivityResult.
							removeDialog(DIALOG_INSUFFICIENT_BALANCE);
							Intent intent = new Intent(PaymentsActivity.this, ChargeActivity.class);
							intent.putExtra("com.galnovio.sdk.uid", PrefUtil.getGFanUID(PaymentsActivity.this));
							intent.putExtra(EXTRA_KEY_IS_PAY_DIRECTLY, true);
							startActivityForResult(intent, REQUEST_CODE_PAY_DIRECTLY);
						}
					}).create();
		// Has no button and cannot be cancelled; it stays until one of the PaymentListener
		// callbacks removes it.
		case DIALOG_PROGRESS_BAR:
			ProgressBar pb = new ProgressBar(this);
			TextView tvLoading = new TextView(this);
			tvLoading.setText("支付中");
			LinearLayout loadinView = new LinearLayout(this);
			loadinView.setPadding(10, 5, 10, 5);
			loadinView.setGravity(Gravity.CENTER);
			loadinView.addView(pb, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			loadinView.addView(tvLoading, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			return new AlertDialog.Builder(this).setView(loadinView).setCancelable(false).create();
		case DIALOG_PAY_FAILED:
			return new AlertDialog.Builder(this).setCancelable(false).setTitle("注意").setMessage("支付失败,请检查网络连接后重新再试").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_PAY_FAILED);
						}
					}).create();
		case DIALOG_PAY_ERROR_INPUT:
			return new AlertDialog.Builder(this).setCancelable(false).setTitle("注意").setMessage("支付失败,提交信息有误").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_PAY_ERROR_INPUT);
						}
					}).create();
		case DIALOG_PAY_INVALID_ACCOUNT:
			return new AlertDialog.Builder(this).setCancelable(false).setTitle("注意").setMessage("支付失败,用户验证错误").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_PAY_INVALID_ACCOUNT);
						}
					}).create();
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Builds the whole layout in code and reads mPaymentInfo, so it must run only after onCreate
	 * has found that object non-null.
	 */
	private void buildView() {
		tvTitle = new TextView(this);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setBackgroundColor(Color.argb(0xff, 0x52, 0x52, 0x52));
		tvTitle.setPadding(0, 10, 0, 10);
		tvTitle.setTextSize(28);
		tvTitle.setText("机锋余额支付");

		tvHint = new TextView(this);
		tvHint.setTextSize(16);
		tvHint.setPadding(10, 10, 0, 10);
		// The amount is shown as money with its value as money / 10 in two decimals, e.g. 25 gives
		// 2.50 and 5 gives 0.50 because of the ##0.00 pattern.
		tvHint.setText(String.format("本次支付: %d兑换卷（价值%s元）", mPaymentInfo.getMoney(), new DecimalFormat("##0.00").format(mPaymentInfo.getMoney() / 10.0f)));

		etUsername = new EditText(this);
		etUsername.setSingleLine(true);
		etUsername.setHint("帐号");
		
		// Pre-fills the account name when preferences mark the user as logged in; the password
		// field always starts empty.
		if (PrefUtil.isLogin(this)) {
			etUsername.setText(PrefUtil.getGFanUsername(this));
		}

		etPassword = new EditText(this);
		etPassword.setSingleLine(true);
		etPassword.setHint("密码");
		etPassword.setTransformationMethod(new PasswordTransformationMethod());

		btnRegister = new Button(this);
		btnRegister.setText("注册");
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaymentsActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});

		btnCharge = new Button(this);
		btnCharge.setText("充值");
		btnCharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btnPayDes = new Button(this);
		btnPayDes.setText("机锋支付说明");
		btnPayDes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_PAY_DES);
			}
		});
		
		// The two bottom buttons share their row by weights 1 and 0.8.
		LinearLayout colPanel = new LinearLayout(this);
		colPanel.addView(btnRegister, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		colPanel.addView(btnPayDes, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.8f));

		btnOK = new Button(this);
		btnOK.setText("确定");
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is checked before the password, so at most one empty-field dialog
				// shows per click; the task starts only when both are non-empty.
				username = etUsername.getEditableText().toString();
				password = etPassword.getEditableText().toString();
				if (TextUtils.isEmpty(username)) {
					showDialog(DIALOG_USERNAME_IS_EMPTY);
				} else if (TextUtils.isEmpty(password)) {
					showDialog(DIALOG_PASSWORD_IS_EMPTY);
				} else {
					mPaymentInfo.setUsername(username);
					mPaymentInfo.setPassword(password);
					// Each send gets its own paytime from currentTimeMillis, taken at the moment
					// of sending.
					mPaymentInfo.setPaytime(String.valueOf(System.currentTimeMillis()));
					new PaymentTask(mPaymentInfo, PaymentsActivity.this).execute();
					showDialog(DIALOG_PROGRESS_BAR);
				}
			}
		});

		mainPanel = new LinearLayout(this);
		mainPanel.setOrientation(LinearLayout.VERTICAL);

		mainPanel.addView(tvTitle, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainPanel.addView(tvHint, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainPanel.addView(etUsername, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainPanel.addView(etPassword, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainPanel.addView(btnOK, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainPanel.addView(colPanel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The error code and message are ignored: network errors, a null response and parse failures
	 * all show the same dialog.
	 */
	@Override
	public void payDidFailWithError(int errorCode, String error) {
		removeDialog(DIALOG_PROGRESS_BAR);
		showDialog(DIALOG_PAY_FAILED);
	}

	/**
	 * The int is the number PaymentTask parsed from a 202 body, and this method stores it through
	 * setGFanUID; username is the value from the last OK click.
	 */
	@Override
	public void payDidInsufficientBalance(int uid) {
		removeDialog(DIALOG_PROGRESS_BAR);
		PrefUtil.login(this);
		PrefUtil.setGFanUID(this, uid);
		PrefUtil.setGFanUsername(this, username);
		showDialog(DIALOG_INSUFFICIENT_BALANCE);
	}

	/**
	 * Records the login before showing the dialog, so a later launch pre-fills the account field.
	 */
	@Override
	public void payDidInvalidAssociation(int uid) {
		removeDialog(DIALOG_PROGRESS_BAR);
		PrefUtil.login(this);
		PrefUtil.setGFanUID(this, uid);
		PrefUtil.setGFanUsername(this, username);
		showDialog(DIALOG_INVALID_ASSOCIATION);
	}

	/**
	 * The balance is not used; only the login flag, the uid and the typed username are saved
	 * before the success dialog, whose button finishes the activity.
	 */
	@Override
	public void payDidSuccess(int uid, int balance) {
		removeDialog(DIALOG_PROGRESS_BAR);
		PrefUtil.login(this);
		PrefUtil.setGFanUID(this, uid);
		PrefUtil.setGFanUsername(this, username);
		showDialog(DIALOG_PAY_SUCCESS);
	}

	/**
	 * Neither this nor payDidInvalidAccount touches preferences, since neither callback carries a
	 * uid.
	 */
	@Override
	public void payDidErrorInput() {
		removeDialog(DIALOG_PROGRESS_BAR);
		showDialog(DIALOG_PAY_ERROR_INPUT);
	}

	@Override
	public void payDidInvalidAccount() {
		removeDialog(DIALOG_PROGRESS_BAR);
		showDialog(DIALOG_PAY_INVALID_ACCOUNT);
	}
}
